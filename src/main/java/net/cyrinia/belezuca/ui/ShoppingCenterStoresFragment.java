/*
 * Lists the stores of one shopping center, or its dining places, fetched by a loader and shown in
 * sections whose grouping is picked from a spinner. After a load, setStores keeps the raw array,
 * updateVisibleStores picks the source array for the current mode, filterByName narrows it by the
 * search text, and regroupStores clears the adapter and rebuilds its sections. The fields stores,
 * floorStores, visibleStores and groupMode are shared by these steps, and spinner and text changes
 * rerun the same chain. Tapping a store opens StoreDetailActivity, and an OK result is passed on
 * to the host activity through ShoppingCenterStoreListener.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetShoppingCenterStoresRequest;
import net.cyrinia.belezuca.api.GetShoppingCenterStoresResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.NearbyStore;
import net.cyrinia.belezuca.ui.widget.SnappableContainer$ChildrenStateChecker;
import net.cyrinia.belezuca.utils.AnalyticsUtils;

public class ShoppingCenterStoresFragment extends BaseListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, SnappableContainer$ChildrenStateChecker {
    /**
     * Full array from the last 200 or 404 response; it stays null until one of those arrives.
     */
    private NearbyStore[] stores;
    /**
     * Subset of stores that have a non-empty floor, built lazily in floor mode and dropped by
     * setStores.
     */
    private NearbyStore[] floorStores;
    /**
     * Stores left after choosing the source and applying the name filter; groupStores and
     * showSurpriseStores read this list.
     */
    private List<NearbyStore> visibleStores;
    /**
     * Spinner position compared directly with the ORDER_TYPE_* values, so index 0 of the
     * order-type array means special, 1 category, 2 name and 3 floor; it starts at 0.
     */
    int groupMode;

    @Override
    public ListAdapter getListAdapter() {
        // Returns the adapter installed in onViewCreated, through the cast in getStoreAdapter.
        return getStoreAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_shopping_center_stores, null);

        final EditText searchText = (EditText) v.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters and regroups the whole list.
                filterByName(s.toString());
            }
        });

        Spinner orderSpinner = (Spinner) v.findViewById(R.id.order);

        String[] types = getResources().getStringArray(R.array.shopping_center_stores_order_type);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, types);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderSpinner.setAdapter(spinnerAdapter);
        orderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching mode changes the source array, so visible stores are re-picked and the
                // current search text is applied again, which also regroups.
                groupMode = position;
                updateVisibleStores();
                filterByName(searchText.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before reload, because the load callbacks clear and fill it.
        setListAdapter(new ShoppingCenterStoresAdapter(getActivity()));
        reload();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The "diningFrag" argument chooses which screen name is sent to analytics.
            boolean isDining = getArguments().getBoolean("diningFrag");
            String cat = isDining ? getString(R.string.category_dining) : getString(R.string.category_shooping_center);
            AnalyticsUtils.trackScreen(getActivity(), cat);
        }
    }

    private void reload() {
        showLoading();
        restartStoreLoader();
    }

    private void restartStoreLoader() {
        boolean isDining = getArguments().getBoolean("diningFrag");
        // Dining and shopping lists use separate loader ids; restartLoader discards any earlier
        // load under the same id.
        int loaderId = isDining ? 55782 : 55783;
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // The "storeId" argument holds the shopping center id passed to newInstance.
        long scid = getArguments().getLong("storeId");
        boolean isDining = getArguments().getBoolean("diningFrag");
        GetShoppingCenterStoresRequest request = new GetShoppingCenterStoresRequest(scid, isDining);
        return new RequestLoader(getActivity(), request);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onStoresLoaded(loader, (Response) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onStoresLoaded(Loader<Response> loader, Response response) {
        // The loader is destroyed after every result, so the next reload always issues a new
        // request.
        getLoaderManager().destroyLoader(loader.getId());
        switch (response.getStatus().getStatusCode()) {
            // Status -3 is handled like an error: the list is cleared and the error view is shown.
            case -3:
                resetList();
                break;
            case 200: {
                GetShoppingCenterStoresResponse r = (GetShoppingCenterStoresResponse) response;
                setStores(r.stores);
                updateVisibleStores();
                // Applies whatever search text is already typed; filterByName then regroups the
                // adapter.
                filterByName(((EditText) getView().findViewById(R.id.search_text)).getText().toString());
                showContent();
                break;
            }
            case 404: { //no result
                // A 404 is shown as an empty result rather than an error. regroupStores then adds
                // no section, since addSection ignores empty lists.
                setStores(new NearbyStore[0]);
                updateVisibleStores();
                regroupStores();
                showContent();
                break;

            }
            default: {
                String errMessage = response.getStatus().getDisplayMessage();
                // A duration of 0 is Snackbar.LENGTH_LONG.
                Snackbar.make(getView(), errMessage, 0).show();
                resetList();
            }

        }
    }

    private void setStores(NearbyStore[] stores) {
        this.stores = stores;
        // Drops the cached floor subset so it is rebuilt from the new array.
        floorStores = null;
    }

    final void updateVisibleStores() {
        if (stores != null) {
            // This fixed-size view is replaced by a new ArrayList on the next filterByName call.
            visibleStores = Arrays.asList(selectSourceStores());
        }
    }

    private NearbyStore[] selectSourceStores() {
        NearbyStore[] sourceStores;
        switch (groupMode) {
            case ORDER_TYPE_FLOOR:
                // Built at most once per stores array, since setStores resets it.
                if (floorStores == null && stores != null) {
                    buildFloorStores();
                }
                sourceStores = floorStores;
                break;
            case ORDER_TYPE_CATEGORY:
            case ORDER_TYPE_NAME:
                sourceStores = stores;
                break;
            // Special mode and any other value use the full array.
            default:
                sourceStores = stores;
                break;
        }
        return sourceStores;
    }

    private void buildFloorStores() {
        List<NearbyStore> tempFloorStores = new ArrayList<NearbyStore>(stores.length);
        for (NearbyStore store : stores) {
            // Stores with a null or empty floor are left out of floor mode.
            if (!TextUtils.isEmpty(store.floor)) {
                tempFloorStores.add(store);
            }
        }
        floorStores = tempFloorStores.toArray(new NearbyStore[tempFloorStores.size()]);
    }

    public void resetList() {
        clearAdapter();
        showError(); //显示错误页
    }

    @Override
    protected void onRetryClick(View v) {
        reload(); //再次重新抓取
    }

    private void clearAdapter() {
        getStoreAdapter().clear();
    }

    private void regroupStores() {
        // The adapter is always cleared first, so sections are never appended twice.
        clearAdapter();
        switch (groupMode) {
            case ORDER_TYPE_SPECIAL:
                // Special mode shows one untitled section of promoted stores, which the adapter
                // draws as a blank header.
                showSurpriseStores();
                break;
            case ORDER_TYPE_NAME:
            case ORDER_TYPE_CATEGORY:
            case ORDER_TYPE_FLOOR:
                groupStores();
                break;
            default:
                break;
        }
    }

    static final int ORDER_TYPE_SPECIAL = 0x00;
    static final int ORDER_TYPE_CATEGORY = 0x01;
    static final int ORDER_TYPE_NAME = 0x02;
    static final int ORDER_TYPE_FLOOR = 0x03;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ShoppingCenterStoresAdapter adapter = getStoreAdapter();
        // Header rows carry no store, so taps on them are ignored.
        if (adapter.isHeader(position)) {
            return;
        }
        NearbyStore store = (NearbyStore) adapter.getItemAt(position);
        Bundle bundle = new Bundle();
        bundle.putLong("storeGroupId", store.storeGroupId);
        bundle.putString("storeGroupName", store.name);
        bundle.putLong("storeId", store.storeId);
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_STORE_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host activity is cast to ShoppingCenterStoreListener, so it must implement it or
        // this throws ClassCastException.
        if (requestCode == REQUEST_STORE_DETAIL && resultCode == Activity.RESULT_OK) {
            ((ShoppingCenterStoreListener) getActivity()).onStoreChanged();
        }
    }

    private static final int REQUEST_STORE_DETAIL = 0x01;


    public ShoppingCenterStoresAdapter getStoreAdapter() {
        return (ShoppingCenterStoresAdapter) super.getListAdapter();
    }


    private String groupKey(NearbyStore store) {
        String key = null;
        switch (groupMode) {
            case ORDER_TYPE_CATEGORY:
                key = store.getPreferentialCategoryName();
                break;
            case ORDER_TYPE_NAME:
                // Name mode groups by first character, so "bakery" and "Bistro" share the key "B"
                // once normalizeKey upper-cases it.
                key = store.name.substring(0, 1);
                break;
            case ORDER_TYPE_FLOOR:
                key = store.floor;
                break;
        }
        return key;
    }

    private void groupStores() {
        if (visibleStores != null) {
            int size = visibleStores.size();
            NearbyStore[] groupedStores = new NearbyStore[size];
            for (int i = 0; i < size; i++) {
                groupedStores[i] = visibleStores.get(i);
            }
            // Sorts by the normalized group key, then by the accent-stripped name ignoring case.
            // Equal keys end up next to each other, and sections come out in key order.
            Arrays.sort(groupedStores, new Comparator<NearbyStore>() {
                @Override
                public int compare(NearbyStore s1, NearbyStore s2) {
                    int result = sortKey(s1).compareTo(sortKey(s2));
                    if (result == 0) {
                        result = stripAccents(s1.name).compareToIgnoreCase(stripAccents(s2.name));
                    }
                    return result;
                }
            });
            List<String> sections = new ArrayList<String>();
            List<List<NearbyStore>> storesBySection = new ArrayList<List<NearbyStore>>();

            // Because the array is sorted, each new key starts a new section, and the sections
            // list keeps sorted key order.
            for (NearbyStore store : groupedStores) {
                String key = sortKey(store);
                int index = sections.indexOf(key);
                boolean indexFound = index >= 0;
                if (indexFound) {
                    storesBySection.get(index).add(store);
                } else {
                    sections.add(key);
                    List<NearbyStore> sectionStores = new ArrayList<NearbyStore>();
                    sectionStores.add(store);
                    storesBySection.add(sectionStores);
                }
            }

            ShoppingCenterStoresAdapter adapter = getStoreAdapter();
            for (int i = 0; i < storesBySection.size(); i++) {
                adapter.addSection(sections.get(i), storesBySection.get(i));
            }
        }
    }

    public String sortKey(NearbyStore store) {
        // Example: " Café " is trimmed to "Café", stripped to "Cafe" and upper-cased to "CAFE".
        return normalizeKey(groupKey(store).trim());
    }

    private boolean hasPromotion(NearbyStore store) {
        // A store counts as promoted if it has an instant surprise or any positive walk-in, sell
        // or scan total.
        return store.hasInstantSurprise ||
                store.totalWalkinInteractivity > 0 ||
                store.totalSellInteractivity > 0 ||
                store.totalScan > 0;
    }

    private void showSurpriseStores() {
        if (visibleStores != null) {
            List<NearbyStore> surpriseStores = new ArrayList<NearbyStore>();
            for (NearbyStore store : visibleStores) {
                if (hasPromotion(store)) {
                    surpriseStores.add(store);
                }
            }
            // A null title marks the untitled section; an empty list adds nothing.
            getStoreAdapter().addSection(null, surpriseStores);
        }
    }

    private void filterByName(String name) {
        NearbyStore[] sourceStores = selectSourceStores();
        if (sourceStores != null) {
            // An empty query keeps every source store.
            if (TextUtils.isEmpty(name)) {
                visibleStores = new ArrayList<NearbyStore>(Arrays.asList(sourceStores));
            } else {
                // A store matches if its lowercased name, or any space-separated word in it,
                // starts with the query: "sh" matches "Blue Shoes" through "shoes".
                String lowerCommingName = name.toLowerCase();
                final int length = sourceStores.length;
                visibleStores = new ArrayList<NearbyStore>();
                for (int i = 0; i < length; i++) {
                    NearbyStore store = sourceStores[i];
                    String storeName = store.name.toLowerCase();
                    if (!storeName.startsWith(lowerCommingName)) {
                        String[] words = storeName.split(" ");
                        for (String word : words) {
                            if (word.startsWith(lowerCommingName)) {
                                visibleStores.add(store);
                                break;
                            }
                        }
                    } else {
                        visibleStores.add(store);
                    }
                }
            }
            // Regrouping happens only when a source array exists, so typing before the first load
            // changes nothing.
            regroupStores();
        }
    }

    private String normalizeKey(String s) {
        return stripAccents(s).trim().toUpperCase();
    }

    private String stripAccents(String s) {
        // Decompose accented characters, then drop the non-ASCII marks
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        // NFD splits "é" into "e" plus a combining mark, and this removes the mark. Characters
        // with no ASCII base, such as CJK letters, are removed entirely.
        s = s.replaceAll("[^\\p{ASCII}]", "");
        return s;
    }

    public interface ShoppingCenterStoreListener {
        void onStoreChanged();
    }

    static class ShoppingCenterStoresAdapter extends NearbyStoresAdapter {

        public ShoppingCenterStoresAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getSectionView(Section<NearbyStore> section, View convertView) {
            // The untitled special-mode section is drawn as an empty View instead of a titled
            // header.
            return section.getTitle() == null ? new View(getContext()) : super.getSectionView(section, convertView);
        }

        @Override
        protected void bindStoreLabel(TextView textView, NearbyStore store) {
            // The label under each store shows its floor.
            textView.setText(store.floor);
        }
    }

    /**
     * Stores the arguments read later by onCreateLoader, restartStoreLoader and
     * setUserVisibleHint.
     */
    public static ShoppingCenterStoresFragment newInstance(long storeId, boolean isDiningFrag) {
        ShoppingCenterStoresFragment f = new ShoppingCenterStoresFragment();
        Bundle args = new Bundle();
        args.putLong("storeId", storeId);
        args.putBoolean("diningFrag", isDiningFrag);
        f.setArguments(args);
        return f;
    }
}
