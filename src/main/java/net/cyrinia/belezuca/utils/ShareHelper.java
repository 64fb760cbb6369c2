package net.cyrinia.belezuca.utils;

import android.support.v4.app.FragmentManager;

import net.cyrinia.belezuca.ui.dialogs.ShareChooserDialogFragment;

/**
 * Shows the share chooser. Given a fragment's child fragment manager, the chooser reports the
 * choice to that fragment; given an activity's manager, to the activity. Either must implement
 * ShareChooserDialogFragment.Listener.
 */
public class ShareHelper {

    public static void showShareDialog(FragmentManager fragmentManager) {
        new ShareChooserDialogFragment().show(fragmentManager, "share chooser");
    }
}
