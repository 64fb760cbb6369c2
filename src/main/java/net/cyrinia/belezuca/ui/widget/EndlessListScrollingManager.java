/*
 * Installs a scroll listener on a list and calls back once each time a new, further last row comes
 * into view at the end of the list. attachTo replaces the list's scroll listener.
 */
package net.cyrinia.belezuca.ui.widget;

import android.widget.AbsListView;

public class EndlessListScrollingManager {
	
	int lastLoadPoint;
	
	EndlessListScrollingManager$OnLoadPointReachedListener loadPointListener;
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			return;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			// With 20 items and rows 10 to 19 visible, lastVisibleItem is 19 and 20 - 19 = 1, so
			// the callback fires. lastLoadPoint then blocks repeats until a later row shows.
			if (totalItemCount - lastVisibleItem <= 1 && lastLoadPoint < lastVisibleItem) {
				lastLoadPoint = lastVisibleItem;
				loadPointListener.onLoadPointReached();
			}
		}
		
	};
	
	public void attachTo(AbsListView listView, EndlessListScrollingManager$OnLoadPointReachedListener listener) {
		listView.setOnScrollListener(scrollListener);
		loadPointListener = listener;
	}
	
}
