/*
 * Renders sections of a SectionsListAdapter: headers as TextViews, and items either as store group
 * rows or, for TileStrip items, as a GalleryStrip of deal tiles. Rows reuse convertView and keep a
 * StoreViewHolder in the view tag. FavoriteItemClickListener uses that holder to update the
 * favourite mark without rebinding the row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.model.FavoritableStoreGroup;
import net.cyrinia.belezuca.ui.FavoritesFragment;
import net.cyrinia.belezuca.ui.FavoritesFragment$TileStrip;
import net.cyrinia.belezuca.ui.Section;
import net.cyrinia.belezuca.ui.SectionsListAdapter;
import net.cyrinia.belezuca.ui.favorites.EditFavoritesFragment;
import net.cyrinia.belezuca.ui.widget.GalleryStrip;

/**
 * The favourites lists: a title row per section, then, in the favourites editor, a row per store
 * group with its logo, name and favourite mark, and in the favourites list a strip of the group's
 * deals that keeps its scroll state in the group's TileStrip.
 */
public class FavoritesAdapter<T extends Serializable> extends SectionsListAdapter<T> {

    private final EditFavoritesFragment fragment;

    public FavoritesAdapter(EditFavoritesFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Strip rows never read the fragment, so this constructor leaves it null.
     */
    public FavoritesAdapter(FavoritesFragment fragment, Context context) {
        super(context);
        this.fragment = null;
    }

    @Override
    protected View getSectionView(Section<T> section, View convertView) {
        // convertView is cast straight to TextView, so only a view this method inflated may be
        // passed back here.
        TextView view = (TextView) (convertView != null ? convertView
                : getInflater().inflate(R.layout.edit_favorites_section, null));
        view.setText(section.getTitle());
        return view;
    }

    @Override
    protected View getItemView(Section<T> section, T object, View convertView) {
        // TileStrip items are checked first. Anything else is cast to FavoritableStoreGroup, so an
        // item of another type would throw ClassCastException here.
        if (object instanceof FavoritesFragment$TileStrip) {
            return getStripView((FavoritesFragment$TileStrip) object, convertView);
        }
        FavoritableStoreGroup item = (FavoritableStoreGroup) object;
        View row = convertView;
        if (row == null) {
            row = getInflater().inflate(R.layout.edit_favorites_item, null);
            // The holder is created once per inflated row and found again through the tag when the
            // row is reused.
            row.setTag(new StoreViewHolder(row));
        }
        StoreViewHolder holder = (StoreViewHolder) row.getTag();
        holder.name.setText(item.name);
        // Loads the logo asynchronously; the row is returned before the picture arrives.
        ImageLoader.getInstance().displayImage(item.thumbnail, holder.logo);
        EditFavoritesFragment.setFavoriteIconOf(fragment, holder, item.isFavorite);
        return row;
    }

    private View getStripView(FavoritesFragment$TileStrip tileStrip, View convertView) {
        GalleryStrip strip = (GalleryStrip) (convertView != null ? convertView
                : getInflater().inflate(R.layout.favorites_strip, null));
        // A group with null deals gets an empty strip instead of passing a null array to
        // ArrayAdapter.
        Deal[] deals = tileStrip.mStoreGroup.deals != null ? tileStrip.mStoreGroup.deals : new Deal[0];
        // A new adapter is set on every bind, even for a reused strip, so the tiles always match
        // this group.
        strip.setListAdapter(new ArrayAdapter<Deal>(getContext(), R.layout.favorites_tile, deals) {
            @Override
            public View getView(int position, View tileView, ViewGroup parent) {
                TextView tile = (TextView) super.getView(position, tileView, parent);
                // The three-argument ArrayAdapter constructor needs favorites_tile to be a
                // TextView itself, so super.getView returns that view and only its title is set.
                tile.setText(getItem(position).title);
                return tile;
            }
        });
        // The group's TileStrip listens to the strip's scrolling, which is how each group keeps
        // its own scroll state when strips are reused.
        strip.setOnScrollListener(tileStrip);
        return strip;
    }
}
