/*
 * Each gesture begins on ACTION_DOWN, which opens a velocity tracker only when the callbacks allow
 * dismissing the token. A move past the touch slop becomes a swipe that drags and fades the view.
 * ACTION_UP then animates the view out or slides it back. release() ends each tracked gesture, so
 * a null tracker means no gesture is running.
 */
package net.cyrinia.belezuca.ui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways to dismiss it. Touches arrive on the view the listener is
 * set on and move the given view; a swipe past half its width, or a fast enough fling, slides it
 * out and reports the dismissal, anything shorter slides it back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(Object token);
		void onDismiss(View view, Object token);
	}

	private final View view;
	private final Object token;
	private final DismissCallbacks callbacks;

	private final int slop;
	private final int minFlingVelocity;
	private final long animationTime;

	private float downX;
	private boolean swiping;
	private VelocityTracker velocityTracker;

	public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		this.view = view;
		this.token = token;
		this.callbacks = callbacks;
		ViewConfiguration config = ViewConfiguration.get(view.getContext());
		slop = config.getScaledTouchSlop();
		// The fling threshold is sixteen times the platform's minimum fling velocity, so a swipe
		// counts as a fling only if it is much faster.
		minFlingVelocity = config.getScaledMinimumFlingVelocity() * 16;
		animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				swiping = false;
				if (callbacks.canDismiss(token)) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				// Returning true even when dismissing is not allowed keeps the rest of the gesture
				// coming to this listener.
				return true;

			case MotionEvent.ACTION_MOVE:
				if (velocityTracker == null) {
					return false;
				}
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				if (!swiping && Math.abs(deltaX) > slop) {
					swiping = true;
					// Once the swipe starts, the parent can no longer take the touch stream for
					// its own scrolling.
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (swiping) {
					view.setTranslationX(deltaX);
					// Alpha falls with distance: a 150 px drag on a 300 px wide view gives 0.5,
					// and a drag of the full width or more gives 0.
					view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
					return true;
				}
				return false;

			case MotionEvent.ACTION_UP:
				if (velocityTracker == null) {
					return false;
				}
				velocityTracker.addMovement(event);
				// 1000 gives the velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				float dx = event.getRawX() - downX;
				float velocityX = velocityTracker.getXVelocity();
				// A fling counts only in the drag's direction. On a 400 px view, a 150 px drag
				// right that ends fast to the right dismisses; the same drag ending in a fast
				// flick to the left slides back.
				boolean dismiss = swiping && (Math.abs(dx) > view.getWidth() / 2
						|| (Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (dx > 0)));
				if (dismiss) {
					final boolean right = dx > 0;
					view.animate().translationX(right ? view.getWidth() : -view.getWidth()).alpha(0f)
							.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									// onDismiss comes only after the slide-out ends, when the view
									// is off to the side and transparent.
									callbacks.onDismiss(view, token);
								}
							});
				} else if (swiping) {
					slideBack();
				}
				release();
				// A touch that never became a swipe is not consumed.
				return dismiss || swiping;

			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					slideBack();
					release();
				}
				return false;
		}
		return false;
	}

	private void slideBack() {
		view.animate().translationX(0).alpha(1f).setDuration(animationTime).setListener(null);
	}

	private void release() {
		velocityTracker.recycle();
		velocityTracker = null;
		swiping = false;
	}
}
