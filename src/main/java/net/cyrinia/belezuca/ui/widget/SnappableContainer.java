/*
 * The container's own scroll position holds the snap state, kept between 0 and the snap distance.
 * onInterceptTouchEvent takes a vertical drag once it passes the touch slop in a direction that
 * can still move, and onTouchEvent then follows the finger. On release the container animates to
 * the nearer end. Turning snapping off scrolls back to 0 and gives touches to LinearLayout.
 */
package net.cyrinia.belezuca.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical container whose content slides up by the snap offset (a negative number of pixels,
 * e.g. minus the header height) when the user drags up, and back down when the user drags down
 * while the scrolling child is at its top. On release it snaps to the nearer end. The last child
 * is made taller by the offset so it fills the container once the header is hidden.
 */
public class SnappableContainer extends LinearLayout {

	private boolean snapEnabled;
	private int snapOffset;
	private SnappableContainer$ChildrenStateChecker checker;

	private final int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;
	private ValueAnimator snapAnimator;

	public SnappableContainer(Context context) {
		this(context, null);
	}

	public SnappableContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSnapEnabled(boolean snapEnabled) {
		this.snapEnabled = snapEnabled;
		if (!snapEnabled) {
			scrollTo(0, 0);
		}
	}

	public void setChildrenStateChecker(SnappableContainer$ChildrenStateChecker checker) {
		this.checker = checker;
	}

	public void setSnapOffset(int snapOffset) {
		this.snapOffset = snapOffset;
		requestLayout();
	}

	private int getSnapDistance() {
		// The offset may be given as a negative number, so every comparison uses its absolute
		// value.
		return Math.abs(snapOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int distance = getSnapDistance();
		// This runs only when the height is bounded. The last child is measured again, exactly at
		// its height plus the distance: 500 plus 150 gives 650, so after scrolling up by 150 the
		// child still reaches the bottom.
		if (distance > 0 && getChildCount() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			View last = getChildAt(getChildCount() - 1);
			int height = last.getMeasuredHeight() + distance;
			last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!snapEnabled || getSnapDistance() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (Math.abs(dy) > touchSlop) {
					boolean up = dy < 0;
					// An upward drag is taken only while the header is not fully hidden. A
					// downward drag is taken only while the header is partly hidden and the
					// checker, if set, reports the child at its top; otherwise the child keeps the
					// gesture.
					if (up && getScrollY() < getSnapDistance()) {
						dragging = true;
					} else if (!up && getScrollY() > 0 && (checker == null || checker.isChildAtTop())) {
						dragging = true;
					}
					// lastY follows each move past the slop, so the first scroll counts only
					// movement after that point.
					lastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!snapEnabled) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Each pixel the finger moves up scrolls the content up one pixel. The result is
				// clamped: with a distance of 200, 230 stops at 200 and -10 stops at 0.
				int y = getScrollY() + (int) (lastY - ev.getY());
				scrollTo(0, Math.max(0, Math.min(getSnapDistance(), y)));
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				snap();
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void snap() {
		// The header stays hidden only past the midpoint: with a distance of 200, 120 snaps to 200
		// while exactly 100 goes back to 0.
		int target = getScrollY() > getSnapDistance() / 2 ? getSnapDistance() : 0;
		if (snapAnimator != null) {
			// A running snap is cancelled first, so two animators never drive the scroll position
			// at once.
			snapAnimator.cancel();
		}
		snapAnimator = ValueAnimator.ofInt(getScrollY(), target);
		snapAnimator.setDuration(200);
		snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		snapAnimator.start();
	}
}
