/*
 * Shows a single indeterminate progress dialog under the tag "progressDialog", replacing any one
 * already shown. The static showMessage entry points wrap the work in the activity's runSafely.
 * showProgressFragment removes the old fragment synchronously before showing a new instance built
 * by newInstance. A user cancel is forwarded to the hosting activity if it listens for cancels,
 * and dismissAllowingStateLoss is replaced by a plain removal transaction.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.cyrinia.belezuca.ui.BaseActivity;

/**
 * An extension of {@link android.support.v4.app.DialogFragment} for creating a progress dialog fragment.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public void dismissAllowingStateLoss() {
        // Removes this fragment with a fresh transaction that commits even after state is saved;
        // getActivity() must still be non-null here.
        FragmentTransaction fmTrans = getActivity().getSupportFragmentManager().beginTransaction();
        fmTrans.remove(this);
        fmTrans.commitAllowingStateLoss();
    }

    /**
     * Shows a progress dialog fragment with a custom message.
     *
     * @param activity The activity containing the fragment.
     * @param message  The message to set in the fragment.
     */
    public static void showMessage(final BaseActivity activity, final String message) {
        // The one-argument form always lets the user cancel.
        showMessageCancelable(activity, message, true);
    }

    /**
     * Shows a progress dialog fragment with a custom message.
     *
     * @param activity The activity containing the fragment.
     * @param message  The message to set in the fragment.
     */
    public static void showMessageCancelable(final BaseActivity activity, final String message,
                                             final boolean cancelable) {
        activity.runSafely(new Runnable() {
            @Override
            public void run() {
                ProgressDialogFragment.showProgressFragment(activity, message, cancelable);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    static void showProgressFragment(final BaseActivity activity,
                                     String message,
                                     boolean isCancelable) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        Fragment alreadyExistingFragment = fm.findFragmentByTag("progressDialog");

        if (alreadyExistingFragment != null) {
            try {
                FragmentTransaction fmTrans = fm.beginTransaction();
                fmTrans.remove(alreadyExistingFragment);
                fmTrans.commit();
                // Runs the removal at once, so the old dialog is gone before show() adds a new one
                // under the same tag. An IllegalStateException, such as from committing after
                // state is saved, is ignored.
                fm.executePendingTransactions();
            } catch (IllegalStateException e) {
                // as we're going to recreate it, that's fine
            }
        }
        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(null, message, isCancelable);
        fragment.show(fm, "progressDialog");
    }

    private static ProgressDialogFragment newInstance(String dialogTitle, String dialogMessage, boolean isCancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", dialogMessage);
        fragment.setArguments(args);
        // The fragment's cancelable flag, not the true set on the dialog in onCreateDialog,
        // decides whether back presses cancel it.
        fragment.setCancelable(isCancelable);
        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        final FragmentActivity activity = getActivity();
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(message);
        // Indeterminate, so only the spinner and the message are shown, with no percentage.
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.setOwnerActivity(activity);
        return pd;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        // The cancel reaches the activity only if it implements OnCancelListener, and it receives
        // null instead of the dialog.
        if (activity instanceof DialogInterface.OnCancelListener) {
            ((DialogInterface.OnCancelListener) activity).onCancel(null);
        }
    }
}
