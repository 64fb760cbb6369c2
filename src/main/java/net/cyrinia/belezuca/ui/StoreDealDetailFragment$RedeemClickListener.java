/*
 * Click listener that passes a reward, fixed when the listener is built, to the fragment's
 * redeemReward on each tap.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.Reward;

/**
 * Passes the reward captured at view creation to redeemReward.
 */
class StoreDealDetailFragment$RedeemClickListener implements View.OnClickListener {
    final StoreDealDetailFragment fragment;
    final Reward reward;

    StoreDealDetailFragment$RedeemClickListener(StoreDealDetailFragment fragment, Reward reward) {
        this.fragment = fragment;
        this.reward = reward;
    }

    @Override
    public void onClick(View v) {
        fragment.redeemReward(reward);
    }
}
