/*
 * Creates push_clicks, which records each clicked push id once; inserting the same id again is
 * ignored.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$PushClicksPatch extends BelezucaDatabase$Patch {
   @Override
   void applyPatch(SQLiteDatabase database) {
      database.execSQL("CREATE TABLE push_clicks (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "push_click_push_id STRING NOT NULL UNIQUE ON CONFLICT IGNORE)");
   }
}
