/*
 * Sends a phone number and its validation code by POST to the user verification path, and reads
 * the reply as a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SendValidationCodeRequest extends AbstractRequest {

    public SendValidationCodeRequest(String phone, String validationCode) {

        super("POST", R.string.path_users_verification, PhoneInfoRetriever.getHashedDeviceId());
        params.putString("phone", phone);
        params.putString("code", validationCode);

    }

    @Override
    protected Response parseResponse(String rawResponse) {

        // Parsing into the base Response type keeps only that type's fields, so Gson drops any
        // extra JSON keys.
        Gson gson = new Gson();
        return gson.fromJson(rawResponse, Response.class);
    }

}
