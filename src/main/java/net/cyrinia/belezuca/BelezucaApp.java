/*
 * Sets up logging, analytics, image loading, sounds and location at process start, keeps a static
 * handle to itself, and watches Bluetooth LE beacon regions. onCreate calls init_libraries, which
 * calls startBeaconMonitoring only when the device reports BLE; that method registers 40 regions
 * through RegionBootstrap. The beacon library then calls back into this object: entering a region
 * starts ranging and sends "add" to BeaconUpdateService, and ranging sends "update" when a
 * beacon's proximity bucket changes. Leaving a region stops ranging, drops the cached proximities
 * and sends "remove". startTransitionTimer and stopTransitionTimer are meant to be paired around
 * screen changes; they drive SessionService through sessionTimedOut and two service actions.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.branch.referral.BranchApp;
import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.security.CheatMonitor;
import net.cyrinia.belezuca.service.BeaconUpdateService;
import net.cyrinia.belezuca.service.FacebookAdIDService;
import net.cyrinia.belezuca.service.SessionService;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.LocationRetriever;
import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.MultimediaUtils;
import net.cyrinia.belezuca.utils.OrientationUtils;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;
import net.cyrinia.belezuca.utils.SignatureHelper;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Implementing RangeNotifier and BootstrapNotifier lets the beacon library deliver region and
 * ranging events straight to this application object.
 */
public class BelezucaApp extends BranchApp implements RangeNotifier, BootstrapNotifier {
    /**
     * Only APP_TRACKER can be built by getTracker; asking for either of the other two throws.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Format names joined by commas in this order; allBarcodeFormats appends QR_CODE after them.
     */
    public static final String supportedBarcodeFormats = BarcodeFormat.ITF + "," + BarcodeFormat.UPC_A + "," + BarcodeFormat.UPC_E + "," + BarcodeFormat.EAN_13 + "," + BarcodeFormat.EAN_8;
    public static final String allBarcodeFormats = supportedBarcodeFormats + "," + BarcodeFormat.QR_CODE;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static BelezucaApp instance;

    /**
     * Every monitored region uses this UUID as its first identifier.
     */
    private static final Identifier beaconUuid = Identifier.parse("2A684A46-102C-4C94-9785-CD26725D5D75");

    /**
     * Set to true by the timer task on the Timer's own thread and reset by stopTransitionTimer.
     */
    public boolean sessionTimedOut;
    /**
     * Milliseconds the timer waits before ending the session: 5 * 1000 = 5000.
     */
    private final long transitionDelay = 5 * 1000;
    private Timer transitionTimer;
    private TimerTask transitionTask;

    private BeaconManager beaconManager;
    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver powerSaver;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * Last proximity bucket (1 to 3) sent for each ranged beacon; ranging compares against it to
     * skip repeats, and region exit removes entries.
     */
    private Map<Beacon, Integer> beaconProximities = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the rest of setup so that crashes during library initialisation below can be
        // reported.
        Fabric.with(this, new Crashlytics());

