/*
 * Places a product purchase and parses the reply into PurchaseResponse to get the order id. It
 * sends the card, product, address, size, quantity, security code and total.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class PurchaseRequest extends AbstractRequest {

    public PurchaseRequest(long cardId, long productId, long addressId, long productSizeId, int quantity, String cvv, int totalPrice) {
        super(R.string.url_product_purchase, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        params.putLong("cardId", cardId);
        params.putLong("productId", productId);
        params.putLong("addressId", addressId);
        params.putLong("productSizeId", productSizeId);
        params.putInt("quantity", quantity);
        // The cvv string is sent exactly as given.
        params.putString("cvv", cvv);
        // The totalPrice argument is sent under the key points, not under a price key.
        params.putInt("points", totalPrice);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, PurchaseResponse.class);
    }
}
