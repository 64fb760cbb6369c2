/*
 * The store's id goes to the base request after the hashed device id, the type goes as the typeId
 * int param, and the answer is parsed as a plain Response with no payload of its own.
 */
package unnamed;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

/**
 * Reports a suggestion (type 3) or a problem (type 2) about a store's data.
 */
public class StoreReportRequest extends AbstractRequest {

    public StoreReportRequest(Store store, int type) {
        super(R.string.http_post_store_report, PhoneInfoRetriever.getHashedDeviceId(), store.getStoreId());
        params.putInt("typeId", type);
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, Response.class);
    }
}
