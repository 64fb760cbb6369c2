package unnamed;

import net.cyrinia.belezuca.ui.widget.RetryFixedToast;
import net.cyrinia.belezuca.ui.favorites.EditFavoritesFragment;

/**
 * Retry of the favourites editor's error dialog: loads the store groups again.
 */
public class LoadErrorRetryListener implements RetryFixedToast.OnRetryListener {

    private final EditFavoritesFragment fragment;

    public LoadErrorRetryListener(EditFavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        EditFavoritesFragment.loadStoresOf(fragment);
    }
}
