/*
 * Likes or unlikes a book by POST to a path built from the device id and book id. An unlike adds
 * remove=true, while a like sends no such key. The reply is parsed as a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class BookLikeRequest extends AbstractRequest {

    public BookLikeRequest(long bookId, boolean isLike) {
        super(R.string.r_book_like_ash_post, PhoneInfoRetriever.getHashedDeviceId(), bookId);
        if (!isLike) params.putString("remove", "true");
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Response.class);
    }
}
