/*
 * Turns progress into a sine wave of the given cycle count, damped by 1/(2π·input+1), so it starts
 * at zero and swings ever smaller.
 */
package net.cyrinia.belezuca.ui.anim;

import android.view.animation.Interpolator;

public class PendulumInterpolator implements Interpolator {
    private float cycles;

    public PendulumInterpolator(float cycles) {
        this.cycles = cycles;
    }

    @Override
    public float getInterpolation(float input) {
        float t = (float) Math.PI * 2 * input;
        return (float) Math.sin(cycles * t) / (t + 1);
    }
}
