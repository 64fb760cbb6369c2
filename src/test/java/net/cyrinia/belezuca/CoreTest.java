/*
 * Checks, under Robolectric with the stub server started, that the e-mail invitation helper writes
 * through the app's content provider. Replacing invitations twice with the same address must not
 * add a row. Deleting a contact removes one row. Row counts are read back with a provider query.
 */
package net.cyrinia.belezuca;

import android.database.Cursor;

import net.cyrinia.belezuca.data.utils.EmailInvitationsHelper;
import net.cyrinia.belezuca.model.Contact;
import net.cyrinia.belezuca.provider.BelezucaContract$EmailInvitations;
import net.cyrinia.belezuca.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The core layer: the provider behind the invitations. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void emailInvitationsAreReplacedAndDeletedThroughTheProvider() {
        Contact ana = contact("Ana", "ana@example.com");
        EmailInvitationsHelper.replaceEmailInvitations(new Contact[] { ana, contact("Bia", "bia@example.com") });
        EmailInvitationsHelper.replaceEmailInvitations(new Contact[] { contact("Ana Maria", "ana@example.com") });
        // Ana and Bia, then Ana Maria at Ana's address, leave 2 rows: the second call neither
        // added a third row nor dropped Bia.
        assertEquals(2, count());

        // Deleting the first Ana contact reports 1 removed row and leaves one.
        assertEquals(1, EmailInvitationsHelper.deleteEmailInvitations(new Contact[] { ana }));
        assertEquals(1, count());
    }

    private static Contact contact(String name, String email) {
        Contact contact = new Contact();
        contact.name = name;
        contact.email = email;
        return contact;
    }

    private static int count() {
        // Null projection, selection and sort order select every row at the contract URI. The
        // cursor is closed in finally even if getCount throws.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BelezucaContract$EmailInvitations.contentUri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
