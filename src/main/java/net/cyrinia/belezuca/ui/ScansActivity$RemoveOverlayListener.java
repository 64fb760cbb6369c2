/*
 * When the animation it listens to ends, detaches the overlay view from the activity's container.
 */
package net.cyrinia.belezuca.ui;

import android.animation.Animator;

import net.cyrinia.belezuca.ui.widget.SimpleAnimatorListener;

class ScansActivity$RemoveOverlayListener extends SimpleAnimatorListener {

    final ScansActivity activity;

    ScansActivity$RemoveOverlayListener(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only the end callback is overridden, so removal waits until the animation finishes.
        activity.container.removeView(activity.overlayView);
    }
}