        // Assigned before init_libraries so getInstance already returns this app while the
        // libraries start.
        instance = this;
        init_libraries();
    }

    private void init_libraries() {
        // Font customization
        CalligraphyConfig.initDefault(null, R.attr.fontPath);

        // Google Analytics dry run
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // false turns dry run off, so hits are actually sent.
        analytics.setDryRun(false);

        // Location
        LocationRetriever.getInstance().init(this);

        // Default sound for user preferences
        UserPreferences.initSoundDefault(this);

        // Flurry
        FlurryAgent.setLogEnabled(false);
        // The API key comes from a string resource.
        FlurryAgent.init(this, getString(R.string.flurry_key));

        // Init the cheat monitor.
        CheatMonitor.refreshBlacklist();
        CheatMonitor.startDetectionIfDue();

        // Init sounds
        MultimediaUtils.loadSounds(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A failed density lookup is only printed, so the rest of startup still runs.
        try {
            int densityDpi = metrics.densityDpi;
            PhoneInfoRetriever.getIdForDensity(this, densityDpi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        DisplayImageOptions options = ImageLoaderWrapper
            .defaultOptions()
            .build();
        // One worker thread, newest request first (LIFO), a weak cache whose bitmaps the garbage
        // collector can reclaim, and cached images bounded by the screen's width and height.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
            .defaultDisplayImageOptions(options)
            .threadPoolSize(1)
            .memoryCacheExtraOptions(width, height) // default = device screen dimensions
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .memoryCache(new WeakMemoryCache())
            .build();
        imageLoader.init(config);

        SignatureHelper.setApp(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookAdIDService.start(this);

        // Beacon scanning is skipped entirely on devices without BLE, leaving beaconManager null.
        if (this.hasBluetoothLe()) {
            this.startBeaconMonitoring();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
        // secondary dex files loadable for everything onCreate touches.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Drops location listeners and orientation state held by these shared singletons.
        LocationRetriever.getInstance().clearListeners();

        OrientationUtils.getInstance().reset();
    }

    /**
     * Returns false when there is no active network, otherwise whether that network is connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        return activeNetwork.isConnected();
    }

    /**
     * feature must be the name of a PackageManager constant, such as "FEATURE_BLUETOOTH_LE";
     * reflection reads its string value and passes it to hasSystemFeature. An unknown name, a
     * non-String field or any other failure returns false.
     */
    public boolean hasFeature(String feature) {
        PackageManager pm = getPackageManager();
        try {
            Field field = PackageManager.class.getField(feature);
            String featureValue = (String) field.get(null);
            Method method = PackageManager.class.getMethod("hasSystemFeature", String.class);
            return (Boolean) method.invoke(pm, featureValue);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null if the package lookup fails, after logging a warning.
     */
    public String getVersionName() {
        String version = null;
        try {
            PackageInfo pInfo  = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LoggingHelper.logWarning("PLATFORM", "Could not retrieve application version!", getClass());
        }
        return version;
    }

    /**
     * Returns -1 if the package cannot be found; the ComponentName built from this class supplies
     * the app's package name.
     */
    public int getVersionCode() {
        int version = -1;
        try {
            ComponentName comp = new ComponentName(this, getClass());
            PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Starts a one-shot countdown on a new Timer; unless stopTransitionTimer cancels it within
     * transitionDelay, the task marks the session timed out and sends SessionService the action
     * "disconnet".
     */
    public void startTransitionTimer(Activity context) {
        LoggingHelper.logDebug("BelezucaApp", "startActivityTransitionTimer", context.getClass());

        this.transitionTimer = new Timer();
        this.transitionTask = new TimerTask() {
            public void run() {
                sessionTimedOut = true;

                // trigger service
                Intent intent = new Intent(BelezucaApp.this, SessionService.class);
                intent.setAction("disconnet");
                startService(intent);
            }
        };

        // Runs once, 5000 ms from now.
        this.transitionTimer.schedule(transitionTask, transitionDelay);
    }

    /**
     * Cancels any pending countdown, clears sessionTimedOut and sends "connect". A cancelled Timer
     * cannot be scheduled again, which is why startTransitionTimer creates a new one each time.
     */
    public void stopTransitionTimer(Activity context) {
        LoggingHelper.logDebug("BelezucaApp", "stopActivityTransitionTimer", context.getClass());

        // Might be null if the timer was never started
        if (this.transitionTask != null) {
            this.transitionTask.cancel();
        }
        if (this.transitionTimer != null) {
            this.transitionTimer.cancel();
        }

        this.sessionTimedOut = false;

        // A screen is back: the session starts (again); SessionService ignores it while connected.
        Intent intent = new Intent(this, SessionService.class);
        intent.setAction("connect");
        startService(intent);
    }

    /**
     * synchronized so that concurrent first calls create at most one tracker per type; later calls
     * return the cached one.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            switch (trackerName) {
                case APP_TRACKER:
                    // The tracking id comes from a string resource.
                    tracker = analytics.newTracker(getResources().getString(R.string.ga_appTrackingId));
                    break;
                default:
                    // Throwing before put keeps unsupported types out of the map, so only
                    // APP_TRACKER is ever cached.
                    throw new IllegalArgumentException("unsupported tracker type");
            }

            trackers.put(trackerName, tracker);
        }

        return trackers.get(trackerName);
    }

    private void startBeaconMonitoring() {
        this.beaconManager = BeaconManager.getInstanceForApplication(this);

        // The layout string is registered so the manager can parse the advertisements of the
        // monitored beacons.
        this.beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        // Wait of 10000 ms between scans while the app is in the background.
        this.beaconManager.setBackgroundBetweenScanPeriod(10000);
        Identifier major = Identifier.fromInt(1000);
        // Builds one region per minor value 1 to 40, each named after its minor ("1" to "40") and
        // sharing the UUID and major 1000.
        List<Region> regions = new ArrayList<>(39);
        for (int minorInt = 1; minorInt <= 40; minorInt++) {
            String name = String.valueOf(minorInt);
            Identifier minor = Identifier.fromInt(minorInt);
            Region region = new Region(name, beaconUuid, major, minor);
            regions.add(region);
        }
        // The bootstrap starts monitoring these regions and reports enter, exit and state changes
        // to this object.
        this.regionBootstrap = new RegionBootstrap(this, regions);
        // The power saver switches the beacon manager to background scan timing when the app has
        // no visible activity.
        this.powerSaver = new BackgroundPowerSaver(this);
    }

    @Override
    public void didEnterRegion(Region region) {
        String uuid = region.getId1().toString();
        int major = region.getId2().toInt();
        int minor = region.getId3().toInt();

        LoggingHelper.logInfo("BelezucaApp", String.format("beacon enter: uuid: %s, major: %d, minor: %d", uuid, major, minor), this.getClass());

        // Trigger service.
        Intent intent = new Intent(this, BeaconUpdateService.class);
        intent.putExtra("action", "add");
        intent.putExtra("uuid", uuid);
        intent.putExtra("major", major);
        intent.putExtra("minor", minor);
        startService(intent);

        // Ranging starts only for the region just entered; a RemoteException is swallowed, leaving
        // that region monitored but not ranged.
        try {
            this.beaconManager.startRangingBeaconsInRegion(region);
            // The same notifier is set again on every entry, which is harmless because it is
            // always this object.
            this.beaconManager.setRangeNotifier(this);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        for (Beacon beacon : beacons) {
            String uuid = beacon.getId1().toString();
            int major = beacon.getId2().toInt();
            int minor = beacon.getId3().toInt();
            int rssi = beacon.getRssi();
            double distance = beacon.getDistance();
            // For example, a distance of 1.2 m becomes bucket 2.
            int proximity = this.getProximity(distance);
            Integer lastProximity = this.beaconProximities.get(beacon);
            LoggingHelper.logInfo("BelezucaApp", String.format("beacon range: uuid: %s, major: %d, minor: %d, proximity: %d, distance: %f, rssi: %d", uuid, major, minor, proximity, distance, rssi), this.getClass());

            // Sends an update only on the first sighting or a bucket change. A move from 2.9 m to
            // 3.1 m (bucket 2 to 3) sends one; a move from 1.0 m to 2.0 m stays in bucket 2 and
            // sends nothing.
            if (lastProximity == null || proximity != lastProximity) {
                this.beaconProximities.put(beacon, proximity);

                LoggingHelper.logInfo("BelezucaApp", String.format("proximity: %d, last proximity: %d, sending request", proximity, lastProximity), this.getClass());

                // Trigger service.
                Intent intent = new Intent(this, BeaconUpdateService.class);
                intent.putExtra("action", "update");
                intent.putExtra("uuid", uuid);
                intent.putExtra("major", major);
                intent.putExtra("minor", minor);
                intent.putExtra("proximity", proximity);
                intent.putExtra("distance", distance);
                intent.putExtra("rssi", rssi);
                startService(intent);
            }
        }
    }

    /**
     * Below 0.5 gives 1, from 0.5 to below 3.0 gives 2, and 3.0 or more gives 3; a negative
     * distance falls into 1.
     */
    private int getProximity(double distance) {
        // 1 = immediate, 2 = near, 3 = far
        int proximity;
        if (distance < 0.5) {
            proximity = 1;
        } else if (distance < 3.0) {
            proximity = 2;
        } else {
            proximity = 3;
        }
        return proximity;
    }

    @Override
    public void didExitRegion(Region region) {
        String uuid = region.getId1().toString();
        int major = region.getId2().toInt();
        int minor = region.getId3().toInt();

        LoggingHelper.logInfo("BelezucaApp", String.format("beacon exit: uuid: %s, major: %d, minor: %d", uuid, major, minor), this.getClass());

        // A RemoteException here is ignored, and cleanup and the "remove" request still happen.
        try {
            this.beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
        }

        // Clearing the cached buckets makes the first ranging after a later re-entry send "update"
        // again.
        forgetBeaconsIn(region);

        // Trigger service.
        Intent intent = new Intent(this, BeaconUpdateService.class);
        intent.putExtra("action", "remove");
        intent.putExtra("uuid", uuid);
        intent.putExtra("major", major);
        intent.putExtra("minor", minor);
        startService(intent);
    }

    /**
     * Removes every cached beacon whose three identifiers all equal the region's; iterator.remove
     * avoids a ConcurrentModificationException during the loop.
     */
    private void forgetBeaconsIn(Region region) {
        Iterator<Beacon> iterator = this.beaconProximities.keySet().iterator();
        while (iterator.hasNext()) {
            Beacon beacon = iterator.next();
            boolean uuidMatch = beacon.getId1().equals(region.getId1());
            boolean majorMatch = beacon.getId2().equals(region.getId2());
            boolean minorMatch = beacon.getId3().equals(region.getId3());
            if (uuidMatch && majorMatch && minorMatch) {
                iterator.remove();
            }
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        String uuid = region.getId1().toString();
        int major = region.getId2().toInt();
        int minor = region.getId3().toInt();
        LoggingHelper.logInfo("BelezucaApp", String.format("beacon state: uuid: %s, major: %d, minor: %d, state: %d", uuid, major, minor, state), this.getClass());
    }

    /**
     * The BLE feature check is made only from API level 18 (JELLY_BEAN_MR2); older devices always
     * report false.
     */
    private boolean hasBluetoothLe() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        return false;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BelezucaApp getInstance() {
        return instance;
    }
}
