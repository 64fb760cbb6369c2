/*
 * Asks the server to reset the password of an account found by email or tax id, and parses a plain
 * Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ResetPasswordRequest extends AbstractRequest {

    public ResetPasswordRequest(String emailOrTaxId) {
        super(R.string.url_auth_reset_password, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        // The key is the single letter l, and its one value can hold either identifier.
        params.putString("l", emailOrTaxId);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
