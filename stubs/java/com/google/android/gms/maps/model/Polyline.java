// Stand-in for Google Play services maps (plain stand-in): a polyline added to a map.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
