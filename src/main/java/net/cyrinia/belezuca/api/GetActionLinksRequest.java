/*
 * Fetches action links for one placement, optionally limited to a single store, and parses the
 * reply as GetActionLinksResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetActionLinksRequest extends AbstractRequest {

    public GetActionLinksRequest(int actionPlacement) {
        this(actionPlacement, null);
    }

    public GetActionLinksRequest(int actionPlacement, Long storeId) {
        super(R.string.tomcat_rco_al_ash_get, PhoneInfoRetriever.getHashedDeviceId());
        params.putInt("actionPlacementId", actionPlacement);

        // storeId is sent only when given; the one-argument constructor passes null, so the key is
        // then absent.
        if (storeId != null) {
            params.putLong("storeId", storeId);
        }
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GetActionLinksResponse.class);
    }
}
