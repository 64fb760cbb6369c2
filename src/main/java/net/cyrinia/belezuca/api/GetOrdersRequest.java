/*
 * Lists orders with no parameters beyond the hashed device id and parses the reply into a
 * GetOrdersResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetOrdersRequest extends AbstractRequest {

    public GetOrdersRequest() {
        super(R.string.http_get_orders, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetOrdersResponse.class);
    }

}
