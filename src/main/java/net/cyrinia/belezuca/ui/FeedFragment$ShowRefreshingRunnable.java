package net.cyrinia.belezuca.ui;

/**
 * Shows the spinner for the first load; finishRefresh later hides it.
 */
class FeedFragment$ShowRefreshingRunnable implements Runnable {
    final FeedFragment fragment;

    FeedFragment$ShowRefreshingRunnable(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.swipeRefreshLayout.setRefreshing(true);
    }
}
