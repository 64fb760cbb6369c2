/*
 * Robolectric tests drive the app's background services, receivers, alarms and notifications
 * against a stub backend, then check both the server's record and local state: the points balance,
 * provider rows, notifications and started activities. Most tests follow one path: a broadcast,
 * alarm, action or helper call queues a service intent, and runService then runs the matching
 * IntentService on the test thread. The backend is one static instance shared by every test, so
 * tests read a baseline first and assert "before + n" rather than absolute counts. Queued services
 * never run by themselves, so each test drains them in the order the app would start them.
 */
package net.cyrinia.belezuca;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.gson.JsonObject;

import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.data.utils.WalkinHelper;
import net.cyrinia.belezuca.model.Action;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.provider.BelezucaContract$Walkin;
import net.cyrinia.belezuca.receiver.GCMReceiver$GCMRegistrationAlarmReceiver;
import net.cyrinia.belezuca.security.CheatMonitor;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.service.BeaconUpdateService;
import net.cyrinia.belezuca.service.FacebookAdIDService;
import net.cyrinia.belezuca.service.GCMRegIdDispatcherService;
import net.cyrinia.belezuca.service.GcmRegistrationService;
import net.cyrinia.belezuca.service.GeofencingService;
import net.cyrinia.belezuca.service.ProductLeadLogService;
import net.cyrinia.belezuca.service.SessionService;
import net.cyrinia.belezuca.service.SplashService;
import net.cyrinia.belezuca.service.SubmitReceiptService;
import net.cyrinia.belezuca.service.SyncService;
import net.cyrinia.belezuca.stubserver.Backend;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.BookActivity;
import net.cyrinia.belezuca.ui.DealsActivity;
import net.cyrinia.belezuca.ui.InviteFriendsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.OrderDetailActivity;
import net.cyrinia.belezuca.ui.PollActivity;
import net.cyrinia.belezuca.ui.PromoCodeActivity;
import net.cyrinia.belezuca.ui.QuizActivity;
import net.cyrinia.belezuca.ui.RewardDetailActivity;
import net.cyrinia.belezuca.ui.ScansActivity;
import net.cyrinia.belezuca.ui.StoreDetailActivity;
import net.cyrinia.belezuca.utils.GCMHelper;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;
import net.cyrinia.belezuca.utils.SessionLogger;
import net.cyrinia.belezuca.utils.SyncHelper;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Background jobs: offline queue and sync, splash, session, push, action links, beacons, geofences, receivers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Shared for the whole class, so balances, event lists and counters carry over between tests;
     * that is why tests read a baseline before acting.
     */
    private static Backend server;

    /**
     * Started once, before any test, so every test talks to the same server state.
     */
    @BeforeClass
    public static void startServer() {
        server = StubServer.start().backend();
    }

    @Test
    public void queuedWalkinIsSentBySyncWhenTheNetworkIsBack() {
        login("joao@belezuca.example", "segredo2");
        int before = server.balance("joao@belezuca.example");
        // Taking the network away first is what makes the test expect both services to schedule a
        // retry alarm instead of sending, with the walk-in row still stored locally.
        setNetwork(false);
        // Queues one walk-in in the local provider; the count of 1 asserted below confirms it was
        // stored and not yet sent.
        WalkinHelper.insertWalkin("WALKIN-QR-102", System.currentTimeMillis(), 0, 0, 0, 1);
        SyncHelper.startSyncService();
        runService(SyncService.class);
        GCMRegIdDispatcherService.sendRegistrationId(app());
        runService(GCMRegIdDispatcherService.class);
        // Each service keeps its own retry alarm.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        // One alarm per service, in an order the test does not rely on; the row count shows
        // nothing was sent while offline.
        assertEquals(2, alarms.size());
        assertEquals(1, count(BelezucaContract$Walkin.contentUri));

        setNetwork(true);
        // The sync alarm is found by the componentName extra on its saved intent: if alarms[0]
        // belongs to the dispatcher, alarms[1] is fired instead.
        ShadowAlarmManager.ScheduledAlarm syncAlarm = alarms.get(0);
        if (!SyncService.class.getName().equals(shadowOf(syncAlarm.operation).getSavedIntent().getStringExtra("componentName"))) {
            syncAlarm = alarms.get(1);
        }
        alarms().fireAlarm(syncAlarm);
        idle();
        // Firing the alarm must lead to a new SyncService start; runService fails the test if none
        // was queued.
        runService(SyncService.class);
        idle();

        // One queued walk-in is expected to be worth 10 points, both on the server and in the
        // local store, and to leave the provider empty.
        assertEquals(before + 10, server.balance("joao@belezuca.example"));
        assertEquals(before + 10, PointsStore.getBalance(app()));
        assertEquals(0, count(BelezucaContract$Walkin.contentUri));
        // Notification id 1 carries the points-earned message; the session test checks the same id
        // after the splash sync.
        Notification earned = notifications().getNotification(1);
        assertEquals("Você ganhou pontos!", shadowOf(earned).getContentTitle());
    }

    @Test
    public void pushMessageOpensTheScreenItsActionNamesAndItsClickIsSent() {
        login("maria@belezuca.example", "segredo1");
        int before = server.balance("maria@belezuca.example");
        // Mimics a GCM RECEIVE broadcast for the app's package; every extra is a string, so action
        // "5" and rewardId "801" must be parsed, and pushId "4242" becomes the notification id
        // checked next.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("net.cyrinia.belezuca")
                .putExtra("action", "5").putExtra("rewardId", "801").putExtra("pushId", "4242")
                .putExtra("ticker", "Prêmio").putExtra("title", "Novo prêmio").putExtra("text", "Veja o vale-presente");
        app().sendBroadcast(push);
        idle();

        Notification notification = notifications().getNotification(4242);
        assertEquals("Novo prêmio", shadowOf(notification).getContentTitle());
        // a push without an action is ignored
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("net.cyrinia.belezuca")
                .putExtra("pushId", "4243").putExtra("title", "Sem ação"));
        idle();
        assertNull(notifications().getNotification(4243));
        // A tap is simulated by running ActionHandlerService with the intent saved in the
        // notification's contentIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(ActionHandlerService.class, tap).create().handleIntent();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(RewardDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The string extra "801" from the push arrives at the screen as the long 801.
        assertEquals(801L, opened.getLongExtra("rewardId", 0));
        final RewardDetailActivity screen = Robolectric.buildActivity(RewardDetailActivity.class, opened).setup().get();
        // The detail screen loads the reward from the backend, so the test polls its view text
        // until the reward title appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen.getWindow().getDecorView()).contains("Vale-presente R$ 30");
            }
        });

        // The test expects the click to reach the server through SyncService and credit 5 points.
        runService(SyncService.class);
        assertEquals(before + 5, server.balance("maria@belezuca.example"));
    }

    @Test
    public void everyActionTypeOpensItsScreen() {
        // Action code to expected screen; codes 1, 9 and 14 all map to MainActivity, while 2 and
        // 13 are checked after the loop.
        Object[][] expected = {
                {1, MainActivity.class}, {3, DealsActivity.class}, {4, StoreDetailActivity.class},
                {5, RewardDetailActivity.class}, {6, InviteFriendsActivity.class}, {7, BookActivity.class},
                {8, PromoCodeActivity.class}, {9, MainActivity.class}, {10, PollActivity.class},
                {11, QuizActivity.class}, {12, ScansActivity.class}, {14, MainActivity.class},
                {15, OrderDetailActivity.class}};
        for (Object[] row : expected) {
            Action action = new Action();
            action.action = (Integer) row[0];
            // Every id is filled so that each action type finds the id its screen needs.
            action.placementId = 1;
            action.storeGroupId = 1;
            action.storeId = 101;
            action.rewardId = 801;
            action.bookId = 601;
            action.orderId = 901;
            Robolectric.buildIntentService(ActionHandlerService.class,
                    new Intent(app(), ActionHandlerService.class).putExtra("action", action)).create().handleIntent();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the start caused by its own action.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertNotNull("action " + row[0], started);
            // Screens that need a login are reached through AssertLoggedActivity, which carries
            // the real intent under "redirect intent"; it is unwrapped before the class is
            // compared.
            if (AssertLoggedActivity.class.getName().equals(started.getComponent().getClassName())) {
                started = started.getParcelableExtra("redirect intent");
            }
            assertEquals("action " + row[0], ((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // A link (2) opens the browser; 13 opens nothing.
        Action link = new Action();
        link.action = 2;
        link.url = "https://aurora.example";
        Robolectric.buildIntentService(ActionHandlerService.class,
                new Intent(app(), ActionHandlerService.class).putExtra("action", link)).create().handleIntent();
        assertEquals(Uri.parse("https://aurora.example"), shadowOf(app()).getNextStartedActivity().getData());
        link.action = 13;
        Robolectric.buildIntentService(ActionHandlerService.class,
                new Intent(app(), ActionHandlerService.class).putExtra("action", link)).create().handleIntent();
        // Null here also proves that no start was left over from the earlier calls.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void scansOpenedFromAnActionLinkKnowTheirStore() {
        Action action = new Action();
        action.action = 12;
        action.storeGroupId = 1;
        action.storeId = 101;
        Robolectric.buildIntentService(ActionHandlerService.class,
                new Intent(app(), ActionHandlerService.class).putExtra("action", action)).create().handleIntent();
        Intent scans = shadowOf(app()).getNextStartedActivity();
        // The store id reaches the screen inside a ScansActivity$Input parcelable, taken from
        // action.storeId (101).
        assertEquals(101L, ((net.cyrinia.belezuca.ui.ScansActivity$Input) scans.getParcelableExtra("input")).mStoreId);
    }

    @Test
    public void enteringABeaconRegionSendsTheBeaconEvent() {
        BelezucaApp app = (BelezucaApp) app();
        // Declares BLE support before onCreate is called again, so this start of the app sees the
        // feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app.onCreate();
        int before = server.beaconEvents().size();
        // As the beacon library calls the notifier RegionBootstrap was given.
        app.didEnterRegion(new Region("1", Identifier.parse("2A684A46-102C-4C94-9785-CD26725D5D75"),
                Identifier.fromInt(1000), Identifier.fromInt(1)));
        // The region entry must queue a BeaconUpdateService start, which is drained here.
        runService(BeaconUpdateService.class);

        List<JsonObject> events = server.beaconEvents();
        assertEquals(before + 1, events.size());
        // Events are appended, so the new one sits at index "before"; it must be an "add" for
        // store 101.
        JsonObject event = events.get(before);
        assertEquals("add", event.get("action").getAsString());
        assertEquals(101, event.get("storeId").getAsLong());
    }

    @Test
    public void mainScreenRefreshesTheSessionAndTheTransitionTimerEndsIt() throws Exception {
        // Disconnects first so that connected() below reflects the session this test opens, not
        // one left by an earlier test.
        SessionLogger.INSTANCE.disconnectBlocking();
        login("maria@belezuca.example", "segredo1");
        // A local balance is seeded so the assert after SplashService checks that it was replaced
        // by the server's value.
        PointsStore.setBalance(app(), 1);
        UserPreferences.setIntroShown(app(), true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runService(SplashService.class);
        assertEquals(server.balance("maria@belezuca.example"), PointsStore.getBalance(app()));
        idle();
        assertNotNull(notifications().getNotification(1));

        runService(SessionService.class);
        assertTrue(SessionLogger.INSTANCE.connected());
        main.pause();
        // Waits 5.5 seconds after the pause; the test relies on the transition timer expiring
        // within that time and queuing a second SessionService start.
        Thread.sleep(5500);
        // runService returns the intent it ran, so the action of the ending request can be
        // checked.
        Intent end = runService(SessionService.class);
        assertEquals("disconnet", end.getAction());
        assertFalse(SessionLogger.INSTANCE.connected());
        assertTrue(((BelezucaApp) app()).sessionTimedOut);
    }

    @Test
    public void productLeadIsLogged() {
        int before = server.productLeads(701);
        // The product id is sent as a long; the server keeps a lead counter per product.
        app().startService(new Intent(app(), ProductLeadLogService.class).putExtra("product id", 701L));
        runService(ProductLeadLogService.class);
        assertEquals(before + 1, server.productLeads(701));
    }

    @Test
    public void pushRegistrationReachesTheServerAndUnregistrationRemovesIt() {
        // The hashed device id keys the server's token map; the GCM id is expected as the first
        // element of the entry under key 4.
        String device = PhoneInfoRetriever.getHashedDeviceId();
        // Order matters: GcmRegistrationService obtains and stores the id, then the dispatcher
        // sends it to the server.
        GCMHelper.registerGcmIfNeeded(app());
        runService(GcmRegistrationService.class);
        runService(GCMRegIdDispatcherService.class);
        assertEquals(UserPreferences.getGcmRegId(app()), server.notificationTokens(device).get(4)[0]);

        GCMHelper.unregisterGcm(app());
        // Unregistering completes off the test thread, so the test polls until the flag is cleared
        // and a dispatcher start has been queued.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !UserPreferences.isGcmRegistered(app()) && hasStartedService(GCMRegIdDispatcherService.class);
            }
        });
        runService(GCMRegIdDispatcherService.class);
        // After the dispatcher runs, the entry under key 4 must be gone.
        assertNull(server.notificationTokens(device).get(4));
    }

    @Test
    public void unavailableGcmRetriesRegistrationThroughItsAlarm() {
        // A REGISTRATION broadcast carrying the SERVICE_NOT_AVAILABLE error; the test expects a
        // retry alarm in response rather than a direct retry.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("net.cyrinia.belezuca")
                .putExtra("error", "SERVICE_NOT_AVAILABLE"));
        idle();
        ShadowAlarmManager.ScheduledAlarm retry = alarms().peekNextScheduledAlarm();
        assertEquals(GCMReceiver$GCMRegistrationAlarmReceiver.class.getName(),
                shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm must end in a GcmRegistrationService start.
        alarms().fireAlarm(retry);
        idle();
        assertTrue(hasStartedService(GcmRegistrationService.class));
    }

    @Test
    public void loginsGeofenceIsKeptAndItsEnterNotifiesAndOpensTheStore() throws Exception {
        login("maria@belezuca.example", "segredo1");
        // What location services send when the device enters the fence the login registered
        Map<String, Object[]> registered = ReflectionHelpers.getStaticField(LocationClient.class, "registered");
        Intent enter = new Intent().putExtra(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(LocationClient.EXTRA_REQUEST_IDS, new String[] {"300"});
        ((PendingIntent) registered.get("300")[1]).send(app(), 0, enter);
        Intent event;
        // Earlier queued services are discarded until the GeofencingService start is found.
        do {
            event = shadowOf(app()).getNextStartedService();
        } while (!GeofencingService.class.getName().equals(event.getComponent().getClassName()));
        Robolectric.buildIntentService(GeofencingService.class, event).create().handleIntent();

        // The fence id 300 is used both as the notification id and as the store id that the tap
        // opens.
        Notification notification = notifications().getNotification(300);
        assertEquals("Bem-vindo ao Shopping Cyrinia", shadowOf(notification).getContentTitle());
        Robolectric.buildIntentService(ActionHandlerService.class, shadowOf(notification.contentIntent).getSavedIntent())
                .create().handleIntent();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(300L, store.getLongExtra("storeId", 0));
    }

    @Test
    public void facebookAdIdStartedWithTheAppIsSentOnce() {
        // The app's start queues FacebookAdIDService; running it must store the id locally, send
        // it for this device and mark it as sent.
        runService(FacebookAdIDService.class);
        String adId = UserPreferences.getFacebookAdId(app());
        assertNotNull(adId);
        assertEquals(adId, server.facebookAdId(PhoneInfoRetriever.getHashedDeviceId()));
        assertTrue(UserPreferences.isFacebookAdIdSent(app()));
    }

    @Test
    public void bootStartsTheSyncAndTheReceiptUpload() {
        // A boot broadcast must start both the sync and the receipt upload; hasStartedService
        // checks without draining the queue.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(hasStartedService(SyncService.class));
        assertTrue(hasStartedService(SubmitReceiptService.class));
    }

    @Test
    public void suspiciousAppsAreReportedAndARunningOneSetsTheMockLocationFlag() {
        // The check the app's start ran first (it finds nothing and keeps its time).
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserPreferences.getLastCheatVerificationTime(app()) != 0;
            }
        });
        // A fake package requesting ACCESS_MOCK_LOCATION; it is then reported as a running process
        // to set the detection flag.
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.example.fakegps";
        fake.requestedPermissions = new String[] {"android.permission.ACCESS_MOCK_LOCATION"};
        fake.applicationInfo = new android.content.pm.ApplicationInfo();
        fake.applicationInfo.packageName = fake.packageName;
        fake.applicationInfo.name = "Fake GPS";
        shadowOf(app().getPackageManager()).installPackage(fake);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.fakegps";
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        // Resetting the last check time to 0 makes the next detection due again.
        UserPreferences.setLastCheatVerificationTime(app(), 0);
        final int before = server.suspiciousReports().size();

        CheatMonitor.startDetectionIfDue();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CheatMonitor.isCheatingDetected();
            }
        });
        // Exactly one new report is expected, and it must name the fake package, which is also
        // added to the blacklist.
        assertEquals(before + 1, server.suspiciousReports().size());
        assertTrue(server.suspiciousReports().get(before).toString().contains("com.example.fakegps"));
        assertTrue(CheatMonitor.isBlacklisted("com.example.fakegps"));
    }

    // ------------------------------------------------------------------ helpers

    private static void setNetwork(boolean connected) {
        // A null active network info is how the offline case is represented; connected means a
        // Wi-Fi network in the CONNECTED state.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static int count(Uri uri) {
        // Counts all rows at the uri and closes the cursor before returning.
        Cursor cursor = app().getContentResolver().query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static boolean hasStartedService(Class<?> cls) {
        // Only looks through all started services without removing any, unlike runService.
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (cls.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** Runs the next started intent of the service as the system would, on this thread. */
    @SuppressWarnings("unchecked")
    private static <T extends IntentService> Intent runService(Class<T> cls) {
        Intent next;
        // Intents are taken in start order, and non-matching ones are dropped: with [dispatcher,
        // sync] queued, runService(SyncService) discards the dispatcher intent, so a later
        // runService for it fails.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildIntentService(cls, next).create().handleIntent();
                return next;
            }
        }
        // fail throws, so the null return is never reached.
        fail(cls.getSimpleName() + " was not started");
        return null;
    }

    /**
     * Depth-first concatenation of every TextView's text, each followed by a newline; views that
     * are neither text nor groups add nothing.
     */
    private static String text(android.view.View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(text(group.getChildAt(i)));
        }
        return sb.toString();
    }
}
