/*
 * Prints an incoming broadcast's data to standard output. When that data contains the app's
 * package name, it clears the stored session if the loaded session holds no credentials.
 */
package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSessionStore;

public class AppUpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("#########################################################################");

		String data = intent.getDataString();
		String packageName = ((BelezucaApp) context.getApplicationContext()).getPackageName();

		System.out.println("Package Name: " + packageName);
		System.out.println(data);

		// A null data string skips the check; contains matches anywhere in the string, so
		// "package:" plus the package name matches.
		if (data != null && data.contains(packageName)) {
			System.out.println(packageName + " is being replaced!!!");
			clearStaleSession(context);
		}

		System.out.println("#########################################################################");
	}

	private void clearStaleSession(Context context) {
		// Only a session without credentials is cleared; a session with credentials is left as is.
		if (!AuthHelper.loadSession(context).hasCredentials()) {
			BelezucaSessionStore.clearSession(context);
		}
	}
}
