/*
 * Pre-draw hook that runs once, setting a view's height to half its width after layout and
 * requesting a new layout.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;
import android.view.ViewTreeObserver;

class MyStuffFragment$MyUsedRewardsAdapter$ParentHeightPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final MyStuffFragment$MyUsedRewardsAdapter adapter;
    final View view;

    MyStuffFragment$MyUsedRewardsAdapter$ParentHeightPreDrawListener(MyStuffFragment$MyUsedRewardsAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself before resizing stops the follow-up layout from firing this again; a
        // 480-wide view becomes 240 tall.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        int width = view.getWidth();
        view.getLayoutParams().height = width/2;
        view.requestLayout();
        // False cancels the current draw so the stale height is never shown.
        return false;
    }
}
