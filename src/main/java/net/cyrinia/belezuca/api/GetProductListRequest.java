/*
 * Requests a page of products, optionally filtered by liked state, store group or subfeed, and
 * parses the reply as a GetBookResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetProductListRequest extends AbstractRequest {

    public GetProductListRequest(int limit, int offset, Boolean liked, Long storeGroupId, Long subfeedId) {
        super(R.string.http_get_book, PhoneInfoRetriever.getHashedDeviceId());

        // Each filter is sent only when non-null, so passing null leaves that key out instead of
        // sending a default.
        if (liked != null) params.putBoolean("liked", liked);
        if (storeGroupId != null) params.putLong("storeGroupId", storeGroupId);
        if (subfeedId != null) params.putLong("subfeedId", subfeedId);

        params.putInt("limit", limit);
        params.putInt("offset", offset);
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, GetBookResponse.class);
    }
}
