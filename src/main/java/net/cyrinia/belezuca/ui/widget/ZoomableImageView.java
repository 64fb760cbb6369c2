/*
 * Shows a bitmap that can be pinched, double-tapped, dragged and flung, drawing it itself through
 * one matrix. The drawn matrix is baseMatrix, which fits and centers the bitmap, followed by
 * suppMatrix, which holds the user's zoom and pan. Each change edits suppMatrix, rebuilds the
 * product and passes it to setImageMatrix, which stores it in imageMatrix for onDraw. A bitmap set
 * before the view has a width is kept in pendingAction and applied at the next layout.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

	private Bitmap bitmap;

    /**
     * Upper limit for the suppMatrix scale, recomputed whenever a bitmap is set.
     */
    private float maxScale;

    private Matrix baseMatrix = new Matrix();
	private Matrix suppMatrix = new Matrix();
	/**
	 * Reused buffer returned by getDisplayMatrix, so its contents change on every call and callers
	 * must not keep it.
	 */
	private Matrix displayMatrix = new Matrix();

	/**
	 * Scratch array shared by every getMatrixValue call.
	 */
	private float[] matrixValues = new float[9];
	/**
	 * The matrix onDraw actually draws with; it only changes through setImageMatrix.
	 */
	private Matrix imageMatrix = new Matrix();

	/**
	 * Hold -1 until the first onLayout; getMinScale and getMaxScale divide by them.
	 */
	private int viewWidth = -1;
	private int viewHeight = -1;

	/**
	 * Deferred setImageBitmap call, run once and cleared by onLayout.
	 */
	private Runnable pendingAction = null;

	/**
	 * Posted with a delay by onDraw to get one more redraw after a run of quick frames.
	 */
	private Runnable invalidateAction = null;

	ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	/**
	 * The running fling; onScroll removes it so a drag stops the fling at once.
	 */
	Runnable flingRunnable = null;

	OnImageTouchedListener touchListener;

	private Paint paint;

	private double lastDrawTime = 0;

	public ZoomableImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomableImageView(final Context context) {
		super(context);
		init(context);
	}

	private void init(final Context context) {
		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

		invalidateAction = new Runnable() {

			@Override
			public void run() {
				postInvalidate();
			}
		};

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new MyGestureListener(this));

        if (Build.VERSION.SDK_INT >= 11) {
            // With a hardware layer, onDraw always takes its plain drawBitmap path without the
            // filtering paint.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;

		// The field is cleared before running because the replayed setImageBitmap stores a new
		// runnable if the width is still zero.
		Runnable r = pendingAction;
		if (r != null) {
			pendingAction = null;
			r.run(); // runs previous setBitmap
		}

		// The base fit is rebuilt on every layout so a size change keeps the bitmap fitted, while
		// suppMatrix keeps the current zoom and pan.
		if (bitmap != null) {
			initBaseMatrix(bitmap, baseMatrix);
			setImageMatrix(getDisplayMatrix());
		}
	}

	private static void mapPoints(Matrix matrix, float[] points) {
		matrix.mapPoints(points);
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		// make sure not to hit anything that would confuse ImageView
		if (matrix != null && matrix.isIdentity()) {
			matrix = null;
		}

		// Continue only if matrix differs from the current draw matrix
		if (null == matrix && !this.imageMatrix.isIdentity() || null != matrix && !this.imageMatrix.equals(matrix)) {
			this.imageMatrix.set(matrix);
			invalidate();
		}
	}

	@Override
	public void setImageBitmap(final Bitmap bitmap) {

		int viewWidth = getWidth();

		if (Build.VERSION.SDK_INT >= 11) {
			// A software layer sends onDraw down its throttled path that draws with the filtering
			// paint.
			if (bitmap != null && bitmap.getHeight() > 1800) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		// Without a width the fit scale would be 0, so the call is stored and replayed from
		// onLayout; a later call before layout replaces it.
		if (viewWidth <= 0) {
			pendingAction = new Runnable() {

				@Override
				public void run() {
					setImageBitmap(bitmap);
				}
			};
		} else {
			if (bitmap != null) {
				initBaseMatrix(bitmap, baseMatrix);
				this.bitmap = bitmap;
			} else {
				baseMatrix.reset();
				this.bitmap = bitmap;
			}
			// Any previous zoom and pan is dropped, and bitmap is assigned first because
			// getMaxScale and getMinScale read it.
			suppMatrix.reset();

			setImageMatrix(getDisplayMatrix());

			maxScale = getMaxScale();

			setZoom(getMinScale());
		}
	}


	/**
	 * Along each requested axis, centers the image when it is smaller than the view, otherwise
	 * removes any gap at either edge. Example: image 500 px high in an 800 px view with its top at
	 * 100 gives deltaY = (800-500)/2 - 100 = 50.
	 */
	protected void center(boolean vertical, boolean horizontal, boolean animate) {
		if (bitmap == null) {
			return;
		}

		Matrix m = getDisplayMatrix();

		float[] topLeft = new float[] { 0, 0 };
		float[] bottomRight = new float[] { bitmap.getWidth(), bitmap.getHeight() };

		mapPoints(m, topLeft);
		mapPoints(m, bottomRight);

		float height = bottomRight[1] - topLeft[1];
		float width = bottomRight[0] - topLeft[0];

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			int viewHeight = getHeight();
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - topLeft[1];
			} else if (topLeft[1] > 0) {
				deltaY = -topLeft[1];
			} else if (bottomRight[1] < viewHeight) {
				deltaY = getHeight() - bottomRight[1];
			}
		}

		if (horizontal) {
			int viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - topLeft[0];
			} else if (topLeft[0] > 0) {
				deltaX = -topLeft[0];
			} else if (bottomRight[0] < viewWidth) {
				deltaX = getWidth() - bottomRight[0];
			}
		}

		translateBy(deltaX, deltaY);
		
		if (animate) {
			// The matrix has already moved, so the animation runs the view from the old position
			// back to zero to show a slide.
			TranslateAnimation anim = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
			anim.setStartTime(SystemClock.elapsedRealtime());
			anim.setDuration(250);

			setAnimation(anim);
		}
		
		setImageMatrix(getDisplayMatrix());
	}

	protected float getMatrixValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}

	protected float getScaleFromMatrix(Matrix matrix) {
		return bitmap != null ? getMatrixValue(matrix, Matrix.MSCALE_X) : 1;
	}

	/**
	 * Only suppMatrix counts, so 1 means the fitted size, whatever the bitmap's real size.
	 */
	public float getScale() {
		return getScaleFromMatrix(suppMatrix);
	}

	/**
	 * Fits the bitmap inside the view without enlarging it, then centers it. Example: view
	 * 1000x800, bitmap 2000x1000: scaleX 0.5, scaleY 0.8, scale 0.5, dx 0, dy (800-500)/2 = 150.
	 */
	private void initBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		matrix.reset();

		float scaleX = viewWidth / bitmap.getWidth();
		scaleX = Math.min(scaleX, 1);

		float scaleY = viewHeight / bitmap.getHeight();
		scaleY = Math.min(scaleY, 1);

		float scale = scaleX > scaleY ? scaleY : scaleX;

		matrix.setScale(scale, scale);

		float dx = (viewWidth - bitmap.getWidth() * scale) / 2;
		float dy = (viewHeight - bitmap.getHeight() * scale) / 2;

		matrix.postTranslate(dx, dy);
	}

	protected Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after the fit, so zoom focus points and pans are in view
		// pixels.
		displayMatrix.postConcat(suppMatrix);

		return displayMatrix;
	}

    protected float getMaxScale() {
        if (bitmap == null) {
            return 1;
        } else {
            // Example: bitmap 4000x3000 in a 1000x1000 view gives max(4, 3) * 16 = 64.
            return Math.max(bitmap.getWidth() / (float) viewWidth, bitmap.getHeight() / (float) viewHeight) * 16;
        }
    }

	/**
	 * Scale at which a small bitmap fills the view on one axis, never below 1. Example: bitmap
	 * 500x400 in 1000x1000 gives min(2, 2.5) = 2, so with the unenlarged base the image reaches
	 * 1000x800.
	 */
	public float getMinScale() {
		float scaleX;
		float scaleY;

		float minScale = 1;

		if (bitmap != null) {
			scaleX = viewWidth / (float) bitmap.getWidth();
			scaleY = viewHeight / (float) bitmap.getHeight();
			scaleX = Math.max(1, scaleX);
			scaleY = Math.max(1, scaleY);
			minScale = Math.min(scaleX, scaleY);
		}

		return minScale;
	}

	protected void zoomToPoint(float scale, float x, float y) {
		float oldScale = getScale();
		// Only the upper bound is clamped; the change is applied as a ratio, so going from 2 to 3
		// posts a scale of 1.5 around (x, y).
		scale = scale > maxScale ? maxScale : scale;
		float deltaScale = scale / oldScale;

		suppMatrix.postScale(deltaScale, deltaScale, x, y);
		setImageMatrix(getDisplayMatrix());
		center(true, true, false);
	}

	protected void animateZoom(final float targetScale, final float focusX, final float focusY, final float duration) {
		// Linear rate per millisecond. Example: 1 to 3 over 200 ms is 0.01 per ms, so scale 2 at
		// 100 ms; the last frame uses the full duration and lands on the target.
		final float deltaScale = (targetScale - getScale()) / duration;
		final float startScale = getScale();
		final long startTime = System.currentTimeMillis();

		post(new Runnable() {

			@Override
			public void run() {
				long nowTime = System.currentTimeMillis();
				float currentMS = Math.min(duration, nowTime - startTime);

				float newScale = startScale + deltaScale * currentMS;
				zoomToPoint(newScale, focusX, focusY);

				if (currentMS < duration) {
					post(this);
				}
			}
		});
	}

	public void setZoom(float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

	protected void translateBy(float x, float y) {
		// Only suppMatrix changes; the result is drawn once center or setImageMatrix runs.
		suppMatrix.postTranslate(x, y);
	}

	protected void startFling(float velocityX, float velocityY, float durationMs) {
		// The incoming values are used as total distances in pixels, not as speeds.
		final float distanceX = velocityX;
		final float distanceY = velocityY;
		final float duration = durationMs;
		final long startTime = System.currentTimeMillis();

		flingRunnable = new Runnable() {
			float lastX = 0;
			float lastY = 0;

			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(duration, now - startTime);
				float x = easeOutCubic(currentMs, 0, distanceX, duration);
				float y = easeOutCubic(currentMs, 0, distanceY, duration);

				// Applying the change since the last frame makes the steps add up to the eased
				// total, and center keeps the image from leaving the edges.
				translateBy((x - lastX), y - lastY);
				center(true, true, false);
				lastX = x;
				lastY = y;
				if (currentMs < duration) {
					post(this);
				}
			}
		};

		post(flingRunnable);
	}

	final float easeOutCubic(float time, float start, float end, float duration) {
		// Cumulative eased offset: 0 at time 0, end at duration, and 0.875 of end halfway.
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}	

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			if (Build.VERSION.SDK_INT >= 11 && getLayerType() == LAYER_TYPE_HARDWARE) {
				canvas.drawBitmap(bitmap, imageMatrix, null);
			} else {
				// In the software path the filtering paint is used at most once per 250 ms; faster
				// frames draw without it and reschedule one redraw 250 ms later, so the frame
				// after motion stops is drawn filtered.
				if (System.currentTimeMillis() - lastDrawTime > 250) {
					canvas.drawBitmap(bitmap, imageMatrix, paint);
					lastDrawTime = System.currentTimeMillis();
				} else {
					canvas.drawBitmap(bitmap, imageMatrix, null);
					removeCallbacks(invalidateAction);
					postDelayed(invalidateAction, 250);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap != null) {
			scaleDetector.onTouchEvent(event);
			// The gesture listener gets no events while a pinch is in progress, so a pinch does
			// not also pan.
			if (!scaleDetector.isInProgress()) {
				gestureDetector.onTouchEvent(event);
			}
		}
		// Always true so the view keeps getting the rest of each gesture, even with no bitmap.
		return true;
	}
	
	static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		final ZoomableImageView view;

		ScaleListener(ZoomableImageView view) {
			this.view = view;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (detector != null && detector.isInProgress()) {
				try {
					float scale = view.getScale() * detector.getScaleFactor();
					// The lower bound is 1, the fitted size, not getMinScale.
					scale = Math.min(view.getMaxScale(), Math.max(scale, 1));

					view.zoomToPoint(scale, detector.getFocusX(), detector.getFocusY());
					view.invalidate();
					return true;
				} catch (IllegalArgumentException ignored) {
					ignored.printStackTrace();
				}
			}
			return false;
		}
	}
	
	static class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		final ZoomableImageView view;

		MyGestureListener(ZoomableImageView view) {
			this.view = view;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (view.touchListener != null) {
				view.touchListener.onImageTouched();
				return false;
			} else {
                return super.onSingleTapConfirmed(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if ((e1 != null && e1.getPointerCount() > 1) || (e2 != null && e2.getPointerCount() > 1) || (view.scaleDetector != null && view.scaleDetector.isInProgress())) {
                return false;
            }

            // Dragging pans only when zoomed past the minimum scale, and cancels any fling first.
            if (view.getScale() > view.getMinScale()) {
                view.removeCallbacks(view.flingRunnable);
                view.translateBy(-distanceX, -distanceY);
                view.center(true, true, false);
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Double tap toggles: when zoomed in it snaps back to the minimum, otherwise it
            // animates to three times the minimum around the tap over 200 ms, still capped by
            // maxScale.
            if (view.getScale() > view.getMinScale()) {
                view.setZoom(view.getMinScale());
            } else {
                view.animateZoom(view.getMinScale() * 3, event.getX(), event.getY(), 200f);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if ((e1 != null && e1.getPointerCount() > 1) || (e2 != null && e2.getPointerCount() > 1) || view.scaleDetector.isInProgress()) {
                return false;
            }
            try {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Above 800 px/s on either axis, the image moves half the finger's travel over 300
                // ms.
                if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
                    view.startFling(diffX / 2, diffY / 2, 300);
                    view.invalidate();
                }
            } catch (NullPointerException ignored) {
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

}
