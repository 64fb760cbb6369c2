/*
 * Logs a product lead for one product id. That id and the hashed device id are the only data, both
 * passed as URL arguments, and the reply is a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ProductLeadLogRequest extends AbstractRequest {
    public ProductLeadLogRequest(long productId) {
        super(R.string.url_post_log_product_lead, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), productId });
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
