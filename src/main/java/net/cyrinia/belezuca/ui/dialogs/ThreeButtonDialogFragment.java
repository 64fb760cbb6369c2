/*
 * Routes the three buttons of ButtonDialogFragment to a Listener: positive goes to first, neutral
 * to second, negative to third.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ThreeButtonDialogFragment extends ButtonDialogFragment {
	@Override
	void onPositiveClick(int dialogId, Bundle args) {
		getListener().onFirstButton(dialogId, args);
	}

	@Override
	void onNeutralClick(int dialogId, Bundle args) {
		getListener().onSecondButton(dialogId, args);
	}

	@Override
	void onNegativeClick(int dialogId, Bundle args) {
		getListener().onThirdButton(dialogId, args);
	}

	private Listener getListener() {
		// The target fragment receives callbacks if one is set; otherwise the activity does, and
		// it must then implement Listener.
		Fragment parent = getTargetFragment();
		return parent != null ? (Listener) parent : (Listener) getActivity();
	}

	public interface Listener {
		public void onFirstButton(int dialogId, Bundle args);
		public void onSecondButton(int dialogId, Bundle args);
		public void onThirdButton(int dialogId, Bundle args);
	}

}
