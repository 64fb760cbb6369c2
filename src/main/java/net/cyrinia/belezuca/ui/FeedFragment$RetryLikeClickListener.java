package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry for a failed like, using the saved row.
 */
class FeedFragment$RetryLikeClickListener implements View.OnClickListener {
    final FeedFragment fragment;

    FeedFragment$RetryLikeClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestLike();
    }
}
