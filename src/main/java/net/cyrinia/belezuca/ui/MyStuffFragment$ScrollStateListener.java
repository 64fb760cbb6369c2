/*
 * Keeps the fragment's shared isScrolling flag in step with its RecyclerView's scroll state.
 */
package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;

class MyStuffFragment$ScrollStateListener extends RecyclerView.OnScrollListener {
    final MyStuffFragment fragment;

    MyStuffFragment$ScrollStateListener(MyStuffFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any other state, which is idle (0), clears the flag.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // 1: dragging, 2: settling
        fragment.isScrolling = newState == 1
                    || newState == 2;
    }

    /**
     * Per-pixel scroll offsets are ignored; only state changes update the flag.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }
}
