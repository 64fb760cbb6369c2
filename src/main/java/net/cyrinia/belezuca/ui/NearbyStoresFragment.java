/*
 * Lists stores near the device's last known location in sections, under a map that follows the
 * list as it scrolls. A load saves the current fix in location and restarts loader 12, whose
 * request is built from that fix. onLoadFinished passes the response to onStoresLoaded, which
 * fills the adapter and either draws map markers at once or sets mapUpdatePending so onMapReady
 * draws them later. The stores, location and the two pending flags are shared between loading, the
 * map callback and onStart. A change reported by the store detail screen marks a reload that runs
 * on the next onStart.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetNearbyStoresResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.model.NearbyStore;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.ui.widget.EnhancedListView;
import net.cyrinia.belezuca.utils.LocationRetriever;

import org.apache.http.HttpStatus;

import unnamed.MapMarkers;
import unnamed.MapOffsetListener;
import unnamed.NearbyStoreAdapter;
import unnamed.NearbyStoresRequest;
import unnamed.StoreResultCallback;

public class NearbyStoresFragment extends BaseListFragment
    implements MapOffsetListener, LoaderCallbacks<Response>, ObservableMapFragment.MapFragmentListener {

    /**
     * Result of the last load. onCreateLoader sets it back to null, so it is null while a load
     * runs and stays null when the server answers not found.
     */
    private NearbyStore[] stores;
    /**
     * Set by markDirty when the detail screen reports a relevant change. onStart reloads once and
     * clears it.
     */
    private boolean refreshPending;
    private ObservableMapFragment mapFragment;
    /**
     * True when stores arrived before the map was ready. onMapReady then draws the markers from
     * stores and clears the flag.
     */
    private boolean mapUpdatePending;
    /**
     * Fix the current request was built from. onStart measures the newest fix against it to decide
     * whether the user moved far enough to reload.
     */
    private Location location;
    private TextView emptyTextView;
    private View mapContainer;

    /**
     * Routes the base accessors to the typed helpers, so callers get the inner NearbyStoreAdapter
     * rather than a header wrapper.
     */
    @Override public ListAdapter getListAdapter() { return getStoreAdapter(); }
    @Override public ListView getListView() { return getStoreListView(); }
    @Override public void onLoadFinished(Loader<Response> l, Response r) { onStoresLoaded(l, r); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before anything else because setListShown animates this container, and refresh
        // below reaches setListShown.
        mapContainer = view.findViewById(R.id.map_container);

        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // On first creation the map child fragment is added under a tag. After recreation the
        // child fragment manager restores it, so it is looked up by the same tag instead of adding
        // a second map.
        if (savedInstanceState == null) {
            mapFragment = ObservableMapFragment.newInstance();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.map_container, mapFragment, "mapFragmentTag");
            ft.commit();
        } else {
            mapFragment =
                (ObservableMapFragment) fm.findFragmentByTag("mapFragmentTag");
        }

        // Lets the list call adjustMapOffset as it scrolls, so the map can follow the first row.
        getStoreListView().setMapOffsetListener(this);

        emptyTextView = getEmptyTextView();
        int padding = (int)getResources().getDimension(R.dimen.list_row_outer_margin);
        emptyTextView.setPadding(padding, padding, padding, padding);

        Resources r = getActivity().getResources();
        emptyTextView.setTextColor(r.getColor(R.color.content_error_text_color));
        setEmptyText(r.getString(R.string.nearby_stores_no_stores));

        // First load is immediate: spinner shown, list and map hidden until results arrive.
        refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map stays invisible until setListShown(true) animates it in together with the
        // results.
        mapContainer.setVisibility(View.INVISIBLE);
    }

    @Override public void onStart() {
        super.onStart();
        Location lastLocation = LocationRetriever.getInstance().getLastLocation();
        NearbyStoreAdapter storeAdapter = getStoreAdapter();
        // A reload is due when the newest fix is at least 300 metres from the one last used, or
        // when no fix was used yet. A null newest fix never counts. Example: a fix 250 m away
        // keeps the current list; one 320 m away reloads.
        boolean movedEnough =
            lastLocation != null
                && (location == null || lastLocation.distanceTo(location) >= 300);
        // Movement only matters once an adapter exists, that is after a first result; a pending
        // refresh always reloads. loadStores(false) keeps the old rows visible while the new ones
        // load.
        if ((storeAdapter != null && movedEnough) || refreshPending) {
            refreshPending = false;
            loadStores(false);
        }
    }

    @Override public void onMapReady(GoogleMap map) {
        // The map is a static backdrop: only the user's location dot remains, with zoom, tilt,
        // compass and the location button turned off.
        map.setMyLocationEnabled(true);

        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(false);

        // A load that finished before the map was ready left its markers for this point.
        if (mapUpdatePending) {
            updateMapMarkers(toLocations(stores));
            mapUpdatePending = false;
        }
    }

    private void refreshStores() {
        // Must be set before restartLoader, because onCreateLoader reads this field to build the
        // request. Restarting id 12 drops any load still running.
        location = LocationRetriever.getInstance().getLastLocation();
        getLoaderManager().restartLoader(12, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // Drops the previous result so old stores are not reused while this load runs.
        stores = null;
        mapUpdatePending = false;
        NearbyStoresRequest request = new NearbyStoresRequest(location);
        return new RequestLoader<Response>(getActivity(), request);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {}

    /**
     * OK replaces the list and map markers. Not found shows whatever stores holds; that is null
     * after onCreateLoader, so the adapter is left with no sections. Any other status shows the
     * error view. The loader is destroyed afterwards so the next restart starts a fresh load.
     */
    public void onStoresLoaded(Loader<Response> loader, Response response) {
        hideProgress();
        switch (response.getStatus().getStatusCode()) {
          case HttpStatus.SC_OK:
            stores = ((GetNearbyStoresResponse)response).nearbyStores;
            ListView list = getStoreListView();
            // Adds the empty map-height spacer row only once, even across reloads. The false flag
            // makes it not selectable.
            if (list.getHeaderViewsCount() == 0) {
                list.addHeaderView(createHeaderView(), null, false);
            }
            // Both branches show the list. They differ only in whether the markers are drawn now
            // or left for onMapReady.
            if (mapFragment.isMapReady()) {
                updateMapMarkers(toLocations(stores));
                showStores(stores);
                setListShown(true);
            } else {
                mapUpdatePending = true;
                showStores(stores);
                setListShown(true);
            }
            break;
          case HttpStatus.SC_NOT_FOUND:
            showStores(stores);
            setListShown(true);
            break;
          default:
            showError();
        }
        getLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * Creates the adapter on first use and always clears it. Stores are then split into a malls
     * section and a stores section, each keeping server order. Example: [mall A, store B, mall C]
     * gives malls [A, C] and stores [B]. Both sections are added even when one is empty.
     */
    private void showStores(NearbyStore[] stores) {
        NearbyStoreAdapter adapter = getStoreAdapter();
        if (adapter == null) {
            adapter = new NearbyStoreAdapter(this, getActivity());
            setListAdapter(adapter);
        }
        adapter.clear();

        if (stores != null && stores.length > 0) {
            List<NearbyStore> malls = new ArrayList<NearbyStore>();
            List<NearbyStore> storeList = new ArrayList<NearbyStore>();
            for (NearbyStore store : stores) {
                if (store.isShoppingCenter) {
                    malls.add(store);
                } else {
                    storeList.add(store);
                }
            }
            adapter.addSection(
                getString(R.string.nearby_stores_malls), malls);
            adapter.addSection(
                getString(R.string.nearby_stores_stores), storeList);
        }
    }

    /**
     * Only stores whose hasBelezucas is true get a marker; the others appear in the list but not
     * on the map. Expects a non-null array.
     */
    private Location[] toLocations(NearbyStore[] stores) {
        List<Location> locations = new ArrayList<Location>();
        for (NearbyStore store: stores) {
            if (store.hasBelezucas()) {
                Location location = new Location((String)null);
                location.setLatitude(store.latitude);
                location.setLongitude(store.longitude);
                locations.add(location);
            }
        }
        return locations.toArray(new Location[locations.size()]);
    }

    /**
     * Builds the spacer header: an empty full-width frame as tall as the map dimension.
     */
    private View createHeaderView() {
        int height =
            (int) getResources().getDimension(R.dimen.nearby_map_height);
        ListView.LayoutParams p =
            new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, height);
        FrameLayout view = new FrameLayout(getActivity());
        view.setLayoutParams(p);
        return view;
    }

    private void updateMapMarkers(Location[] locations) {
        MapMarkers.showLocations(
            mapFragment, MapMarkers.getNearbyStyle(), locations);
    }

    public NearbyStoreAdapter getStoreAdapter() {
        ListAdapter adapter = super.getListAdapter();
        // If the base returns a HeaderViewListAdapter, the inner adapter is unwrapped. The result
        // may be null before showStores first sets an adapter; onStart checks for that.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        return (NearbyStoreAdapter)adapter;
    }

    public EnhancedListView getStoreListView() {
        return (EnhancedListView)super.getListView();
    }

    @Override protected void onContentReady(View view) {
        showLoading();
        refreshStores();
    }

    @Override public void setListShown(boolean shown) {
        super.setListShown(shown);
        BaseActivity a = (BaseActivity)getActivity();
        // The map container fades with the list, so the map is visible only while results are
        // shown.
        a.setViewVisibility(mapContainer, shown ? View.VISIBLE : View.INVISIBLE, shown);
    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        // List positions count the spacer header row, so it is subtracted to get an adapter
        // position. The adapter's own section headers are then skipped.
        position -= l.getHeaderViewsCount();
        NearbyStoreAdapter adapter = getStoreAdapter();
        if (!adapter.isHeader(position)) {
            NearbyStore store = (NearbyStore)adapter.getSectionItem(position);
            if (store == null) {
                // Fails loudly with the position, header count and adapter when a non-header
                // position maps to no store.
                throw new RuntimeException(
                    "store == null! - position: " + position +
                    " header count: " + l.getHeaderViewsCount() +
                    " adapter: " + super.getListAdapter());
            }
            Bundle args =
                StoreDetailActivity.createArguments(
                    store.storeId, store.name,
                    store.storeGroupId, store.name, store.thumbnail);
            Intent i = new Intent(getActivity(), StoreDetailActivity.class);
            i.putExtras(args);
            // Request code 0 is the one onActivityResult matches.
            startActivityForResult(i, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are handled. The "result" extra is an operation value that both
        // marks this list for reload and is passed on to the host activity, which must implement
        // StoreResultCallback.
        if (requestCode == 0 &&
                resultCode == Activity.RESULT_OK) {
            int operation = data.getExtras().getInt("result");
            markDirty(operation);
            ((StoreResultCallback)getActivity()).onStoreResult(operation);
        }
    }

    protected void markDirty(int operation) {
        // Any of the two lowest bits marks a reload for the next onStart. Example: 1 or 2 mark it;
        // 4 does not.
        if ((operation & 3) != 0) {
            refreshPending = true;
        }
    }

    public void refresh() {
        loadStores(true);
    }

    private void loadStores(boolean immediate) {
        // Does nothing while the fragment is not attached. immediate=true shows the spinner and
        // hides list and map; false keeps the current results shown during the reload.
        if (isAdded()) {
            if (immediate) showLoading();
            setListShown(!immediate);
            hideError();
            refreshStores();
        }
    }

    // Moves the map at half the speed of the list's first row.
    @Override public void adjustMapOffset(boolean animate) {
        ListView list = getStoreListView();
        // Works only while the first row, the map spacer, is on screen; further down the map keeps
        // its last offset. offsetTopAndBottom moves by a delta, so the target top (row top / 2)
        // minus the current top is passed. Example: row top -200 and container top -60 give a move
        // of -40, leaving the container at -100.
        if (getStoreListView().getFirstVisiblePosition() == 0 &&
                list.getChildCount() > 0) {
            View child = list.getChildAt(0);
            int currentTop = child.getTop();
            mapContainer.offsetTopAndBottom(
                (currentTop/2) - mapContainer.getTop());
        }
    }
}
