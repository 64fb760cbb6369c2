/*
 * Submits a promo code as the code parameter and parses the reply into PromoCodeResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class PromoCodeRequest extends AbstractRequest {

    public PromoCodeRequest(String promoCode) {
        super(R.string.url_promo_code, new Object[] { PhoneInfoRetriever.getHashedDeviceId()});
        // The code is passed as given, with no trimming or empty check.
        params.putString("code", promoCode);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, PromoCodeResponse.class);
    }
}
