package net.cyrinia.belezuca.ui;

class ScansActivity$4 implements Runnable {

    final ScansActivity activity;

    ScansActivity$4(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs through runWhenResumed, so the submit happens only after the activity resumes.
        activity.submitScan();
    }
}
