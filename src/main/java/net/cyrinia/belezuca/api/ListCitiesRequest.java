/*
 * Lists cities with only the hashed device id as input and parses the reply into a
 * ListCitiesResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class ListCitiesRequest extends AbstractRequest {

    public ListCitiesRequest() {
        super(R.string.http_get_cities, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, ListCitiesResponse.class);
    }

}
