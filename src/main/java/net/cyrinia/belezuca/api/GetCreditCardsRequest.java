/*
 * Requests the stored credit cards with a POST whose path is formatted with the hashed device id.
 * The reply is parsed as GetCreditCardsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetCreditCardsRequest extends AbstractRequest {

    public GetCreditCardsRequest() {
        super(R.string.get_credit_cards_request, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, GetCreditCardsResponse.class);
    }
}
