/*
 * Pages through stores for a store group and store id, sending all four values as numeric
 * parameters, and parses the reply into a GetStoresResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetStoresRequest extends AbstractRequest {
    public GetStoresRequest(long storeGroupId, long storeId, int limit, int offset) {
        super(R.string.http_get_stores, PhoneInfoRetriever.getHashedDeviceId());
        // Unlike GetStoreRequest, both ids are required longs, so no key is ever left out.
        params.putLong("storeGroupId", storeGroupId);
        params.putLong("storeId", storeId);
        params.putInt("limit", limit);
        params.putInt("offset", offset);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetStoresResponse.class);
    }
}
