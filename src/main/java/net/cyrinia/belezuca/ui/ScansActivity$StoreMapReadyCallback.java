/*
 * Once the map is ready, turns on the my-location layer, centres the camera on the store position
 * at zoom 16, places the custom marker icon there and draws a line from the store to the user's
 * best last known location.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import net.cyrinia.belezuca.utils.LocationRetriever;

class ScansActivity$StoreMapReadyCallback implements OnMapReadyCallback {

    final ScansActivity activity;
    final LatLng position;

    ScansActivity$StoreMapReadyCallback(ScansActivity activity, LatLng position) {
        super();
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onMapReady(GoogleMap googlemap) {
        // The map is taken from the activity's mapView, not from the callback argument.
        GoogleMap googleMap = activity.mapView.getMap();
        googleMap.setMyLocationEnabled(true);
        // Latitude and longitude come from two separate calls on the LocationRetriever singleton.
        LatLng latlng = new LatLng(LocationRetriever.getInstance().getBestLastKnownLocation().getLatitude(), LocationRetriever.getInstance().getBestLastKnownLocation().getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16F));
        googleMap.addMarker((new MarkerOptions()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)).position(position));
        // geodesic(true) follows the shortest path over the earth's surface instead of a straight
        // line on the projection.
        PolylineOptions polylineoptions = (new PolylineOptions()).geodesic(true).add(position).add(latlng);
        googleMap.addPolyline(polylineoptions);
    }
}
