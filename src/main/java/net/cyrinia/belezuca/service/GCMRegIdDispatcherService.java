package net.cyrinia.belezuca.service;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.api.PushUnregisterRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SaveNotificationTokenRequest;
import net.cyrinia.belezuca.preferences.UserPreferences;

/**
 * Tells the server the device's push registration id, or that the device unregistered; a network
 * error while sending the id schedules a retry (the retry alarm restarts the service without
 * extras, so it sends the id again).
 */
public class GCMRegIdDispatcherService extends RecurringService {

    private static final String SERVICE_NAME = "GCMRegIdDispatcherService";
    private static final String EXTRA_UNREGISTER = "unregister";

    public GCMRegIdDispatcherService() {
        super(SERVICE_NAME);
    }

    public static void sendRegistrationId(Context context) {
        context.startService(new Intent(context, GCMRegIdDispatcherService.class));
    }

    public static void startUnregister(Context context) {
        context.startService(new Intent(context, GCMRegIdDispatcherService.class).putExtra(EXTRA_UNREGISTER, true));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_UNREGISTER, false)) {
            new PushUnregisterRequest(4).execute();
            return;
        }
        Response response = new SaveNotificationTokenRequest(this, UserPreferences.getGcmRegId(this), null).execute();
        if (response.getStatus().getStatusCode() == -3) {
            scheduleRetryAlarm();
        }
    }
}
