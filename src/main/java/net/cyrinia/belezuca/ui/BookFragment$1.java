/*
 * Turns three broadcast actions into feedback for the owning fragment: the long-operation start
 * and finish actions show or hide the host activity's progress indicator, and the already-used
 * interactivity action shows a snackbar.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;

class BookFragment$1
extends BroadcastReceiver {
    final BookFragment fragment;

    BookFragment$1(BookFragment bookFragment) {
        this.fragment = bookFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.cyrinia.belezuca.action.LONG_OPERATION_STARTED".equals(action)) {
            ((BaseActivity)this.fragment.getActivity()).showProgress();
            return;
        }
        if ("net.cyrinia.belezuca.action.LONG_OPERATION_FINISHED".equals(action)) {
            ((BaseActivity)this.fragment.getActivity()).hideProgress();
            return;
        }
        if ("net.cyrinia.belezuca.action.INTERACTIVITY_ALREADY_USED".equals(action)) {
            // Duration 0 is Snackbar.LENGTH_LONG.
            Snackbar.make(this.fragment.getView(), R.string.interactivity_already_used, 0).show();
            return;
        }
        // Any other action throws, so the intent filter this receiver is registered with must list
        // only these three.
        throw new IllegalStateException("unexpected action: " + action);
    }
}
