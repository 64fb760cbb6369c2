/*
 * Loads the fragment's deal image again when clicked, reporting to the fragment's image listener,
 * then makes the image container unclickable and hides the view given at construction.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class StoreDealDetailFragment$RetryImageClickListener implements View.OnClickListener {
    final StoreDealDetailFragment fragment;
    final View view;

    StoreDealDetailFragment$RetryImageClickListener(StoreDealDetailFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        //reload the image
        fragment.imageLoader.displayImageWithListener(fragment.imageUrl, fragment.dealImage, fragment.imageListener);
        // Clicks on the container are turned off once this reload has started.
        fragment.imageContainer.setClickable(false);
        view.setVisibility(View.GONE);
    }
}
