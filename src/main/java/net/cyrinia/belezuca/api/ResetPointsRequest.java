/*
 * Issues a GET to reset the points of the device's account. It sends no parameters and parses a
 * plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ResetPointsRequest extends AbstractRequest {
    public ResetPointsRequest() {
        super("GET", R.string.url_get_reset_points, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
    }

    @Override
    protected Response parseResponse(String jsonResponse) {
        return new Gson().fromJson(jsonResponse, Response.class);
    }
}
