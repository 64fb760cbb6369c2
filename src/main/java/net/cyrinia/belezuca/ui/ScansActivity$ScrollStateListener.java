package net.cyrinia.belezuca.ui;

import android.widget.AbsListView;

/**
 * Maintains the activity's isScrolling flag from an AbsListView's callbacks.
 */
class ScansActivity$ScrollStateListener implements AbsListView.OnScrollListener {

    final ScansActivity activity;

    ScansActivity$ScrollStateListener(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i) {
        // 0 is the idle state, so only idle clears the flag.
        activity.isScrolling = i != 0;
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k) {
        // Any scroll callback sets the flag, which stays true until the next idle state change.
        activity.isScrolling = true;
    }
}
