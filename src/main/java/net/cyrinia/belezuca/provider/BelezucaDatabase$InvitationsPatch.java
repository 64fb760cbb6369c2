/*
 * Creates the tables of Facebook and e-mail invitations, with one row per Facebook user id or
 * e-mail address.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$InvitationsPatch extends BelezucaDatabase$Patch {
   @Override
   void applyPatch(SQLiteDatabase database) {
      // Neither table has an ON CONFLICT clause, so a duplicate id or address is rejected with a
      // constraint error instead of being ignored or replaced.
      database.execSQL("CREATE TABLE facebook_invitations (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "facebook_invitation_user_id TEXT NOT NULL UNIQUE)");
      database.execSQL("CREATE TABLE email_invitations (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "email_invitation_contact_name TEXT," + "email_invitation_email_address TEXT NOT NULL UNIQUE)");
   }
}
