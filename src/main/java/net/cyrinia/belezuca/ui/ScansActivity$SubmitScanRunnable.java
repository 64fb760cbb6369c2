/*
 * Runnable that submits the current scan through the activity's submitScan when run.
 */
package net.cyrinia.belezuca.ui;

class ScansActivity$SubmitScanRunnable implements Runnable {

    final ScansActivity activity;

    ScansActivity$SubmitScanRunnable(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.submitScan();
    }
}
