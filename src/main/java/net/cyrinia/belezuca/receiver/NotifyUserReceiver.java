/*
 * Shows the transaction notification each time this broadcast arrives.
 */
package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.utils.NotificationUtils;

public class NotifyUserReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationUtils.showTransactionNotification(context);
	}

}
