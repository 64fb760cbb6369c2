/*
 * Requests the list of addresses with a POST whose path is formatted with the hashed device id and
 * sends only the common params. The reply is parsed as GetAddressesResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetAddressesRequest extends AbstractRequest {

    public GetAddressesRequest() {
        super(R.string.get_addresses_request, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GetAddressesResponse.class);
    }
}
