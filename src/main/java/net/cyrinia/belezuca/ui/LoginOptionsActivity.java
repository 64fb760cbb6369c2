/*
 * Hosts a ProfileFragment that runs the sign-in or profile flow, inside a full-screen FrameLayout
 * built in code. Intent extras choose the fragment's options on first creation. The fragment
 * reports back through the Listener callbacks: a finished flow closes the activity with RESULT_OK.
 */
package net.cyrinia.belezuca.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.data.PointsStore;

public class LoginOptionsActivity extends BaseActivity implements ProfileFragment.Listener {
    /**
     * Controls whether onBalanceChanged refreshes the balance; when false, balance changes are
     * ignored.
     */
    private boolean pendingSignIn = true;

    @TargetApi(14)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout decor;
        // The container is created in code and given the fragmentContainer id, which the fragment
        // transaction below uses as its target.
        decor = new FrameLayout(this);
        decor.setId(R.id.fragmentContainer);
        decor.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Applied only from KitKat on, so the content is laid out inside the system bars there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decor.setFitsSystemWindows(true);
        }
        setContentView(decor);

        // Adds the fragment only on first creation. On recreation the fragment manager restores
        // the existing fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            // Defaults when an extra is missing: no forced-login message, complete flow shown,
            // user profile shown.
            boolean forceLogin = i.getBooleanExtra("showForcedLoginMsg", false);
            String msg = i.getStringExtra("forcedLoginMsg");
            boolean completeFlow = i.getBooleanExtra("showCompleteFlow", true);
            boolean showProfile = i.getBooleanExtra("showUserProfile", true);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            ProfileFragment fragment = ProfileFragment.newInstance(forceLogin, false, completeFlow, showProfile, msg);
            tx.replace(decor.getId(), fragment);
            tx.commit();
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean requiresProfile() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the screen, but the event is still passed to super
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBalanceChanged() {
        if (pendingSignIn) {
            updateBalance(0, PointsStore.getBalance(this));
        }
    }

    @Override
    public void onFlowFinished() {
        // Lets the caller that started this activity for a result know the flow was completed.
        setResult(RESULT_OK);
        finish();
    }

    public void onTermsClick(View v) {
        Resources res = this.getResources();
        String infoFile = res.getString(R.string.terms_html_file);
        String title = res.getString(R.string.terms_link_text);
        Intent intent = new Intent(this, DisclaimerWebViewActivity.class);
        // Builds the same intent as NavigationManager.openDisclaimer with showFooter false,
        // showing the terms file under the terms title.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("showFooter", false);
        intent.putExtra("infoFile", infoFile);
        intent.putExtra("title", title);
        this.startActivity(intent);
    }
}
