/*
 * A tap builds a Facebook game request dialog hosted by the invite dialog fragment, registers a
 * result callback on it and shows it with the localized invitation message. Only a successful
 * request changes anything: the chosen recipient ids replace any matching rows of
 * facebook_invitations, each one is inserted again, a sync is started and the invite dialog is
 * closed. Cancel and error leave the invite dialog open and write nothing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.data.utils.FacebookInvitationsHelper;
import net.cyrinia.belezuca.provider.BelezucaContract$FacebookInvitations;
import net.cyrinia.belezuca.utils.SyncHelper;

/**
 * Facebook row of the invite-friends dialog: sends a Facebook app request; the friends chosen in
 * it are kept in the facebook_invitations table, which the sync service sends to the server and
 * then clears.
 */
public class InviteFacebookClickListener implements View.OnClickListener {

    private final DialogFragment dialog;

    public InviteFacebookClickListener(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Taken as a final local so the anonymous success callback can write through it.
        final ContentResolver resolver = dialog.getActivity().getContentResolver();
        GameRequestDialog requestDialog = new GameRequestDialog(dialog);
        requestDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                List<String> friendIds = result.getRequestRecipients();
                // Recipient ids arrive as strings; a non-numeric one makes Long.parseLong throw
                // NumberFormatException before any row is deleted or inserted.
                long[] ids = new long[friendIds.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Long.parseLong(friendIds.get(i));
                }
                // a friend still pending from an earlier request is kept once (the id is unique)
                FacebookInvitationsHelper.deleteFacebookInvitations(ids);
                for (String friendId : friendIds) {
                    ContentValues values = new ContentValues();
                    values.put("facebook_invitation_user_id", friendId);
                    // The recipient id is stored as the string it arrived as, not as the parsed
                    // long.
                    resolver.insert(BelezucaContract$FacebookInvitations.contentUri, values);
                }
                SyncHelper.startSyncService();
                // dismissAllowingStateLoss does not throw when the callback arrives after the
                // fragment's state was saved, as plain dismiss would.
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        requestDialog.show(new GameRequestContent.Builder()
                .setMessage(dialog.getString(R.string.invite_friends_fb_message))
                .build());
    }
}
