/*
 * Loads the list of scan problem types, needing only the hashed device id, and parses the reply
 * into a GetScanProblemsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetScanProblemsRequest extends AbstractRequest {

    public GetScanProblemsRequest() {
        super(R.string.http_get_scan_problems, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetScanProblemsResponse.class);
    }
}
