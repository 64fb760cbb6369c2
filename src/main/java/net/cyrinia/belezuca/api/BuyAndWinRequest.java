/*
 * Sends an envelope with its device timestamp and offline flag, all as strings, through
 * InteractivityRequest. The path is formatted with the hashed device id.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class BuyAndWinRequest extends InteractivityRequest {

    public BuyAndWinRequest(String envelope, long deviceTimestamp, boolean isOfflineEnvelope) {
        super(R.string.interactivity_buy_and_win, PhoneInfoRetriever.getHashedDeviceId());
        params.putString("envelope", envelope);
        params.putString("timestamp", String.valueOf(deviceTimestamp));
        params.putString("isOffline", String.valueOf(isOfflineEnvelope));
    }
}
