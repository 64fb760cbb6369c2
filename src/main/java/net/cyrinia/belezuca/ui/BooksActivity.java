package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.model.StoreGroup;

/**
 * The books of a store group: the feed filtered by the group.
 */
public class BooksActivity extends FeedActivity {

    public static Intent createIntent(Context context, StoreGroup storeGroup) {
        Intent intent = new Intent(context, BooksActivity.class);
        intent.putExtra("storegroup_id", storeGroup.getStoreGroupId());
        intent.putExtra("title", storeGroup.getName());
        return intent;
    }
}
