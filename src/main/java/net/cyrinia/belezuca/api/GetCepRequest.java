/*
 * Looks up an address by postal code, sent as the postalCode param, and parses the reply as
 * GetCepResponse with one Address.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetCepRequest extends AbstractRequest {

    public GetCepRequest(String postalCode) {
        super(R.string.get_cep_request, PhoneInfoRetriever.getHashedDeviceId());
        params.putString("postalCode", postalCode);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GetCepResponse.class);
    }
}
