/*
 * Keeps an in-memory set of blacklisted package names loaded from a content provider, checks
 * running processes against it, and looks for installed packages that request the mock-location
 * permission. startDetectionIfDue starts a background CheatDetectionTask once at least a day has
 * passed since the last saved check. The task collects suspicious installed apps and sends them to
 * the server; on a 200 reply it replaces the stored blacklist and reloads it. Each reload also
 * recomputes cheatingDetected through hasBlacklistedProcess, so isCheatingDetected reports the
 * result of the most recent process scan. The check time is saved only when nothing is found or
 * the submission succeeds, so a failed submission is retried on the next due call.
 */
package net.cyrinia.belezuca.security;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpStatus;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SendSuspiciousAppsRequest;
import net.cyrinia.belezuca.api.SendSuspiciousAppsResponse;
import net.cyrinia.belezuca.data.utils.BlacklistedAppsHelper;
import net.cyrinia.belezuca.model.SuspiciousApp;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.provider.BelezucaContract$BlacklistedApps;
import net.cyrinia.belezuca.utils.LoggingHelper;

public final class CheatMonitor {

    /**
     * Starts empty, so isBlacklisted returns false for every name until the first load;
     * loadBlacklist assigns a whole new set rather than changing this one.
     */
    private static Set<String> blacklistedPackages;

    static {
        CheatMonitor.blacklistedPackages = new HashSet<String>();
    }

