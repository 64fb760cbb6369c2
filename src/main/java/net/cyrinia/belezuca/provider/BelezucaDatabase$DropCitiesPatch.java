/*
 * Removes the CITIES table; IF EXISTS keeps the patch from failing when the table is absent.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$DropCitiesPatch extends BelezucaDatabase$Patch {
   @Override
   void applyPatch(SQLiteDatabase database) {
      database.execSQL("DROP TABLE IF EXISTS CITIES");
   }
}
