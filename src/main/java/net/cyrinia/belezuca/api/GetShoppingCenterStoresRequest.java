/*
 * Lists the stores in a shopping center, optionally dining venues, sending both values as strings
 * and parsing the reply into a GetShoppingCenterStoresResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetShoppingCenterStoresRequest extends AbstractRequest {
    public GetShoppingCenterStoresRequest(long shoppingId, boolean requestDiningVenue) {
        super(R.string.http_get_shopping_center_stores, PhoneInfoRetriever.getHashedDeviceId());
        // The shopping center id goes under storeId, and the flag becomes "true" or "false".
        params.putString ("storeId", String.valueOf(shoppingId));
        params.putString ("isDiningVenue", String.valueOf(requestDiningVenue));
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetShoppingCenterStoresResponse.class);
    }
}
