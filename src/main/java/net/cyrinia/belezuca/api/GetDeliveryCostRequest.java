/*
 * Asks for the delivery cost of a product size, quantity and address, sending the ids as named
 * request parameters and reading the reply as a GetDeliveryCostResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetDeliveryCostRequest extends AbstractRequest {
    public GetDeliveryCostRequest(long productId, long addressId, long productSizeId, int quantity) {
        super(R.string.http_get_delivery_cost, PhoneInfoRetriever.getHashedDeviceId());
        params.putLong ("productId", productId);
        params.putLong ("addressId", addressId);
        params.putLong ("productSizeId", productSizeId);
        params.putInt ("quantity", quantity);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        // The declared return type is Response, so callers cast to GetDeliveryCostResponse to read
        // the delivery.
        return gson.fromJson(body, GetDeliveryCostResponse.class);
    }
}
