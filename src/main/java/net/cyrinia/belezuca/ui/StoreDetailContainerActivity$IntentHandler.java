package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the intent a store screen is started (or started again) with: a new intent becomes the
 * screen's intent, and its "input" extra is read again on the next getInput().
 */
public class StoreDetailContainerActivity$IntentHandler {

    final StoreDetailContainerActivity activity;

    StoreDetailContainerActivity$IntentHandler(StoreDetailContainerActivity activity) {
        this.activity = activity;
    }

    public void handleIntent(Intent intent, Bundle savedInstanceState) {
        if (intent == null || intent == activity.getIntent()) {
            return;
        }
        activity.setIntent(intent);
        if (intent.hasExtra("input")) {
            activity.input = null;
        }
    }
}
