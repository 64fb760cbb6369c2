/*
 * Adds a nullable custom title column to geofences and creates reward_redemption_shares, where
 * each user reward id is stored once and repeat inserts are ignored.
 */
package net.cyrinia.belezuca.provider;

import android.database.sqlite.SQLiteDatabase;

final class BelezucaDatabase$GeofenceTitleAndSharesPatch extends BelezucaDatabase$Patch {
   @Override
   void applyPatch(SQLiteDatabase database) {
      database.execSQL("ALTER TABLE geofences ADD COLUMN store_geofence_custom_title TEXT");
      database.execSQL("CREATE TABLE reward_redemption_shares (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "reward_redemption_share_user_reward_id INTEGER NOT NULL UNIQUE ON CONFLICT IGNORE)");
   }
}
