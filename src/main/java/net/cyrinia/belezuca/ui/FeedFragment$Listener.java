/*
 * Callback through which the feed reports the server's total item count to its host.
 */
package net.cyrinia.belezuca.ui;

import android.support.v4.app.Fragment;

public interface FeedFragment$Listener {
    void onItemCountUpdated(Fragment fragment, int i);
}
