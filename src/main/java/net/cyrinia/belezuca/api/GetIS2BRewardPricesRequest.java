/*
 * Looks up the prices of one reward for an area code; the reward id goes to AbstractRequest after
 * the URL resource, and the area code goes as a parameter.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetIS2BRewardPricesRequest extends AbstractRequest {

    public GetIS2BRewardPricesRequest(long rewardId, int areaCode) {
        super(R.string.http_get_is2b_reward_prices, PhoneInfoRetriever.getHashedDeviceId(), rewardId);
        // The area code is sent as text, e.g. 11 becomes "11".
        params.putString("areaCode", String.valueOf(areaCode));
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetIS2BRewardPricesResponse.class);
    }

}
