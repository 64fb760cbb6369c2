/*
 * Reports every scroll change of the grid to a ScrollingStateManager as a vertical offset in
 * pixels. The listener passed to setOnScrollChangeListener is handed straight to that manager,
 * which holds the only scroll state.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import net.cyrinia.belezuca.ui.utils.ScrollingStateManager;

public class ScrollObservableGridView extends GridView {
	private ScrollingStateManager scrollState = new ScrollingStateManager();

	public ScrollObservableGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollObservableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollObservableGridView(Context context) {
		super(context);
	}

	public void setOnScrollChangeListener(ScrollingStateManager.OnScrollChangeListener onScrollChangeListener) {
		scrollState.setScrollChangeListener(onScrollChangeListener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The offset comes from computeVerticalScrollOffset rather than t, so it follows the
		// scrolled content, the same value the scroll bar is drawn from.
		int y = computeVerticalScrollOffset();
		scrollState.updateScrollPosition(y);
	}

}
