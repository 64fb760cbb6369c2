/*
 * Fetches share content for a book on a given channel, sending bookId and channelId as params, and
 * parses the reply as ShareContentResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetBookShareContentRequest extends AbstractRequest {

    public GetBookShareContentRequest(long bookId, int channelId) {
        super(R.string.r_bco_ash_get, PhoneInfoRetriever.getHashedDeviceId());
        params.putLong("bookId", bookId);
        params.putInt("channelId", channelId);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ShareContentResponse.class);
    }

}
