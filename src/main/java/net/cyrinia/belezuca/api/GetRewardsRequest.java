/*
 * Requests reward groups, optionally narrowed by city, group or reward, always listing the
 * supported reward types, and parses the reply into a GetRewardsResponse.
 */
package net.cyrinia.belezuca.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetRewardsRequest extends AbstractRequest {

    public GetRewardsRequest(Long cityId, Long storeGroupId, Long rewardId) {
        super(R.string.http_get_rewards, PhoneInfoRetriever.getHashedDeviceId());
        if (cityId != null) params.putLong("cityId", cityId);
        // The store group id is sent under the key rewardGroupId.
        if (storeGroupId != null) params.putLong("rewardGroupId", storeGroupId);
        if (rewardId != null) params.putLong("rewardId", rewardId);
        // Joins Reward.SUPPORTED_REWARD_TYPES with commas, e.g. two types a and b give "a,b".
        params.putString("rewardTypes", TextUtils.join(",", Reward.SUPPORTED_REWARD_TYPES));
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetRewardsResponse.class);
    }

}
