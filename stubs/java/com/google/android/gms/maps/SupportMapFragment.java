// Stand-in for Google Play services maps (plain stand-in): a support fragment whose
// view is a MapView stand-in; getMap gives its map once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        return mapView;
    }

    public final GoogleMap getMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
