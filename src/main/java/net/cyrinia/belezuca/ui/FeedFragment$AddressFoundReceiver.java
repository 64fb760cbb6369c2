/*
 * Receiver that holds its feed fragment and logs each broadcast at debug level. If the fragment
 * has not yet requested the feed and is attached, it logs the request at info level and to
 * Crashlytics, then calls accessRequestFeed with true.
 */
package net.cyrinia.belezuca.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * Address-found receiver; starts the first load once, unless the 5 s fallback or an earlier load
 * already started it.
 */
class FeedFragment$AddressFoundReceiver extends BroadcastReceiver {
    final FeedFragment fragment;

    FeedFragment$AddressFoundReceiver(FeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = "address found";
        LoggingHelper.logDebug("FeedFragment", msg, FeedFragment.class);
        // isAdded keeps a detached fragment from starting a load.
        if (!fragment.feedRequested && fragment.isAdded()) {
            msg = "CEP found. Sending feed request.";
            LoggingHelper.logInfo("FeedFragment", msg, this.getClass());
            Crashlytics.log(msg);
            FeedFragment.accessRequestFeed(fragment, true);
        }
    }
}
