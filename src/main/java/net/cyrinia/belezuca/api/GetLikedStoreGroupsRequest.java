/*
 * Pages through liked store groups, sending limit and offset as integer parameters and parsing the
 * reply into a GetLikedStoreGroupsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetLikedStoreGroupsRequest extends AbstractRequest {
    public GetLikedStoreGroupsRequest(int limit, int offset) {
        super(R.string.http_get_liked_store_groups, PhoneInfoRetriever.getHashedDeviceId());
        params.putInt("limit", limit);
        params.putInt("offset", offset);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        // Gson maps the count and storeGroups JSON fields by name.
        return gson.fromJson(body, GetLikedStoreGroupsResponse.class);
    }
}
