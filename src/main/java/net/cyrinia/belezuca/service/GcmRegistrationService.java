package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * Registers the device for push messages, keeps the registration id and the app version it was
 * made for, and hands the id on to the server through {@link GCMRegIdDispatcherService}.
 */
public class GcmRegistrationService extends IntentService {

    private static final String SERVICE_NAME = "GcmRegistrationService";

    public GcmRegistrationService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String regId = GoogleCloudMessaging.getInstance(this).register(getString(R.string.gcm_sender_id));
            UserPreferences.setGcmRegId(this, regId);
            UserPreferences.setGcmRegistered(this, true);
            UserPreferences.setAppVersion(this, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            GCMRegIdDispatcherService.sendRegistrationId(this);
        } catch (IOException e) {
            LoggingHelper.logError(SERVICE_NAME, "Error :" + e.getMessage(), getClass());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
