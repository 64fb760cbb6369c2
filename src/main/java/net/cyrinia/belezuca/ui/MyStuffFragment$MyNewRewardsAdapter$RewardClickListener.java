/*
 * Click handler for a reward item that passes the reward it was built with to the fragment's
 * parent fragment.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.Reward;

class MyStuffFragment$MyNewRewardsAdapter$RewardClickListener implements View.OnClickListener {
    final MyStuffFragment$MyNewRewardsAdapter adapter;
    final Reward reward;

    MyStuffFragment$MyNewRewardsAdapter$RewardClickListener(MyStuffFragment$MyNewRewardsAdapter adapter, Reward reward) {
        this.adapter = adapter;
        this.reward = reward;
    }

    /**
     * The parent fragment must implement MyStuffFragment$Listener, otherwise the cast throws
     * ClassCastException on click.
     */
    @Override
    public void onClick(View view) {
        ((MyStuffFragment$Listener) adapter.fragment.getParentFragment()).onRewardSelected(reward);
    }
}
