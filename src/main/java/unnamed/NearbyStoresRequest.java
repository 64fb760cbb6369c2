/*
 * Builds a GET for the nearby stores endpoint keyed by the hashed device id and parses the body
 * with Gson into GetNearbyStoresResponse.
 */
package unnamed;

import android.location.Location;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.GetNearbyStoresResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

/**
 * The stores nearest to a fix (the request's own location params when there is no fix).
 */
public class NearbyStoresRequest extends AbstractRequest {

    public NearbyStoresRequest(Location location) {
        super("GET", R.string.http_get_nearby_stores, PhoneInfoRetriever.getHashedDeviceId());
        // Without a fix no lat or lon param is set. Coordinates are sent as String.valueOf text,
        // so a latitude of -23.5 goes as "-23.5".
        if (location != null) {
            params.putString("lat", String.valueOf(location.getLatitude()));
            params.putString("lon", String.valueOf(location.getLongitude()));
        }
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, GetNearbyStoresResponse.class);
    }
}
