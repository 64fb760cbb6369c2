/*
 * Horizontal strip that shows adapter items as equal-width children and scrolls them by drag and
 * fling. Touch events pass through dispatchTouchEvent into a GestureDetector, whose callbacks
 * change scrollOffset or start the Scroller and then request a layout. onLayout advances the
 * Scroller, pools children that would leave the view, fills gaps from the adapter and positions
 * every child from scrollOffset. While the Scroller runs, onLayout posts another requestLayout, so
 * animation is driven by repeated layout passes. When a fling or drag ends, the strip snaps to an
 * item boundary.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

public class GalleryStrip extends AdapterView {

	public interface OnScrollListener {
		/**
		 * Called at the end of every layout pass with the offset after and before that pass and
		 * the adapter position of the leftmost child.
		 */
		public void onScrolled(int newScrollOffset, int oldScrollOffset, int firstVisibleIndex);
	}

	private float downX;
	private float downY;

	/**
	 * Adapter position of the leftmost child; lastVisibleIndex holds that of the rightmost child,
	 * and -1 there means no child has been added yet.
	 */
	int firstVisibleIndex;

	/**
	 * Pixels scrolled from the first item, kept between 0 and maxScrollOffset; maxScrollOffset
	 * stays Integer.MAX_VALUE until the last adapter item has been laid out.
	 */
	int scrollOffset;
	int maxScrollOffset;

	Scroller scroller;
	/**
	 * Sign of the last fling: 1 when the finger moved left, toward later items, -1 when it moved
	 * right, and 0 for none; a nonzero value makes onLayout snap once the fling ends.
	 */
	int flingDirection;

	/**
	 * Pool of children taken out of the layout, handed back to the adapter as convert views by
	 * fillLeft and fillRight.
	 */
	private LinkedList<View> recycledViews;
	/**
	 * Offset seen by the previous layout pass, used to get the shift dX that children must move
	 * by.
	 */
	private int lastScrollOffset;
	private int lastVisibleIndex;
	/**
	 * Width of every child, fixed at the first layout and shared by filling, layout and snapping.
	 */
	private int itemWidth;
	private int visibleCount = 2;
	private boolean adapterChanged;
	/**
	 * Fixed measured height in pixels, applied whatever the height spec says.
	 */
	private int stripHeight = 256;

	private GestureDetector gestureDetector;
	/**
	 * Set once a move exceeds touchSlop, so that onInterceptTouchEvent takes the rest of the
	 * gesture away from the children.
	 */
	private boolean touchIntercepted = false;
	/**
	 * Field initializers run after the superclass constructor, so getContext() is already set
	 * here.
	 */
	private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	private OnScrollListener scrollListener;

	ListAdapter adapter;

	/**
	 * Posted to the message queue so that each animation step happens in a later layout pass
	 * rather than inside the current one.
	 */
	private Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// True when a touch landed while the Scroller was still moving; the tap that follows then
		// only stops the motion instead of clicking an item.
		boolean wasFlinging;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(wasFlinging) {
				wasFlinging = false;
				flingDirection = 0;
				return true;
			} else {
				// Finds the child under the tap; its adapter position is firstVisibleIndex plus
				// its child index, e.g. child 1 with firstVisibleIndex 4 is position 5.
				for(int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if(isTouchInside(e, child)) {
						OnItemClickListener itemClickListener = getOnItemClickListener();
						if(itemClickListener != null && child.isClickable()) {
							int childIndex = firstVisibleIndex + i;
							long itemId = adapter.getItemId(childIndex);
							itemClickListener.onItemClick(GalleryStrip.this, child, childIndex, itemId);
							return true;
						}
					}
				}
				return false;
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// distanceX is positive when the finger moves left, which advances toward later items;
			// the result is clamped to the valid range before relayout.
			scrollOffset += distanceX;
			if(scrollOffset < 0) {
				scrollOffset = 0;
			}
			if(scrollOffset > maxScrollOffset) {
				scrollOffset = maxScrollOffset;
			}
			requestLayout();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) { }

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Compares the start and end x positions rather than the velocity sign: a gesture that
			// ends left of where it began gives 1.
			flingDirection = (int) Math.signum(e1.getX() - e2.getX());
			// Velocity is negated because a finger moving right, with positive velocity, must
			// lower the offset; the fling is bounded to 0..maxScrollOffset.
			scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxScrollOffset, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Read before forceFinished, which would otherwise make this check always see a
			// finished Scroller.
			wasFlinging = !scroller.isFinished();
			flingDirection = 0;
			scroller.forceFinished(true);
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) { }

		// Compares raw screen coordinates with the child's on-screen rectangle, so the strip's own
		// position on screen does not matter.
		private boolean isTouchInside(MotionEvent event, View child) {
			Rect childRect = new Rect();
			int[] childOffset = new int[2];
			child.getLocationOnScreen(childOffset);
			childRect.set(
					childOffset[0],
					childOffset[1],
					childOffset[0] + child.getWidth(),
					childOffset[1] + child.getHeight()
					);
			return childRect.contains((int) event.getRawX(), (int) event.getRawY());
		}
	};

	@Override
	public Adapter getAdapter() {
		return getListAdapter();
	}

	/**
	 * Throws ClassCastException unless the adapter is a ListAdapter.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		setListAdapter((ListAdapter) adapter);
	}

	/**
	 * Selection is not tracked: there is never a selected view, and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() { return null; }

	@Override
	public void setSelection(int position) { }

	public GalleryStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(context, gestureListener);
		this.scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
		recycledViews = new LinkedList<View>();
		reset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Width follows the size in the spec; height is always stripHeight.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), stripHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Advances any running fling or snap and takes its current x as the offset.
		if(scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrX();
		}
		// Clamping also stops the Scroller, so an animation that reaches either end stops
		// scheduling layouts.
		if(scrollOffset <= 0) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		}

		if(scrollOffset >= maxScrollOffset) {
			scrollOffset = maxScrollOffset;
			scroller.forceFinished(true);
		}

		// dX is how far the content moves in this pass; children still sit at their old positions,
		// so the recycle and fill steps subtract dX to predict where they will end up.
		int dX = scrollOffset - lastScrollOffset;
		lastScrollOffset = scrollOffset;

		if(itemWidth == 0) {
			// Computed once so that two items plus a quarter of a third fit: a strip 720 pixels
			// wide gives 720 / 2.25 = 320.
			itemWidth = (int) ((r - l) / (visibleCount + 0.25f));
		}
		int viewHeight = b - t;

		// After an adapter change every child goes to the pool, and the strip is rebuilt from
		// position 0 because reset has cleared the indices.
		if(adapterChanged) {
			for(int i = 0; i < getChildCount(); i++) {
				recycledViews.offer(getChildAt(i));
			}
			removeAllViewsInLayout();
			layoutRecycledViews();
			adapterChanged = false;
		} else {
			recycleOffscreenViews(dX);
		}
		fillRight(dX, viewHeight);
		fillLeft(dX, viewHeight);
		layoutChildren(itemWidth, viewHeight);

		if(scrollListener != null) {
			// The old offset is rebuilt from dX, since lastScrollOffset already holds the new one.
			scrollListener.onScrolled(scrollOffset, scrollOffset - dX, firstVisibleIndex);
		}

		// Keeps the animation going with one posted layout per step; once a fling has stopped, a
		// snap to an item boundary follows.
		if(!scroller.isFinished()) {
			scheduleLayout();
		} else if(flingDirection != 0) {
			snapToItem();
		}
	}

	private void layoutRecycledViews() {
		for(View child : recycledViews) {
			child.layout(0, 0, child.getWidth(), child.getHeight());
		}
	}

	private void recycleOffscreenViews(int dX) {
		View child;

		child = getChildAt(0);
		// Removes leading children whose right edge would be at or left of 0 after the shift,
		// advancing firstVisibleIndex for each one.
		while(child != null && child.getRight() - dX <= 0) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			child = getChildAt(0);
			firstVisibleIndex++;
		}

		child = getChildAt(getChildCount() - 1);
		// Removes trailing children whose left edge would be at or past the right side after the
		// shift, lowering lastVisibleIndex for each one.
		while(child != null && child.getLeft() - dX >= this.getWidth()) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
			lastVisibleIndex--;
		}
	}

	private void fillLeft(int dX, int viewHeight) {
		View child;

		child = getChildAt(0);
		// With no children the left edge is taken as -dX; filling continues while a gap shows at
		// the left and earlier positions remain, each new child going in at index 0.
		int left = (child != null ? child.getLeft() - dX : 0 - dX);
		while(left > 0 && firstVisibleIndex > 0) {
			firstVisibleIndex--;
			// poll returns null on an empty pool, and the adapter then creates a new view.
			View recycledView = recycledViews.poll();
			View newChild = adapter.getView(firstVisibleIndex, recycledView, GalleryStrip.this);
			addChildInLayout(newChild, 0);
			measureView(newChild, itemWidth, viewHeight);
			left -= itemWidth;
		}
	}

	private void fillRight(int dX, int viewHeight) {
		View child;

		child = getChildAt(getChildCount() - 1);
		int right = (child != null ? child.getRight() - dX : 0 - dX);
		// Appends items while the predicted right edge is inside the view and the adapter has
		// more; e.g. width 720, itemWidth 320, an empty strip and dX 0 add positions 0, 1 and 2,
		// at which point right reaches 960.
		while(right < this.getWidth() && lastVisibleIndex + 1 < adapter.getCount()) {
			View recycledView = recycledViews.poll();
			lastVisibleIndex++;
			View newChild = adapter.getView(lastVisibleIndex, recycledView, GalleryStrip.this);
			addChildInLayout(newChild, -1);
			measureView(newChild, itemWidth, viewHeight);
			right += itemWidth;
		}
	}

	private void addChildInLayout(View child, int index) {
		addViewInLayout(child, index, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void measureView(View child, int width, int height) {
		// Every child is measured to exactly itemWidth by the full view height.
		child.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
			);
	}

	private void layoutChildren(int itemWidth, int viewHeight) {
		// Java's % keeps the sign of the dividend, so this is zero or negative: scrollOffset 700
		// with itemWidth 320 gives -60, and the first child starts 60 pixels left of the edge.
		int alignmentOffset = -scrollOffset % itemWidth;
		int left = alignmentOffset;
		int right = 0;
		int i = 0;
		for(; i < getChildCount(); i++) {
			View child = getChildAt(i);
			right = left + itemWidth;
			child.layout(left, 0, right, viewHeight);
			left = right;
		}

		// Once the last adapter item is a child, the end of the range is known: offset 700, last
		// right edge 900 and width 720 give 880, and the value is never below 0.
		if(lastVisibleIndex == adapter.getCount() - 1) {
			maxScrollOffset = Math.max(scrollOffset + right - this.getWidth(), 0);
		}
	}

	private void snapToItem() {
		// Needs itemWidth already set by a layout, since a zero width makes this modulo throw; the
		// target starts at the boundary at or before the offset, so 700 with width 320 has
		// remainder 60 and base 640.
		int alignmentOffset = scrollOffset % itemWidth;
		int targetScrollOffset = scrollOffset - alignmentOffset;

		switch(flingDirection) {
		case 0:
			// With no fling direction the offset rounds to the nearer boundary: remainder 60 is
			// under 160, so the target stays 640.
			if(alignmentOffset >= itemWidth / 2) {
				targetScrollOffset = targetScrollOffset + itemWidth;
			}
			break;

		// After a fling toward later items the target is the next boundary, 960 in the same
		// example; -1 matches no case and keeps the base boundary.
		case 1:
			targetScrollOffset = targetScrollOffset + flingDirection * itemWidth;
			break;
		}

		// The Scroller animates the snap and posted layouts drive it; flingDirection is cleared so
		// the end of this scroll does not trigger another snap.
		scroller.startScroll(scrollOffset, 0, targetScrollOffset - scrollOffset, 0);
		scheduleLayout();
		flingDirection = 0;
	}

	private void scheduleLayout() {
		this.post(layoutRunnable);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchIntercepted;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// ACTION_DOWN records the start point and, through default, clears interception; a move
		// intercepts once its larger axis distance from the start exceeds touchSlop.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// falls through: a new gesture starts without interception

		default:
			touchIntercepted = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int dragDistanceX = (int) Math.abs(event.getX() - downX);
			int dragDistanceY = (int) Math.abs(event.getY() - downY);
			int touchDistance = (int) Math.max(dragDistanceX, dragDistanceY);
			touchIntercepted = touchDistance > touchSlop;
			break;
		}

		// Children and this view's onTouchEvent still receive the event, and the gesture detector
		// gets every event regardless.
		super.dispatchTouchEvent(event);

		boolean gestureConsumed = gestureDetector.onTouchEvent(event);

		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release that the detector did not treat as a fling, with nothing animating, snaps
			// to the nearest item, e.g. after a slow drag.
			if(!gestureConsumed && scroller.isFinished()) {
				flingDirection = 0;
				snapToItem();
			}
			break;
		}

		// Always true, so this view keeps receiving the rest of the gesture.
		return true;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public ListAdapter getListAdapter() {
		return adapter;
	}

	public void setListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// Makes the next layout pool all current children and rebuild them from the new adapter.
		adapterChanged = true;

		reset();

		requestLayout();
	}

	public void reset() {
		// lastVisibleIndex -1 makes the next fill start at position 0, and the unbounded
		// maxScrollOffset allows scrolling until the last item appears.
		lastScrollOffset = 0;
		scrollOffset = 0;
		maxScrollOffset = Integer.MAX_VALUE;
		firstVisibleIndex = 0;
		lastVisibleIndex = -1;
	}

}
