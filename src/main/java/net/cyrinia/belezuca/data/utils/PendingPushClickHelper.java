/*
 * Records a clicked push notification id as a row and deletes such a row by its row id.
 * insertPushClick returns that row id, taken from the URI the provider returns, which is the value
 * deletePushClick expects.
 */
package net.cyrinia.belezuca.data.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.provider.BelezucaContract$PushClicks;

public class PendingPushClickHelper {
    public static final long insertPushClick(final String pushId) {
        ContentValues values = new ContentValues();
        values.put("push_click_push_id", pushId);
        Uri result = BelezucaApp.getInstance().getContentResolver().insert(BelezucaContract$PushClicks.contentUri, values);
        // parseId reads the trailing path segment of the returned row URI as the new id.
        return ContentUris.parseId(result);
    }
    
    public static final int deletePushClick(final long id) {
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        String where = "_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(id)};
        int rowCount = resolver.delete(BelezucaContract$PushClicks.contentUri, where, selectionArgs);
        // Zero when no row has that id.
        return rowCount;
    }
}