    public static void refreshBlacklist() {
        // loadBlacklist queries a content provider and the activity manager, so it is run on an
        // AsyncTask instead of the calling thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadBlacklist();
                return null;
            }
        }.execute();
    }

    /**
     * Replaces the in-memory set with the names currently in the provider and closes the cursor.
     * The mock-location flag is then set from the running processes.
     */
    static void loadBlacklist() {
        String[] projection = { "package_name" };
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        Cursor cursor = resolver.query(BelezucaContract$BlacklistedApps.contentUri, projection, null, null, null);
        // Names are collected into a fresh set, which is assigned only after the cursor has been
        // read to the end; duplicate names collapse into one entry.
        Set<String> packages = new HashSet<String>();
        try {
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(0);
                packages.add(packageName);
            }
        } finally {
            cursor.close();
        }
        blacklistedPackages = packages;
        // The boolean result is discarded; the call is made for its side effect of recomputing
        // cheatingDetected against the set just loaded.
        hasBlacklistedProcess();
    }

    /**
     * Reads the shared set without locking while background tasks may be replacing it.
     */
    public static boolean isBlacklisted(String packageName) {
        return blacklistedPackages.contains(packageName);
    }


    /**
     * Result of the last hasBlacklistedProcess call; false until that method first runs.
     */
    private static boolean cheatingDetected;

    /**
     * Compares each running process name to the blacklist by exact string match. For example, a
     * process named "a.b:remote" does not match a blacklist entry "a.b". The first match sets the
     * flag and returns true; an empty process list or no match clears the flag.
     */
    public static boolean hasBlacklistedProcess() {
        ActivityManager activityManager = (ActivityManager) BelezucaApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(RunningAppProcessInfo procInfo : procInfos) {
            if (isBlacklisted(procInfo.processName)) {
                cheatingDetected = true;
                return true;
            }
        }
        cheatingDetected = false;
        return false;
    }

    public static boolean isCheatingDetected() {
        return cheatingDetected;
    }

    static SuspiciousApp[] getSuspiciousApps() {
        List<SuspiciousApp> suspiciousApps = new ArrayList<SuspiciousApp>();
        PackageManager packageManager = BelezucaApp.getInstance().getPackageManager();
        // GET_PERMISSIONS is needed so that requestedPermissions is filled in for
        // requestsMockLocation to read.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : installedPackages) {
            if (isSuspicious(packageInfo)) {
                SuspiciousApp app = toSuspiciousApp(packageInfo);
                suspiciousApps.add(app);
            }
        }
        // Returns an empty array, not null, when no package qualifies.
        return suspiciousApps.toArray(new SuspiciousApp[suspiciousApps.size()]);
    }

    private static boolean isSuspicious(PackageInfo packageInfo) {
        // A package is reported only if it is not null, its name begins with none of the prefixes
        // in isTrustedPackage, and it requests mock location.
        return packageInfo != null && !isTrustedPackage(packageInfo.packageName) &&  requestsMockLocation(packageInfo);
    }

    private static boolean isTrustedPackage(String packageName) {
        // Plain prefix test, so "com.androidfoo.app" is excluded along with
        // "com.android.settings".
        return packageName.startsWith("com.android") ||
               packageName.startsWith("com.google") ||
               packageName.startsWith("com.motorola") ||
               packageName.startsWith("com.samsung") ||
               packageName.startsWith("com.sec") ||
               packageName.startsWith("com.lge") ||
               packageName.startsWith("com.sony") ||
               packageName.startsWith("com.htc");
    }

    private static boolean requestsMockLocation(PackageInfo packageInfo) {
        // ACCESS_MOCK_LOCATION
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            for (String permission : packageInfo.requestedPermissions) {
                // Case-insensitive comparison with the platform's mock-location permission name; a
                // package with no requested permissions yields false.
                if (Manifest.permission.ACCESS_MOCK_LOCATION.equalsIgnoreCase(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static SuspiciousApp toSuspiciousApp(PackageInfo packageInfo) {
        PackageManager packageManager = BelezucaApp.getInstance().getPackageManager();
        String packageName = packageInfo.packageName;
        String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        // When the application label is the same text as the package name, the launcher activity's
        // label is used instead. This happens only if the package has exactly one launcher
        // activity; otherwise the package name stays as the app name.
        if (TextUtils.equals(packageName, appName)) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            if (activities != null && activities.size() == 1) {
                appName = activities.get(0).activityInfo.loadLabel(packageManager).toString();
            }
        }
        return new SuspiciousApp(packageName, appName);
    }

    /**
     * 24 h in milliseconds, 86,400,000, which fits in an int.
     */
    private static final int DAY = 24 * 60 * 60 * 1000;
    /**
     * Held softly: once the task object is collected, get() returns null and no cancel is
     * attempted.
     */
    private static SoftReference<CheatDetectionTask> cheatDetectionTask;

    public static void startDetectionIfDue() {
        // check if should run
        BelezucaApp belezucaApp = BelezucaApp.getInstance();
        long lastCheckTime = UserPreferences.getLastCheatVerificationTime(belezucaApp);
        long now = System.currentTimeMillis();
        long timeSinceLastCheck = now - lastCheckTime;
        // Example: last check at time t, now t+23 h gives an elapsed time below DAY and nothing
        // runs; at t+25 h a new task starts.
        if (timeSinceLastCheck >=  DAY) {
            // A previous task that is still reachable is asked to cancel before the new one
            // starts.
            if (cheatDetectionTask != null) {
                CheatDetectionTask runningTask = cheatDetectionTask.get();
                if (runningTask != null) {
                    runningTask.cancel(true);
                }
            }
            // run
            CheatDetectionTask detectionTask = new CheatDetectionTask();
            cheatDetectionTask = new SoftReference<CheatDetectionTask>(detectionTask);
            detectionTask.execute();
        }
    }

    static class CheatDetectionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            LoggingHelper.logInfo("CHEAT_DETECTION", "Checking for cheating apps...", getClass());

            // search for suspicious apps
            SuspiciousApp[] suspiciousApps = getSuspiciousApps();

            int numberOfSuspiciousApps = suspiciousApps.length;
            LoggingHelper.logInfo("CHEAT_DETECTION", String.format("Cheat detection check - %s cheating apps installed.", numberOfSuspiciousApps), getClass());

            // With no suspicious apps, nothing is sent and the check counts as done; otherwise the
            // time is saved only after a 200 reply.
            if (numberOfSuspiciousApps > 0) {
                // submit suspicious apps
                Response response = new SendSuspiciousAppsRequest(suspiciousApps).execute();

                // refresh blacklist if everything went OK
                if (response.getStatus().getStatusCode() == HttpStatus.SC_OK) {
                    // Replaces the stored blacklist with the one the server returns, then reloads
                    // it into memory. The reload replaces the in-memory set.
                    BlacklistedAppsHelper.replaceBlacklistedApps(((SendSuspiciousAppsResponse) response).getBlacklistedApps());
                    loadBlacklist();
                    saveLastCheckTime();
                }
            } else {
                saveLastCheckTime();
            }
            return null;
        }

        /**
         * Stamps the current time, which startDetectionIfDue compares against DAY.
         */
        private void saveLastCheckTime() {
            long now = System.currentTimeMillis();
            // saves last check time
            UserPreferences.setLastCheatVerificationTime(BelezucaApp.getInstance(), now);
        }
   }
}
