/*
 * Keeps an ImageView showing a drawable that changes over time, such as the desaturation
 * animation. Each invalidation hands the drawable back to the view, and because the scheduling
 * calls are ignored, only invalidations move the picture forward.
 */
package net.cyrinia.belezuca.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Repaints the target ImageView on each invalidation of the desaturation animation. Scheduling
 * calls are ignored.
 */
class StoreDealDetailFragment$DesaturationCallback implements Drawable.Callback {
    final StoreDealDetailFragment fragment;
    final ImageView imageView;

    StoreDealDetailFragment$DesaturationCallback(StoreDealDetailFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Setting the drawable again on every invalidation makes the view show the drawable's
        // current state.
        imageView.setImageDrawable(who);
    }
}
