/*
 * Fetches a book's interactivity data with a POST whose path is formatted from the hashed device
 * id and the book id, and parses the body as InteractivityResponse.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class BookInteractivityRequest extends AbstractRequest {

    public BookInteractivityRequest(long bookId) {
        super(R.string.r_bi_ash_get, PhoneInfoRetriever.getHashedDeviceId(), bookId);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, InteractivityResponse.class);
    }
}
