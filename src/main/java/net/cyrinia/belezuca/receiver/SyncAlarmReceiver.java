/*
 * Starts the service whose full class name arrives in the "componentName" extra, so a single alarm
 * receiver can start any sync component.
 */
package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.utils.LoggingHelper;

public class SyncAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LoggingHelper.logDebug("NETWORKING", "Receiving sync alarm.", getClass());

		String componentFullClassName = intent.getStringExtra("componentName");
		Class<?> componentClass;

		try {
			// An unknown class name is rethrown as a RuntimeException, which fails onReceive
			// instead of starting anything.
			componentClass = Class.forName(componentFullClassName);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}

		// Explicit intent that targets the loaded class directly.
		Intent i = new Intent(context, componentClass);

		context.startService(i);
	}
}
