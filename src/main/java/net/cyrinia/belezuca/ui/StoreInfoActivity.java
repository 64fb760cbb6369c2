/*
 * Shows a single StoreInfoFragment filling the screen, with no navigation or title, for the store
 * and store group passed as parcelable extras. Its container is a FrameLayout built in code.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Store;
import net.cyrinia.belezuca.model.StoreGroup;

public class StoreInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        Store store = i.getParcelableExtra("store");
        StoreGroup storeGroup = i.getParcelableExtra("storeGroup");
        FrameLayout root = new FrameLayout(this);
        // The id lets the transaction below place the fragment in this root.
        root.setId(R.id.fragment_container);
        setContentView(root);
        StoreInfoFragment fragment = new StoreInfoFragment();
        fragment.setStore(store, storeGroup);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Runs on every creation, including after recreation, so any restored fragment is replaced
        // by a fresh one bound to the intent's extras.
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    protected boolean isDrawerEnabled() { return false; }
    @Override
    protected boolean isTitleEnabled() { return false; }
}
