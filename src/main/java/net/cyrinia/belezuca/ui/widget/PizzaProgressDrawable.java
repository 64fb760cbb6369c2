/*
 * Progress drawable that draws a background and, over it, the foreground clipped to a pie wedge of
 * progress times 360 degrees starting at 12 o'clock. setProgress marks the wedge path dirty, and
 * draw rebuilds it lazily. Bounds and alpha are passed to both inner drawables, and the intrinsic
 * size comes from the background.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PizzaProgressDrawable extends Drawable {

	private Drawable background;
	private Drawable foreground;

	/**
	 * Fraction of the circle to fill; a value of 1.0 or more draws the foreground unclipped.
	 */
	private float progress;
	private Path progressPath;

	private int centerX;
	private int centerY;
	private boolean pathDirty;

	public PizzaProgressDrawable(Resources resources, int backgroundResId, int foregroundResId, float progress) {
		this(resources.getDrawable(backgroundResId),
				resources.getDrawable(foregroundResId), progress);
	}

	public PizzaProgressDrawable(Drawable background, Drawable foreground, float progress) {
		super();

		progressPath = new Path();
		this.background = background;
		this.foreground = foreground;

		setProgress(progress);

		// The center is fixed from the background's intrinsic size at construction, and the wedge
		// also uses that size rather than the bounds.
		centerX = getIntrinsicWidth() / 2;
		centerY = getIntrinsicHeight() / 2;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		pathDirty = true;

		invalidateSelf();
	}

	private void updatePath() {
		if(pathDirty) {
			progressPath.reset();
			progressPath.moveTo(centerX, centerY);

			RectF pathArea = new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
			// Angles run clockwise from -90, which is the top: progress 0.25 gives a 90-degree
			// wedge from the top to 3 o'clock.
			float arcDegrees = progress * 360.0f;
			progressPath.arcTo(pathArea, -90.0f, arcDegrees);
			// Closing the path joins it back to the center, which forms the pie slice.
			progressPath.close();

			pathDirty = false;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// save and restore undo the clip, so later drawing on the canvas is not limited to the
		// wedge.
		canvas.save();
		background.draw(canvas);

		updatePath();
		if(progress < 1.0f) {
			canvas.clipPath(progressPath);
		}
		foreground.draw(canvas);

		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		background.setAlpha(alpha);
		foreground.setAlpha(alpha);
	}

	/**
	 * Color filters are ignored, and opacity is reported as unknown.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() { return PixelFormat.UNKNOWN; }

	@Override
	public int getIntrinsicWidth() {
		return background.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return background.getIntrinsicHeight();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		background.setBounds(left, top, right, bottom);
		foreground.setBounds(left, top, right, bottom);
	}

}
