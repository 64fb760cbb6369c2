/*
 * Notifies a listener once the map behind this fragment becomes available. After the first global
 * layout, the layout listener removes itself and calls notifyMapReadyIfAvailable. That method
 * checks getMap() and, while it is still null, posts itself to retry every second. When a map
 * appears, dispatchMap casts the chosen host to MapFragmentListener and hands over the map.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Just like SupportMapFragment, but notifies a MapFragmentListener once getMap() returns a map.
 * After the first layout it checks getMap() and retries every second until a map is available.
 *
 * The listener is the target fragment if set, otherwise the parent fragment, otherwise the activity.
 */
public class ObservableMapFragment extends SupportMapFragment {
    public static interface MapFragmentListener {
        /** Called once getMap() has returned a map. */
        public void onMapReady(GoogleMap map);
    }

    /**
     * Created the first time a retry is needed, then reused for every later retry post.
     */
    private Handler handler;
    /**
     * Set once getMap() has returned a map.
     */
    private boolean mapReady;

    public static ObservableMapFragment newInstance() {
        return new ObservableMapFragment();
    }

    public boolean isMapReady() {
        return mapReady;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the map's view.
        final View view = getView();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself before checking, so only the first layout pass
                // starts the check and its retry chain.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                notifyMapReadyIfAvailable();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    final void notifyMapReadyIfAvailable() {
        GoogleMap map = getMap();
        if (map != null) {
            mapReady = true;
            dispatchMap(map);
        } else {
            if (handler == null) {
                // Created on the thread that first needs a retry, so the posted checks run on that
                // thread's looper.
                handler = new Handler();
            }
            // Retries after 1000 ms with no limit. Each attempt either dispatches the map or
            // schedules the next attempt.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyMapReadyIfAvailable();
                }
            }, 1000);
        }
    }

    private void dispatchMap(GoogleMap map) {
        MapFragmentListener listener;
        Fragment target = this.getTargetFragment();
        Fragment parent = this.getParentFragment();
        if (target != null) {
            // The host is cast without a check, so a host that does not implement
            // MapFragmentListener causes a ClassCastException here.
            listener = (MapFragmentListener) target;
        } else if (parent != null) {
            listener = (MapFragmentListener) parent;
        } else {
            listener = (MapFragmentListener) getActivity();
        }

        listener.onMapReady(map);
    }
}
