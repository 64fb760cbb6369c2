package net.cyrinia.belezuca.ui;

class ScansActivity$5 implements Runnable {

    final ScansActivity activity;

    ScansActivity$5(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posted through a Handler so finish runs after the current result callback returns.
        activity.finish();
    }
}
