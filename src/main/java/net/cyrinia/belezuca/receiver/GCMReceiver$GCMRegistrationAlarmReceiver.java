package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.GcmRegistration;
import unnamed.Logger;

public class GCMReceiver$GCMRegistrationAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("NETWORKING", "Retrying to register at GCM...", this.getClass());
		// Reached from the alarm that scheduleRetry sets.
		GcmRegistration.register(context);
	}

}
