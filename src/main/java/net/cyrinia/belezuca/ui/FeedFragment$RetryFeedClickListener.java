package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry for a failed feed page; shows blocking progress, which finishRefresh hides.
 */
class FeedFragment$RetryFeedClickListener implements View.OnClickListener {
    final FeedFragment fragment;

    FeedFragment$RetryFeedClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgress();
        FeedFragment.accessRequestFeed(fragment, false);
    }
}
