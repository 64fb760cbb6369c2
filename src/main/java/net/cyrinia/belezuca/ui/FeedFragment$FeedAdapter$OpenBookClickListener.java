package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Picture click opens the book at the position captured at bind time.
 */
class FeedFragment$FeedAdapter$OpenBookClickListener implements View.OnClickListener {
    final FeedFragment$FeedAdapter adapter;
    final int position;

    FeedFragment$FeedAdapter$OpenBookClickListener(FeedFragment$FeedAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        FeedFragment.accessOpenBook(adapter.fragment, position);
    }
}
