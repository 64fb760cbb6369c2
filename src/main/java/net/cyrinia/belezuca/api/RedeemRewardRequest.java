/*
 * POSTs a reward redemption, with the reward id as a URL argument beside the hashed device id, and
 * parses a RedeemRewardResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class RedeemRewardRequest extends AbstractRequest {

    public RedeemRewardRequest(long id) {
        super("POST", R.string.url_redeem_reward, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), id });
    }

    @Override
    protected Response parseResponse(String jsonResponse) {
        return new Gson().fromJson(jsonResponse, RedeemRewardResponse.class);
    }
}
