/*
 * Deletes one reward redemption share off the main thread, passing the id given at construction to
 * RewardRedemptionSharesHelper.deleteShare, and returns nothing.
 */
package net.cyrinia.belezuca.data.utils;

import android.os.AsyncTask;

final class RewardRedemptionSharesHelper$DeleteShareTask
extends AsyncTask<Void, Void, Void> {
    /**
     * Holds the share row id passed to deleteShareAsync.
     */
    final long userRewardId;

    RewardRedemptionSharesHelper$DeleteShareTask(long userRewardId) {
        this.userRewardId = userRewardId;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        // Runs on the AsyncTask worker thread.
        return this.deleteInBackground(params);
    }

    protected Void deleteInBackground(Void ... params) {
        RewardRedemptionSharesHelper.deleteShare(this.userRewardId);
        return null;
    }
}
