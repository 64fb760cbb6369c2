/*
 * Runnable that closes the scans activity by calling finish() whenever it is run.
 */
package net.cyrinia.belezuca.ui;

class ScansActivity$FinishRunnable implements Runnable {

    final ScansActivity activity;

    ScansActivity$FinishRunnable(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
