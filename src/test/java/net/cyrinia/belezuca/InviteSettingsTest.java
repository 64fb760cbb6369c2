package net.cyrinia.belezuca;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.LoginRequest;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.service.SyncService;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.InviteContactsActivity;
import net.cyrinia.belezuca.ui.InviteFriendsActivity;
import net.cyrinia.belezuca.ui.MainActivity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invitations, Facebook share of a redeemed reward, the rate prompt and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class InviteSettingsTest {

    private static final String MARIA = "maria@belezuca.example";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void skipIntro() {
        UserPreferences.setIntroShown(RuntimeEnvironment.getApplication(), true);
    }

    /** Home carousel's fallback banner, invite screen, two contacts checked, sent by the sync service. */
    @Test
    public void twoContactsInvitedReachTheServer() throws Exception {
        login(MARIA, "segredo1");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        final View banner = main.findViewById(R.id.ad_picture);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.hasOnClickListeners();
            }
        });
        banner.performClick();
        InviteFriendsActivity invite = next(main, InviteFriendsActivity.class);
        waitForText(invite, invite.getString(R.string.invite_friends_button)).performClick();

        InviteContactsActivity contacts = next(invite, InviteContactsActivity.class);
        checkRow(waitForText(contacts, "ana@amigos.example"));
        checkRow(waitForText(contacts, "bruno@amigos.example"));
        assertTrue(screen(contacts).contains("2 contatos"));
        contacts.getWindow().getDecorView().findViewById(R.id.invite_button).performClick();
        assertTrue(contacts.isFinishing());
        runSyncService();

        List<String> invited = new ArrayList<String>();
        for (JsonObject inv : StubServer.state().user(MARIA).invitations) {
            invited.add(inv.getAsJsonObject("who").get("email").getAsString());
        }
        assertTrue(invited.toString(), invited.contains("ana@amigos.example"));
        assertTrue(invited.toString(), invited.contains("bruno@amigos.example"));
        returnTo(invite, contacts);
        assertEquals(invite.getString(R.string.invitations_hash_been_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(invite.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The device's contacts as the contacts provider serves them: one row per e-mail address
     * (the emails table) and one per contact, from one SQLite table.
     */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                    + " data1 TEXT, photo_id INTEGER, in_visible_group INTEGER, times_contacted INTEGER)");
            add(1, 1, "Ana Prado", "ana@amigos.example", null);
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
            v.put("times_contacted", (int) id);
            db.insert("data", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("data");
            Cursor c = builder.query(db, projection, selection, args, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public String getType(Uri uri) {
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

    private static void login(String user, String password) {
        AuthResponse response = (AuthResponse) new LoginRequest(RuntimeEnvironment.getApplication(), 5, user, password).execute();
        AuthHelper.login(RuntimeEnvironment.getApplication(), response.getLoginInfo());
    }

    /** Runs the sync service the app started last, as Android would. */
    private static void runSyncService() throws Exception {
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
        ViewGroup row = (ViewGroup) view.getParent();
        while (row.findViewById(R.id.checkbox) == null) row = (ViewGroup) row.getParent();
        row.findViewById(R.id.checkbox).performClick();
        idle();
    }

    /** Builds the activity of the given class that the given one started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static View waitForText(final Activity activity, final String text) throws Exception {
        return waitFor(new Callable<View>() {
            public View call() {
                return find(activity.getWindow().getDecorView(), text);
            }
        });
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible views of the screen. */
    private static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
