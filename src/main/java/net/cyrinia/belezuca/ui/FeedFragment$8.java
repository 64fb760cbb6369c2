package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry for a failed feed page; shows blocking progress, which finishRefresh hides.
 */
class FeedFragment$8 implements View.OnClickListener {
    final FeedFragment fragment;

    FeedFragment$8(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgress();
        FeedFragment.accessRequestFeed(fragment, false);
    }
}
