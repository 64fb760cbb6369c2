/*
 * Copies each direction change that ScrollingStateManager reports into the activity's scrolledBack
 * flag; the boolean's meaning comes from the manager.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.ui.utils.ScrollingStateManager;

class ScansActivity$ScrollDirectionListener implements ScrollingStateManager.OnScrollChangeListener {

    final ScansActivity activity;

    ScansActivity$ScrollDirectionListener(ScansActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrolled(boolean direction) {
        activity.scrolledBack = direction;
    }
}
