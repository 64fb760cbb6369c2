/*
 * Requests shareable content for a product in a given channel and parses the reply as a
 * ShareContentResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetProductShareContentRequest extends AbstractRequest {
    public GetProductShareContentRequest(long storeGroupId, long productId, int channelId) {
        super(R.string.http_get_product_share_content, PhoneInfoRetriever.getHashedDeviceId());
        // The store group id is sent under the key bookId; renaming the key changes what the
        // server receives.
        params.putLong("bookId", storeGroupId);
        params.putLong("productId", productId);
        params.putInt("channelId", channelId);
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, ShareContentResponse.class);
    }
}
