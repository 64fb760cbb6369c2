/*
 * Fetches a page of books using limit and offset, with optional liked and store-group filters, and
 * parses the reply as GetFeedResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetBookListRequest extends AbstractRequest {

    public GetBookListRequest(int limit, int offset, Boolean liked, Long storeGroupId) {
        super(R.string.r_an_book_ash_get, PhoneInfoRetriever.getHashedDeviceId());
        params.putInt("limit", limit);
        params.putInt("offset", offset);
        // A null filter leaves its key out entirely rather than sending false or 0.
        if (liked != null) params.putBoolean("liked", liked);
        if (storeGroupId != null) params.putLong("storeGroupId", storeGroupId);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GetFeedResponse.class);
    }

}
