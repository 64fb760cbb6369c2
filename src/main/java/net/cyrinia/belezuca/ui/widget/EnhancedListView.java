/*
 * Adds two overlays to a checkable list, drawn after its children: a copy of the current section
 * header pinned at the top, and, with fast scroll on, a bubble beside the thumb showing the
 * current section title. The view is its own scroll listener. onScroll works out the current
 * section, the sticky header position and push-up offset, and the thumb metrics, then forwards to
 * any listener set through setOnScrollListener. dispatchDraw draws from that state. Touch handling
 * sends taps inside the sticky header to it and shows the bubble only while a finger is down. The
 * adapter, or the one it directly wraps, must be an AbsSectionsAdapter.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.AbsSectionsAdapter;
import net.cyrinia.belezuca.ui.Section;
import net.cyrinia.belezuca.ui.utils.ScrollingStateManager;

import unnamed.MapOffsetListener;

public class EnhancedListView extends CheckableListView implements AbsListView.OnScrollListener {

	private Resources resources;
	private float density;
	
	private int indicatorMargin;
	private TextView indicatorView;
	
	private AbsSectionsAdapter<?> sectionsAdapter;

	private View stickyHeader;
	private int stickyOffset = 0;
	private int stickyPosition = -1;
	private int headerHeight;
	private Section<?> currentSection;

	private int scrollOffset;
	private int scrollRange;
	private int thumbHeight;

	private OnScrollListener externalScrollListener;
	private MapOffsetListener mapOffsetListener;

	private boolean headersEnabled = true;
	
	private boolean touchDown = false;

	/**
	 * Set on each data change while fast scroll is on, and cleared by fitIndicatorText, so the
	 * bubble's text size is refitted on the next draw after section titles may have changed.
	 */
	boolean needsTextSizeUpdate = true;

	private boolean headerTouched = false;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			if (isFastScrollEnabled()) {
				needsTextSizeUpdate = true;
			}
		}
	};
	private ScrollingStateManager scrollingStateManager = new ScrollingStateManager();

	public EnhancedListView(Context context) {
		this(context, null);
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
		// The defStyle argument is not passed on; the checkable list style attribute is used
		// instead.
		super(context, attrs, R.attr.checkableListViewStyle);

		initResources();

		// Calls super because this class's setOnScrollListener only stores an outside listener;
		// this keeps the view as the list's actual scroll listener.
		super.setOnScrollListener(this);
		// The indicator is created only with fast scroll on, and each use of indicatorView checks
		// isFastScrollEnabled first.
		if (isFastScrollEnabled()) initIndicator();
	}

	private void initResources() {
		resources = getResources();
		density = resources.getDisplayMetrics().density;

		indicatorMargin = (int) resources.getDimension(R.dimen.indicator_margin);
	}

	private void initIndicator() {
		indicatorView = new TextView(getContext());
		indicatorView.setVisibility(View.GONE);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorView.setLayoutParams(layoutParams);

		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
				"Roboto-Regular.ttf");
		indicatorView.setTypeface(typeface);

		indicatorView.setTextColor(resources.getColor(android.R.color.white));
		indicatorView.setBackgroundResource(R.drawable.indicator_bubble_background);

		int paddingVertical = (int) (20.0f * density);
		// The right padding is twice the others (40dp against 20dp), for example 80px against 40px
		// at density 2.
		int paddingHorizontal = (int) (20.0f * density) + paddingVertical;
		indicatorView.setPadding(paddingVertical, paddingVertical, paddingHorizontal, paddingVertical);

		indicatorView.setIncludeFontPadding(false);
		indicatorView.setGravity(Gravity.CENTER);
	}

	private void fitIndicatorText() {
		Paint paint = indicatorView.getPaint();

		int paddingLeft = indicatorView.getPaddingLeft();
		int paddingRight = indicatorView.getPaddingRight();

		int textAreaWidth = getAvailableWidth() - paddingLeft - paddingRight;

		String widestText = null;
		float widestSizeUnbounded = 0;

		List<? extends Section<?>> sections = sectionsAdapter.getSections();
		for (Section<?> section : sections) {
			String text = section.getTitle();
			if (text == null) {
				continue;
			}
			float textSize = paint.measureText(text);
			// Using >= keeps the later title when widths tie. Widths are measured at the paint's
			// current size, which only serves to rank titles.
			if (textSize >= widestSizeUnbounded) {
				widestSizeUnbounded = textSize;
				widestText = text;
			}
		}

		// With no titled sections, or only zero-width titles, the size is left alone and
		// needsTextSizeUpdate stays true, so the next draw tries again.
		if (widestText == null || widestSizeUnbounded == 0) {
			return;
		}

		// Bisects between 2 and 100 px until the range is under 0.5 px, keeping min as the largest
		// size tried at which the widest title fits. The first try is 51, then 26.5 or 75.5.
		float min = 2.0F;
		float max = 100.0F;
		while (max - min > 0.5F) {
			float current = 0.5F * (min + max);
			paint.setTextSize(current);
			boolean fits = paint.measureText(widestText) < textAreaWidth;
			if (fits) {
				min = current;
			} else {
				max = current;
			}
		}

		indicatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
		needsTextSizeUpdate = false;
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// Runs initResources first because initIndicator reads resources and density.
		initResources();
		super.setFastScrollEnabled(enabled);
		if (enabled) {
			initIndicator();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unwraps one level, so an EndlessAdapter around a sections adapter still yields the
		// sections adapter. The cast below throws ClassCastException if the result is not an
		// AbsSectionsAdapter.
		super.setAdapter(adapter);
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		try {
			if (sectionsAdapter != null) ((ListAdapter) sectionsAdapter).unregisterDataSetObserver(dataObserver);
		} catch (Exception e) {
			// ignored
		}
		sectionsAdapter = (AbsSectionsAdapter<?>) adapter;
		
		try {
			// Unregistering first avoids registering twice when the same adapter is set again.
			// DataSetObservable throws IllegalStateException for a duplicate registration or for
			// removing an absent observer, and these catches absorb it.
			adapter.unregisterDataSetObserver(dataObserver);
		} catch (Exception e) {
			// ignored
		}
		
		try {
			adapter.registerDataSetObserver(dataObserver);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isFastScrollEnabled()) {
			// scrollRange is cached on each measure and later divides values in onScroll and
			// drawIndicator.
			scrollRange = computeVerticalScrollRange();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Overlays are drawn only after onScroll has found a section for the first visible row.
		if (stickyPosition != -1 && headersEnabled) {
			ListAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				drawStickyHeader(canvas);
			}
			if (isFastScrollEnabled()) {
				if (needsTextSizeUpdate) {
					fitIndicatorText();
				}
				drawIndicator(canvas);
			}
		}
	}

	private void drawStickyHeader(Canvas canvas) {
		// The single sticky view goes back as convertView, so the adapter rebinds it to the
		// current header row rather than creating a new view.
		stickyHeader = getAdapter().getView(stickyPosition, stickyHeader, null);

		int listWidth = getWidth();

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int width = MeasureSpec.makeMeasureSpec(
				listWidth - (paddingLeft + paddingRight),
				MeasureSpec.EXACTLY);

		int height = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);

		stickyHeader.measure(width, height);

		headerHeight = stickyHeader.getMeasuredHeight();
		// stickyOffset is zero or negative, as set in onScroll, which moves the header up while
		// the next header pushes it out.
		int bottom = stickyOffset + headerHeight;

		stickyHeader.layout(paddingLeft, stickyOffset, listWidth - paddingRight, bottom);

		canvas.save();
		// The clip is set before the translate, so it is in list coordinates and covers the top
		// band of the list inside the side padding.
		canvas.clipRect(paddingLeft, paddingTop, listWidth - paddingRight, headerHeight - paddingBottom);
		canvas.translate(paddingLeft, stickyOffset);

		stickyHeader.draw(canvas);

		canvas.restore();
	}

	private void drawIndicator(Canvas canvas) {
		if (indicatorView.getVisibility() == VISIBLE) {
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getAvailableWidth(),
					MeasureSpec.AT_MOST);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getHeight(),
					MeasureSpec.AT_MOST);

			indicatorView.setText(currentSection.getTitle());
			indicatorView.measure(widthMeasureSpec, heightMeasureSpec);

			int indicatorWidth = indicatorView.getMeasuredWidth();
			int indicatorHeight = indicatorView.getMeasuredHeight();
			int indicatorLeft = getWidth() - indicatorWidth
					- indicatorMargin;
			int indicatorRight = indicatorLeft + indicatorWidth;
			indicatorView.layout(indicatorLeft, 0, indicatorRight,
					indicatorHeight);

			int thumbOffset = getHeight()
					- (int) (54.0F * density);
			// Places the bubble along the track in proportion to the scroll position. At height
			// 1000px and density 2, thumbOffset is 892, so at half of scrollRange the offset
			// starts at 446. It is then shifted by half the thumb height and half of 54dp, less
			// half the bubble height.
			int indicatorOffset = (int) (thumbOffset * ((float) scrollOffset / scrollRange));
			indicatorOffset += thumbHeight / 2
					- (indicatorView.getHeight() / 2 - (int) (54.0F * density) / 2);

			// Clamped so the bubble stays fully inside the list's height.
			if (indicatorOffset < 0) {
				indicatorOffset = 0;
			} else if (indicatorOffset + indicatorHeight > getHeight()) {
				indicatorOffset = getHeight() - indicatorHeight;
			}

			canvas.save();

			canvas.clipRect(indicatorLeft, indicatorOffset, indicatorRight,
					indicatorOffset + indicatorHeight);
			canvas.translate(indicatorLeft, indicatorOffset);

			indicatorView.draw(canvas);

			canvas.restore();
		}
	}

	private int getAvailableWidth() {
		// Width left after one indicator margin on each side; the bubble is measured against it
		// and its text is fitted to it.
		return getWidth() - indicatorMargin * 2;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The list handles each event first, and then the event position is tested against the
		// header's laid-out bounds. A down inside the header goes to the header and sets
		// headerTouched. An up inside goes to the header only after such a down, and is reported
		// as handled. Any event outside the header clears the flag.
		boolean wasHandled = super.dispatchTouchEvent(ev);

		if (stickyHeader != null && stickyPosition != -1) {
			float x = ev.getX();
			float y = ev.getY();

			if (x >= stickyHeader.getLeft() && x <= stickyHeader.getRight()
					&& y >= stickyHeader.getTop() && y <= stickyHeader.getBottom()) {

				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stickyHeader.dispatchTouchEvent(ev);
					headerTouched = true;
					break;
				case MotionEvent.ACTION_UP:
					if (headerTouched) {
						stickyHeader.dispatchTouchEvent(ev);
					}
					headerTouched = false;
					wasHandled = true;
					break;

				default:
					break;
				}
			} else {
				headerTouched = false;
			}
		} else {
			headerTouched = false;
		}

		return wasHandled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the header holds a touch, the list intercepts later events so they do not reach
		// the row underneath.
		return headerTouched ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touchDown records whether a finger is on the list; once it lifts or the gesture is
		// cancelled, the bubble is hidden.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchDown = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchDown = false;
		}

		if (!touchDown && isFastScrollEnabled()) {
			indicatorView.setVisibility(View.GONE);
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setSelectionFromTop(int position, int y) {
		super.setSelectionFromTop(position, y);
		if (isFastScrollEnabled()) {
			// Selection jumps show the bubble only while a finger is down.
			indicatorView.setVisibility(touchDown ? View.VISIBLE : View.GONE);
		}
	}

	public void setMapOffsetListener(MapOffsetListener listener) {
		mapOffsetListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only stores the listener; the view stays registered as its own scroll listener and
		// forwards each callback to it.
		externalScrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Notified on every scroll, before any early return.
		if (mapOffsetListener != null) mapOffsetListener.adjustMapOffset(false);
		// Subtracts the list's header views: with one header view and first visible row 5, the
		// sections adapter is asked about index 4. A negative index means a header view is at the
		// top, which clears the sticky header.
		int headerIndex = firstVisibleItem - getHeaderViewsCount();

		if (sectionsAdapter == null || headerIndex < 0) {
			stickyPosition = -1;
			currentSection = null;
			if (externalScrollListener != null) {
				externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			return;
		}

		Section<?> section = sectionsAdapter.getSection(headerIndex);
		// A null section leaves the previous sticky state untouched.
		if (section == null) {
			if (externalScrollListener != null) {
				externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			return;
		}

		if (section != currentSection) {
			currentSection = section;
			// Adds the header view count back, because drawStickyHeader indexes the adapter
			// returned by getAdapter, whose positions include header views.
			stickyPosition = ((AbsSectionsAdapter) sectionsAdapter).indexOf(section) + getHeaderViewsCount();
		}

		int visibleChildren = getChildCount();
		// All rows are made visible first, since a header row hidden on an earlier scroll may have
		// moved or been reused for another row.
		for (int i = 0; i < visibleChildren; i++) {
			View child = getChildAt(i);
			child.setVisibility(View.VISIBLE);
		}

		if (visibleChildren > 0) {
			stickyOffset = 0;

			View firstChild = getChildAt(0);
			// A section header at the top is hidden so it does not show beneath the sticky copy.
			// The exception is index 0 when list header views exist.
			if (sectionsAdapter.isHeader(headerIndex)) {
				if (headerIndex != 0 || getHeaderViewsCount() == 0) {
					firstChild.setVisibility(View.INVISIBLE);
				}
			}

			if (visibleChildren > 1 && sectionsAdapter.isHeader(headerIndex + 1)) {
				View secondChild = getChildAt(1);
				int top = secondChild.getTop();
				// Once the next section's header reaches the sticky header's bottom, the sticky
				// header moves up by the overlap. With headerHeight 60 and the next header's top
				// at 40, stickyOffset is -20.
				if (top <= headerHeight) {
					stickyOffset = top - headerHeight;
				}
				secondChild.setVisibility(View.VISIBLE);
			}
		}

		if (isFastScrollEnabled()) {
			scrollOffset = computeVerticalScrollOffset();
			// The thumb is the visible share of the scroll range, scaled to the view height:
			// extent 300 over range 1200 on an 800px view gives 200px.
			thumbHeight = (int) ((float) computeVerticalScrollExtent() / scrollRange * getHeight());
		}

		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollingStateManager != null) {
			// Field initializers run after the superclass constructor, so a call made during it
			// would find this field null.
			scrollingStateManager.updateScrollPosition(computeVerticalScrollOffset());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

}
