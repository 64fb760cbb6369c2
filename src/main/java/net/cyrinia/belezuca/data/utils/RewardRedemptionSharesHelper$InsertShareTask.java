/*
 * Runs RewardRedemptionSharesHelper.insertShare for one user reward id on a background thread,
 * then hands the resulting Long to the callback on the main thread.
 */
package net.cyrinia.belezuca.data.utils;

import android.os.AsyncTask;

final class RewardRedemptionSharesHelper$InsertShareTask
extends AsyncTask<Void, Void, Long> {
    final long userRewardId;
    final RewardRedemptionSharesHelper$InsertionCallback callback;

    RewardRedemptionSharesHelper$InsertShareTask(long userRewardId, RewardRedemptionSharesHelper$InsertionCallback callback) {
        this.userRewardId = userRewardId;
        this.callback = callback;
    }

    @Override
    protected Long doInBackground(Void ... params) {
        // doInBackground and onPostExecute only forward to the two helper methods below.
        return this.insertInBackground(params);
    }

    @Override
    protected void onPostExecute(Long result) {
        this.notifyInserted(result);
    }

    protected Long insertInBackground(Void ... params) {
        return RewardRedemptionSharesHelper.insertShare(this.userRewardId);
    }

    protected void notifyInserted(Long result) {
        // The callback is optional; when it is null, the result is dropped.
        if (null != this.callback) {
            this.callback.onInserted(result);
        }
    }
}
