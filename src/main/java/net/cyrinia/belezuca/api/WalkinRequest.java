/*
 * Posts a walk-in check carrying the barcode, the timestamp, the GPS position with its accuracy,
 * and an offline flag, then parses the reply as a WalkinResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;
import net.cyrinia.belezuca.utils.SignatureHelper;

public class WalkinRequest extends AbstractRequest {

	public WalkinRequest(String encryptedBarcode, long timestamp, double latitude, double longitude, float accuracy, boolean isOffline) {

		// The barcode passes through SignatureHelper.maskDigitsOptionalEncode with true before it
		// reaches the base constructor; the other values become request parameters.
		super("POST", R.string.path_walkin, PhoneInfoRetriever.getHashedDeviceId(), SignatureHelper.maskDigitsOptionalEncode(encryptedBarcode, true));
		params.putString("wiTimestamp", String.valueOf(timestamp));
		// String.valueOf on a double uses Double.toString, so a coordinate of 0.0001 is sent as
		// "1.0E-4" rather than "0.0001".
		params.putString("wiLat", String.valueOf(latitude));
		params.putString("wiLon", String.valueOf(longitude));
		params.putString("wiGpsAccuracy", String.valueOf(accuracy));
		params.putString("isOffline", String.valueOf(isOffline));

	}

	@Override
	protected Response parseResponse(String rawResponse) {

		Gson gson = new Gson();
		WalkinResponse response = gson.fromJson(rawResponse, WalkinResponse.class);
		return response;

	}
}
