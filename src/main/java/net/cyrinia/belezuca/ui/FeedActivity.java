/*
 * Hosts a FeedFragment, sets the toolbar title and subtitle from intent extras, and passes the
 * store group id to the fragment as it attaches. A broadcast receiver, registered in onStart and
 * unregistered in onDestroy, sets contentChanged when a content-changed event arrives. The feed is
 * then reloaded on the next onStart, not at once.
 */
package net.cyrinia.belezuca.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;

public class FeedActivity extends BaseActivity implements FeedFragment$Listener {
    /**
     * Set by the receiver and cleared in onStart before the reload, so several events between two
     * starts give one reload.
     */
    boolean contentChanged = false;

    private BroadcastReceiver contentChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            contentChanged = true;

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        // read extras
        String title = getIntent().getStringExtra("title");
        String subtitle = getIntent().getStringExtra("subtitle");

        // An empty or missing extra leaves the toolbar's current title or subtitle as it is.
        if (!TextUtils.isEmpty(title)) {
            ActionBarUtils.setTitle(this, getToolbar(), title);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            ActionBarUtils.setSubtitle(this, getToolbar(), subtitle);
        }
    }

    @Override
    public void onItemCountUpdated(Fragment f, int newCount) {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only a fragment in frlFeed is handled: the intent extra "storegroup_id" is copied into a
        // Bundle under "storegroup id", as 0 when missing, and passed to readStoreGroupId.
        switch (fragment.getId()) {
            case R.id.frlFeed:
                Bundle args = new Bundle();
                args.putLong("storegroup id", getIntent().getLongExtra("storegroup_id", 0L));
                FeedFragment ff = ((FeedFragment) fragment);
                ff.readStoreGroupId(args);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(contentChangeReceiver, new IntentFilter("net.cyrinia.belezuca.events.CONTENT_CHANGED"));
        // The flag is read after registering; the receiver stays registered while the activity is
        // stopped, so events that arrive in the background cause a reload here.
        if (contentChanged) {
            contentChanged = false;
            refreshFeed();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(contentChangeReceiver);
        super.onDestroy();
    }

    private void refreshFeed() {
        // The fragment in frlFeed is cast to FeedFragment, as in onAttachFragment.
        FeedFragment feedFragment = (FeedFragment) getSupportFragmentManager().findFragmentById(R.id.frlFeed);
        feedFragment.reloadFeed();
    }
}
