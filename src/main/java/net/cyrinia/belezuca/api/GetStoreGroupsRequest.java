/*
 * Pages through store groups in the order named by sortBy, sending limit and offset, and parses
 * the reply into a GetStoreGroupsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetStoreGroupsRequest extends AbstractRequest {
    public GetStoreGroupsRequest(String sortBy, int limit, int offset) {
        super(R.string.http_get_store_groups, PhoneInfoRetriever.getHashedDeviceId());
        // sortBy is sent as given, with no check in this class.
        params.putString("sortBy", sortBy);
        params.putInt("limit", limit);
        params.putInt("offset", offset);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetStoreGroupsResponse.class);
    }
}
