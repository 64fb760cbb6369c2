/*
 * Markers are added for each non-null location of the array with the style's pin, and the camera
 * jumps without animation to the first of them at the style's zoom. Markers already on the map are
 * not removed, so a second call adds to them.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.ObservableMapFragment;

/**
 * Puts pins on an ObservableMapFragment's map, in the style of the screen (a store's own pin,
 * closer, or the nearby stores' pins), and centres the map on the first one.
 */
public class MapMarkers {

    /**
     * Both styles share one pin drawable; only the zoom differs, 16 for a single store and 14 for
     * the wider nearby view.
     */
    public static class Style {
        final int pin;
        final float zoom;

        Style(int pin, float zoom) {
            this.pin = pin;
            this.zoom = zoom;
        }
    }

    public static Style getStoreStyle() {
        return new Style(R.drawable.ic_map_marker, 16f);
    }

    public static Style getNearbyStyle() {
        return new Style(R.drawable.ic_map_marker, 14f);
    }

    public static void showLocations(ObservableMapFragment fragment, Style style, Location[] locations) {
        GoogleMap map = fragment.getMap();
        // A map that is not yet available or a null array leaves the map untouched.
        if (map == null || locations == null) return;
        LatLng first = null;
        for (Location l : locations) {
            if (l == null) continue;
            LatLng position = new LatLng(l.getLatitude(), l.getLongitude());
            if (first == null) first = position;
            map.addMarker(new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(style.pin)));
        }
        if (first != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, style.zoom));
    }
}
