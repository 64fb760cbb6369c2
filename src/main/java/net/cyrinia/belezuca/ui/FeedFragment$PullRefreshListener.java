package net.cyrinia.belezuca.ui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh; onRefresh reloads from offset 0.
 */
class FeedFragment$PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final FeedFragment fragment;

    FeedFragment$PullRefreshListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        FeedFragment.accessRequestFeed(fragment, true);
    }
}
