package unnamed;

import android.view.View;

import net.cyrinia.belezuca.ui.FavoritesFragment;

/**
 * The favourites list's connection error message: a tap loads the list again.
 */
public class RetryClickHandler implements View.OnClickListener {

    private final FavoritesFragment fragment;

    public RetryClickHandler(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refresh();
    }
}
