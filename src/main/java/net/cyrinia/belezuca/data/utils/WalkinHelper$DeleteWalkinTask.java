/*
 * Deletes one walkin by id through WalkinHelper.deleteWalkin on a background thread; nothing is
 * reported back, since onPostExecute is not overridden.
 */
package net.cyrinia.belezuca.data.utils;

import android.os.AsyncTask;

final class WalkinHelper$DeleteWalkinTask
extends AsyncTask<Void, Void, Void> {
    final long walkinId;

    WalkinHelper$DeleteWalkinTask(long walkinId) {
        this.walkinId = walkinId;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        return this.deleteInBackground(params);
    }

    protected Void deleteInBackground(Void ... params) {
        WalkinHelper.deleteWalkin(this.walkinId);
        return null;
    }
}
