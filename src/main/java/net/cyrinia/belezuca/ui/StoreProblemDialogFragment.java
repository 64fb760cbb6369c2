/*
 * Dialog with two choices. The tapped item index is turned into a call on the target fragment,
 * which must implement ReportActions; no result is returned to the activity.
 */
package net.cyrinia.belezuca.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import net.cyrinia.belezuca.R;

import unnamed.ReportActions;

/**
 * Asks whether the user suggests a correction of a store's data or reports a problem with it, and
 * hands the choice to the target fragment (ReportActions).
 */
public class StoreProblemDialogFragment extends DialogFragment {

    /**
     * Creates the dialog, shows it on the activity's fragment manager under a fixed tag, and
     * returns the shown instance.
     */
    public static StoreProblemDialogFragment show(BaseActivity activity, int requestCode) {
        StoreProblemDialogFragment fragment = new StoreProblemDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "store_problem_dialog");
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item order matters: index 0 is the suggestion and index 1 the problem, matching the
        // check on which below.
        String[] items = {getString(R.string.store_problem_dialog_suggestion),
                getString(R.string.store_problem_dialog_problem)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.store_problem_dialog_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target fragment must be set and must implement ReportActions, or
                        // this cast fails.
                        ReportActions actions = (ReportActions) getTargetFragment();
                        // Index 0 reports a suggestion; any other index reports a problem.
                        if (which == 0) {
                            actions.reportSuggestion();
                        } else {
                            actions.reportProblem();
                        }
                    }
                })
                .create();
    }
}
