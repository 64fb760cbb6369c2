package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetSubfeedsRequest;
import net.cyrinia.belezuca.api.GetSubfeedsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;

/**
 * The home tab: the strip of categories (subfeeds) over the feed. A category opens its books in
 * place of the feed; back returns to the feed.
 */
public class HomeFragment extends Fragment implements CategoriesFragment.Listener, FeedFragment$Listener,
        BookFragment$Listener, LoaderManager.LoaderCallbacks<Response> {

    private static final int LOADER_SUBFEEDS = 7000;

    private View categoriesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoriesView = view.findViewById(R.id.home_categories);

        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentById(R.id.home_feed) == null) {
            fm.beginTransaction().add(R.id.home_feed, new FeedFragment()).commit();
        }
        if (fm.findFragmentById(R.id.home_categories) == null) {
            getLoaderManager().restartLoader(LOADER_SUBFEEDS, null, this);
        } else {
            categoriesView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        return new RequestLoader<Response>(getActivity(), new GetSubfeedsRequest());
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response response) {
        getLoaderManager().destroyLoader(loader.getId());
        if (response.getStatus().getStatusCode() != 200) {
            return;
        }
        GetSubfeedsResponse subfeedsResponse = (GetSubfeedsResponse) response;
        if (subfeedsResponse.subfeeds == null || subfeedsResponse.subfeeds.length == 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelableArray("categories", subfeedsResponse.subfeeds);
        CategoriesFragment categories = new CategoriesFragment();
        categories.setArguments(args);
        categoriesView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.home_categories, categories)
                .commitAllowingStateLoss();
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {
    }

    @Override
    public void onSubfeedSelected(long subfeedId) {
        Bundle args = new Bundle();
        args.putLong("subfeedId", subfeedId);
        BookFragment books = new BookFragment();
        books.setArguments(args);
        // The feed is hidden, not replaced: its carousel pages need the pagers of its live view.
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().hide(fm.findFragmentById(R.id.home_feed)).add(R.id.home_feed, books)
                .addToBackStack(null).commit();
    }

    /**
     * Goes back from a category to the feed; false when the feed is already shown.
     */
    boolean goBack() {
        return isAdded() && getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onItemCountUpdated(Fragment fragment, int count) {
    }

    @Override
    public void onFragmentSelected(Fragment fragment, int pageIndex) {
    }
}
