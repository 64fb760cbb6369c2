/*
 * Posts the ad id to a URL built from a string resource, with the hashed device id as its one
 * argument, and reads the reply as a plain Response.
 */
package unnamed;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

/**
 * Tells the server the Facebook ad id of this device.
 */
public class FacebookAdIdRequest extends AbstractRequest {

    public FacebookAdIdRequest(String adId) {
        // getHashedDeviceId resolves the id on first use, so building this request may read
        // preferences and storage.
        super("POST", R.string.url_post_facebook_ad_id, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        params.putString("adId", adId);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
