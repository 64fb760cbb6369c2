/*
 * Turns the Parcelable array extra into a Deal array and shares it. The list fragment gets it as
 * an argument, and every detail launch sends it with the chosen id.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;

/**
 * The deals of a store (extras "deals", "dealId", "subtitle"): hosts StoreDealsFragment and opens a
 * tapped deal in StoreDealDetailActivity. A deal named by "dealId" is opened at once.
 */
public class DealsActivity extends BaseActivity implements StoreDealsFragment$OnStoreDealSelectedListener {

    private Deal[] deals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        Parcelable[] parcelables = getIntent().getParcelableArrayExtra("deals");
        // A missing "deals" extra yields an empty array rather than null. Each element is cast one
        // by one, since the array itself is Parcelable[].
        deals = new Deal[parcelables == null ? 0 : parcelables.length];
        for (int i = 0; i < deals.length; i++) {
            deals[i] = (Deal) parcelables[i];
        }
        String subtitle = getIntent().getStringExtra("subtitle");
        ActionBarUtils.setTitle(this, getSupportActionBar(), subtitle);

        // Only on first creation: after a restore the fragment comes back on its own, and the deal
        // from "dealId" is not opened again.
        if (savedInstanceState == null) {
            StoreDealsFragment fragment = new StoreDealsFragment();
            Bundle args = new Bundle();
            args.putParcelableArray("deals", deals);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();

            // 0 stands for no deal to open.
            long dealId = getIntent().getLongExtra("dealId", 0);
            if (dealId != 0) {
                onStoreDealSelected(dealId);
            }
        }
    }

    @Override
    public void onStoreDealSelected(long id) {
        StoreDealDetailActivity.Input input = new StoreDealDetailActivity.Input();
        input.mDeals = deals;
        input.mDealId = id;
        // The subtitle also serves as the store group name on the detail screen.
        input.mStoreGroupName = getIntent().getStringExtra("subtitle");
        Intent intent = new Intent(this, StoreDealDetailActivity.class);
        intent.putExtra("input", input);
        startActivity(intent);
    }
}
