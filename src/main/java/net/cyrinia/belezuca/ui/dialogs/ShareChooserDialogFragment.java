/*
 * Offers a share menu as a list dialog and reports the user's choice to whoever hosts it; onAttach
 * picks the listener before onCreateDialog builds the list.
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

public class ShareChooserDialogFragment extends DialogFragment{
	
	private Activity activity;
	
	Listener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// A nested fragment's parent takes precedence over the activity, and whichever one is used
		// must implement Listener or the cast throws ClassCastException.
		Fragment parent = getParentFragment();
		if(parent!=null){
			listener = (Listener) parent;
		}else{
			listener = (Listener)activity;
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.share);
		builder.setItems(R.array.share_choices, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped position in share_choices, so the item order there decides
				// which callback fires; other positions do nothing.
				switch (which) {
				case 0:
					listener.onShareToAppsSelected();
					break;
				case 1:
					listener.onCopyLinkSelected();
					break;

				default:
					break;
				}
			}
		});
		
		return builder.create();
	}
	
	public interface Listener{
		public void onCopyLinkSelected();
		public void onShareToAppsSelected();
	}

}
