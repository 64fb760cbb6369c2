/*
 * Builds an AlertDialog whose positive button calls the stored listener's onRetry and whose
 * negative button only dismisses it. The static showDialog builds a helper and shows it in one
 * call.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.widget.RetryFixedToast;

/**
 * The connection error dialog of the older screens: a message with "try again" (runs the
 * RetryFixedToast.OnRetryListener) and "cancel".
 */
public class DialogHelper {

    private final Activity activity;
    private final RetryFixedToast.OnRetryListener action;

    public DialogHelper(Activity activity, View root, RetryFixedToast.OnRetryListener action) {
        this.activity = activity;
        this.action = action;
    }

    public static void showDialog(Activity activity, RetryFixedToast.OnRetryListener action) {
        new DialogHelper(activity, null, action).show();
    }

    public void show() {
        // Each show() builds a new dialog, so calling it twice puts up two dialogs. The retry
        // listener runs on the main thread when its button is tapped.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.api_connection_error)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onRetry();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
