package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Retry for a failed share-content request, using the saved row and type.
 */
class FeedFragment$RetryShareClickListener implements View.OnClickListener {
    final FeedFragment fragment;

    FeedFragment$RetryShareClickListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestShareContent();
    }
}
