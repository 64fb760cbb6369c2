/*
 * Registers a credit card by its card hash, together with the holder's name, phone and billing
 * address. It parses the reply into RegisterCreditCardResponse, which holds only the status. The
 * card itself arrives already as a hash string, and no raw card number is among the parameters.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class RegisterCreditCardRequest extends AbstractRequest {

    public RegisterCreditCardRequest(String cardHash, String customerName, String phone,
                                     String streetName, String streetNumber, String streetComplement,
                                     String postalCode, String neighborhood,
                                     String city, String state) {
        super(R.string.url_register_credit_card, new Object[] { PhoneInfoRetriever.getHashedDeviceId() });
        // As in RegisterAddressRequest, each value is passed as given under a key matching its
        // argument name, with no checks here.
        params.putString("cardHash", cardHash);
        params.putString("customerName", customerName);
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
        return new Gson().fromJson(responseBody, RegisterCreditCardResponse.class);
    }
}
