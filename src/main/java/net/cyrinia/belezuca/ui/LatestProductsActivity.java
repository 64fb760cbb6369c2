package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.model.StoreGroup;

/**
 * The latest products of a store group: BookActivity's product list of the group.
 */
public class LatestProductsActivity extends BookActivity {

    public static Intent createIntent(Context context, StoreGroup storeGroup, Store store, String title) {
        Intent intent = new Intent(context, LatestProductsActivity.class);
        intent.putExtra("storegroup_id", storeGroup.getStoreGroupId());
        intent.putExtra("title", title);
        intent.putExtra("subtitle", store.getName());
        return intent;
    }
}
