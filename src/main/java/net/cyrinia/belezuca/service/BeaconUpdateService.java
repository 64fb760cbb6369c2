/*
 * Forwards one beacon event from intent extras to the server as a BeaconActionRequest, on the
 * IntentService worker thread. Missing numeric extras default to 0 and missing strings stay null.
 */
package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Intent;

import net.cyrinia.belezuca.api.BeaconActionRequest;
import net.cyrinia.belezuca.utils.LoggingHelper;

public class BeaconUpdateService extends IntentService {

	public BeaconUpdateService() {
		super("BeaconUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logMessage("onHandleIntent(intent=" + intent.toString() + ")");

		// extract data from intent
		String uuid = intent.getStringExtra("uuid");
		int major = intent.getIntExtra("major", 0);
		int minor = intent.getIntExtra("minor", 0);
		String action = intent.getStringExtra("action");
		double distance = intent.getDoubleExtra("distance", 0);
		int rssi = intent.getIntExtra("rssi", 0);
		int proximity = intent.getIntExtra("proximity", 0);

		// The first argument is always 0L, and the request's result is not examined.
		BeaconActionRequest request = new BeaconActionRequest(0L, action, uuid, major, minor, proximity, distance, rssi);
		request.execute();
	}

	private void logMessage(String message) {
		LoggingHelper.logInfo("BeaconUpdateService", message, getClass());
	}

}
