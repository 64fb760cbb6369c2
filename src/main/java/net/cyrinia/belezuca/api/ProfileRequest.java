/*
 * Fetches the user's profile, telling the server which reward types the app supports, and parses
 * the reply into ProfileResponse.
 */
package net.cyrinia.belezuca.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ProfileRequest extends AbstractRequest {

    public ProfileRequest() {
        super(R.string.url_get_profile, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });

        // TextUtils.join puts commas between the supported types with no spaces, so types A and B
        // become "A,B".
        params.putString("rewardTypes", TextUtils.join(",", Reward.SUPPORTED_REWARD_TYPES));
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, ProfileResponse.class);
    }
}
