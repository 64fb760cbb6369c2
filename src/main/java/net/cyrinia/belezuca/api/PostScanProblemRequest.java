/*
 * Reports a scan problem of a given type for one user reward. The reward id is a URL argument next
 * to the hashed device id, and the reply is a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class PostScanProblemRequest extends AbstractRequest {

    public PostScanProblemRequest(long userRewardId, long typeId) {
        super(R.string.url_post_scan_problem, new Object[] { PhoneInfoRetriever.getHashedDeviceId(), userRewardId });
        // typeId is sent as its decimal text, so 3 becomes "3".
        final String typeIdText = String.valueOf(typeId);
        params.putString("typeId", typeIdText);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }
}
