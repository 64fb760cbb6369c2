/*
 * Receives the row id of a newly inserted reward redemption share.
 */
package net.cyrinia.belezuca.data.utils;

public interface RewardRedemptionSharesHelper$InsertionCallback {
    void onInserted(long rewardRedemptionShareId);
}
