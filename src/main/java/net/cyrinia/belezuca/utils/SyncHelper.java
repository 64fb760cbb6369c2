/*
 * Starts SyncService through an explicit intent, using the application instance as context so
 * callers need not pass one.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.service.SyncService;

public class SyncHelper {
	public static void startSyncService() {
		Context context = BelezucaApp.getInstance();
		
		Intent intent = new Intent(context, SyncService.class);
		context.startService(intent);
	}

}
