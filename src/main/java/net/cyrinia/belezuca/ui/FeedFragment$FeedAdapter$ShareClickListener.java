package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Viewed-button click starts the share flow for that row.
 */
class FeedFragment$FeedAdapter$ShareClickListener implements View.OnClickListener {
    final FeedFragment$FeedAdapter adapter;
    final int position;

    FeedFragment$FeedAdapter$ShareClickListener(FeedFragment$FeedAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.onShareClicked(position);
    }
}
