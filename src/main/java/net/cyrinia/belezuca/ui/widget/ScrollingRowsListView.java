package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A list whose rows may hold GalleryStrip children. Horizontal drags over a strip are left to the
 * strip rather than intercepted by the list.
 */
public class ScrollingRowsListView extends EnhancedListView {

	// Tracks the initial X and Y touch position on the view.
	private float downX;
	private float downY;

	private final int touchSlop;

	public ScrollingRowsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				// save the position of the initial touch on the screen
				downX = ev.getX();
				downY = ev.getY();

				// A down on a strip stops ancestors from intercepting from the very first event.
				View child = findChildAt(downX, downY);
				if (child instanceof GalleryStrip) {
					// let the gallery strip handle the gesture from the start
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// continue processing the motion
			}
			// ACTION_DOWN falls through to here with dx and dy both 0, so the slop test fails and
			// the event reaches the default branch.
			case MotionEvent.ACTION_MOVE: {
				final float x = ev.getX();
				final float y = ev.getY();

				final double dx = Math.abs(x - downX);
				final double dy = Math.abs(y - downY);

				// True once the straight-line drag length exceeds the touch slop in any direction.
				// For example, dx 6 and dy 8 give 10.
				boolean isHorizontalScroll = Math.hypot(dx, dy) > touchSlop;

				boolean isHorizontal = dx > dy;
				boolean isPositiveScroll = x > downX;

				// Returning false leaves a horizontal drag with the touched child. Vertical or
				// short drags get the list's default handling.
				if (isHorizontalScroll && isHorizontal) {
					// if we are scrolling in the horizontal direction, we instruct the parent view
					// to refrain from trying to intercept the event to get the swipe
					View child = findChildAt(x, y);
					if (child instanceof GalleryStrip) {
						GalleryStrip pager = (GalleryStrip) child;
						getParent().requestDisallowInterceptTouchEvent(true);
					}

					// do not intercept a horizontal swipe
					break;
				}
			}
			default:
				return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	/**
	 * Hit test in this view's coordinates, strict on edges. Returns null over gaps or empty space.
	 */
	private View findChildAt(float x, float y) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (x > child.getLeft() && x < child.getRight() && y > child.getTop() &&
					y < child.getBottom()) {
				return child;

			}
		}
		return null;
	}
}
