/*
 * Deletes an address by POST to a path formatted with the hashed device id and the address id, and
 * parses the reply as a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetDeleteAddressRequest extends AbstractRequest {

    public GetDeleteAddressRequest(Long addressId) {
        super(R.string.delete_address_request, PhoneInfoRetriever.getHashedDeviceId(), addressId);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Response.class);
    }
}
