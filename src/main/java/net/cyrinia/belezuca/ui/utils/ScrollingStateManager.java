package net.cyrinia.belezuca.ui.utils;

/**
 * Compares successive vertical scroll positions of a view and tells its listener which way the
 * content moved: true when it went back toward the top, false when it went further down.
 */
public class ScrollingStateManager {

	public interface OnScrollChangeListener {
		void onScrolled(boolean scrolledBack);
	}

	private OnScrollChangeListener scrollChangeListener;
	private int lastY;

	public ScrollingStateManager() {
	}

	public void setScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
		this.scrollChangeListener = scrollChangeListener;
	}

	public void updateScrollPosition(int y) {
		if (y == lastY) {
			return;
		}
		boolean scrolledBack = y < lastY;
		lastY = y;
		if (scrollChangeListener != null) {
			scrollChangeListener.onScrolled(scrolledBack);
		}
	}
}
