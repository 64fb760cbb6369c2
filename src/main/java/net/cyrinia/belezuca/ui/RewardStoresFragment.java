/*
 * Lists the places where a reward can be used, as two-line rows of name and address held as String
 * pairs in an ArrayAdapter. newInstance packs the reward and a flag into the arguments and
 * onCreate reads them back. onActivityCreated builds the adapter, optionally adds the reward's own
 * address as the first row, and starts a loader only when the reward has a positive storeGroupId.
 * When the load ends, store rows are appended after that row, or on a non-200 status the server's
 * message becomes the empty text.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetRewardStoresRequest;
import net.cyrinia.belezuca.api.GetRewardStoresResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.model.RewardExtendedProperty;
import net.cyrinia.belezuca.model.Store;

/**
 * Where a reward can be used: the stores of the store group named by the reward's extended
 * property "storeGroupId", and, when asked for, the reward's own address first.
 */
public class RewardStoresFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Response> {

    /**
     * Both fields are filled from the arguments in onCreate, so they are ready before
     * onActivityCreated uses them.
     */
    private Reward reward;
    private boolean showRewardAddress;
    private ArrayAdapter<String[]> adapter;

    /**
     * The values go into the arguments bundle rather than fields, because arguments survive the
     * fragment being re-created and onCreate reads them back from there.
     */
    static RewardStoresFragment newInstance(Reward reward, boolean showRewardAddress) {
        Bundle args = new Bundle();
        args.putParcelable("reward", reward);
        args.putBoolean("showRewardAddress", showRewardAddress);

        RewardStoresFragment fragment = new RewardStoresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reward = (Reward) getArguments().getParcelable("reward");
        showRewardAddress = getArguments().getBoolean("showRewardAddress");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.reward_stores_empty));
        // Each item is a {name, address} pair: getView writes item[0] to the first line and
        // item[1] to the second.
        adapter = new ArrayAdapter<String[]>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                new ArrayList<String[]>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                String[] item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item[0]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(item[1]);
                return row;
            }
        };
        setListAdapter(adapter);
        // The address row is added before any load starts, so store rows appended later always
        // follow it. A null or empty address name falls back to the legal entity name, and the
        // second line reads "street, number - city".
        if (showRewardAddress && reward.rewardAddress != null) {
            Address a = reward.rewardAddress;
            adapter.add(new String[] { TextUtils.isEmpty(a.addressName) ? reward.legalEntityName : a.addressName,
                    a.streetName + ", " + a.streetNumber + " - " + a.city });
        }
        long storeGroupId = getStoreGroupId();
        // A result of 0 covers a missing property and an unparsable value, and negative ids are
        // skipped too; the list then shows only the address row, or the empty text.
        if (storeGroupId > 0) {
            // The progress state stays until onLoadFinished calls setListShown(true).
            setListShown(false);
            // restartLoader drops any existing loader with id 0, so each call sends a fresh
            // request.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Takes the first property named "storeGroupId". An unparsable value returns 0 at once instead
     * of searching further, so later duplicates are never read, and null properties give 0.
     */
    private long getStoreGroupId() {
        if (reward.extendedProperties != null) {
            for (RewardExtendedProperty property : reward.extendedProperties) {
                if ("storeGroupId".equals(property.name)) {
                    try {
                        return Long.parseLong(property.value);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // The id is recomputed from the reward, since the loader is started with null args.
        return new RequestLoader(getActivity(), new GetRewardStoresRequest(getStoreGroupId()));
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        // Destroying the loader after delivery keeps the same result from being delivered again.
        getLoaderManager().destroyLoader(loader.getId());
        if (response.getStatus().getStatusCode() == 200) {
            List<String[]> rows = new ArrayList<String[]>();
            // A 200 response is cast to GetRewardStoresResponse; all its stores are collected and
            // added in one addAll.
            for (Store store : ((GetRewardStoresResponse) response).getStores()) {
                rows.add(new String[] { store.getName(), store.formattedAddress });
            }
            adapter.addAll(rows);
        } else {
            // On failure, the address row stays, so the message shows only when the list has no
            // rows.
            setEmptyText(response.getStatus().getDisplayMessage());
        }
        // Called in both branches, so the progress indicator always ends.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }
}
