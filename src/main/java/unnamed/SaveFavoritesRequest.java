package unnamed;

import com.google.gson.Gson;

import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AddFavoritesResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

/**
 * Saves the favourites editor's changes: the store group ids unmarked and those marked, each as a
 * JSON array.
 */
public class SaveFavoritesRequest extends StoreRequest {

    public SaveFavoritesRequest(List<Long> removedIds, List<Long> addedIds) {
        super("POST", R.string.http_post_save_favorites, PhoneInfoRetriever.getHashedDeviceId());
        Gson gson = new Gson();
        params.putString("removed", gson.toJson(removedIds));
        params.putString("added", gson.toJson(addedIds));
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, AddFavoritesResponse.class);
    }
}
