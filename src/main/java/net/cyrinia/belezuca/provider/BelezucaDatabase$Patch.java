/*
 * One schema step: BelezucaDatabase runs the patch at array index v to move the schema from
 * version v to v+1.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

abstract class BelezucaDatabase$Patch {
   abstract void applyPatch(SQLiteDatabase database);
}
