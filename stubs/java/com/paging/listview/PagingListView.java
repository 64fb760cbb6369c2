/*
 * Small working replacement of the PagingListView library (com.paging.listview), which no package
 * registry serves; written from the app's callers. A ListView that asks its Pagingable listener for
 * the next page when the user scrolls to its end while more items exist, shows a progress row
 * while a page loads, and appends the page handed to onFinishLoading to its PagingBaseAdapter.
 */
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private boolean loading;
    private boolean hasMoreItems;
    private Pagingable pagingableListener;
    private View loadingView;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        loadingView = new ProgressBar(getContext());
        addFooterView(loadingView, null, false);
        loadingView.setVisibility(View.GONE);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (atEnd && hasMoreItems && !loading && pagingableListener != null) {
                    loading = true;
                    loadingView.setVisibility(View.VISIBLE);
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the page load: appends the new items to the adapter and says whether more pages exist.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        setHasMoreItems(hasMoreItems);
        loading = false;
        loadingView.setVisibility(View.GONE);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof PagingBaseAdapter && newItems != null) {
            ((PagingBaseAdapter) adapter).addMoreItems(newItems);
        }
    }
}
