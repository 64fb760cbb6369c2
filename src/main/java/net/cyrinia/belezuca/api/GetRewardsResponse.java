/*
 * Rewards reply holding the rewardGroups array filled by Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.RewardGroup;

public class GetRewardsResponse extends Response {
    public RewardGroup[] rewardGroups;
}
