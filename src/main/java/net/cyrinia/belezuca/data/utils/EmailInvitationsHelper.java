/*
 * Keeps email invitation rows keyed by email address. Both public operations share one delete,
 * which selects rows whose address matches any given contact's email through an IN clause with one
 * "?" per contact. replaceEmailInvitations then appends one insert per contact, so matching rows
 * are dropped and re-added with the current name. Any exception is logged to Crashlytics and
 * swallowed.
 */
package net.cyrinia.belezuca.data.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.model.Contact;
import net.cyrinia.belezuca.provider.BelezucaContract$EmailInvitations;

public class EmailInvitationsHelper {
    /**
     * Emails are copied in contact order so each lines up with its "?" from createPlaceholders.
     */
    private static String[] getEmailAddresses(final Contact[] contacts) {
        final String[] emailAddresses = new String[contacts.length];
        for (int i = 0; i < emailAddresses.length; ++i) {
            emailAddresses[i] = contacts[i].email;
        }
        return emailAddresses;
    }

    /**
     * For example, 3 gives {"?", "?", "?"}, which buildDeleteOperation joins into "?, ?, ?".
     */
    public static String[] createPlaceholders(int numOfPlaceholders) {
        String[] placeholders = new String[numOfPlaceholders];
        Arrays.fill(placeholders, "?");
        return placeholders;
    }
    
    public static ContentProviderResult[] replaceEmailInvitations(final Contact[] contacts) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation deleteOp = buildDeleteOperation(contacts);
        ops.add(deleteOp);
        for (Contact contact : contacts) {
            ContentProviderOperation insertOp = ContentProviderOperation
                    .newInsert(BelezucaContract$EmailInvitations.contentUri)
                    .withValue("email_invitation_contact_name", contact.name)
                    .withValue("email_invitation_email_address", contact.email)
                    .build();
            ops.add(insertOp);
        }
        ContentProviderResult[] results = null;
        try {
            results = BelezucaApp.getInstance().getContentResolver().applyBatch("net.cyrinia.belezuca", ops);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // results stays null when the batch throws, so callers must check for null.
        return results;
    }

    public static int deleteEmailInvitations(final Contact[] contacts) {
        ArrayList<ContentProviderOperation> ops = Lists.newArrayList(buildDeleteOperation(contacts));
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        int count = 0;
        try {
            ContentProviderResult[] results = resolver.applyBatch("net.cyrinia.belezuca", ops);
            // The batch holds only the delete, so the first result's count is the number of rows
            // removed; on an exception, count stays 0.
            ContentProviderResult result = results[0];
            count = result.count;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return count;
    }

    private static ContentProviderOperation buildDeleteOperation(final Contact[] contacts) {
        // Two contacts give "email_invitation_email_address in (?, ?)", bound to their two emails
        // in order.
        String whereClause = "email_invitation_email_address in (" + TextUtils.join(", ", createPlaceholders(contacts.length)) + ")";
        String[] emailAddresses = getEmailAddresses(contacts);
        ContentProviderOperation op = ContentProviderOperation.newDelete(BelezucaContract$EmailInvitations.contentUri)
                .withSelection(whereClause, emailAddresses)
                .build();
        return op;
    }
}
