/*
 * Two infinite animators drive the ring on their own. Rotation turns the start angle once every
 * 2000 ms at constant speed, and sweep swings between 30 and 270 degrees and back every 700 ms.
 * Only the rotation listener invalidates, so each new sweep value shows on the next rotation
 * frame. start and stop do nothing when the state already matches.
 */
package net.cyrinia.belezuca.ui.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate progress ring: an arc of the given colour and stroke width that turns while
 * its length grows and shrinks.
 */
public class CircularAnimatedDrawable extends Drawable implements Animatable {

	private static final float MIN_SWEEP = 30f;
	private static final float MAX_SWEEP = 270f;

	private final Paint paint;
	private final float stroke;
	private final RectF arcBounds = new RectF();

	private final ValueAnimator rotationAnimator;
	private final ValueAnimator sweepAnimator;
	private float rotation;
	private float sweep = MIN_SWEEP;
	private boolean running;

	public CircularAnimatedDrawable(int color, float stroke) {
		this.stroke = stroke;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(stroke);
		paint.setColor(color);

		rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
		rotationAnimator.setInterpolator(new LinearInterpolator());
		rotationAnimator.setDuration(2000);
		rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotation = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});

		sweepAnimator = ValueAnimator.ofFloat(MIN_SWEEP, MAX_SWEEP);
		sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		sweepAnimator.setDuration(700);
		sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
		sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
		sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweep = (Float) animation.getAnimatedValue();
			}
		});
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Half the stroke plus half a pixel keeps the round caps inside the bounds: a stroke of 8
		// in bounds 0..100 gives an arc box of 4.5..95.5.
		float inset = stroke / 2f + 0.5f;
		arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
	}

	@Override
	public void draw(Canvas canvas) {
		// drawArc counts angles from three o'clock, so subtracting 90 puts the arc's start at
		// twelve when rotation is 0.
		canvas.drawArc(arcBounds, rotation - 90f, sweep, false, paint);
	}

	@Override
	public void start() {
		if (running) {
			return;
		}
		running = true;
		rotationAnimator.start();
		sweepAnimator.start();
		invalidateSelf();
	}

	@Override
	public void stop() {
		if (!running) {
			return;
		}
		running = false;
		// Cancelling leaves rotation and sweep at their last values, so the frame drawn after
		// stopping shows the arc where it stopped.
		rotationAnimator.cancel();
		sweepAnimator.cancel();
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// The ring covers only part of its bounds and its alpha can be set, so the drawable
		// reports itself as translucent.
		return PixelFormat.TRANSLUCENT;
	}
}
