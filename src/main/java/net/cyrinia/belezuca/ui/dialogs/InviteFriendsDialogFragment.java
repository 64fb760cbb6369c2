/*
 * Shows a themed dialog with two invite rows, one for Facebook friends and one for phone contacts.
 * Each row gets its own click listener built with this fragment. The static helper creates the
 * dialog and shows it under a fixed tag, and onCreateView inflates the layout, attaches the
 * listeners and fills both rows through the shared bindRow helper.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

import unnamed.InviteContactsClickListener;
import unnamed.InviteFacebookClickListener;

public class InviteFriendsDialogFragment extends DialogFragment {

    /**
     * Returns the shown instance so the caller keeps a handle, and the fixed tag lets the fragment
     * manager look the dialog up again with findFragmentByTag.
     */
    public static InviteFriendsDialogFragment showInviteDialog(FragmentManager fm) {

        InviteFriendsDialogFragment df = new InviteFriendsDialogFragment();
        df.show(fm, "inviteFriendsFragment");

        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.invite_friends_dlg, null);
        View fbInviteRow = root.findViewById(R.id.invite_fb_friends_row);
        fbInviteRow.setOnClickListener(new InviteFacebookClickListener(this));

        bindRow(fbInviteRow, R.string.invite_friends_fb_title, R.string.invite_friends_fb_descr);

        View contactsRow = root.findViewById(R.id.invite_contacts_row);
        contactsRow.setOnClickListener(new InviteContactsClickListener(this));
        bindRow(contactsRow, R.string.invite_contacts_title, R.string.invite_contacts_descr);

        return root;
    }

    /**
     * The row must contain views with the ids title, call_to_action and points, all of them
     * TextViews, or the lookups and casts fail; the points view gets only a background drawable
     * and no text.
     */
    private void bindRow(View row, int titleRes, int descrRes) {
        ((TextView) row.findViewById(android.R.id.title)).setText(titleRes);
        ((TextView) row.findViewById(R.id.call_to_action)).setText(descrRes);
        ((TextView) row.findViewById(R.id.points)).setBackgroundResource(R.drawable.kicks_and_star);
    }

    @Override
    public int getTheme() {
        return R.style.CustomDialogTheme;
    }
}
