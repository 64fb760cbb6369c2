package net.cyrinia.belezuca.ui;

import android.support.v7.widget.LinearLayoutManager;

import net.cyrinia.belezuca.ui.utils.EndlessRecyclerOnScrollListener;

/**
 * Endless scroll; asks for the next page until a short page sets endReached.
 */
class FeedFragment$EndlessScrollListener extends EndlessRecyclerOnScrollListener {
    final FeedFragment fragment;

    FeedFragment$EndlessScrollListener(FeedFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int current_page) {
        // There is no in-flight check, but restartLoader replaces a pending page load with the
        // same id.
        if (!fragment.endReached) {
            FeedFragment.accessRequestFeed(fragment, false);
        }
    }
}
