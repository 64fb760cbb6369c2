/*
 * PUTs the device's primary and secondary notification tokens for app id 4, and parses a plain
 * Response.
 */
package net.cyrinia.belezuca.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SaveNotificationTokenRequest extends AbstractRequest {

    public SaveNotificationTokenRequest(Context context, String notificationToken, String secondaryNotificationToken) {
        // The same value 4 is used both as a URL argument and as the authAppId parameter, so the
        // two stay in step.
        super("PUT", R.string.url_put_add_notification_token, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), 4 });
        params.putString("authAppId", String.valueOf(4));
        // TextUtils.isEmpty is true for both null and "", so a missing token is sent as an empty
        // string instead of being dropped. The secondary token below follows the same rule.
        notificationToken = TextUtils.isEmpty(notificationToken) ? "" : notificationToken;
        params.putString("token", notificationToken);
        secondaryNotificationToken = TextUtils.isEmpty(secondaryNotificationToken) ? "" : secondaryNotificationToken;
        params.putString("sToken", secondaryNotificationToken);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
