/*
 * Creates the blacklisted_apps table; package_name is required and unique, and inserting a package
 * already listed is silently ignored.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$BlacklistedAppsPatch extends BelezucaDatabase$Patch {
   @Override
   void applyPatch(SQLiteDatabase database) {
      database.execSQL("CREATE TABLE blacklisted_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "app_name TEXT," + "package_name TEXT NOT NULL UNIQUE ON CONFLICT IGNORE)");
   }
}
