package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.FavoritableStoreGroup;
import net.cyrinia.belezuca.ui.Section;
import net.cyrinia.belezuca.ui.SectionsListAdapter;
import net.cyrinia.belezuca.ui.favorites.EditFavoritesFragment;

/**
 * The favourites editor's list: a title row per section, then a row per store group with its
 * logo, name and favourite mark.
 */
public class FavoritesAdapter extends SectionsListAdapter<FavoritableStoreGroup> {

    private final EditFavoritesFragment fragment;

    public FavoritesAdapter(EditFavoritesFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected View getSectionView(Section<FavoritableStoreGroup> section, View convertView) {
        TextView view = (TextView) (convertView != null ? convertView
                : getInflater().inflate(R.layout.edit_favorites_section, null));
        view.setText(section.getTitle());
        return view;
    }

    @Override
    protected View getItemView(Section<FavoritableStoreGroup> section, FavoritableStoreGroup item, View convertView) {
        View row = convertView;
        if (row == null) {
            row = getInflater().inflate(R.layout.edit_favorites_item, null);
            row.setTag(new StoreViewHolder(row));
        }
        StoreViewHolder holder = (StoreViewHolder) row.getTag();
        holder.name.setText(item.name);
        ImageLoader.getInstance().displayImage(item.thumbnail, holder.logo);
        EditFavoritesFragment.setFavoriteIconOf(fragment, holder, item.isFavorite);
        return row;
    }
}
