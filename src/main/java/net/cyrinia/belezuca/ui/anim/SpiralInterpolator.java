/*
 * Gives one coordinate of a spiral: amplitude·e^(decayRate·t)·cos(t) for AXIS_X, or the sine for
 * AXIS_Y, divided by a span measured once at construction. The constructor checks the axis and
 * then samples the curve to fix normalizer. After that, each getInterpolation call only evaluates
 * the formula and divides. Progress runs the curve backwards, from t = duration down to t = 0.
 */
package net.cyrinia.belezuca.ui.anim;

import android.util.FloatMath;
import android.view.animation.Interpolator;

public class SpiralInterpolator implements Interpolator {
    private float amplitude;
    private float decayRate;
    private float duration;
    private int axis;
    private float normalizer;

    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;


    @Override
    public float getInterpolation(float input) {
        // Time is reversed: with duration 10, input 0 gives t = 10, input 0.25 gives t = 7.5 and
        // input 1 gives t = 0. At t = 0, AXIS_X yields amplitude / normalizer and AXIS_Y yields 0.
        float t = duration * (1 - input);

        float position = 0;

        switch (axis) {
            case AXIS_X:
                position = (float) (amplitude * Math.pow(Math.E, decayRate * t) *
                        FloatMath.cos(t)) / normalizer;

                break;
            case AXIS_Y:
                position = (float) (amplitude * Math.pow(Math.E, decayRate * t) *
                        FloatMath.sin(t)) / normalizer;

                break;
        }

        return position;
    }

    public SpiralInterpolator(float amplitude, float decayRate, float duration, int axis) {
        this.amplitude = amplitude;
        this.decayRate = decayRate;
        this.duration = duration;
        if (axis != AXIS_X && axis != AXIS_Y) {
            throw new IllegalArgumentException("Invalid axis value!");
        }
        this.axis = axis;
        // Must run last, since the sampling reads amplitude, decayRate, duration and the already
        // checked axis.
        computeNormalizer();
    }

    private void computeNormalizer() {
        float min = Float.MAX_VALUE;
        float max = 0;
        float currentPoint = 0;

        // sample the function at discrete points in the interval to find max-min
        for (float t = 0; t < duration; t+=0.1f) {
            switch (axis) {
                case AXIS_X:
                    currentPoint = (float) (amplitude * Math.pow(Math.E, decayRate * t) *
                            FloatMath.cos(t));

                    break;
                case AXIS_Y:
                    currentPoint = (float) (amplitude * Math.pow(Math.E, decayRate * t) *
                            FloatMath.sin(t));
                    break;
            }

            // Each sample is tested against both max and min.
            if (currentPoint > max) {
                max = currentPoint;
            }
            if (currentPoint < min) {
                min = currentPoint;
            }
        }
        // Span of the samples: max starts at 0, so samples peaking at 3 and bottoming at -2 give a
        // normalizer of 5. If duration is 0 or less, no sample is taken and min stays
        // Float.MAX_VALUE.
        normalizer = Math.abs(min) + max;
    }
}
