/*
 * Manages the device's Google Cloud Messaging registration state kept in UserPreferences.
 * Registration is delegated to GcmRegistrationService and starts only when no registration is
 * recorded or the stored app version differs from the installed versionCode. Unregistering runs on
 * an AsyncTask that calls GCM, clears the stored id and flag, and on success starts
 * GCMRegIdDispatcherService. clearGcmState resets the same stored values without contacting GCM.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.service.GCMRegIdDispatcherService;
import net.cyrinia.belezuca.service.GcmRegistrationService;

public class GCMHelper {
    public static void registerGcmIfNeeded(Context context) {
        // API levels below 8 skip registration entirely.
        if (Build.VERSION.SDK_INT >= 8) {
            boolean gcmRegistered = UserPreferences.isGcmRegistered(context);
            // A mismatch, e.g. stored 41 against installed 42, forces a new registration even when
            // one is recorded.
            boolean appUpdated = UserPreferences.getAppVersion(context) != getAppVersionCode(context);
            if (!gcmRegistered || appUpdated) {
                startRegistrationService(context);
            }
        }
    }

    public static void unregisterGcm(Context context) {
        startUnregisterTask(context);
    }

    public static void clearGcmState(Context context) {
        UserPreferences.setGcmRegistered(context, false);
        UserPreferences.setGcmRegId(context, null);
    }

    public static void ensureGcmRegistered(Context context) {
        // hasGcmRegistration is checked first, and registerGcmIfNeeded then still applies its own
        // registered and version checks.
        boolean hasGCM = UserPreferences.hasGcmRegistration(context);
        if (!hasGCM) {
            registerGcmIfNeeded(context);
        }
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static void startRegistrationService(Context context) {
        Intent intent = new Intent(context, GcmRegistrationService.class);
        context.startService(intent);
    }

    private static void startUnregisterTask(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // Blocking network call, hence the background thread; the stored state is
                    // cleared only if this returns without IOException.
                    gcm.unregister();
                    UserPreferences.setGcmRegId(context, null);
                    UserPreferences.setGcmRegistered(context, false);
                } catch (IOException error) {
                    LoggingHelper.logError("GCMHelper", "Error :" + error.getMessage(), GCMHelper.class);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                // Runs on the main thread; a failed unregister leaves the stored state as it was
                // and dispatches nothing.
                if (status) {
                    GCMRegIdDispatcherService.startUnregister(context);
                }
            }
        }.execute(null, null, null);
    }
}
