package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.model.StoreGroup;

/**
 * The products of a store group that users liked: BookActivity's product list with the liked
 * filter.
 */
public class LikedProductsActivity extends BookActivity {

    public static Intent createIntent(Context context, StoreGroup storeGroup, Store store, String title) {
        Intent intent = new Intent(context, LikedProductsActivity.class);
        intent.putExtra("storegroup_id", storeGroup.getStoreGroupId());
        intent.putExtra("liked", true);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", store.getName());
        return intent;
    }
}
