package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

/**
 * The views of a favourites editor row, kept in the row's tag.
 */
public class StoreViewHolder {

    public final ImageView logo;
    public final TextView name;
    public final ImageView favoriteIcon;

    public StoreViewHolder(View row) {
        logo = (ImageView) row.findViewById(R.id.favorite_store_logo);
        name = (TextView) row.findViewById(R.id.favorite_store_name);
        favoriteIcon = (ImageView) row.findViewById(R.id.favorite_store_icon);
    }
}
