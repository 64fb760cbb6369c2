/*
 * Splash request that tells the server which reward types the app supports and parses the reply as
 * an AuthResponse.
 */
package net.cyrinia.belezuca.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SplashRequest extends AbstractRequest {

    public SplashRequest() {
        super(R.string.path_belezuca_splash, PhoneInfoRetriever.getHashedDeviceId());
        // The types are joined with commas, so a list of two types A and B is sent as "A,B".
        params.putString("rewardTypes", TextUtils.join(",", Reward.SUPPORTED_REWARD_TYPES));
    }

    @Override
    protected Response parseResponse(String rawResponse) {
        Gson gson = new Gson();
        AuthResponse response = gson.fromJson(rawResponse, AuthResponse.class);
        return response;
    }

}
