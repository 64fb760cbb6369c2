package unnamed;

import net.cyrinia.belezuca.ui.widget.RetryFixedToast;
import net.cyrinia.belezuca.ui.favorites.EditFavoritesFragment;

/**
 * Retry of the favourites editor's error dialog: sends the same changes again.
 */
public class SaveErrorRetryListener implements RetryFixedToast.OnRetryListener {

    /** EditFavoritesFragment's save loader id. */
    private static final int SAVE_FAVORITES_LOADER_ID = 2667;
    private final EditFavoritesFragment fragment;

    public SaveErrorRetryListener(EditFavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetry() {
        EditFavoritesFragment.restartLoaderOf(fragment, SAVE_FAVORITES_LOADER_ID);
    }
}
