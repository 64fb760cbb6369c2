/*
 * Builds the app's settings screen from an XML preference resource kept in a named
 * shared-preferences file, recolours each entry, and routes taps through onPreferenceTreeClick to
 * sharing, rating, tutorial, support, about, notification and logout actions. Logout runs in a
 * LogoutTask, which shows this activity's progress dialog and then calls back onLogoutResult;
 * onDestroy cancels and detaches the task. userChanged records that the signed-in account changed,
 * survives recreation through the saved-state bundle, and becomes RESULT_OK in finish so the
 * caller can react. The logout entry is built once, and refreshLogoutPreference adds or removes it
 * after each account change.
 */
package net.cyrinia.belezuca.ui.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSessionStore;
import net.cyrinia.belezuca.ui.DialogCreator;
import net.cyrinia.belezuca.ui.IntroActivity;
import net.cyrinia.belezuca.ui.NavigationManager;
import net.cyrinia.belezuca.ui.widget.AlertFixedToast;
import net.cyrinia.belezuca.utils.GCMHelper;
import net.cyrinia.belezuca.utils.UserSupportHelper;

public class PreferencesActivity extends PreferenceActivity {

    /**
     * Set after a successful logout or account change, here and in PreferenceChangeListener (hence
     * package visibility); read only in finish and onSaveInstanceState.
     */
    boolean userChanged;
    private Preference logoutPreference;
    private PreferenceCategory personalCategory;
    /**
     * The most recently started logout task, kept so it can be cancelled and detached before a new
     * one starts or when the activity is destroyed.
     */
    private LogoutTask logoutTask;
    private ProgressDialog progressDialog;
    /**
     * Created at the end of onCreate, after the Facebook SDK has been initialised, and reused for
     * every link share.
     */
    private ShareDialog shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the flag means that if the activity is recreated between a logout and leaving
        // the screen, finish still reports RESULT_OK.
        if (savedInstanceState != null) {
            userChanged = savedInstanceState.getBoolean("mUserChanged");
        }

        ListView lv = this.getListView();
        lv.setBackgroundResource(R.drawable.background_all);

        // Must come before addPreferencesFromResource so the XML preferences read and write the
        // "belezucapref" file rather than the default one; onNotificationsToggled reads the same
        // file.
        getPreferenceManager().setSharedPreferencesName("belezucapref");
        addPreferencesFromResource(R.xml.preferences);

