package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import net.cyrinia.belezuca.ui.InviteContactsActivity;

/**
 * Contacts row of the invite-friends dialog: opens the e-mail contacts picker and closes the
 * dialog.
 */
public class InviteContactsClickListener implements View.OnClickListener {

    private final DialogFragment dialog;

    public InviteContactsClickListener(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Activity activity = dialog.getActivity();
        activity.startActivity(new Intent(activity, InviteContactsActivity.class));
        dialog.dismiss();
    }
}
