/*
 * POSTs whether a reward is used, with the hashed device id and the reward id as URL arguments,
 * and parses a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class MarkRewardRequest extends AbstractRequest {

    public MarkRewardRequest(long id, boolean isUsed) {
        super("POST", R.string.url_mark_reward, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), id });
        // isUsed goes out as the text "true" or "false".
        params.putString("isUsed", String.valueOf(isUsed));
    }

    @Override
    protected Response parseResponse(String jsonResponse) {
        return new Gson().fromJson(jsonResponse, Response.class);
    }
}
