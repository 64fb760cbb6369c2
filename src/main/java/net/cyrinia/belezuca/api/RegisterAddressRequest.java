/*
 * Registers a delivery address for the device's account and parses the reply into
 * RegisterAddressResponse, whose address field carries what the server stored. Each argument is
 * copied into its own string parameter under a key matching its name.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class RegisterAddressRequest extends AbstractRequest {

    public RegisterAddressRequest(String addressName, String recipientName, String phone,
                                  String streetName, String streetNumber, String streetComplement,
                                  String postalCode, String neighborhood,
                                  String city, String state) {
        super(R.string.url_create_address, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        // Values are passed as given, with no trimming, format check or null handling here. Any
        // validation of postal code, phone or state therefore lies with the caller or the server.
        params.putString("addressName", addressName);
        params.putString("recipientName", recipientName);
        params.putString("phone", phone);
        params.putString("streetName", streetName);
        params.putString("streetNumber", streetNumber);
        params.putString("streetComplement", streetComplement);
        params.putString("postalCode", postalCode);
        params.putString("neighborhood", neighborhood);
        params.putString("city", city);
        params.putString("state", state);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, RegisterAddressResponse.class);
    }
}
