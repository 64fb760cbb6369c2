/*
 * Unregisters this device from push for the given app id and parses a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class PushUnregisterRequest extends AbstractRequest {
    public PushUnregisterRequest(int authAppId) {
        super(R.string.url_post_push_unregister, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        // The app id is sent as text, so 4 becomes "4". PushClickRequest, by contrast, puts it as
        // an int.
        params.putString("authAppId", String.valueOf(authAppId));
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
