/*
 * Creates the walkin and buyandwin tables; in both, each row holds a required envelope text and
 * timestamp, and inserting an envelope already stored replaces the earlier row.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$WalkinAndBuyAndWinPatch extends BelezucaDatabase$Patch {
   @Override
   void applyPatch(SQLiteDatabase database) {
      // The latitude, longitude and accuracy columns may be null, while the mode is required.
      database.execSQL("CREATE TABLE walkin (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "walkin_envelope TEXT NOT NULL," + "walkin_timestamp INTEGER NOT NULL," + "walkin_latitude DECIMAL," + "walkin_longitude DECIMAL," + "walkin_accuracy DECIMAL," + "walkin_mode INTEGER NOT NULL," + "UNIQUE (walkin_envelope) ON CONFLICT REPLACE)");
      database.execSQL("CREATE TABLE buyandwin (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "buyandwin_envelope TEXT NOT NULL," + "buyandwin_timestamp INTEGER NOT NULL," + "UNIQUE (buyandwin_envelope) ON CONFLICT REPLACE)");
   }
}
