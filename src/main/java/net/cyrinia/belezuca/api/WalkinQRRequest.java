/*
 * Posts a scanned QR envelope to the walk-in QR path with its timestamp and offline flag, and
 * parses the reply as a WalkinResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class WalkinQRRequest extends AbstractRequest {

	public WalkinQRRequest(String envelope, long timestamp, boolean isOffline) {
		super("POST", R.string.path_walkin_qr, PhoneInfoRetriever.getHashedDeviceId());
		params.putString("envelope", envelope);
		params.putString("timestamp", String.valueOf(timestamp));
		// The flag is sent as the text "true" or "false".
		params.putString("isOffline", String.valueOf(isOffline));
	}

	@Override
	protected Response parseResponse(String rawResponse) {
		Gson gson = new Gson();
		return gson.fromJson(rawResponse, WalkinResponse.class);
	}
}
