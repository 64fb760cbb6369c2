/*
 * Sends the scan to the server off the main thread and hands the response back to the activity.
 * The request uses the activity's scanResult, barcodeWasScanned flag and selected interactivity,
 * plus the store id given at construction.
 */
package net.cyrinia.belezuca.ui;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ScanNotificationRequest;

class ScansActivity$ScanNotificationTask extends AsyncTask<Void, Void, Response> {

    final ScansActivity activity;
    final long storeId;
    final FragmentManager fragmentManager;

    ScansActivity$ScanNotificationTask(ScansActivity activity, long storeId, FragmentManager fragmentManager) {
        super();
        this.activity = activity;
        this.storeId = storeId;
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected Response doInBackground(Void... avoid) {
        return sendScanRequest(avoid);
    }

    @Override
    protected void onPostExecute(Response result) {
        onScanResult(result);
    }

    protected Response sendScanRequest(Void... avoid) {
        // These activity fields are read on the worker thread when the request is built.
        return (new ScanNotificationRequest(activity.scanResult, activity.barcodeWasScanned, activity.selectedInteractivity.interactivityId, storeId)).execute();
    }

    protected void onScanResult(Response result) {
        // A cancelled task skips all UI work, including hiding the progress dialog.
        if (!isCancelled())
        {
            activity.hideProgressDialog();
            // Forces queued fragment transactions to complete now, so handleResponse works on
            // settled fragment state.
            fragmentManager.executePendingTransactions();
            activity.handleResponse(result);
        }
    }
}
