/*
 * Shows the user's favorite store groups in a paged list that loads more as the user scrolls near
 * its end. Each load goes through a loader whose request offset is the number of items already in
 * the adapter, with a page size of 25. A page shorter than 25 sets lastPage, which stops further
 * loads until refresh clears it. While the adapter is empty, loading, content, error and empty
 * states switch the whole screen between four views. Once it holds data, the same states are
 * passed to the endless wrapper adapter as a pending value instead.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetFavoritesResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.FavoriteStoreGroup;
import net.cyrinia.belezuca.ui.widget.EndlessAdapter;
import net.cyrinia.belezuca.ui.widget.EndlessListScrollingManager;
import net.cyrinia.belezuca.ui.widget.EndlessListScrollingManager$OnLoadPointReachedListener;

import unnamed.FavoritesAdapter;
import unnamed.ItemClickHandler;
import unnamed.PagingRequest;
import unnamed.ReloadRunnable;
import unnamed.RetryClickHandler;

public class FavoritesFragment extends Fragment implements EndlessListScrollingManager$OnLoadPointReachedListener, LoaderManager.LoaderCallbacks<Response> {
    private ListView listView;
    private View progressContainer;
    private View networkErrorView;
    private TextView emptyView;
    private int tileSize;
    private FavoritesAdapter favoritesAdapter;
    private EndlessAdapter stripAdapter;
    /**
     * Set when the latest page held fewer than 25 groups; onLoadPointReached checks it and refresh
     * clears it.
     */
    private boolean lastPage;

    @Override
    public void onLoadFinished(Loader<Response> loader, Response data) {
        onResponseLoaded(loader, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites, container, false);
        this.listView = (ListView) view.findViewById(16908298);
        // Row clicks are handled by ItemClickHandler and clicks on the error view by
        // RetryClickHandler, both given this fragment.
        this.listView.setOnItemClickListener(new ItemClickHandler(this));
        this.progressContainer = view.findViewById(R.id.progressContainer);
        this.networkErrorView = view.findViewById(R.id.network_error_msg);
        this.networkErrorView.setOnClickListener(new RetryClickHandler(this));
        this.emptyView = (TextView) view.findViewById(16908292);
        // Builds an empty-state message in which one character is replaced by an inline edit icon.
        ImageSpan storeIcon = new ImageSpan(getActivity(), R.drawable.ic_action_edit_dark_tiny);
        String emptyMessage = getString(R.string.favorites_fragment_no_favorites);
        SpannableString spannable = new SpannableString(emptyMessage);
        // the '#' in the message is replaced by the icon
        int logoTagPos = emptyMessage.indexOf(35);
        // If the message has no such character, indexOf returns -1 and the span range starts
        // before the text.
        spannable.setSpan(storeIcon, logoTagPos, logoTagPos + 1, 17);
        this.emptyView.setText(spannable);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapters are created here and not in onCreateView, because the adapter needs the
        // activity and the list needs to exist before it is attached.
        super.onActivityCreated(savedInstanceState);
        this.favoritesAdapter = new FavoritesAdapter(this, getActivity());
        // The favorites adapter is wrapped by the endless adapter, and the list shows the wrapper,
        // so pending state goes to the wrapper while data goes to the inner adapter.
        this.stripAdapter = new EndlessAdapter(getActivity(), this.favoritesAdapter);
        this.listView.setAdapter(this.stripAdapter);
        // The scrolling manager calls onLoadPointReached on this fragment when the list nears its
        // end.
        new EndlessListScrollingManager().attachTo(this.listView, this);
        // On restore, only tileSize comes back from the bundle and the loader is restarted at
        // once; on a fresh start the reload is posted to the view's queue, so it runs after the
        // current pass.
        if (savedInstanceState != null) {
            this.tileSize = savedInstanceState.getInt("tileSize");
            restartFavoritesLoader();
        } else {
            getView().post(new ReloadRunnable(this));
        }
    }

    /**
     * Asks the hosting BaseActivity to run the reload through runSafely; it does nothing when the
     * fragment has no activity.
     */
    private void registerWithActivity() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.runSafely(new ReloadRunnable(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tileSize", this.tileSize);
    }

    private void restartFavoritesLoader() {
        // Restarting loader 0 always builds a new loader through onCreateLoader, so each call
        // requests the page that starts at the adapter's current count.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        showLoadingState();
        PagingRequest request = new PagingRequest(this.favoritesAdapter.getCount(), 25);
        return new RequestLoader<Response>(getActivity(), request);
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    public void onResponseLoaded(Loader<Response> loader, Response response) {
        // The content state is set before the response is handled, so an error or empty result
        // then replaces it.
        showContentState();
        handleResponse(response);
    }

    /**
     * A 200 response appends its groups and records whether this was the last page; 404 and an
     * empty 200 both show the empty state only when nothing has loaded yet; any other status goes
     * to the error state.
     */
    private void handleResponse(Response response) {
        switch (response.getStatus().getStatusCode()) {
            case 200:
                FavoriteStoreGroup[] groups = ((GetFavoritesResponse) response).favorites;
                if (groups.length > 0) {
                    addGroups(groups);
                }
                // Example: 25 groups leave lastPage false so scrolling can load more, while 10
                // groups, or 0, set it true.
                this.lastPage = groups.length < 25;
                // falls through to show the empty state if nothing was added
            case 404:
                if (this.favoritesAdapter.isEmpty()) {
                    showEmptyState();
                }
                return;
            default:
                showErrorState();
                return;
        }
    }

    /**
     * Each group becomes its own section, titled with the group name and holding a single
     * TileStrip for that group.
     */
    private void addGroups(FavoriteStoreGroup[] favoriteGroups) {
        for (FavoriteStoreGroup group : favoriteGroups) {
            List<FavoritesFragment$TileStrip> objects = new ArrayList<>(1);
            objects.add(new FavoritesFragment$TileStrip(this, group));
            this.favoritesAdapter.addSection(group.name, objects);
        }
    }

    @Override
    public void onLoadPointReached() {
        // Once the last page has arrived, reaching the load point does nothing.
        if (!this.lastPage) {
            restartFavoritesLoader();
        }
    }

    private void showEmptyState() {
        this.listView.setVisibility(8);
        this.networkErrorView.setVisibility(8);
        this.emptyView.setVisibility(0);
        this.progressContainer.setVisibility(8);
    }

    private void showErrorState() {
        // With data already shown, a failed page load leaves the list visible and only changes the
        // endless adapter's pending state.
        if (this.favoritesAdapter.isEmpty()) {
            this.listView.setVisibility(8);
            this.networkErrorView.setVisibility(0);
            this.emptyView.setVisibility(8);
            this.progressContainer.setVisibility(8);
            return;
        }
        this.stripAdapter.setPendingState(3);
    }

    private void showLoadingState() {
        if (this.favoritesAdapter.isEmpty()) {
            this.listView.setVisibility(8);
            this.networkErrorView.setVisibility(8);
            this.emptyView.setVisibility(8);
            this.progressContainer.setVisibility(0);
            return;
        }
        this.stripAdapter.setPendingState(2);
    }

    private void showContentState() {
        if (this.favoritesAdapter.isEmpty()) {
            this.listView.setVisibility(0);
            this.networkErrorView.setVisibility(8);
            this.emptyView.setVisibility(8);
            this.progressContainer.setVisibility(8);
            return;
        }
        this.stripAdapter.setPendingState(1);
    }

    public void refresh() {
        // Ignored when the fragment is not attached. The adapter is cleared before the loader
        // restarts, because onCreateLoader reads the adapter count as the request offset.
        if (isAdded()) {
            resetPaging();
            restartFavoritesLoader();
        }
    }

    private void resetPaging() {
        this.lastPage = false;
        this.favoritesAdapter.clear();
    }
}
