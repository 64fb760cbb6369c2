/*
 * Base for login and registration calls: a secure POST whose path is formatted with the hashed
 * device id, plus a request type in the credential form, and which always sends the supported
 * reward types. Every reply is parsed as an AuthResponse. A 200 status logs a
 * completed-registration event tagged with the subclass's getRegistrationMethod.
 */
package net.cyrinia.belezuca.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.utils.FacebookEventsUtils;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public abstract class AuthRequest extends AbstractRequest {

    /**
     * Login and password are sent under the keys l and p.
     */
    public AuthRequest(Context context, int resId, int requestType, String login, String password) {
        super(true, "POST", resId, null, PhoneInfoRetriever.getHashedDeviceId(), requestType);
        putCredentials(login, password);
        params.putString("rewardTypes", TextUtils.join(",", Reward.SUPPORTED_REWARD_TYPES));
    }

    /**
     * Form without credentials; here the path resource is formatted with the device id alone.
     */
    public AuthRequest(Context context, int resId) {
        super(true, "POST", resId, null, PhoneInfoRetriever.getHashedDeviceId());
        params.putString("rewardTypes", TextUtils.join(",", Reward.SUPPORTED_REWARD_TYPES));
    }

    protected abstract String getRegistrationMethod();

    protected void putCredentials(String email, String password) {
        params.putString("l", email);
        params.putString("p", password);
    }

    @Override
    protected Response parseResponse(String json) {
        return parseAuthResponse(json);
    }

    /**
     * Logs the registration event only when isSuccessful holds, which subclasses may override to
     * change what counts as success.
     */
    protected AuthResponse parseAuthResponse(String json) {
        Gson gson = new Gson();

        AuthResponse response = gson.fromJson(json, AuthResponse.class);
        if (isSuccessful(response)) {
            FacebookEventsUtils.logCompleteRegistration(
                    BelezucaApp.getInstance(), getRegistrationMethod());
        }

        return response;
    }

    protected boolean isSuccessful(AuthResponse response) {
        return response.getStatus().getStatusCode() == 200;
    }
}
