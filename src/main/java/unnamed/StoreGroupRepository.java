package unnamed;

import android.app.Activity;
import android.location.Address;

import net.cyrinia.belezuca.utils.LocationRetriever;

/**
 * Keeps the query the favourites editor lists store groups with: the city of the user's last
 * known address, or "" (every city) when none is known.
 */
public class StoreGroupRepository {

    private static String query;

    public static synchronized String getQuery() {
        return query;
    }

    public static void fetchQuery(Activity activity, final StoreFetchCallback callback) {
        Address address = LocationRetriever.getInstance().getAddress();
        final String city = address != null && address.getLocality() != null ? address.getLocality() : "";
        synchronized (StoreGroupRepository.class) {
            query = city;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQueryFetched(city);
            }
        });
    }
}
