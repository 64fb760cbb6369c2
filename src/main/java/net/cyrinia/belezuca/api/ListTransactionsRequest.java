/*
 * Builds the request for one page of the device's transaction history and turns the reply body
 * into a ListTransactionsResponse with Gson.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ListTransactionsRequest extends AbstractRequest {

    public ListTransactionsRequest(long offset, int limit) {
        super(R.string.url_list_transactions, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        // Offset and limit are sent as decimal strings; for example, offset 20 and limit 10 become
        // "20" and "10".
        params.putString("offset", String.valueOf(offset));
        params.putString("limit", String.valueOf(limit));
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, ListTransactionsResponse.class);
    }
}
