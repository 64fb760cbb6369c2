/*
 * Screen hosting ShoppingCenterStoresFragment. createIntent puts the store id and group name into
 * the intent, and onCreate reads them back for the title and the fragment. A change reported by
 * the list sets RESULT_OK for the screen that opened this one.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;

/**
 * The stores inside a shopping centre: hosts ShoppingCenterStoresFragment for the centre's store.
 */
public class StoresInStoreActivity extends BaseActivity
        implements ShoppingCenterStoresFragment.ShoppingCenterStoreListener {

    /**
     * Only the store's id and the group name are passed; the store object itself is not.
     */
    public static Intent createIntent(Context context, Store store, String storeGroupName) {
        Intent intent = new Intent(context, StoresInStoreActivity.class);
        intent.putExtra("storeId", store.getStoreId());
        intent.putExtra("storeGroupName", storeGroupName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        ActionBarUtils.setTitle(this, getSupportActionBar(), getIntent().getStringExtra("storeGroupName"));
        // On recreation the fragment manager restores the fragment on its own, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ShoppingCenterStoresFragment.newInstance(
                            getIntent().getLongExtra("storeId", 0), isDining()))
                    .commit();
        }
    }

    /**
     * Passed to the fragment as its dining flag; this class always passes false.
     */
    protected boolean isDining() {
        return false;
    }

    /**
     * A store opened from the list reported a change: passed on to the screen that opened this one.
     */
    @Override
    public void onStoreChanged() {
        // Sets the result without data. Repeated changes leave it as RESULT_OK.
        setResult(RESULT_OK);
    }
}
