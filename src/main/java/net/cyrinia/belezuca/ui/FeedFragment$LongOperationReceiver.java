package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;

/**
 * Long-operation receiver; ignored while this page is not the visible one, so hidden pages don't
 * show progress or messages.
 */
class FeedFragment$LongOperationReceiver extends BroadcastReceiver {
    final FeedFragment fragment;

    FeedFragment$LongOperationReceiver(FeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!fragment.getUserVisibleHint()) {
            return;
        }
        if ("net.cyrinia.belezuca.action.LONG_OPERATION_STARTED".equals(action)) {
            ((BaseActivity) fragment.getActivity()).showProgress();
        } else if ("net.cyrinia.belezuca.action.LONG_OPERATION_FINISHED".equals(action)) {
            ((BaseActivity) fragment.getActivity()).hideProgress();
        } else if ("net.cyrinia.belezuca.action.INTERACTIVITY_ALREADY_USED".equals(action)) {
            Snackbar.make(fragment.getView(), R.string.interactivity_already_used, 0).show();
        } else {
            // Only the three registered actions arrive here, so any other is a registration
            // mistake.
            throw new IllegalStateException("unexpected action: " + action);
        }
    }
}
