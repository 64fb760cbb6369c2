/*
 * Click handler that sends the reward it was built with to the fragment's parent fragment through
 * onRewardSelected.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.Reward;

class MyStuffFragment$MyUsedRewardsAdapter$RewardClickListener implements View.OnClickListener {
    final MyStuffFragment$MyUsedRewardsAdapter adapter;
    final Reward reward;

    MyStuffFragment$MyUsedRewardsAdapter$RewardClickListener(MyStuffFragment$MyUsedRewardsAdapter adapter, Reward reward) {
        this.adapter = adapter;
        this.reward = reward;
    }

    /**
     * The cast requires the parent fragment to implement MyStuffFragment$Listener; any other
     * parent throws ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ((MyStuffFragment$Listener) adapter.fragment.getParentFragment()).onRewardSelected(reward);
    }
}
