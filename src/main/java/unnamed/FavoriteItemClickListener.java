package unnamed;

import android.view.View;
import android.widget.AdapterView;

import net.cyrinia.belezuca.model.FavoritableStoreGroup;
import net.cyrinia.belezuca.ui.favorites.EditFavoritesFragment;

/**
 * A tap on a store group row of the favourites editor checks or unchecks it; section headers do
 * nothing.
 */
public class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

    private final EditFavoritesFragment fragment;

    public FavoriteItemClickListener(EditFavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoritableStoreGroup item = (FavoritableStoreGroup) EditFavoritesFragment.getAdapter(fragment).getItemAt(position);
        if (item == null) return;
        EditFavoritesFragment.toggleFavoriteOf(fragment, item);
        EditFavoritesFragment.setFavoriteIconOf(fragment, (StoreViewHolder) view.getTag(), item.isFavorite);
    }
}
