/*
 * Handles GCM broadcasts for registration results and incoming push messages, choosing a path by
 * the intent action. Registration results update the stored registration id and registered flag in
 * UserPreferences. Each result then hands off to GCMRegIdDispatcherService, schedules a retry
 * alarm, or does nothing more. Pushes with an action code of 101 or more go to PushActionHandler,
 * and lower codes become a notification. The static retryDelay is shared by every receiver
 * instance in the process and drives the retry back-off.
 */
package net.cyrinia.belezuca.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.service.GCMRegIdDispatcherService;
import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.NotificationUtils;

import unnamed.PushActionHandler;

public class GCMReceiver extends BroadcastReceiver {

	/**
	 * Back-off delay in milliseconds. It is static so it survives between broadcasts while the
	 * process lives.
	 */
	private static int retryDelay = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Intents with any other action are ignored.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			handleRegistration(context, intent);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			handleReceive(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");

		// SERVICE_NOT_AVAILABLE is treated as temporary: the id is cleared, the flag is marked
		// unregistered and a retry is scheduled. Any other error clears the id but sets registered
		// to true and schedules nothing.
		if (error != null) { // registration has failed
			if ("SERVICE_NOT_AVAILABLE".equalsIgnoreCase(error)) {
				UserPreferences.setGcmRegId(context, null);
				UserPreferences.setGcmRegistered(context, false);
				scheduleRetry(context);
			} else {
				UserPreferences.setGcmRegId(context, null);
				UserPreferences.setGcmRegistered(context, true);
			}
			// Both error paths report the raw error string to Flurry.
			FlurryAgent.logEvent("Error trying to register at GCM - " + error);
		} else if (intent.getStringExtra("unregistered") != null) { // unregistration has succeeded
			UserPreferences.setGcmRegId(context, null);
			UserPreferences.setGcmRegistered(context, false);
			GCMRegIdDispatcherService.startUnregister(context);
		} else { // registration has succeeded
			// A success intent with no registration_id extra changes no stored state.
			if (registrationId != null) {
				UserPreferences.setGcmRegId(context, registrationId);
				UserPreferences.setGcmRegistered(context, true);
				GCMRegIdDispatcherService.sendRegistrationId(context);
			}
		}
	}

	private void handleReceive(Context context, Intent intent) {
		// A push whose "action" is missing or not numeric is logged and ignored.
		int actionCode;
		try {
			actionCode = Integer.parseInt(intent.getStringExtra("action"));
		} catch (NumberFormatException e) {
			LoggingHelper.logError("GCMReceiver", "invalid push action", this.getClass());
			return;
		}

		// Codes 101 and up go to PushActionHandler with all extras and skip the
		// notifications-enabled check. For example, action "4" goes to showPushNotification.
		if (actionCode >= 101) {
			PushActionHandler.handle(context, actionCode, intent.getExtras());
		} else {
			showPushNotification(context, intent);
		}
	}

	private void showPushNotification(Context context, Intent intent) {
		String action = intent.getStringExtra("action");
		String pushId = intent.getStringExtra("pushId");
		String tickerText = intent.getStringExtra("ticker");
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("text");

		if (!UserPreferences.isNotificationsEnabled(context)) {
			// notifications are disabled. Do nothing.
			LoggingHelper.logDebug("GCMReceiver",
					"notifications are disabled. Doing nothing.", this.getClass());
			return;
		}

		try {
			// Both action and pushId must be non-empty, or nothing is shown and nothing is logged.
			// The parsed pushId becomes the notification id.
			if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(pushId)) {

				NotificationUtils.showNotification(context, Integer.parseInt(pushId),
						tickerText, title, message, intent.getExtras());

			}
		} catch (NumberFormatException e) {
			// A non-numeric pushId is logged locally and to Flurry, and no notification is shown.
			String s = "invalid push id: " + pushId;
			LoggingHelper.logError("GCMReceiver", s, this.getClass());
			FlurryAgent.logEvent(s);
		}
	}

	/**
	 * A fixed request code of 0 with FLAG_CANCEL_CURRENT makes each new retry replace any pending
	 * retry alarm for the same receiver.
	 */
	private void scheduleRetry(Context context) {
		Intent intent = new Intent(context,
				GCMReceiver$GCMRegistrationAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// An RTC alarm uses wall-clock time and does not wake a sleeping device. Delivery waits
		// until the device is awake.
		alarmManager.set(AlarmManager.RTC, nextRetryTime(), sender);
		// nextRetryTime has already run by this point, so the logged value is the delay just
		// chosen, for example 10 secs after the first failure.
		LoggingHelper.logError("NETWORKING", "Error trying to register at GCM. Scheduling retry for "
				+ (retryDelay / 1000) + " secs...", this.getClass());
	}

	private long nextRetryTime() {
		// Trace: 0 becomes 10000, then 20000, 40000 and so on up to 1280000, which still doubles
		// to 2560000. The next call sees more than 1280000 and resets to 0, and the call after
		// that starts again at 10000.
		if (retryDelay == 0) {
			// 10 seconds
			retryDelay = 10000;
		} else if (retryDelay <= 1280000) {
			// double delay
			retryDelay *= 2;
		} else {
			// reset the back-off delay
			retryDelay = 0;
		}

		// Right after a reset the delay is 0, so that alarm is set for the current time.
		return System.currentTimeMillis() + retryDelay;
	}
}
