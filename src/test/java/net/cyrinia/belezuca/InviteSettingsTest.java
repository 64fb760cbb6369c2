/*
 * Runs the app under Robolectric against the stub server through invitations, a Facebook share of
 * a redeemed reward, the rating prompt after a like, and the settings screens. Before each test
 * the intro is marked as shown, so MainActivity opens straight to its content; after each test the
 * Facebook token is cleared. Screens are chained by hand: each click's started intent is taken
 * from the source activity's shadow and built with Robolectric. Outcomes are checked on server
 * state, such as invitations, balances and liked books, and on local provider rows and
 * preferences.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.cyrinia.belezuca.data.EventsStore;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.provider.BelezucaContract$FacebookInvitations;
import net.cyrinia.belezuca.provider.BelezucaContract$RewardRedemptionShares;
import net.cyrinia.belezuca.service.SyncService;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.FacebookShareActivity;
import net.cyrinia.belezuca.ui.InviteContactsActivity;
import net.cyrinia.belezuca.ui.InviteFriendsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.PoppingPointsActivity;
import net.cyrinia.belezuca.ui.RateActivity;
import net.cyrinia.belezuca.ui.RewardDetailActivity;
import net.cyrinia.belezuca.ui.RewardInstructionsActivity;
import net.cyrinia.belezuca.ui.preferences.AboutActivity;
import net.cyrinia.belezuca.ui.preferences.NotificationsPreferencesActivity;
import net.cyrinia.belezuca.ui.preferences.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invitations, Facebook share of a redeemed reward, the rate prompt and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class InviteSettingsTest {

    /**
     * Maria does the invite and reward tests. Joao is used for the rating test, whose like on the
     * server is checked and taken back first if present.
     */
    private static final String MARIA = "maria@belezuca.example";
    private static final String JOAO = "joao@belezuca.example";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void skipIntro() {
        // Marking the intro as shown keeps MainActivity from starting IntroActivity ahead of the
        // screens the tests look for.
        UserPreferences.setIntroShown(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void signOutOfFacebook() {
        // Clearing the token after each test keeps a Facebook session set in one test out of the
        // next.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Home carousel's fallback banner, invite screen, two contacts checked, sent by the sync service. */
    @Test
    public void twoContactsInvitedReachTheServer() throws Exception {
        login(MARIA, "segredo1");
        // Registers the Contacts provider below under the system contacts authority, so contact
        // queries reach its rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The location is placed after MainActivity is built. The banner is polled until it has a
        // click listener.
        placeDeviceAt(-23.565, -46.652);
        // The ad stand-in has no ad: the banner falls back to the invitation picture.
        waitFor(new Callable<View>() {
            public View call() {
                View banner = main.findViewById(R.id.ad_picture);
                return banner != null && banner.hasOnClickListeners() ? banner : null;
            }
        }).performClick();
        // The banner click started InviteFriendsActivity. Its invite button then starts the
        // contacts picker.
        InviteFriendsActivity invite = next(main, InviteFriendsActivity.class);
        clickButton(invite, R.string.invite_friends_button);

        InviteContactsActivity contacts = next(invite, InviteContactsActivity.class);
        // Each row is found by its address and checked through the checkbox of the row that holds
        // it.
        checkRow(waitForText(contacts, "ana@amigos.example"));
        checkRow(waitForText(contacts, "bruno@amigos.example"));
        // Bruno's address stands twice in the contacts: listed once
        assertEquals(3, ((ListView) contacts.findViewById(android.R.id.list)).getCount());
        // The count shown on screen follows the two checked boxes.
        assertTrue(screen(contacts).contains("2 contatos"));
        // Invite finishes the picker at once. The invitations reach the server only when the sync
        // service runs.
        contacts.getWindow().getDecorView().findViewById(R.id.invite_button).performClick();
        assertTrue(contacts.isFinishing());
        runSyncService();

        // The server keeps each contact invitation under the contacts channel, and both checked
        // addresses must be among them.
        List<String> invited = invited("contacts");
        assertTrue(invited.toString(), invited.contains("ana@amigos.example"));
        assertTrue(invited.toString(), invited.contains("bruno@amigos.example"));
        // After the picker returns, the invite screen toasts the sent message and finishes.
        returnTo(invite, contacts);
        assertEquals(invite.getString(R.string.invitations_hash_been_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
    }

    /**
     * A reward redeemed while the device is signed in to Facebook: the share screen shares it,
     * the server credits the share once and the local record is gone, so the sync sends it no more.
     */
    @Test
    public void redeemedRewardIsSharedOnFacebookOnce() throws Exception {
        login(MARIA, "segredo1");
        // LoginButton's test token and user id give the device a current Facebook session, with
        // which the redeem flow leads to the share screen.
        AccessToken.setCurrentAccessToken(new AccessToken(LoginButton.TEST_TOKEN, LoginButton.TEST_USER_ID));
        int before = StubServer.state().balance(MARIA);
        // The tab extra opens MainActivity on the rewards tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", MainActivity.TAB_REWARDS)).setup().get();
        clickRow(waitForText(main, "Vales Aurora"));
        final RewardDetailActivity detail = next(main, RewardDetailActivity.class);
        waitForText(detail, "Prêmios a partir de 50 pontos");
        // The action button opens a dialog tagged "redeem_reward_dialog". Its first row picks the
        // reward and starts the instructions screen.
        detail.findViewById(R.id.action_button_layout).performClick();
        idle();
        DialogFragment picker = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("redeem_reward_dialog");
        ListView rows = ((android.support.v7.app.AlertDialog) picker.getDialog()).getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        RewardInstructionsActivity instructions = next(detail, RewardInstructionsActivity.class);
        // Redeeming takes 300 points on the server. Coming back from the instructions starts
        // FacebookShareActivity, which is polled from the detail screen.
        instructions.findViewById(R.id.redeem_button).performClick();
        returnTo(detail, instructions);
        final FacebookShareActivity share = waitFor(new Callable<FacebookShareActivity>() {
            public FacebookShareActivity call() {
                return started(detail, FacebookShareActivity.class);
            }
        });
        assertEquals(before - 300, StubServer.state().balance(MARIA));

        // Sharing credits 20 points, passed as the "amount" extra of the points screen, and the
        // server records the user reward id as shared.
        share.findViewById(R.id.btnShare).performClick();
        PoppingPointsActivity points = waitFor(new Callable<PoppingPointsActivity>() {
            public PoppingPointsActivity call() {
                return started(share, PoppingPointsActivity.class);
            }
        });
        assertEquals(20, points.getIntent().getIntExtra("amount", 0));
        assertEquals(before - 300 + 20, StubServer.state().balance(MARIA));
        long userRewardId = share.getIntent().getLongExtra("user reward id", 0);
        assertTrue(StubServer.state().user(MARIA).sharedUserRewards.contains(userRewardId));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pendingShares() == 0;
            }
        });
        // Finishing the points screen and returning to each parent in turn must finish the share
        // screen, then the detail screen.
        points.finish();
        returnTo(share, points);
        assertTrue(share.isFinishing());
        returnTo(detail, share);
        assertTrue(detail.isFinishing());
    }

    /** The fifth like in the home feed asks for a rating; "rate now" opens the store page. */
    @Test
    public void fifthLikeAsksForARating() throws Exception {
        login(JOAO, "segredo2");
        // With the stored likes counter at 4, the next like is the fifth.
        EventsStore.setLikesCount(RuntimeEnvironment.getApplication(), 4);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        placeDeviceAt(-23.565, -46.652);
        View row = waitForText(main, "Leveza para os dias quentes");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Book 601 is the feed book titled above.
        final long bookId = 601;
        if (StubServer.state().user(JOAO).likedBooks.contains(bookId)) {
            // an earlier test liked it: take the like back first (no prompt on an unlike)
            row.findViewById(R.id.like).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !StubServer.state().user(JOAO).likedBooks.contains(bookId);
                }
            });
        }
        // This like must both reach the server and start RateActivity.
        row.findViewById(R.id.like).performClick();
        RateActivity rate = waitFor(new Callable<RateActivity>() {
            public RateActivity call() {
                return started(main, RateActivity.class);
            }
        });
        assertTrue(StubServer.state().user(JOAO).likedBooks.contains(bookId));
        // Rate now marks the app as rated and starts an ACTION_VIEW intent to the market details
        // page for this package.
        clickButton(rate, R.string.rate_now);
        assertTrue(EventsStore.isRated(rate));
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + rate.getPackageName(), store.getDataString());
    }

    /** Settings from the main menu: the sound turned off stays off; notifications off greys their settings. */
    @Test
    public void settingChangedIsKept() throws Exception {
        // Sound starts on and the tap turns it off. Turning notifications off disables the
        // notifications_preferences entry.
        PreferencesActivity prefs = openSettings();
        assertTrue(UserPreferences.isSoundEnabled(prefs));
        tapPreference(prefs, R.string.pref_sound_name);
        assertFalse(UserPreferences.isSoundEnabled(prefs));
        tapPreference(prefs, R.string.pref_notifications_toggle_name);
        assertFalse(UserPreferences.isNotificationsEnabled(prefs));
        assertFalse(prefs.findPreference("notifications_preferences").isEnabled());

        // A fresh settings screen must show both boxes unchecked, read back from the stored
        // preferences.
        prefs = openSettings();
        assertFalse(((CheckBoxPreference) prefs.findPreference("sound")).isChecked());
        assertFalse(((CheckBoxPreference) prefs.findPreference("notifications_toggle")).isChecked());
        assertFalse(UserPreferences.isSoundEnabled(prefs));
    }

    /** Notification settings, opened from the settings: vibration turned off is kept. */
    @Test
    public void notificationSettingsKeepVibrationOff() throws Exception {
        PreferencesActivity prefs = openSettings();
        // The notifications entry opens its own screen. Vibration turned off there leaves
        // notification sounds on.
        tapPreference(prefs, R.string.pref_notifications_preferences_name);
        NotificationsPreferencesActivity notifications = next(prefs, NotificationsPreferencesActivity.class);
        assertTrue(UserPreferences.isVibrationEnabled(notifications));
        tapPreference(notifications, R.string.vibration);
        assertFalse(UserPreferences.isVibrationEnabled(notifications));
        assertTrue(UserPreferences.isNotificationSoundsEnabled(notifications));
    }

    /** About, from the settings: the app's name and installed version. */
    @Test
    public void aboutOpensFromTheSettings() throws Exception {
        PreferencesActivity prefs = openSettings();
        tapPreference(prefs, R.string.pref_about_name);
        AboutActivity about = next(prefs, AboutActivity.class);
        // The expected text formats the installed versionName into about_version_fmt; the about
        // text must be on screen too.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        String screen = screen(about);
        assertTrue(screen, screen.contains(about.getString(R.string.about_version_fmt, version)));
        assertTrue(screen, screen.contains(about.getString(R.string.about_text)));
    }

    // ------------------------------------------------------------------ helpers

    private static PreferencesActivity openSettings() {
        // Opens settings through MainActivity's options menu item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_action_settings);
        return next(main, PreferencesActivity.class);
    }

    /** Scrolls to the row of the preference with the given title and taps it. */
    private static void tapPreference(PreferenceActivity prefs, int titleRes) {
        // Scans the adapter for a Preference whose title equals the resource string. setSelection
        // and idling bring its row on screen, so the child at position minus the first visible
        // position is that row, and performItemClick taps it. Fails if no title matches.
        ListView list = prefs.getListView();
        for (int position = 0; position < list.getCount(); position++) {
            Object item = list.getItemAtPosition(position);
            if (item instanceof Preference && prefs.getString(titleRes).equals(String.valueOf(((Preference) item).getTitle()))) {
                list.setSelection(position);
                idle();
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError(prefs.getString(titleRes) + " not in the list");
    }

    /**
     * The device's contacts as the contacts provider serves them: one row per e-mail address
     * (the emails table) and one per contact, from one SQLite table.
     */
    public static class Contacts extends ContentProvider {
        /**
         * In-memory database, created afresh in each onCreate, so each provider setup starts with
         * just the four rows below.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow the ContactsContract data columns. data1 holds the e-mail
            // address, and contact_id ties rows to one person.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                    + " data1 TEXT, photo_id INTEGER, in_visible_group INTEGER, times_contacted INTEGER)");
            add(1, 1, "Ana Prado", "ana@amigos.example", null);
            // Rows 2 and 3 share a contact and address, giving the duplicate that must be listed
            // once; only Bruno has a photo id.
            add(2, 2, "Bruno Reis", "bruno@amigos.example", 7L);
            add(3, 2, "Bruno Reis", "bruno@amigos.example", 7L);
            add(4, 3, "Carla Dias", "carla@amigos.example", null);
            return true;
        }

        private void add(long id, long contactId, String name, String email, Long photoId) {
            ContentValues v = new ContentValues();
            v.put("_id", id);
            v.put("contact_id", contactId);
            v.put("display_name", name);
            v.put("data1", email);
            v.put("photo_id", photoId);
            v.put("in_visible_group", 1);
            // times_contacted takes the row id, so an order by it is fixed: Ana 1 up to Carla 4.
            v.put("times_contacted", (int) id);
            db.insert("data", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("data");
            // Every URI reads the same table. Projection, selection, arguments and sort order pass
            // through, with no grouping or having clause.
            Cursor c = builder.query(db, projection, selection, args, null, null, sortOrder);
            // The notification URI lets observers of that URI be told of changes.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type, and every write below throws, so the provider serves reads only.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** Runs the sync service the app started last, as Android would. */
    private static void runSyncService() throws Exception {
        // Drains started services, calling itself once per skipped intent, until a SyncService
        // intent or an empty queue. The service is then created and its onHandleIntent called
        // directly, on this thread.
        Intent service = waitFor(new Callable<Intent>() {
            public Intent call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return next == null || SyncService.class.getName().equals(next.getComponent().getClassName()) ? next : call();
            }
        });
        Robolectric.buildService(SyncService.class, service).create().get().onHandleIntent(service);
    }

    /** Checks the box of the list row that holds the view. */
    private static void checkRow(View view) {
        // Walks up from the text view until an ancestor holds the checkbox and clicks it. Idling
        // lets the count on screen update.
        ViewGroup row = (ViewGroup) view.getParent();
        while (row.findViewById(R.id.checkbox) == null) row = (ViewGroup) row.getParent();
        row.findViewById(R.id.checkbox).performClick();
        idle();
    }

    /** Builds the activity of the given class that the given one started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Fails the test when no such activity was started.
        T next = started(from, cls);
        if (next == null) throw new AssertionError(cls.getSimpleName() + " not started");
        return next;
    }

    /**
     * Drains the source activity's started queue, dropping intents that do not match, and builds
     * and sets up the first match. Returns null once the queue runs out.
     */
    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
        return null;
    }

    /** Who Maria invited on the server through the given channel (e-mail addresses or Facebook ids). */
    private static List<String> invited(String channel) {
        // Each invitation has a channel, and a who that is either an object holding an email or a
        // plain string.
        List<String> invited = new ArrayList<String>();
        for (JsonObject inv : StubServer.state().user(MARIA).invitations) {
            if (!channel.equals(inv.get("channel").getAsString())) continue;
            JsonElement who = inv.get("who");
            invited.add(who.isJsonObject() ? who.getAsJsonObject().get("email").getAsString() : who.getAsString());
        }
        return invited;
    }

    /** Shares kept on the device for the sync service to send. */
    private static int pendingShares() {
        // Counts every row at the shares URI and closes the cursor before returning.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                BelezucaContract$RewardRedemptionShares.contentUri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Taps the shown button with the given text. */
    private static void clickButton(Activity activity, int textRes) {
        // Matches by contained text, so a label that includes the string also matches. A missing
        // button fails with the string as the message.
        View button = findButton(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertTrue(activity.getString(textRes), button != null);
        button.performClick();
        idle();
    }

    private static View findButton(View view, String text) {
        // Depth first, skipping hidden subtrees. Only Button views match, and the first in child
        // order is returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
