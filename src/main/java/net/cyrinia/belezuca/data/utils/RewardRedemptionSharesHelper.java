/*
 * Inserts and deletes reward redemption share rows, each tied to a user reward id. The synchronous
 * methods do the content-provider work and return the new row id or the deleted-row count. The
 * async variants only construct and execute task objects with the same arguments, and
 * insertShareAsync also hands over the callback.
 */
package net.cyrinia.belezuca.data.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.provider.BelezucaContract$RewardRedemptionShares;

public class RewardRedemptionSharesHelper {
    
    public static void insertShareAsync(final long userRewardId, final RewardRedemptionSharesHelper$InsertionCallback callback) {
        new RewardRedemptionSharesHelper$InsertShareTask(userRewardId, callback).execute();
    }
    
    public static long insertShare(final long userRewardId) {
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("reward_redemption_share_user_reward_id", userRewardId);
        Uri result = resolver.insert(BelezucaContract$RewardRedemptionShares.contentUri, values);
        // The new row id comes from the trailing segment of the URI returned by insert.
        long id = ContentUris.parseId(result);
        return id;
    }
    
    public static void deleteShareAsync(final long id) {
        new RewardRedemptionSharesHelper$DeleteShareTask(id).execute();
    }
    
    public static int deleteShare(final long id) {
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        String where = "_id = ?";
        String[] selectionArgs = new String[] {String.valueOf(id)};
        int rowCount = resolver.delete(BelezucaContract$RewardRedemptionShares.contentUri, where, selectionArgs);
        // Zero when no row has that id.
        return rowCount;
    }
}
