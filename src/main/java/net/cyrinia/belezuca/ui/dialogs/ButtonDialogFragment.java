/*
 * Builds a dialog with up to three buttons from a Bundle of labels and routes each click to an
 * abstract callback that subclasses implement. Callers fill the Bundle with putDialogArguments and
 * pass it to showFragmentSafely, which replaces any dialog already under the same tag and shows
 * the new one as non-cancelable. onCreateDialog reads the same keys back and picks
 * AlertDialog.Builder on Ice Cream Sandwich and later, or an inflated layout on older platforms.
 * Both paths hand the callbacks the request code and the whole arguments Bundle, so extra entries
 * the caller put in it come back on click.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.BaseActivity;

/**
 * Hides the details of building a common alert dialog in a DialogFragment.
 */
public abstract class ButtonDialogFragment extends DialogFragment {

    /**
     * Each callback gets the request code stored under "id" and the fragment's arguments,
     * including any caller entries beyond the dialog keys.
     */
    abstract void onPositiveClick(int requestCode,
                                  Bundle arguments);
    abstract void onNeutralClick(int requestCode,
                                 Bundle arguments);
    abstract void onNegativeClick(int requestCode,
                                  Bundle arguments);

    /**
     * setArguments is called on the given fragment here, so it must be a new instance that is not
     * yet active.
     */
    static void showFragmentSafely(final BaseActivity activity,
                                   final ButtonDialogFragment fragment,
                                   final String dialogTag,
                                   final Bundle dialogArgs) {
        activity.runSafely(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // A dialog already under the same tag is queued for removal, so two copies are not
                // stacked.
                Fragment alreadyExistingFragment = fm.findFragmentByTag(dialogTag);
                // Any IllegalStateException from queuing the removal is swallowed, and the new
                // dialog is shown regardless.
                try {
                    if (alreadyExistingFragment != null) {
                        ft.remove(alreadyExistingFragment);
                    }
                } catch (IllegalStateException e) {
                    // ignore: we're screwed anyway
                }

                fragment.setArguments(dialogArgs);
                // Back presses and outside touches do not close the dialog, so it ends through one
                // of its buttons.
                fragment.setCancelable(false);
                fragment.show(fm, dialogTag);
                // show() commits its own transaction, so this commit carries only the queued
                // removal of the older dialog.
                ft.commit();
            }
        });
    }

    /**
     * The keys written here are the ones onCreateDialog reads. A null args gets a new Bundle;
     * otherwise the caller's Bundle is filled in place and returned. A null label leaves that
     * button out.
     */
    static Bundle putDialogArguments(String title,
                                     String message,
                                     String positiveButtonLabel,
                                     String negativeButtonLabel,
                                     String neutralButtonLabel,
                                     int requestCode,
                                     Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveButtonText", positiveButtonLabel);
        args.putString("negativeButtonText", negativeButtonLabel);
        args.putString("neutralButtonText", neutralButtonLabel);
        args.putInt("id", requestCode);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");
        String positiveButtonText = args.getString("positiveButtonText");
        String negativeButtonText = args.getString("negativeButtonText");
        String neutralButtonText = args.getString("neutralButtonText");
        // getInt yields 0 if the Bundle was not filled through putDialogArguments.
        int id = args.getInt("id");

        // API 14 and up use the platform AlertDialog; older versions get the custom layout and
        // dialog theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                createAlertDialog(title, message, positiveButtonText, negativeButtonText, neutralButtonText, id) :
                createLegacyDialog(title, message, positiveButtonText, negativeButtonText, neutralButtonText, id);
    }

    /**
     * An empty or null title adds no title, while the message is set as given. Builder buttons
     * close the dialog themselves after their listener returns, so the listeners only forward to
     * the callbacks.
     */
    public Dialog createAlertDialog(final String title,
                                    final String message,
                                    final String positiveButtonText,
                                    final String negativeButtonText,
                                    final String neutralButtonText,
                                    final int id) {
        final Bundle arguments = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onPositiveClick(id, arguments);
                }
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onNegativeClick(id, arguments);
                }
            });
        }
        if (neutralButtonText != null) {
            builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onNeutralClick(id, arguments);
                }
            });
        }
        return builder.create();
    }

    /**
     * A plain Dialog does not close when its buttons are pressed, so each listener calls dismiss()
     * after forwarding the click to its callback.
     */
    private Dialog createLegacyDialog(String title,
                                      String message,
                                      String positiveButtonText,
                                      String negativeButtonText,
                                      String neutralButtonText,
                                      final int id) {
        FragmentActivity activity = getActivity();
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_buttons, null);
        final Bundle arguments = getArguments();

        TextView msgField = (TextView) layout.findViewById(android.R.id.text1);
        msgField.setText(message);


        // Without a label, the positive button keeps whatever the layout gives it and gets no
        // listener.
        if (positiveButtonText != null) {
            Button positiveButton = (Button) layout.findViewById(R.id.dialog_btn_positive);
            //noinspection ConstantConditions
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPositiveClick(id, arguments);
                    dismiss();
                }
            });
        }
        Button negativeButton = (Button) layout.findViewById(R.id.dialog_btn_negative);
        // A missing negative label hides the button with GONE, so it takes no space.
        if (negativeButtonText != null) {
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNegativeClick(id, arguments);
                    dismiss();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // The neutral button is made visible only when it has a label.
        if (neutralButtonText != null) {
            Button neutralButton = (Button) layout.findViewById(R.id.dialog_btn_neutral);
            //noinspection ConstantConditions
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNeutralClick(id, arguments);
                    dismiss();
                }
            });
        }
        // Wraps the inflated layout in a Dialog styled with the app's dialog theme.
        Dialog dlg = new Dialog(activity, R.style.Theme_CDMSDialog);
        dlg.setContentView(layout);
        return dlg;
    }
}
