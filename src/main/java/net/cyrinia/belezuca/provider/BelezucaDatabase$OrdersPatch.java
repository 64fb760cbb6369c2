/*
 * Creates the orders table; inserting an order_id that is already stored replaces the old row, so
 * each order keeps its latest status.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$OrdersPatch extends BelezucaDatabase$Patch {
   @Override
   void applyPatch(SQLiteDatabase database) {
      database.execSQL("CREATE TABLE orders (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "order_id INTEGER NOT NULL," + "order_status_id INTEGER NOT NULL," + "UNIQUE (order_id) ON CONFLICT REPLACE)");
   }
}
