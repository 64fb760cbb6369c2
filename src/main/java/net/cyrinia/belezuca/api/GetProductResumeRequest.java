/*
 * Fetches a product summary by id, sent as productId, and parses it into a
 * GetProductResumeResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetProductResumeRequest extends AbstractRequest {

    public GetProductResumeRequest(long productId) {
        super(R.string.http_get_product_resume, PhoneInfoRetriever.getHashedDeviceId());
        params.putLong("productId", productId);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        // Callers cast the returned Response to GetProductResumeResponse to reach product.
        return gson.fromJson(body, GetProductResumeResponse.class);
    }

}
