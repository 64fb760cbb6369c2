/*
 * Lists subfeeds with only the hashed device id as input and parses the reply into a
 * GetSubfeedsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetSubfeedsRequest extends AbstractRequest {

    public GetSubfeedsRequest() {
        super(R.string.http_get_subfeeds, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, GetSubfeedsResponse.class);
    }
}
