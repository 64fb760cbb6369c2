package net.cyrinia.belezuca.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.data.HelpHintsStore;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.ui.dialogs.ProgressDialogFragment;
import net.cyrinia.belezuca.ui.dialogs.TwoButtonDialogFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens. It places the screen's content below a toolbar set as the support
 * action bar, inside a navigation drawer, with overlays on top for help hints and a blocking
 * progress indicator. It also tracks the screen's AsyncTasks (cancelled on destroy), runs work that
 * needs a resumed activity, shows the points balance and sends users who must log in to the login
 * flow. The boolean hooks are overridden by screens that do without a part of this chrome.
 */
public class BaseActivity extends AppCompatActivity implements TwoButtonDialogFragment.Listener {

    /**
     * Request code of the points-earned screen started by showPointsEarned(int, int).
     */
    public static final int POINTS_EARNED_REQUEST = 8784;

    private static final String PROGRESS_DIALOG_TAG = "progressDialog";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AsyncTask> tasks = new ArrayList<>();
    private final List<Runnable> pendingRunnables = new ArrayList<>();
    private final Map<String, View> hints = new LinkedHashMap<>();

    private boolean resumed;
    private boolean drawerAllowed = true;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private TextView balanceView;
    private FrameLayout contentFrame;
    private FrameLayout hintsFrame;
    private View progressOverlay;

    @Override
    protected void attachBaseContext(Context newBase) {
        // BelezucaApp configures Calligraphy's default font; the wrapper applies it to this screen.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        checkLogin();
    }

    /**
     * A screen that needs a logged-in user (or a complete profile) hands its own intent to
     * AssertLoggedActivity, which runs the login or profile flow and then starts it again.
     */
    private void checkLogin() {
        boolean needsProfile = requiresProfile();
        if (!requiresLogin() && !needsProfile) {
            return;
        }

        BelezucaSession session = AuthHelper.loadSession(this);
        if (session.hasCredentials() && (!needsProfile || session.getHasCompleteProfile())) {
            return;
        }

        Intent intent = new Intent(this, AssertLoggedActivity.class);
        intent.putExtra("redirect intent", getIntent());
        intent.putExtra("force complete profile", needsProfile);
        startActivity(intent);
        finish();
    }

    // ---------------------------------------------------------------------------------------
    // Hooks

    /**
     * True when the screen can only be used by a logged-in user.
     */
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * True when the screen needs a logged-in user with a complete profile.
     */
    protected boolean requiresProfile() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDrawerEnabled() {
        return true;
    }

    protected boolean isSearchEnabled() {
        return true;
    }

    /**
     * The base layout draws no floating action button; screens with one of their own answer true.
     */
    protected boolean isFabEnabled() {
        return false;
    }

    protected boolean isTitleEnabled() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * False hides the balance line of the base layout.
     */
    protected boolean isFooterVisible() {
        return true;
    }

    /**
     * False keeps showHelpHint from showing anything on this screen.
     */
    protected boolean shouldShowHelp() {
        return true;
    }

    /**
     * Called whenever the content area is laid out again.
     */
    protected void onLayoutChanged() {
    }

    public void setDrawerEnabled(boolean enabled) {
        drawerAllowed = enabled;
        applyDrawerState();
    }

    // ---------------------------------------------------------------------------------------
    // Layout

    @Override
    public void setContentView(int layoutResID) {
        ensureBaseLayout();
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureBaseLayout();
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
        onContentChanged();
    }

    private void ensureBaseLayout() {
        if (contentFrame != null) {
            return;
        }

        super.setContentView(R.layout.activity_base);

        drawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        balanceView = (TextView) findViewById(R.id.base_balance);
        contentFrame = (FrameLayout) findViewById(R.id.base_content);
        hintsFrame = (FrameLayout) findViewById(R.id.base_hints);
        progressOverlay = findViewById(R.id.base_progress);

        if (isToolbarEnabled()) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(isTitleEnabled());
        } else {
            toolbar.setVisibility(View.GONE);
        }

