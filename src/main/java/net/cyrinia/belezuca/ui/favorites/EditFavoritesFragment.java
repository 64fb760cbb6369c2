/*
 * Lets the user mark store groups as favorites and saves only what changed. When the activity is
 * created, it takes the search query from StoreGroupRepository and restarts the store loader, or,
 * if there is no query yet, asks the repository to fetch one through a StoreFetchCallback. A
 * single LoaderCallbacks implementation serves two loaders, told apart by id. The store loader
 * fills a two-section adapter, and the save loader sends the pending added and removed ids. The
 * hosting activity must implement FavoritesActivityCallbacks, because the save path casts to it.
 */
package net.cyrinia.belezuca.ui.favorites;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;


import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetFavoritableStoreGroupsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.FavoritableStoreGroup;
import net.cyrinia.belezuca.ui.widget.RetryFixedToast;

import unnamed.DialogHelper;
import unnamed.FavoriteItemClickListener;
import unnamed.FavoritesActivityCallbacks;
import unnamed.FavoritesAdapter;
import unnamed.LoadErrorRetryListener;
import unnamed.LoadStoresRequest;
import unnamed.SaveErrorRetryListener;
import unnamed.SaveFavoritesRequest;
import unnamed.StoreFetchCallback;
import unnamed.StoreGroupRepository;
import unnamed.StoreRequest;
import unnamed.StoreViewHolder;

public class EditFavoritesFragment extends Fragment implements LoaderCallbacks<Response> {

	/**
	 * Full, unfiltered result of the last successful store load; both applyStoreGroups and
	 * filterStores start from this array, never from the adapter's contents.
	 */
	private FavoritableStoreGroup[] storeGroups;

	private FavoritesAdapter adapter;

	/**
	 * Pending changes since the last successful save; toggleFavorite keeps each id in at most one
	 * of the two lists, and both are cleared only after the server answers OK.
	 */
	private ArrayList<Long> removedIds;
	private ArrayList<Long> addedIds;

	private ListView listView;

	private ProgressBar progressBar;
	private String query;

