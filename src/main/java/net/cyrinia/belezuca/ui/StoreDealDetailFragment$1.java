package net.cyrinia.belezuca.ui;

import android.view.View;

/**
 * Forwards taps on an unused "used-type" deal picture to the host's Callback.
 */
class StoreDealDetailFragment$1 implements View.OnClickListener {
    final StoreDealDetailFragment fragment;

    StoreDealDetailFragment$1(StoreDealDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((StoreDealDetailFragment$Callback) fragment.getActivity()).onDealClicked(fragment.deal);
    }
}
