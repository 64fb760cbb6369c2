package net.cyrinia.belezuca.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Content-changed receiver; only flags a reload so the feed isn't fetched while it may be hidden.
 */
class FeedFragment$1 extends BroadcastReceiver {
    final FeedFragment fragment;

    FeedFragment$1(FeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.reloadOnStart = true;
    }
}
