package net.cyrinia.belezuca.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the app's blocking progress dialog: indeterminate, with the given message, not
 * cancelable. The caller shows and dismisses it.
 */
public class DialogCreator {

	public static ProgressDialog create(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		return dialog;
	}
}
