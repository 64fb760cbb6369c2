/*
 * Scroll listener that asks the fragment for more feed items when the base class reports the end
 * of the list is near, and does nothing once the fragment has set endReached.
 */
package net.cyrinia.belezuca.ui;

import android.support.v7.widget.LinearLayoutManager;

import net.cyrinia.belezuca.ui.utils.EndlessRecyclerOnScrollListener;

class BookFragment$2
extends EndlessRecyclerOnScrollListener {
    final BookFragment fragment;

    BookFragment$2(BookFragment bookFragment, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        this.fragment = bookFragment;
    }

    @Override
    public void onLoadMore(int currentPage) {
        if (!this.fragment.endReached) {
            this.fragment.loadFeed();
        }
    }
}
