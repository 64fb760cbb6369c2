/*
 * Horizontal pager that lays its children side by side and shows one screen-wide child at a time
 * by scrolling. onTouchEvent drags the content within the children's extent and, on release, picks
 * a screen from the finger's velocity or from the nearest position. animateToScreen then starts a
 * Scroller, and computeScroll follows it frame by frame. currentScreen changes and the listener is
 * told when an animation starts, not when it ends.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class RealViewSwitcher extends ViewGroup {

	public interface OnScreenSwitchListener {
		public void onScreenSwitched(int fromScreen, int toScreen);
	}

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastTouchX;
	/**
	 * 0 means resting and 1 means dragging.
	 */
	private int touchState = 0;
	private int maxFlingVelocity;
	private OnScreenSwitchListener screenListener;
	private int currentScreen;
	/**
	 * Screen chosen by the latest animateToScreen, or -1 once that screen has been made current.
	 */
	private int targetScreen = -1;
	private boolean firstLayout = true;

	public RealViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);

		final int count = getChildCount();
		for(int i = 0; i < count; i++) {
			// Each child gets the switcher's own specs, so with an exact width spec every child is
			// as wide as the switcher.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// On the first measure the view jumps to currentScreen without animation, e.g. screen 2 at
		// width 480 becomes scrollX 960.
		if(firstLayout) {
			scrollTo(currentScreen * width, 0);
			firstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();

		for(int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// Gone children take no space, and the others follow one another from x 0.
			if(child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch during an animation stops it and starts a fresh snap, so the Scroller is
			// running again, touchState becomes 1 and the touch counts as a drag at once.
			if (!scroller.isFinished()){
				scroller.abortAnimation();
				snapToNearestScreen();
			}
			lastTouchX = x;
			touchState = scroller.isFinished() ? 0 : 1;
			break;

		case MotionEvent.ACTION_MOVE:
			// lastTouchX moves only while dragging, so until then the distance is measured from
			// the touch-down point.
			final int xDiff = (int) Math.abs(x - lastTouchX);
			boolean xMoved = xDiff > touchSlop;

			if (xMoved) {
				touchState = 1;
			}

			if(touchState == 1) {
				// A positive delta, from the finger moving left, scrolls right; scrolling left
				// stops at 0, so scrollX 30 with delta -50 scrolls by -30, and scrolling right
				// stops where the last child's right edge meets the right side.
				int delta = (int) (lastTouchX - x);
				lastTouchX = x;
				int scrollX = getScrollX();
				if (delta < 0) {
					if (scrollX > 0) {
						scrollBy(Math.max(-scrollX, delta), 0);
					}
				} else if (delta > 0) {
					final int availableToScroll = getChildAt(getChildCount() - 1).getRight() -
					scrollX - getWidth();
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, delta), 0);
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if(touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second, capped at the system maximum; more than 500 to
				// the right goes back a screen and more than 500 to the left goes forward,
				// provided that screen exists.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();

				if(velocityX > 500  && currentScreen > 0) {
					// snap to the previous screen
					scrollToScreen(currentScreen - 1);
				} else if(velocityX < -500 && currentScreen < getChildCount() - 1) {
					// snap to the next screen
					scrollToScreen(currentScreen + 1);
				} else {
					snapToNearestScreen();
				}
	
				if(this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			break;

		case MotionEvent.ACTION_CANCEL:
			if(touchState == 1) {
				snapToNearestScreen();
			}
			touchState = 0;
			break;
		}

		return true;
	}

	private void snapToNearestScreen() {
		final int screenWidth = getWidth();
		// Adding half a width rounds to the nearest screen: width 480 with scrollX 700 gives (700
		// + 240) / 480 = 1, and scrollX 730 gives 2.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		scrollToScreen(whichScreen);
	}

	public void scrollToScreen(int whichScreen) {
		animateToScreen(whichScreen, 500);
	}

	private void animateToScreen(int whichScreen, int duration) {
		// Out-of-range screens are clamped to the first or last child; the scroll runs for the
		// given milliseconds, and invalidate makes computeScroll start following it.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		targetScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, duration);
		invalidate();
		updateCurrentScreen();
	}

	@Override
	public void computeScroll() {
		// Each frame copies the Scroller's position into the view and posts another invalidate
		// until the animation is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (targetScreen != -1) {
		}
	}

	/*
	 * Makes the target screen the current one and notifies the screen switch listener.
	 */
	private void updateCurrentScreen() {
		int previousScreen = currentScreen;
		currentScreen = Math.max(0, Math.min(targetScreen, getChildCount() - 1));
		if (screenListener != null) {
			screenListener.onScreenSwitched(previousScreen, currentScreen);
		}
		// Setting -1 marks that no switch is pending.
		targetScreen = -1;
	}

}
