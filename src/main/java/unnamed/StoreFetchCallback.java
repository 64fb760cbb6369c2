package unnamed;

import net.cyrinia.belezuca.ui.favorites.EditFavoritesFragment;

/**
 * Resumes the favourites editor once StoreGroupRepository has its query: keeps it and loads the
 * store groups.
 */
public class StoreFetchCallback {

    private final EditFavoritesFragment fragment;

    public StoreFetchCallback(EditFavoritesFragment fragment) {
        this.fragment = fragment;
    }

    public void onQueryFetched(String query) {
        EditFavoritesFragment.setQuery(fragment, query);
        EditFavoritesFragment.loadStoresOf(fragment);
    }
}
