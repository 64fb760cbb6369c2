/*
 * Adds only a launch-intent builder and an isDining answer of true to StoresInStoreActivity.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.model.Store;

/**
 * The restaurants inside a shopping centre: ShoppingCenterStoresFragment in its dining form.
 */
public class DiningActivity extends StoresInStoreActivity {

    /**
     * Sends just the store's id and the given group name as extras.
     */
    public static Intent createIntent(Context context, Store store, String storeGroupName) {
        Intent intent = new Intent(context, DiningActivity.class);
        intent.putExtra("storeId", store.getStoreId());
        intent.putExtra("storeGroupName", storeGroupName);
        return intent;
    }

    @Override
    protected boolean isDining() {
        return true;
    }
}
