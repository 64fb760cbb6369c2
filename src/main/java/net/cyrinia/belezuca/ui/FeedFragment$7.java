package net.cyrinia.belezuca.ui;

/**
 * Shows the spinner for the first load; finishRefresh later hides it.
 */
class FeedFragment$7 implements Runnable {
    final FeedFragment fragment;

    FeedFragment$7(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.swipeRefreshLayout.setRefreshing(true);
    }
}
