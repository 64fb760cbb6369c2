/*
 * Loads one store group, and a specific store when storeId is given, always asking for used
 * interactivities, and parses the reply into a GetStoreResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetStoreRequest extends AbstractRequest {
    public GetStoreRequest(long storeGroupId, Long storeId) {
        super(R.string.http_get_store, PhoneInfoRetriever.getHashedDeviceId());
        params.putString("includeUsedInteractivities", "true");
        params.putString ("storeGroupId", String.valueOf(storeGroupId));
        // A null storeId leaves the key out instead of sending "null".
        if (storeId != null) params.putString("storeId", String.valueOf(storeId));
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetStoreResponse.class);
    }
}
