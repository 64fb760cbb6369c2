package unnamed;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetFavoritableStoreGroupsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

/**
 * The store groups the user may mark as favourites, with their marks, for the city of the query
 * (all cities when it is empty).
 */
public class LoadStoresRequest extends StoreRequest {

    public LoadStoresRequest(String query) {
        super("GET", R.string.http_get_favoritable_store_groups, PhoneInfoRetriever.getHashedDeviceId());
        params.putString("city", query);
    }

    @Override
    protected Response parseResponse(String body) {
        return new Gson().fromJson(body, GetFavoritableStoreGroupsResponse.class);
    }
}
