/*
 * Searches store groups by query text with sorting and paging, and parses the reply into
 * GetStoreGroupsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SearchStoreGroupsRequest extends AbstractRequest {

    public SearchStoreGroupsRequest(
            final String query,
            final String sortBy,
            final int limit,
            final int offset) {

        super(R.string.url_get_search_store_groups, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });

        params.putString("q", query);
        params.putString("sortBy", sortBy);
        // limit and offset go in as ints, so limit 20 and offset 40 ask for the third page of 20
        // results.
        params.putInt("limit", limit);
        params.putInt("offset", offset);
    }

    @Override
    protected Response parseResponse(String responseMessage) {
        return new Gson().fromJson(responseMessage, GetStoreGroupsResponse.class);
    }

}
