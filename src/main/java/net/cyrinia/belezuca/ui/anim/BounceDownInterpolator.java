package net.cyrinia.belezuca.ui.anim;

import android.view.animation.Interpolator;

/**
 * An animation interpolator that mimics a bouncing effect.
 */
public class BounceDownInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        // Falls to 0 at t = 1 because of the (1 - t) factor; the abs keeps each bounce above the
        // baseline.
        return (float) (Math.abs(
                Math.sin(Math.PI * Math.pow((t+1), 2) + 2 * t))
                * (1f - t));
    }
}
