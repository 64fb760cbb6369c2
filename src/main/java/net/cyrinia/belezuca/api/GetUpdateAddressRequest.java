/*
 * Saves an address: the address id goes to AbstractRequest after the device id, each field goes as
 * a named string parameter, and the reply parses as a GetUpdateAddressResponse with no fields of
 * its own.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetUpdateAddressRequest extends AbstractRequest {

    public GetUpdateAddressRequest(Long addressId, String streetName, String streetNumber, String streetComplement,
                                   String postalCode, String city, String state, String neighborhood,
                                   String phone, String recipientName, String addressName) {
        // addressId is a boxed Long and may be null; this class passes it on without checking it.
        super(R.string.http_get_update_address, PhoneInfoRetriever.getHashedDeviceId(), addressId);
        // Every field is put even when it is null or empty; this class drops no values.
        params.putString("streetName", streetName);
        params.putString("streetNumber", streetNumber);
        params.putString("streetComplement", streetComplement);
        params.putString("postalCode", postalCode);
        params.putString("city", city);
        params.putString("state", state);
        params.putString("neighborhood", neighborhood);
        params.putString("phone", phone);
        params.putString("recipientName", recipientName);
        params.putString("addressName", addressName);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetUpdateAddressResponse.class);
    }

}
