/*
 * Redeems a reward of the IS2B kind to a phone number and value, with the reward id as a URL
 * argument. The reply is parsed into RedeemIS2BRewardResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class RedeemIS2BRewardRequest extends AbstractRequest {
    public RedeemIS2BRewardRequest(long rewardId, int areaCode, long number, double value) {
        super(R.string.url_redeem_is2b_reward, new Object[]{PhoneInfoRetriever.getHashedDeviceId(), rewardId});
        // The area code and number go as plain decimal text, so 11 and 987654321 become "11" and
        // "987654321".
        params.putString("areaCode", String.valueOf(areaCode));
        params.putString("phoneNumber", String.valueOf(number));
        // The double is rendered by String.valueOf, so 10 becomes "10.0" and 1.5 becomes "1.5".
        params.putString("value", String.valueOf(value));
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, RedeemIS2BRewardResponse.class);
    }
}
