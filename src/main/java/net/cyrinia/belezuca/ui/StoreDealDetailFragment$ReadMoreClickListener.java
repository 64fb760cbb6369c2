package net.cyrinia.belezuca.ui;

import android.view.View;
import android.widget.ScrollView;

/**
 * Read-more handler that smoothly scrolls the given ScrollView down by the image container's
 * measured height, moving the view past the image.
 */
class StoreDealDetailFragment$ReadMoreClickListener implements View.OnClickListener {
    final StoreDealDetailFragment fragment;
    final ScrollView scrollView;

    StoreDealDetailFragment$ReadMoreClickListener(StoreDealDetailFragment fragment, ScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(View v) {
        // A container not yet measured gives 0, so no scroll happens.
        scrollView.smoothScrollBy(0, fragment.imageContainer.getMeasuredHeight());
    }
}
