/*
 * The saturation field, read on every draw, is the only state. A new drawable draws at 0, fully
 * grey, and start() runs it from 1 to 0 over one second. Each call to start() creates its own
 * animator.
 */
package net.cyrinia.belezuca.ui.widget;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Shows a drawable in grey. start() animates it there from full colour, invalidating (and so
 * calling back) on each frame.
 */
public class DesaturationDrawable extends DrawableWrapper {

	private static final long DURATION_MS = 1000;

	private final ColorMatrix matrix = new ColorMatrix();
	private float saturation = 0f;

	public DesaturationDrawable(Resources res, int resId) {
		this(res, res.getDrawable(resId));
	}

	public DesaturationDrawable(Resources res, Drawable drawable) {
		super(drawable);
	}

	public void start() {
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				saturation = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
		animator.start();
	}

	@Override
	public void draw(Canvas canvas) {
		// A saturation of 1 is the identity matrix and 0 is greyscale. A new filter goes on the
		// wrapped drawable at every draw, so it follows the current value.
		matrix.setSaturation(saturation);
		getDrawable().setColorFilter(new ColorMatrixColorFilter(matrix));
		super.draw(canvas);
	}
}
