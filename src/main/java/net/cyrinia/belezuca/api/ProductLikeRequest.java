/*
 * Likes or unlikes a product identified in the URL arguments, and parses a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ProductLikeRequest extends AbstractRequest {
    public ProductLikeRequest(long productId, boolean isLiked) {
        super(R.string.url_post_product_like, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), productId });

        // Liking sends no extra parameter at all. Only unliking adds remove=true, so the two cases
        // differ by whether that key is present.
        if(!isLiked) {
            params.putString("remove", "true");
        }
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
