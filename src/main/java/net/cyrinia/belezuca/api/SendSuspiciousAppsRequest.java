/*
 * Builds a request that reports suspicious apps. It sends the array serialized to JSON under
 * "suspectApps" and reads the reply as a SendSuspiciousAppsResponse.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.SuspiciousApp;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SendSuspiciousAppsRequest extends AbstractRequest {

	public SendSuspiciousAppsRequest(SuspiciousApp[] suspiciousApps) {
		super(R.string.path_security_reportsuspiciousapps, PhoneInfoRetriever.getHashedDeviceId());
		
		params.putString("suspectApps", toJson2(suspiciousApps));
	}

	@Override
	protected Response parseResponse(String json) {
		return fromJson2(json, SendSuspiciousAppsResponse.class);
	}

}
