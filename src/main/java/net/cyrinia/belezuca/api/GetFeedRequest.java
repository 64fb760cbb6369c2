/*
 * Fetches one page of the feed, given by limit and offset, and parses it into a GetFeedResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetFeedRequest extends AbstractRequest {
    public GetFeedRequest(int limit, int offset) {
        super(R.string.http_get_feed, PhoneInfoRetriever.getHashedDeviceId());
        params.putInt("limit", limit);
        params.putInt("offset", offset);
    }

    @Override
    protected Response parseResponse(String body) {
        // A new Gson is built per call, so no parser state is shared between requests.
        return new Gson().fromJson(body, GetFeedResponse.class);
    }
}
