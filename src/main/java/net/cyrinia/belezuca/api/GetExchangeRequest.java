/*
 * Requests an exchange of a reward for points, sending the reward id, points and quantity and
 * parsing the reply into a GetExchangeResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetExchangeRequest extends AbstractRequest {

    public GetExchangeRequest(long rewardId, int points, int quantity) {
        super(R.string.http_get_exchange, PhoneInfoRetriever.getHashedDeviceId());
        // The reward id is sent under the key productId, not rewardId.
        params.putLong ("productId", rewardId);
        params.putInt ("points", points);
        params.putInt ("quantity", quantity);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetExchangeResponse.class);
    }

}
