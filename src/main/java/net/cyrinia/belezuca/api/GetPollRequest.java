/*
 * Loads a poll's questions for a store; the poll id is sent as interactivityId, and parsing goes
 * through fromJson2 from AbstractRequest rather than a local Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetPollRequest extends AbstractRequest {
    public GetPollRequest(long pollId, long storeId) {
        super(R.string.http_get_poll, PhoneInfoRetriever.getHashedDeviceId());
        params.putLong("interactivityId", pollId);
        params.putLong("storeId", storeId);
    }

    @Override
    protected Response parseResponse(String body) {
        return fromJson2(body, GetPollResponse.class);
    }
}
