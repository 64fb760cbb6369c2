/*
 * Reports one beacon event as a POST whose path is formatted with the hashed device id, sending
 * session, action, beacon identifiers and signal readings, and parses the reply as a plain
 * Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class BeaconActionRequest extends AbstractRequest {
    /**
     * The mayor argument is sent under the key major, and accuracy under distance.
     */
    public BeaconActionRequest(long sessionId, String action, String uuid, int mayor, int minor, int proximity, double accuracy, int rssi) {
        super(R.string.tomcat_rco_ash_post, PhoneInfoRetriever.getHashedDeviceId());

        params.putLong("sessionId", sessionId);
        params.putString("action", action);
        params.putString("uuid", uuid);
        params.putInt("major", mayor);
        params.putInt("minor", minor);
        params.putDouble("distance", accuracy);
        params.putInt("rssi", rssi);
        params.putInt("proximity", proximity);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Response.class);
    }
}
