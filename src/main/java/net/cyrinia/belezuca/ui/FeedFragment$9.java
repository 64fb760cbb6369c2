package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry for a failed like, using the saved row.
 */
class FeedFragment$9 implements View.OnClickListener {
    final FeedFragment fragment;

    FeedFragment$9(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestLike();
    }
}
