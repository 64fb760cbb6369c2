package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.ui.widget.RetryFixedToast;

class ScansActivity$7 implements RetryFixedToast.OnRetryListener {

    final ScansActivity activity;

    ScansActivity$7(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // Resends the scan using the same scanResult and selection as before.
        activity.submitScan();
    }
}
