/*
 * Reuses NearbyStoresAdapter's rows and sets each store label from StringFormatter.formatDistance
 * of the store's distance.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import net.cyrinia.belezuca.model.NearbyStore;
import net.cyrinia.belezuca.ui.NearbyStoresAdapter;
import net.cyrinia.belezuca.ui.NearbyStoresFragment;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * NearbyStoresFragment's sections (malls, stores): each store's label is its distance.
 */
public class NearbyStoreAdapter extends NearbyStoresAdapter {

    public NearbyStoreAdapter(NearbyStoresFragment fragment, Context context) {
        super(context);
    }

    /**
     * The same item as getItemAt at that position, with no bounds check of its own.
     */
    public NearbyStore getSectionItem(int position) {
        return getItemAt(position);
    }

    @Override
    protected void bindStoreLabel(TextView label, NearbyStore store) {
        // The label is rewritten on every bind, so a recycled row never keeps another store's
        // distance.
        label.setText(StringFormatter.formatDistance(store.distance, 1));
    }
}
