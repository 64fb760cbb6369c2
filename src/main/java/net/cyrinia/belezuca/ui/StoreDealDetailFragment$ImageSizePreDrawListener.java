package net.cyrinia.belezuca.ui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits until the image view has been measured, then fixes the image container's height to that
 * measured height and loads the deal image at that size.
 */
class StoreDealDetailFragment$ImageSizePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final StoreDealDetailFragment fragment;
    final View view;

    StoreDealDetailFragment$ImageSizePreDrawListener(StoreDealDetailFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        // While either size is still 0 the listener stays registered and tries again on the next
        // pre-draw.
        if (width > 0 && height > 0) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            fragment.imageContainer.getLayoutParams().height = height;
            fragment.imageContainer.requestLayout();

            // For example, a 720 by 400 view loads the image at 720 by 400 with the deal's mode
            // id.
            fragment.loadDealImage(fragment.deal.dealModeId, width, height);
        }
        // Every pass returns false, cancelling that draw, including the passes spent waiting for a
        // size.
        return false;
    }
}