	/**
	 * These final fields are initialised with constants, which makes them compile-time constants,
	 * and that is what lets them serve as case labels in onCreateLoader and handleLoadResult.
	 */
	private final int loadStoresLoaderId = 2666;
	private final int saveFavoritesLoaderId = 2667;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.edit_favorites, container, false);

		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		listView = (ListView) view.findViewById(android.R.id.list);

		listView.setOnItemClickListener(new FavoriteItemClickListener(this));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every call here starts with empty lists, so toggles and saveFavorites see empty lists
		// rather than null, and any earlier pending changes are dropped.
		removedIds = new ArrayList<Long>();
		addedIds = new ArrayList<Long>();

		query = StoreGroupRepository.getQuery();
		loadStores();
	}

	/**
	 * While there is no query, loading is handed to the repository fetch; the static setQuery and
	 * restartLoaderOf helpers below give outside code a way to set the query and start the store
	 * loader.
	 */
	private void loadStores() {
		if (query != null) {
			restartLoader(loadStoresLoaderId);
		} else {
			StoreGroupRepository.fetchQuery(getActivity(), new StoreFetchCallback(this));
		}
	}

	/**
	 * Using restartLoader instead of initLoader means every call builds a fresh request in
	 * onCreateLoader, so a save carries the ids pending at that moment.
	 */
	private void restartLoader(int id) {
		getLoaderManager().restartLoader(id, null, this);
	}

	@Override
	public Loader<Response> onCreateLoader(int id, Bundle args) {

		StoreRequest request = null;

		switch (id) {
		case loadStoresLoaderId:
			request = new LoadStoresRequest(query);
			break;

		case saveFavoritesLoaderId:
			request = new SaveFavoritesRequest(removedIds, addedIds);
			break;
		}

		return new RequestLoader<Response>(getActivity(), request);
	}

	@Override
	public void onLoaderReset(Loader<Response> loader) {
	}

	@Override
	public void onLoadFinished(Loader<Response> loader, Response result) {
		handleLoadResult(loader, result);
	}

	public void handleLoadResult(Loader<Response> loader, Response result) {
		switch (loader.getId()) {
		case loadStoresLoaderId:
			handleStoresResponse(result);
			break;

		case saveFavoritesLoaderId:
			handleSaveResponse(result);
			break;
		}
	}

	private void handleStoresResponse(Response result) {
		// The spinner gives way to the list before the status is checked, so a failed load also
		// hides progress and the retry dialog shows over the list.
		showContent();
		
		switch (result.getStatus().getStatusCode()) {
		case HttpURLConnection.HTTP_OK:
			// Only an OK status casts the response to the store-groups type; every other status
			// code offers a retry through LoadErrorRetryListener.
			storeGroups = ((GetFavoritableStoreGroupsResponse) result).favoritableStoreGroups;
			applyStoreGroups();

			break;

		default:
			showDialog(new LoadErrorRetryListener(this));
			break;
		}
	}

	private void showContent() {
		FragmentActivity activity = getActivity();
		progressBar.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
		listView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	private void populateAdapter(FavoritesAdapter adapter, List<FavoritableStoreGroup> popular, List<FavoritableStoreGroup> regular) {
		Resources resources = getActivity().getResources();
		adapter.addSection(resources.getString(R.string.popular_stores), popular);
		adapter.addSection(resources.getString(R.string.all_stores), regular);
	}

	private void applyStoreGroups() {
		if (storeGroups != null) {
			final List<FavoritableStoreGroup> searchResult = Arrays.asList(storeGroups);

			updateAdapter(searchResult);
		}
	}

	/**
	 * Splits the groups by isPopular and keeps the incoming order within each section; for
	 * example, A (popular), B and C (popular) give popular [A, C] and regular [B], shown as the
	 * popular section first and then all stores.
	 */
	private void updateAdapter(final List<FavoritableStoreGroup> searchResult) {
		List<FavoritableStoreGroup> popular = new ArrayList<FavoritableStoreGroup>();
		List<FavoritableStoreGroup> regular = new ArrayList<FavoritableStoreGroup>();

		for (FavoritableStoreGroup favoritableStore : searchResult) {
			if (favoritableStore.isPopular) {
				popular.add(favoritableStore);
			} else {
				regular.add(favoritableStore);
			}
		}

		// The first call creates and attaches the adapter. Later calls reuse it and turn off
		// change notification while clearing and refilling, so the list refreshes once at the end
		// rather than after each section is added.
		if (adapter == null) {
			adapter = new FavoritesAdapter(this, getActivity());

			populateAdapter(adapter, popular, regular);

			listView.setAdapter(adapter);
		} else {
			adapter.setNotifyOnChange(false);
			adapter.clear();

			populateAdapter(adapter, popular, regular);

			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
		}
	}

	private void handleSaveResponse(Response result) {
		// The pending lists are cleared before the activity is told, so a later saveFavorites with
		// no new toggles reports nothing to save. On failure the lists are kept, and
		// SaveErrorRetryListener is given this fragment to offer another attempt.
		if (result.getStatus().getStatusCode() == HttpURLConnection.HTTP_OK) {
			removedIds.clear();
			addedIds.clear();

			((FavoritesActivityCallbacks) getActivity()).onSaveSuccess();
		} else {
			showSaveError();
		}
	}

	private void showSaveError() {
		showDialog(new SaveErrorRetryListener(this));
	}

	private void showDialog(RetryFixedToast.OnRetryListener action) {
		DialogHelper.showDialog(getActivity(), action);
	}

	/**
	 * Unchecking a store first undoes a pending add of it; only if none was pending is the id
	 * added to removedIds. Checking does the mirror with addedIds. Example: check id 5 then
	 * uncheck it, and both lists end empty.
	 */
	private void toggleFavorite(FavoritableStoreGroup item) {
		if (item.isFavorite) {
			// unchecking a store that was previously checked
			item.isFavorite = false;
			// remove(Object) compares by equals, so the boxed Long removes the matching id rather
			// than being taken as an index, and its boolean result shows whether an add was
			// pending.
			if (!addedIds.remove(Long.valueOf(item.storeGroupId))) {
				removedIds.add(Long.valueOf(item.storeGroupId));
			}
		} else {
			// checking a store that was previously unchecked
			item.isFavorite = true;
			if (!removedIds.remove(Long.valueOf(item.storeGroupId))) {
				addedIds.add(Long.valueOf(item.storeGroupId));
			}
		}
	}

	/**
	 * The null checks cover a call made before onActivityCreated has created the lists; in that
	 * case the activity is just told there is nothing to save.
	 */
	public void saveFavorites() {
		// see if there's anything to save
		if ((removedIds != null && removedIds.size() > 0) || (addedIds != null && addedIds.size() > 0)) {
			((FavoritesActivityCallbacks) getActivity()).onSaveStarted();
			restartLoader(saveFavoritesLoaderId);
		} else {
			((FavoritesActivityCallbacks) getActivity()).onNothingToSave();
		}
	}

	/**
	 * Compares the lowercased toString of each store with the lowercased filter and keeps the
	 * store when the whole name, or any space-separated word in it, starts with the filter. For
	 * example, filter "sh" keeps "Shoe Hub" and "Best Shop" but not "Bashful". An empty filter
	 * keeps every store, because every string starts with the empty string.
	 */
	public void filterStores(final String filter) {
		// Until a load has succeeded there is nothing to filter, and the list is left as it is.
		if (storeGroups == null) {
			return;
		}

		if (TextUtils.isEmpty(filter)) {
			applyStoreGroups();
		}

		final String lcPattern = filter.toLowerCase();
		final int length = storeGroups.length;
		final ArrayList<FavoritableStoreGroup> filteredStores = new ArrayList<FavoritableStoreGroup>();

		for (int i = 0; i < length; i++) {
			FavoritableStoreGroup store = storeGroups[i];
			final String name = store.toString().toLowerCase();

			if (!name.startsWith(lcPattern)) {
				final String[] parts = name.split(" ");
				for (String item : parts) {
					if (item.startsWith(lcPattern)) {
						filteredStores.add(store);
						break;
					}
				}
			} else {
				filteredStores.add(store);
			}
		}

		updateAdapter(filteredStores);
	}

	/**
	 * Assigns the query and returns it; loadStores restarts the store loader only once the query
	 * is non-null. The static helpers from here down expose private fields and methods of the
	 * given fragment to code outside the class.
	 */
	public static String setQuery(EditFavoritesFragment fragment, String query) {
		return fragment.query = query;
	}

	public static FavoritesAdapter getAdapter(EditFavoritesFragment fragment) {
		return fragment.adapter;
	}

	public static void restartLoaderOf(EditFavoritesFragment fragment, int id) {
		fragment.restartLoader(id);
	}

	public static void toggleFavoriteOf(EditFavoritesFragment fragment, FavoritableStoreGroup item) {
		fragment.toggleFavorite(item);
	}

	public static void setFavoriteIconOf(EditFavoritesFragment fragment, StoreViewHolder vh, boolean isFavorite) {
		fragment.setFavoriteIcon(vh, isFavorite);
	}

	/**
	 * Chooses the on or off drawable from the flag passed in, not from the item's own isFavorite
	 * field.
	 */
	private void setFavoriteIcon(StoreViewHolder vh, boolean isFavorite) {
		if (isFavorite) {
			vh.favoriteIcon.setImageResource(R.drawable.favorite_on);
		} else {
			vh.favoriteIcon.setImageResource(R.drawable.favorite_off);
		}
	}
	
	public static void loadStoresOf(EditFavoritesFragment fragment) {
		fragment.loadStores();
	}
	
	public static ListView getListViewOf(EditFavoritesFragment editFavoritesFragment) {
		return editFavoritesFragment.listView;
	}
}