        navigationView = (NavigationView) findViewById(R.id.base_navigation);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawers();
                return openNavigationItem(item);
            }
        });
        applyDrawerState();

        contentFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onLayoutChanged();
            }
        });

        refreshBalance();
    }

    private void applyDrawerState() {
        if (drawerLayout == null) {
            return;
        }
        // A drawer with no items stays closed.
        boolean enabled = drawerAllowed && isDrawerEnabled() && navigationView.getMenu().size() > 0;
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Starts the screen that the drawer item carries as its intent.
     */
    private boolean openNavigationItem(MenuItem item) {
        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    /**
     * The toolbar of the base layout. It is returned even when isToolbarEnabled() hides it.
     */
    public Toolbar getToolbar() {
        ensureBaseLayout();
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_options, menu);
        MenuItem search = menu.findItem(R.id.base_action_search);
        search.setVisible(isSearchEnabled() && hasSearchableScreen());
        return super.onCreateOptionsMenu(menu);
    }

    private boolean hasSearchableScreen() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        return searchManager != null && searchManager.getSearchableInfo(getComponentName()) != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.base_action_search) {
            return onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------------------------------
    // Life cycle

    @Override
    protected void onResume() {
        super.onResume();
        BelezucaApp.getInstance().stopTransitionTimer(this);
        refreshBalance();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;

        // Copied first: a queued runnable may queue another one.
        List<Runnable> runnables = new ArrayList<>(pendingRunnables);
        pendingRunnables.clear();
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        BelezucaApp.getInstance().startTransitionTimer(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        pendingRunnables.clear();
        for (AsyncTask task : tasks) {
            task.cancel(false);
        }
        tasks.clear();
        super.onDestroy();
    }

    /**
     * Runs the runnable now when the activity is resumed; otherwise on the next resume, so
     * fragment transactions never run after the state was saved.
     */
    public void runSafely(Runnable runnable) {
        if (resumed && !isFinishing()) {
            runnable.run();
        } else {
            pendingRunnables.add(runnable);
        }
    }

    /**
     * Posts the runnable to the main thread; it is dropped if the activity is destroyed first.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Keeps the task so that onDestroy cancels it if it is still running.
     */
    public void registerTask(AsyncTask task) {
        Iterator<AsyncTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getStatus() == AsyncTask.Status.FINISHED) {
                iterator.remove();
            }
        }
        tasks.add(task);
    }

    // ---------------------------------------------------------------------------------------
    // Progress

    /**
     * Shows an overlay with a progress indicator that blocks touches on the screen.
     */
    public void showProgress() {
        ensureBaseLayout();
        progressOverlay.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable progress dialog fragment; once this returns on a resumed activity,
     * getSupportFragmentManager().executePendingTransactions() adds it.
     */
    public void showProgressDialog() {
        ProgressDialogFragment.showMessageCancelable(this, getString(R.string.please_wait), false);
    }

    public void hideProgressDialog() {
        runSafely(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Sets the visibility of the view, fading it in or out when animate is true.
     */
    public void setViewVisibility(View view, int visibility, boolean animate) {
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        if (animate && (visibility == View.VISIBLE || view.getVisibility() == View.VISIBLE)) {
            int animation = visibility == View.VISIBLE ? android.R.anim.fade_in : android.R.anim.fade_out;
            view.startAnimation(AnimationUtils.loadAnimation(this, animation));
        } else {
            view.clearAnimation();
        }
        view.setVisibility(visibility);
    }

    // ---------------------------------------------------------------------------------------
    // Points

    public void showPointsEarned(int amount, int balance) {
        showPointsEarned(amount, balance, POINTS_EARNED_REQUEST);
    }

    /**
     * Opens the points-earned screen; its result comes back to onActivityResult with the request
     * code and the new balance under "balance".
     */
    public void showPointsEarned(int amount, int balance, int requestCode) {
        PoppingPointsActivity.startForResult(this, amount, balance, requestCode);
    }

    /**
     * Stores the new balance and shows it in the toolbar, with a short pulse when amount points
     * were just added.
     */
    public void updateBalance(int amount, int balance) {
        PointsStore.setBalance(this, balance);
        refreshBalance();

        if (amount > 0 && balanceView != null && balanceView.getVisibility() == View.VISIBLE) {
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(250);
            pulse.setRepeatCount(1);
            pulse.setRepeatMode(ScaleAnimation.REVERSE);
            balanceView.startAnimation(pulse);
        }
    }

    private void refreshBalance() {
        if (balanceView == null) {
            return;
        }
        balanceView.setText(getString(R.string.base_balance_fmt, PointsStore.getBalance(this)));
        balanceView.setVisibility(isToolbarEnabled() && isFooterVisible() ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------------------------------
    // Help hints

    /**
     * Shows the hint layout over the screen unless it was dismissed before (HelpHintsStore); a
     * tap dismisses it for good.
     */
    public void showHelpHint(int layoutRes, final String key) {
        if (!shouldShowHelp() || HelpHintsStore.isHintShown(this, key)) {
            return;
        }
        View hint = addHint(layoutRes, key);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHint(key, true);
            }
        });
    }

    /**
     * Inflates the hint layout over the screen under the key, or shows the one already added.
     * It does not take touches unless its layout does.
     */
    public View addHint(int layoutRes, String key) {
        ensureBaseLayout();
        View hint = hints.get(key);
        if (hint == null) {
            hint = getLayoutInflater().inflate(layoutRes, hintsFrame, false);
            hintsFrame.addView(hint);
            hints.put(key, hint);
        }
        hint.setVisibility(View.VISIBLE);
        return hint;
    }

    public View getHintLayout(String key) {
        return hints.get(key);
    }

    public void showHint(String key) {
        setViewVisibility(hints.get(key), View.VISIBLE, true);
    }

    public void hideHint(String key) {
        setViewVisibility(hints.get(key), View.GONE, true);
    }

    /**
     * Removes the hint; with markShown it is also stored as shown, so showHelpHint skips it.
     */
    public void dismissHint(String key, boolean markShown) {
        View hint = hints.remove(key);
        if (hint != null) {
            setViewVisibility(hint, View.GONE, true);
            hintsFrame.removeView(hint);
        }
        if (markShown) {
            HelpHintsStore.setHintShown(this, key, true);
        }
    }

    public boolean isHintShowing() {
        for (View hint : hints.values()) {
            if (hint.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // TwoButtonDialogFragment.Listener

    @Override
    public void onPositiveButton(int dialogId, Bundle args) {
    }

    @Override
    public void onNegativeButton(int dialogId, Bundle args) {
    }
}
