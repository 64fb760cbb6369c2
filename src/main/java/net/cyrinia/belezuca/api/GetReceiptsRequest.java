/*
 * Lists receipts using only the hashed device id and parses the reply into a GetReceiptsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetReceiptsRequest extends AbstractRequest {

    public GetReceiptsRequest() {
        super(R.string.http_get_receipts, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        // A fresh Gson per call means no parser state is shared between requests.
        return gson.fromJson(body, GetReceiptsResponse.class);
    }

}
