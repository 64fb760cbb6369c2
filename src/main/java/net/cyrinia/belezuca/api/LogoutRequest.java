/*
 * Logout request keyed by the hashed device id. Its reply is parsed as an AuthResponse, and
 * parseResponse is made public here.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class LogoutRequest extends AbstractRequest {

    public LogoutRequest() {
        super(R.string.url_auth_logout, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
    }

    @Override
    public Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, AuthResponse.class);
    }

}
