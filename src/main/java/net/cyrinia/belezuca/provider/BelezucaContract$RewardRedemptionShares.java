/*
 * Gives the provider URI for reward redemption shares, which is the base URI plus
 * reward_redemption_shares. buildItemUri appends a row id, so id 2 ends in
 * reward_redemption_shares/2.
 */
package net.cyrinia.belezuca.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class BelezucaContract$RewardRedemptionShares implements BaseColumns {
   public static final Uri contentUri;

   static {
      contentUri = BelezucaContract.contentUri.buildUpon().appendPath("reward_redemption_shares").build();
   }

   public static final Uri buildItemUri(long itemId) {
      return ContentUris.withAppendedId(contentUri, itemId);
   }
}
