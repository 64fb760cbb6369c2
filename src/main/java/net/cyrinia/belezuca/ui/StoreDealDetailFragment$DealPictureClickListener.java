package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Reports a tap on the deal picture to the hosting activity by calling onDealClicked with the
 * fragment's deal.
 */
class StoreDealDetailFragment$DealPictureClickListener implements View.OnClickListener {
    final StoreDealDetailFragment fragment;

    StoreDealDetailFragment$DealPictureClickListener(StoreDealDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The activity must implement StoreDealDetailFragment$Callback or the cast throws.
     */
    @Override
    public void onClick(View v) {
        ((StoreDealDetailFragment$Callback) fragment.getActivity()).onDealClicked(fragment.deal);
    }
}
