/*
 * Fetches one order by id, sent as the orderId parameter, and parses the reply into a
 * GetOrderDetailResponse holding a single Order.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetOrderDetailRequest extends AbstractRequest {

    public GetOrderDetailRequest(long orderId) {
        super(R.string.http_get_order_detail, PhoneInfoRetriever.getHashedDeviceId());
        params.putLong("orderId", orderId);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        // Returns null if body is empty, as Gson does for empty input.
        return gson.fromJson(body, GetOrderDetailResponse.class);
    }

}
