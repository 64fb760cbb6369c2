package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.ui.utils.ScrollingStateManager;

class ScansActivity$1 implements ScrollingStateManager.OnScrollChangeListener {

    final ScansActivity activity;

    ScansActivity$1(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrolled(boolean direction) {
        // Remembered so newly bound cards animate in the matching direction.
        activity.scrolledBack = direction;
    }
}
