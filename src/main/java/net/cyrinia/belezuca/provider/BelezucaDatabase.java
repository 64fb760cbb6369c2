/*
 * Opens belezuca.db at schema version 8 and builds or upgrades its tables by running ordered
 * patches. A fresh database replays all eight patches. An upgrade runs only the patches from the
 * old version onward. A reset drops the known tables and replays all eight again.
 */
package net.cyrinia.belezuca.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BelezucaDatabase extends SQLiteOpenHelper {
   /**
    * The array order is the schema history, with index v upgrading version v to v+1. A new patch
    * therefore belongs at the end, and the 8 in the constructor and in applyAllPatches must grow
    * with it.
    */
   private static final BelezucaDatabase$Patch[] patches = new BelezucaDatabase$Patch[]{new BelezucaDatabase$WalkinAndBuyAndWinPatch(), new BelezucaDatabase$InvitationsPatch(), new BelezucaDatabase$DropCitiesPatch(), new BelezucaDatabase$GeofencesPatch(), new BelezucaDatabase$GeofenceTitleAndSharesPatch(), new BelezucaDatabase$PushClicksPatch(), new BelezucaDatabase$BlacklistedAppsPatch(), new BelezucaDatabase$OrdersPatch()};

   public BelezucaDatabase(Context context) {
      super(context, "belezuca.db", null, 8);
   }

   private static void applyAllPatches(SQLiteDatabase database) {
      // Builds the schema from version 0, so a new install ends up with the same tables as a fully
      // upgraded one.
      for (int version = 0; version < 8; ++version) {
         patches[version].applyPatch(database);
      }

   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      applyAllPatches(database);
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // For example, an upgrade from 5 to 8 runs patches[5], patches[6] and patches[7]. newVersion
      // must not exceed the array length.
      for (int version = oldVersion; version < newVersion; ++version) {
         patches[version].applyPatch(database);
      }

   }

   /**
    * Drops each listed table and rebuilds the schema from version 0, so every stored row is lost.
    */
   public static void resetDatabase(SQLiteDatabase database) {
      database.execSQL("DROP TABLE IF EXISTS walkin");
      database.execSQL("DROP TABLE IF EXISTS buyandwin");
      database.execSQL("DROP TABLE IF EXISTS facebook_invitations");
      database.execSQL("DROP TABLE IF EXISTS email_invitations");
      database.execSQL("DROP TABLE IF EXISTS geofences");
      database.execSQL("DROP TABLE IF EXISTS reward_redemption_shares");
      database.execSQL("DROP TABLE IF EXISTS push_clicks");
      database.execSQL("DROP TABLE IF EXISTS blacklisted_apps");
      database.execSQL("DROP TABLE IF EXISTS orders");
      applyAllPatches(database);
   }
}
