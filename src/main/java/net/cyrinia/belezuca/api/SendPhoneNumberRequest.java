/*
 * POSTs the user's phone number under the phone key, with the hashed device id as a URL argument,
 * and parses a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SendPhoneNumberRequest extends AbstractRequest {

    public SendPhoneNumberRequest(String phoneNumber) {
        super("POST", R.string.url_post_phone_number, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        // The number is sent unchanged, so any formatting is up to the caller.
        params.putString("phone", phoneNumber);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
