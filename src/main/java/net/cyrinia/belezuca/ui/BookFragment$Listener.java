/*
 * Callback reporting a selected fragment together with its page index.
 */
package net.cyrinia.belezuca.ui;

import android.support.v4.app.Fragment;

public interface BookFragment$Listener {
	public void onFragmentSelected(Fragment f, int pageIndex);
}
