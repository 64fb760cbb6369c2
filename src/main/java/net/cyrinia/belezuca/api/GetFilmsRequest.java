/*
 * Loads the films of one store, sending the store id as a decimal string and parsing the reply
 * into a GetFilmsResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class GetFilmsRequest extends AbstractRequest {

    public GetFilmsRequest(long storeId) {
        super(R.string.http_get_films, PhoneInfoRetriever.getHashedDeviceId());
        // The id is stored as a String, e.g. 42 becomes "42".
        params.putString("storeId", String.valueOf(storeId));
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, GetFilmsResponse.class);
    }

}
