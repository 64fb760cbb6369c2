/*
 * Creates the geofences table, which holds one row per store id with the store's position, radius,
 * names, group and an optional custom message.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$GeofencesPatch extends BelezucaDatabase$Patch {
   /**
    * The table must exist before BelezucaDatabase$GeofenceTitleAndSharesPatch adds its custom
    * title column, so this patch has to run before that one.
    */
   @Override
   void applyPatch(SQLiteDatabase database) {
      // A duplicate store id is silently ignored, keeping the first row. sync_state starts at 0.
      database.execSQL("CREATE TABLE geofences (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "store_geofence_store_name TEXT NOT NULL," + "store_geofence_storegroup_name TEXT NOT NULL," + "store_geofence_store_latitude DECIMAL NOT NULL," + "store_geofence_store_longitude DECIMAL NOT NULL," + "store_geofence_radius DECIMAL NOT NULL," + "store_geofence_store_id INTEGER NOT NULL," + "store_geofence_storegroup_id INTEGER NOT NULL," + "store_geofence_custom_message TEXT," + "store_geofence_sync_state INTEGER NOT NULL DEFAULT 0," + "UNIQUE (store_geofence_store_id) ON CONFLICT IGNORE)");
   }
}
