/*
 * Resolves the device id again whenever this broadcast arrives.
 */
package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class MediaMountReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PhoneInfoRetriever.resolveDeviceId(context);
		} catch (IOException e) {
			// An IOException is only logged, so the broadcast completes without a resolved id.
			LoggingHelper.logError("IO", e.getMessage(), getClass());
		}
	}
}
