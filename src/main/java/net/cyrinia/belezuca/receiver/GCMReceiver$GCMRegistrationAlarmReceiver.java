/*
 * Receives the broadcast from the alarm that GCMReceiver schedules after a failed registration. It
 * logs the retry and asks GCMHelper to register again if needed.
 */
package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.utils.GCMHelper;
import net.cyrinia.belezuca.utils.LoggingHelper;

public class GCMReceiver$GCMRegistrationAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LoggingHelper.logDebug("NETWORKING", "Retrying to register at GCM...", this.getClass());
		GCMHelper.registerGcmIfNeeded(context);
	}

}
