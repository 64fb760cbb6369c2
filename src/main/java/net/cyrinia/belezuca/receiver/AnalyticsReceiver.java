/*
 * Logs every extra of an incoming broadcast when debug logging is enabled for the tag, then passes
 * the same intent to the Google Analytics CampaignTrackingReceiver.
 */
package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class AnalyticsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Log.isLoggable("AnalyticsReceiver", Log.DEBUG)) {
			logIntent("AnalyticsReceiver", intent.getExtras());
		}

		new CampaignTrackingReceiver().onReceive(context, intent);
	}

	private void logIntent(String tag, Bundle bundle) {
		String bundleStr = "";

		if (bundle != null) {
			// Holds one "key: value" entry per key; for example, extras a=1 and b=2 give " - a: 1,
			// b: 2".
			String[] parts = new String[bundle.keySet().size()];

			int i = 0;

			for (String key : bundle.keySet()) {
				parts[i++] = key + ": " + bundle.get(key);
			}

			bundleStr = " - " + TextUtils.join(", ", parts);
		}

		Log.d(tag, "INTENT INTERCEPTED!" + bundleStr);
	}
}
