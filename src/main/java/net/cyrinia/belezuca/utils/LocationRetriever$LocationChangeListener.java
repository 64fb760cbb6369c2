package net.cyrinia.belezuca.utils;

import android.location.Location;

/**
 * Told of each better device location LocationRetriever receives, on the main thread.
 */
public interface LocationRetriever$LocationChangeListener {
    void onLocationChanged(Location location);
}
