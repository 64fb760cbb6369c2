/*
 * Offset and limit are set as int params, and the body is parsed with Gson into
 * GetFavoritesResponse.
 */
package unnamed;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.GetFavoritesResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

/**
 * Requests one page of the user's favourite store groups, using offset and limit paging.
 */
public class PagingRequest extends AbstractRequest {

    public PagingRequest(int offset, int limit) {
        super(R.string.url_get_favorites, PhoneInfoRetriever.getHashedDeviceId());
        // Offset counts items, not pages: with limit 10, offset 20 asks for the 21st to 30th
        // favourites.
        params.putInt("offset", offset);
        params.putInt("limit", limit);
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, GetFavoritesResponse.class);
    }
}