        // Sound
        Preference sound = findPreference("sound");
        // Html.fromHtml turns the font tag into a colour span, giving a white title and a grey
        // summary; every entry below is styled the same way. findPreference returns null for a key
        // missing from R.xml.preferences, so each key used here must stay in that resource.
        sound.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getResources().getString(R.string.pref_sound_name) + "</font>"));
        sound.setSummary(Html.fromHtml("<font color=\"#818181\">"
                + getResources().getString(R.string.pref_sound_summary) + "</font>"));

        // Notifications Toggle
        Preference notificationsToggle = findPreference("notifications_toggle");
        notificationsToggle.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getResources().getString(R.string.pref_notifications_toggle_name) + "</font>"));
        notificationsToggle.setSummary(Html.fromHtml("<font color=\"#818181\">"
                + getResources().getString(R.string.pref_notifications_toggle_summary) + "</font>"));

        // Notifications Preferences
        Preference notificationsPreferences = findPreference("notifications_preferences");
        notificationsPreferences.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getResources().getString(R.string.pref_notifications_preferences_name) + "</font>"));
        notificationsPreferences.setSummary(Html.fromHtml("<font color=\"#818181\">"
                + getResources().getString(R.string.pref_notifications_preferences_summary) + "</font>"));


        // Suggest to friends
        Preference suggest = findPreference("suggest");
        suggest.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getResources().getString(R.string.pref_suggest_name) + "</font>"));
        suggest.setSummary(Html.fromHtml("<font color=\"#818181\">"
                + getResources().getString(R.string.pref_suggest_summary) + "</font>"));

        // Evaluate the app
        Preference evaluate = findPreference("evaluate");
        evaluate.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getResources().getString(R.string.pref_evaluate_name) + "</font>"));
        evaluate.setSummary(Html.fromHtml("<font color=\"#818181\">"
                + getResources().getString(R.string.pref_evaluate_summary) + "</font>"));

        // Contact
        Preference contact = findPreference("contact");
        contact.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getResources().getString(R.string.pref_contact_name) + "</font>"));
        contact.setSummary(Html.fromHtml("<font color=\"#818181\">"
                + getResources().getString(R.string.pref_contact_summary) + "</font>"));

        // About
        Preference about = findPreference("about");
        about.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + getResources().getString(R.string.pref_about_name) + "</font>"));
        about.setSummary(Html.fromHtml("<font color=\"#818181\">"
                + getResources().getString(R.string.pref_about_summary) + "</font>"));


        // Order matters: the logout preference must exist before refreshLogoutPreference adds it
        // to or removes it from the personal category.
        createLogoutPreference();
        refreshLogoutPreference();
        reservePreferenceSlot();

        setupSystemBarTint();

        // The ShareDialog created next depends on an initialised SDK, so initialisation happens
        // first and only once per process.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        shareDialog = new ShareDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the task here keeps a logout that finishes after destruction from touching the
        // dialog or preferences of a dead activity.
        cancelLogoutTask();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // When nothing changed, the result is left at the Activity default, RESULT_CANCELED.
        if (userChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads back.
        outState.putBoolean("mUserChanged", userChanged);
        super.onSaveInstanceState(outState);
    }

    private void setupSystemBarTint() {
        // A translucent status bar exists only from KitKat on; the tint manager paints black
        // behind it, and fitsSystemWindows pads the list so its first rows don't slide under the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // create our manager instance after the content view is set
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(android.R.color.black);

            View listView = findViewById(android.R.id.list);
            listView.setFitsSystemWindows(true);
        }
    }

    //
    // Logout
    //

    private void createLogoutPreference() {
        Context context = getApplicationContext();

        // Built with the application context and not attached anywhere yet;
        // refreshLogoutPreference decides where it goes.
        logoutPreference = new Preference(context);
        logoutPreference.setKey("logout");
        logoutPreference.setSummary(R.string.logout_label);
        // Order 4 places it among the personal category's children, which are sorted by order
        // value because refreshLogoutPreference turns off insertion ordering.
        logoutPreference.setOrder(4);
    }

    private void refreshLogoutPreference() {
        // The stored session is read on every call, so the entry always reflects the current
        // account, for example right after a login result arrives.
        BelezucaSession session = new BelezucaSession();
        BelezucaSessionStore.loadSession(session, this);

        if (personalCategory == null) {
            personalCategory = (PreferenceCategory) findPreference("personal");
        }
        PreferenceCategory personal = personalCategory;
        personal.setOrderingAsAdded(false);
        if (session.hasCredentials()) {
            // logged in
            getPreferenceScreen().addPreference(personal);
            personal.addPreference(logoutPreference);

            // The title is the format string filled with the stored username.
            String logoutTitle = getString(R.string.logout_title_fmt, session.getUsername());
            logoutPreference.setTitle(logoutTitle);
        } else {
            // not logged in
            getPreferenceScreen().removePreference(personal);

            personal.removePreference(logoutPreference);
        }
    }

    private void reservePreferenceSlot() {
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Every tap returns true, so it counts as handled whatever the key; keys not listed, such
        // as "sound", get no extra action here.
        String key = preference.getKey();
        if ("logout".equals(key)) {
            startLogout();
        } else if ("suggest".equals(key)) {
            showSuggestDialog();
        } else if ("evaluate".equals(key)) {
            openStoreRating();
        } else if ("tutorial".equals(key)) {
            openTutorial();
        } else if ("contact".equals(key)) {
            UserSupportHelper.sendSupportEmail(this);
        } else if ("about".equals(key)) {
            openAbout();
        } else if ("notifications_toggle".equals(key)) {
            onNotificationsToggled();
        } else if ("notifications_preferences".equals(key)) {
            openNotificationsPreferences();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only request code 0 is handled, and only a RESULT_OK there marks the account as changed
        // and redraws the logout entry.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    userChanged = true;
                    refreshLogoutPreference();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow goes through finish, so it reports userChanged exactly as Back does.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cancelLogoutTask() {
        if (logoutTask != null) {
            // cancel(false) lets the background logout run to its end without interruption;
            // AsyncTask then calls onCancelled instead of onPostExecute.
            logoutTask.cancel(false);

            // drop the activity reference so a still running task no longer touches this activity
            logoutTask.activity = null;
        }
    }

    private void startLogout() {
        // Any earlier task is cancelled and detached first, so only the newest task can report
        // back.
        cancelLogoutTask();

        logoutTask = new LogoutTask(this);
        logoutTask.execute();
    }

    /**
     * Runs on the main thread, called from LogoutTask after the background logout and directly
     * from PreferenceChangeListener; success marks the account changed and hides the logout entry,
     * failure shows a toast over the window.
     */
    final void onLogoutResult(boolean succeeded) {
        if (succeeded) {
            userChanged = true;

            refreshLogoutPreference();
        } else {
            final int resId = R.string.logout_failure_error_msg;
            String message = getString(resId);
            new AlertFixedToast(this, getWindow().getDecorView(), message).show();
        }
    }

    private void onNotificationsToggled() {
        // Reads the value now stored for the toggle; the notification settings entry is enabled
        // and selectable only while it is true, and the push registration follows the same value.
        boolean notificationsEnabled = getPreferenceManager().getSharedPreferences()
                .getBoolean("notifications_toggle", false);
        Preference pref = findPreference("notifications_preferences");
        pref.setEnabled(notificationsEnabled);
        pref.setSelectable(notificationsEnabled);

        if (notificationsEnabled) {
            GCMHelper.registerGcmIfNeeded(this);
        } else {
            GCMHelper.unregisterGcm(this);
        }
    }

    private void openNotificationsPreferences() {
        Intent intent = new Intent(this, NotificationsPreferencesActivity.class);
        startActivity(intent);
    }

    private void showSuggestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.suggest_dialog_title);
        // The chosen index follows the order of R.array.suggest_options: 0 shares a link through
        // Facebook, 1 sends plain text, and any other index does nothing.
        builder.setItems(R.array.suggest_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        shareAppLink();
                        break;
                    case 1:
                        sendShareText();
                        break;
                }
            }
        });
        builder.create().show();
    }

    final void shareAppLink() {
        // Title, description, link and image all come from string resources, the two addresses
        // parsed with Uri.parse.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.pref_share_on_facebook_title))
                .setContentDescription(getString(R.string.pref_share_on_facebook_content))
                .setContentUrl(Uri.parse(getString(R.string.pref_share_on_facebook_link_url)))
                .setImageUrl(Uri.parse(getString(R.string.pref_share_on_facebook_image_url)))
                .build();

        // When the Facebook dialog cannot show link content, the tap ends here with no fallback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
    }

    final void sendShareText() {
        // ACTION_SEND with a text/plain type lets any installed app that accepts shared text take
        // the message.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = getString(R.string.pref_share_text);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(shareIntent);
    }

    final void showProgressDialog() {
        // Skipped while finishing and while a dialog is already on screen, so back-to-back logouts
        // never stack two dialogs.
        if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
            String text = getResources().getString(R.string.please_wait);
            progressDialog = DialogCreator.create(this, text);
            progressDialog.show();
        }
    }

    final void hideProgressDialog() {
        // Dismissal is skipped once the activity is finishing.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void openStoreRating() {
        NavigationManager.openExternalBrowser(this, true);
    }

    private void openTutorial() {
        Intent intent = new Intent(this, IntroActivity.class);
        // Adds the "from_settings" extra, set to true, for IntroActivity to read.
        intent.putExtra("from_settings", true);
        startActivity(intent);
    }

    private void openAbout() {
        NavigationManager.openAbout(this, true);
    }


    // static methods
    static void logOutFacebook() {
        // Static so PreferenceChangeListener can sign out of Facebook login without holding its
        // own activity reference.
        LoginManager.getInstance().logOut();
    }

}
