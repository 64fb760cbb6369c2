/*
 * Lets the user pick a sort order for store groups from a single-choice list that starts checked
 * at the order passed in the arguments. The choice is held in sortOrder and handed to the listener
 * only when OK is pressed; Cancel closes without any callback.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import net.cyrinia.belezuca.R;

public class StoreGroupsSortDialogFragment extends DialogFragment {

	private Activity activity;

	Listener listener;
	String sortOrder;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Fragment parent = getParentFragment();
		if (parent != null) {
			listener = (Listener) parent;
		} else {
			listener = (Listener) activity;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		int checked = 0;
		// The "default order" argument must be present, since a switch on a null string throws; an
		// unknown value leaves the first item checked.
		switch (args.getString("default order")) {
		case "distance":
			checked = 0;
			break;
		case "likes":
			checked = 1;
			break;
		case "name":
			checked = 2;
			break;

		default:
			break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.sort_store_groups_dialog_title);
		builder.setSingleChoiceItems(R.array.sort_store_groups_choices, checked,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Maps the list position back to the same strings the switch above reads,
						// so the two switches must stay in step.
						switch (which) {
						case 0:
							sortOrder = "distance";
							break;
						case 1:
							sortOrder = "likes";
							break;
						case 2:
							sortOrder = "name";
							break;

						default:
							break;
						}

					}
				});

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// sortOrder stays null until an item is tapped, so OK right after opening
						// sends nothing even though an item shows as checked.
						if (sortOrder != null)
							listener.onSortOrderSelected(sortOrder);
					}
				});

		builder.setNegativeButton(R.string.cancel, null);

		return builder.create();
	}

	public interface Listener {
		public void onSortOrderSelected(String order);
	}

}
