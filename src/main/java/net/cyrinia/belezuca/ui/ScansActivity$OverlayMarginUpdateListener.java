/*
 * Moves the overlay by writing each animated Integer value into the shared margin params'
 * topMargin.
 */
package net.cyrinia.belezuca.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ScansActivity$OverlayMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ScansActivity activity;
    final ViewGroup.MarginLayoutParams params;

    ScansActivity$OverlayMarginUpdateListener(ScansActivity activity, ViewGroup.MarginLayoutParams params) {
        super();
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        // The animator must produce Integer values, e.g. ValueAnimator.ofInt; any other value type
        // makes this cast throw.
        params.topMargin = ((Integer) valueanimator.getAnimatedValue()).intValue();
        // Editing params alone changes nothing on screen until a new layout pass runs.
        activity.overlayView.requestLayout();
    }
}
