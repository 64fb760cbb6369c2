/*
 * On its broadcast, starts the sync service and then the receipt-submission service.
 */
package net.cyrinia.belezuca.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.service.SubmitReceiptService;
import net.cyrinia.belezuca.utils.SyncHelper;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SyncHelper.startSyncService();
		context.startService(SubmitReceiptService.newIntent(context));
	}
}
