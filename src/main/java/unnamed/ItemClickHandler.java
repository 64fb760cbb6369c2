package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.cyrinia.belezuca.ui.FavoritesFragment;
import net.cyrinia.belezuca.ui.widget.EndlessAdapter;

/**
 * The favourites list's rows: only the pending row (shown after a later page failed) is
 * clickable, and a tap on it requests that page again.
 */
public class ItemClickHandler implements AdapterView.OnItemClickListener {

    private final FavoritesFragment fragment;

    public ItemClickHandler(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (((EndlessAdapter) parent.getAdapter()).isPendingPosition(position)) {
            fragment.onLoadPointReached();
        }
    }
}
