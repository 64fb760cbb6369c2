package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.StoreGroup;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;

/**
 * The films showing at a shopping centre: hosts CinemaFragment. The caller passes only the
 * centre's store group, so its id is the one the films are asked for.
 */
public class CinemasActivity extends BaseActivity {

    public static Intent createIntent(Context context, StoreGroup storeGroup) {
        Intent intent = new Intent(context, CinemasActivity.class);
        intent.putExtra("storeGroupId", storeGroup.getStoreGroupId());
        intent.putExtra("storeGroupName", storeGroup.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        ActionBarUtils.setTitle(this, getSupportActionBar(), getIntent().getStringExtra("storeGroupName"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container,
                            CinemaFragment.newInstance(getIntent().getLongExtra("storeGroupId", 0)))
                    .commit();
        }
    }
}
