/*
 * Fetches the stores for one store group, whose id goes to AbstractRequest after the device id,
 * and parses the reply into a GetRewardStoresResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetRewardStoresRequest extends AbstractRequest {

    public GetRewardStoresRequest(long storeGroupId) {
        super(R.string.http_get_reward_stores, PhoneInfoRetriever.getHashedDeviceId(), storeGroupId);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetRewardStoresResponse.class);
    }

}
