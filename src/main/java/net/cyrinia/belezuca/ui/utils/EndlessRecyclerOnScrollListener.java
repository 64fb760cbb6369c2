/*
 * Calls onLoadMore with a rising page number when scrolling nears the end of a linear list. It
 * does not ask again until the item count has grown.
 */
package net.cyrinia.belezuca.ui.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

abstract public class EndlessRecyclerOnScrollListener
		extends RecyclerView.OnScrollListener {

	public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

	private int previousTotalItemCount = 0;
	/**
	 * Starts true, so nothing loads until a nonzero item count is first recorded.
	 */
	private boolean loading = true;
	private int visibleThreshold = 5;
	int firstVisibleItem;
	int visibleItemCount;
	int totalItemCount;

	private int currentPage = 1;

	private LinearLayoutManager layoutManager;

	public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
		this.layoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy){
		super.onScrolled(view, dx, dy);

		visibleItemCount = view.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

		if (loading && (totalItemCount > previousTotalItemCount)) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}

		// Example: 20 items, 6 visible, first visible 9, so 14 <= 14 and page 2 is requested.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// End has been reached
			currentPage++;

			onLoadMore(currentPage);

			// Stays blocked until totalItemCount exceeds previousTotalItemCount, so a load that
			// adds nothing ends further requests.
			loading = true;
		}
	}

	public abstract void onLoadMore(int currentPage);

}
