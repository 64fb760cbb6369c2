package unnamed;

import net.cyrinia.belezuca.ui.FavoritesFragment;

/**
 * Reloads the favourites list from its first page.
 */
public class ReloadRunnable implements Runnable {

    private final FavoritesFragment fragment;

    public ReloadRunnable(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refresh();
    }
}
