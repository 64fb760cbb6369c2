/*
 * Click listener that calls the fragment's loadFeed, ignoring the clicked view, so any view it is
 * set on reloads the feed.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class BookFragment$5
implements View.OnClickListener {
    final BookFragment fragment;

    BookFragment$5(BookFragment bookFragment) {
        this.fragment = bookFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.loadFeed();
    }
}
