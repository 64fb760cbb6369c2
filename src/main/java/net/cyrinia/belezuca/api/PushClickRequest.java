/*
 * POSTs a click on a push message, with the message id as a URL argument. Reply parsing comes from
 * InteractivityRequest.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class PushClickRequest extends InteractivityRequest {

    public PushClickRequest(String messageId, boolean isOffline) {
        super("POST", R.string.url_post_push_click, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), messageId });
        // The app id is fixed at 4 here instead of coming from a caller.
        params.putInt("authAppId", 4);
        params.putBoolean("isOffline", isOffline);
    }
}
