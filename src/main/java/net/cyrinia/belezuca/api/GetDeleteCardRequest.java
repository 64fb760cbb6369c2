/*
 * Deletes a user card: the hashed device id and the card id go to AbstractRequest after the URL
 * resource, and the reply parses as a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetDeleteCardRequest extends AbstractRequest {

    public GetDeleteCardRequest(long userCardId) {
        super(R.string.http_get_delete_card, PhoneInfoRetriever.getHashedDeviceId(), userCardId);
    }

    @Override
    protected Response parseResponse(String body) {
        // Parsing into the base Response type means Gson drops any extra JSON fields.
        Gson gson = new Gson();
        return gson.fromJson(body, Response.class);
    }

}
