/*
 * Changes or resets the password by POST, sending the current, new and confirmation values plus
 * the supported reward types, and parses the reply as AuthResponse.
 */
package net.cyrinia.belezuca.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ChangePasswordRequest extends AbstractRequest {

    public ChangePasswordRequest(String resetToken, String currentPassword, String newPassword, String newPasswordConfirmation) {
        super(R.string.r_ua_ash_upc, PhoneInfoRetriever.getHashedDeviceId());

        params.putString("currentPassword", currentPassword);
        params.putString("newPassword", newPassword);
        params.putString("newPasswordConfirmation", newPasswordConfirmation);
        // A non-null reset token sends isReset "true" and becomes this request's auth token. A
        // null token sends "false", and getAuthToken then falls back to AuthHelper.
        params.putString("isReset", String.valueOf(resetToken != null));
        params.putString("rewardTypes", TextUtils.join(",", Reward.SUPPORTED_REWARD_TYPES));

        setAuthToken(resetToken);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AuthResponse.class);
    }
}
