/*
 * ScrollView that passes each scroll position change to a single listener, and can also scroll
 * without notifying it.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	public interface OnScrollListener {
		public void onScrolled(int l, int t, int oldl, int oldt);
	}

	private OnScrollListener scrollListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void scrollToSilently(int x, int y) {
		// scrollTo calls onScrollChanged synchronously, so removing the listener around it hides
		// just this change; the previous listener is put back even when it is null.
		OnScrollListener oldListener = scrollListener;
		setScrollListener(null);
		scrollTo(x,  y);
		setScrollListener(oldListener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if(scrollListener != null) {
			// Passes the new and old horizontal and vertical positions after the superclass has
			// handled the change.
			scrollListener.onScrolled(l, t, oldl, oldt);
		}
	}

	public void setScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
