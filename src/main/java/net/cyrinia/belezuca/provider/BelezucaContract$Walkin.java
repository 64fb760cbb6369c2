/*
 * Gives the provider URI for walk-in rows, which is the base URI plus walkin. buildItemUri appends
 * a row id, so id 6 ends in walkin/6.
 */
package net.cyrinia.belezuca.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class BelezucaContract$Walkin implements BaseColumns {
   public static final Uri contentUri;

   static {
      contentUri = BelezucaContract.contentUri.buildUpon().appendPath("walkin").build();
   }

   public static final Uri buildItemUri(long itemId) {
      return ContentUris.withAppendedId(contentUri, itemId);
   }
}
