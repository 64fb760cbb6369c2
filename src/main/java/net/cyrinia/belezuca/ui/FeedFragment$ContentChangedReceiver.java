package net.cyrinia.belezuca.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Content-changed receiver; only flags a reload so the feed isn't fetched while it may be hidden.
 */
class FeedFragment$ContentChangedReceiver extends BroadcastReceiver {
    final FeedFragment fragment;

    FeedFragment$ContentChangedReceiver(FeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.reloadOnStart = true;
    }
}
