package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Like-button click; the position is captured when the row binds.
 */
class FeedFragment$FeedAdapter$LikeClickListener implements View.OnClickListener {
    final FeedFragment$FeedAdapter adapter;
    final int position;

    FeedFragment$FeedAdapter$LikeClickListener(FeedFragment$FeedAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        FeedFragment.accessLikeClicked(adapter.fragment, position);
    }
}
