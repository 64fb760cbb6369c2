/*
 * Interactivity request sent by GET for a surprise notification. It passes the interactivity id
 * and the store id as decimal strings, so 7 becomes "7".
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SurpriseNotificationRequest extends InteractivityRequest {
	public SurpriseNotificationRequest(long interactivityId, long storeId) {
		super("GET", R.string.path_interactivity_surpriseNotification, PhoneInfoRetriever.getHashedDeviceId());
		params.putString("interactivityId", String.valueOf(interactivityId));
		params.putString("storeId", String.valueOf(storeId));
	}
}
