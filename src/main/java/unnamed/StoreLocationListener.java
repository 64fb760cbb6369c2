/*
 * Registered as a location change listener for the store info sheet; each fix is passed with the
 * store's coordinates to StoreInfoFragment.showDistance.
 */
package unnamed;

import android.location.Location;

import net.cyrinia.belezuca.ui.StoreInfoFragment;
import net.cyrinia.belezuca.utils.LocationRetriever$LocationChangeListener;

/**
 * Each new fix updates the store info sheet's distance, compass target and directions link.
 */
public class StoreLocationListener implements LocationRetriever$LocationChangeListener {

    private final StoreInfoFragment fragment;

    public StoreLocationListener(StoreInfoFragment fragment, Location unused) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive after the view is gone or before the store is loaded are dropped.
        if (fragment.getView() == null || fragment.store == null) return;
        fragment.showDistance(location, fragment.store.getLatitude(), fragment.store.getLongitude());
    }
}
