/*
 * Claims a subscription reward by sending the reward id and a postal address, and parses the reply
 * as a SubscriptionRewardResponse with a balance and a userRewardId.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SubscriptionRewardRequest extends AbstractRequest {

    public SubscriptionRewardRequest(long rewardId, String streetName, String streetNumber, String streetComplement, String postalCode, String neighborhood, String city, String state) {
        // The reward id is handed to the base constructor and is also sent as a parameter below.
        super(R.string.path_subscription_reward, PhoneInfoRetriever.getHashedDeviceId(), rewardId);

        params.putLong("rewardId", rewardId);
        // The address fields are added without null checks, unlike UpdateUserRequest, which skips
        // null values.
        params.putString("streetName", streetName);
        params.putString("streetNumber", streetNumber);
        params.putString("streetComplement", streetComplement);
        params.putString("postalCode", postalCode);
        params.putString("neighborhood", neighborhood);
        params.putString("city", city);
        params.putString("state", state);
    }

    @Override
    protected Response parseResponse(String rawResponse) {
        Gson gson = new Gson();
        return gson.fromJson(rawResponse, SubscriptionRewardResponse.class);
    }
}
