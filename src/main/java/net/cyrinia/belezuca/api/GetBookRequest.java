/*
 * Fetches one book page by POST, sending bookId, limit and offset as params rather than in the
 * path, and parses the reply as GetBookResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetBookRequest extends AbstractRequest {

    public GetBookRequest(long bookId, int limit, int offset) {
        super(R.string.r_an_book_ash_id_get, PhoneInfoRetriever.getHashedDeviceId());
        params.putLong("bookId", bookId);
        params.putInt("limit", limit);
        params.putInt("offset", offset);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GetBookResponse.class);
    }

}
