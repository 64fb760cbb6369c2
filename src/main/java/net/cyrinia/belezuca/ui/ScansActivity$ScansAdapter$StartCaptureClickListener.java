package net.cyrinia.belezuca.ui;

import android.view.View;

import net.cyrinia.belezuca.model.Interactivity;

/**
 * Click handler that starts capture for the interactivity it was created with, reaching the
 * activity through the adapter's activity field.
 */
class ScansActivity$ScansAdapter$StartCaptureClickListener implements View.OnClickListener {

    final ScansActivity$ScansAdapter adapter;
    final Interactivity interactivity;

    ScansActivity$ScansAdapter$StartCaptureClickListener(ScansActivity$ScansAdapter adapter, Interactivity interactivity) {
        super();
        this.adapter = adapter;
        this.interactivity = interactivity;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.startCapture(interactivity);
    }
}
