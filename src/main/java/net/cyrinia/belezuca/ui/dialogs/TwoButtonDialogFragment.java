/*
 * Builds yes/no or OK/cancel dialogs and forwards button presses to a Listener. Each factory
 * funnels into newInstanceWithLabels and then createFragment. createFragment packs the arguments
 * through putDialogArguments and hands the new fragment to showFragmentSafely under the tag
 * "twoButtonDialog" before returning it.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.BaseActivity;

public class TwoButtonDialogFragment extends ButtonDialogFragment {
	public static TwoButtonDialogFragment newInstance(BaseActivity activity,
			String title, String message, int dialogId) {
		return newInstanceWithBundle(activity, title, message, dialogId, null);
	}
	
	public static TwoButtonDialogFragment newInstanceWithBundle(BaseActivity activity,
			String title, String message, int dialogId, Bundle bundle) {
		Resources r = activity.getResources();
		// Labels come from the yes and no string resources, and the caller's bundle is passed on
		// to createFragment.
		return newInstanceWithLabels(activity, title, message, 
				r.getString(R.string.yes), r.getString(R.string.no), dialogId, bundle);
	}

	public static TwoButtonDialogFragment newOkCancelInstance(
			BaseActivity activity, String title, String message, int dialogId) {
		Resources r = activity.getResources();
		return newInstanceWithLabels(activity, title, message,
				r.getString(R.string.ok), r.getString(R.string.cancel), dialogId, null);
	}

	public static TwoButtonDialogFragment newInstanceWithLabels(
			BaseActivity activity, String title, String message,
			String positiveLabel, String negativeLabel, int dialogId, Bundle bundle) {
		
		return createFragment(activity, title, message, positiveLabel,
				negativeLabel, dialogId, bundle);
	}

	private static TwoButtonDialogFragment createFragment(
			BaseActivity activity, String title, String message,
			String positiveLabel, String negativeLabel, int dialogId, Bundle bundle) {
		// Null is passed between the negative label and the dialog id, and onNeutralClick below
		// does nothing.
		Bundle args = putDialogArguments(title, message, positiveLabel,
				negativeLabel, null, dialogId, bundle);
		TwoButtonDialogFragment fragment = new TwoButtonDialogFragment();
		showFragmentSafely(activity, fragment, "twoButtonDialog", args);
		return fragment;
	}

	@Override
	void onPositiveClick(int dialogId, Bundle args) {
		getListener().onPositiveButton(dialogId, args);
	}

	/**
	 * Left empty, so only positive and negative presses reach the listener.
	 */
	@Override
	void onNeutralClick(int dialogId, Bundle args) {
	}

	@Override
	void onNegativeClick(int dialogId, Bundle args) {
		getListener().onNegativeButton(dialogId, args);
	}

	private Listener getListener() {
		// Callbacks go to the target fragment when one is set, else to the activity; either must
		// implement Listener or the cast throws.
		Fragment parent = getTargetFragment();
		return parent != null ? (Listener) parent : (Listener) getActivity();
	}

	public interface Listener {
		public void onPositiveButton(int dialogId, Bundle args);
		public void onNegativeButton(int dialogId, Bundle args);
	}
}
