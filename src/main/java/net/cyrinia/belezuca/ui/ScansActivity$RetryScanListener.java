/*
 * Retry callback for the fixed retry toast that resubmits the scan through the activity's
 * submitScan.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.ui.widget.RetryFixedToast;

class ScansActivity$RetryScanListener implements RetryFixedToast.OnRetryListener {

    final ScansActivity activity;

    ScansActivity$RetryScanListener(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.submitScan();
    }
}
