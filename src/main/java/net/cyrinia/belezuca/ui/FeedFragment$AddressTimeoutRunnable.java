package net.cyrinia.belezuca.ui;

import com.crashlytics.android.Crashlytics;

import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * Fallback if no address arrives within 5 s; does nothing once detached or already requested.
 */
class FeedFragment$AddressTimeoutRunnable implements Runnable {
    final FeedFragment fragment;

    FeedFragment$AddressTimeoutRunnable(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && !fragment.feedRequested) {
            String msg = "CEP not found after 5s. Sending feed request anyway.";
            LoggingHelper.logInfo("FeedFragment", msg, this.getClass());
            Crashlytics.log(msg);
            FeedFragment.accessRequestFeed(fragment, true);
        }
    }
}
