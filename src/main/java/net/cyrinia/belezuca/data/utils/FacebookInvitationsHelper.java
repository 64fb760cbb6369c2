/*
 * Deletes Facebook invitation rows whose user id is in the given array and returns the deleted-row
 * count.
 */
package net.cyrinia.belezuca.data.utils;

import android.text.TextUtils;

import com.google.common.primitives.Longs;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.provider.BelezucaContract$FacebookInvitations;

public class FacebookInvitationsHelper {
    public static int deleteFacebookInvitations(final long[] userIds) {
        // Ids are joined straight into the SQL, e.g. {5, 7} gives "in (5, 7)", so no selection
        // args are passed.
        String whereClause = "facebook_invitation_user_id in (" + TextUtils.join(", ", Longs.asList(userIds)) + ")";
        return BelezucaApp.getInstance().getContentResolver().delete(BelezucaContract$FacebookInvitations.contentUri, whereClause, null);
    }
}
