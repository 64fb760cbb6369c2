/*
 * Lists store groups through a single loader slot. Each change of search text or sort order
 * restarts that loader. onCreateLoader builds either a plain list request or a search request from
 * the current query and sortOrder. onLoadFinished then replaces the adapter or shows the error
 * state. sortOrder and query are saved with the instance state, so a recreated fragment reloads
 * with the same choices.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.GetStoreGroupsRequest;
import net.cyrinia.belezuca.api.GetStoreGroupsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SearchStoreGroupsRequest;
import net.cyrinia.belezuca.model.StoreGroup;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.ui.dialogs.StoreGroupsSortDialogFragment;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

/**
 * The stores tab: the store groups in the chosen order, or those matching the search text. A tap
 * opens the group's store page.
 */
public class StoreGroupsFragment extends BaseListFragment implements StoreGroupsSortDialogFragment.Listener,
        LoaderManager.LoaderCallbacks<Response> {

    /**
     * Every load uses this one id, so a new load replaces any request still running.
     */
    private static final int LOADER_STORE_GROUPS = 7001;
    /**
     * Both request types ask for at most 50 groups from offset 0, so only the first page is ever
     * fetched.
     */
    private static final int LIMIT = 50;

    /**
     * Sent unchanged to the requests and to the sort dialog. It stays "name" until the user picks
     * another order.
     */
    private String sortOrder = "name";
    /**
     * A null or empty query selects the full list instead of a search.
     */
    private String query;
    private EditText searchField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is missing, the current default is kept.
            sortOrder = savedInstanceState.getString("sortOrder", sortOrder);
            query = savedInstanceState.getString("query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_groups, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.store_groups_empty));

        searchField = (EditText) view.findViewById(R.id.store_groups_search);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed, so a field holding only spaces gives an empty query and
                    // reloads the full list.
                    query = v.getText().toString().trim();
                    loadStoreGroups();
                    // Returning true consumes the search action, while other editor actions are
                    // passed on.
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.store_groups_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreGroupsSortDialogFragment dialog = new StoreGroupsSortDialogFragment();
                Bundle args = new Bundle();
                // The dialog is handed the current order under "default order".
                args.putString("default order", sortOrder);
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "sortDialog");
            }
        });

        loadStoreGroups();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sortOrder", sortOrder);
        outState.putString("query", query);
    }

    private void loadStoreGroups() {
        showLoading();
        // restartLoader, rather than initLoader, makes onCreateLoader run again, so the new query
        // and sortOrder are read at this moment.
        getLoaderManager().restartLoader(LOADER_STORE_GROUPS, null, this);
    }

    @Override
    protected void onContentReady(View view) {
        loadStoreGroups();
    }

    @Override
    public void onSortOrderSelected(String order) {
        // Called through the sort dialog's Listener interface. The new order applies to both list
        // and search requests.
        sortOrder = order;
        loadStoreGroups();
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // For example, with query null and sortOrder "name" this builds
        // GetStoreGroupsRequest("name", 50, 0). With query "mall" it builds
        // SearchStoreGroupsRequest("mall", "name", 50, 0).
        AbstractRequest request = TextUtils.isEmpty(query)
                ? new GetStoreGroupsRequest(sortOrder, LIMIT, 0)
                : new SearchStoreGroupsRequest(query, sortOrder, LIMIT, 0);
        return new RequestLoader<Response>(getActivity(), request);
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        // The loader is destroyed as soon as its result arrives, so it holds no result that could
        // be delivered a second time.
        getLoaderManager().destroyLoader(loader.getId());
        // Any status other than 200 shows the error state and leaves the current adapter in place.
        if (response.getStatus().getStatusCode() != 200) {
            showError();
            return;
        }
        StoreGroup[] groups = ((GetStoreGroupsResponse) response).storeGroups;
        // A null groups array becomes an empty one, so the adapter always gets a list.
        setListAdapter(new StoreGroupsAdapter(groups != null ? groups : new StoreGroup[0]));
        showContent();
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StoreGroup group = (StoreGroup) getListAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        // The store page is given the group's id and name as extras.
        intent.putExtra("storeGroupId", group.getStoreGroupId());
        intent.putExtra("storeGroupName", group.getName());
        startActivity(intent);
    }

    private class StoreGroupsAdapter extends ArrayAdapter<StoreGroup> {

        StoreGroupsAdapter(StoreGroup[] groups) {
            super(getActivity(), 0, groups);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new row is inflated only when none is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_list, parent, false);
            }
            StoreGroup group = getItem(position);
            ((TextView) convertView.findViewById(R.id.main_item_title)).setText(group.getName());
            // Group rows show a name only, so the subtitle from the shared row layout is hidden.
            convertView.findViewById(R.id.main_item_subtitle).setVisibility(View.GONE);
            ImageView image = (ImageView) convertView.findViewById(R.id.main_item_image);
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.main_item_progress);
            // Each bind makes a new wrapper tied to this row's progress bar.
            new ImageLoaderWrapper().setProgressBar(progress).displayImage(group.getThumbnail(), image);
            return convertView;
        }
    }
}
