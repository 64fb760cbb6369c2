/*
 * Stores walk-in records, each an envelope string, timestamp, latitude, longitude, accuracy and
 * mode, as rows, and deletes them by row id. insertWalkin returns the row id parsed from the
 * provider's result URI. deleteWalkinAsync hands the id to a task object that it executes.
 */
package net.cyrinia.belezuca.data.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.provider.BelezucaContract$Walkin;

public class WalkinHelper {
    public static long insertWalkin(String envelope, long timestamp, double latitude, double longitude, double accuracy, int mode) {
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("walkin_envelope", envelope);
        values.put("walkin_timestamp", timestamp);
        values.put("walkin_latitude", latitude);
        values.put("walkin_longitude", longitude);
        values.put("walkin_accuracy", accuracy);
        values.put("walkin_mode", mode);
        Uri result = resolver.insert(BelezucaContract$Walkin.contentUri, values);
        // The row id is the trailing segment of the URI returned by insert.
        long id = ContentUris.parseId(result);
        return id;
    }
    
    public static void deleteWalkinAsync(final long walkinId) {
        new WalkinHelper$DeleteWalkinTask(walkinId).execute();
    }
    
    public static void deleteWalkin(final long walkinId) {
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(walkinId)};
        // The deleted-row count is discarded, so callers cannot tell whether a row existed.
        resolver.delete(BelezucaContract$Walkin.contentUri, whereClause, whereArgs);
    }
}
