/*
 * Uploads each receipt file found in the receipt directory, one after another on the IntentService
 * worker thread, and schedules a retry alarm when an upload does not return 200. The store id for
 * each upload is parsed from the file name. The service passes itself to the request as the
 * progress listener, so onProgress updates a progress notification during the upload. The progress
 * notification, the success notification and the cancel on failure all use notification id 6, so
 * each one replaces or removes the same notification.
 */
package net.cyrinia.belezuca.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.api.SubmitReceiptRequest;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.utils.HttpRequestExecutor.MultipartRequestProgressListener;
import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.ReceiptUtils;

public class SubmitReceiptService extends RecurringService implements MultipartRequestProgressListener {

    private static final String SERVICE_NAME = "SubmitReceiptService";

    public static Intent newIntent(Context context) {
        return new Intent(context, SubmitReceiptService.class);
    }

	public SubmitReceiptService() {
		super(SERVICE_NAME);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// listFiles gives null when the directory is missing or unreadable, and then nothing is
		// uploaded.
		final File[] files = ReceiptUtils.getReceiptDir().listFiles();
		
		if (files != null) {
			for (File file : files) {
				final long storeId = ReceiptUtils.parseStoreId(file.getName());
				// A failed upload does not stop the loop, and later files are still tried.
				uploadReceipt(storeId, file);
			}
		}
	}

    @Override
    public void onProgress(int progressInPercentage) {
	    showProgressNotification(progressInPercentage);
    }

    private void uploadReceipt(long storeId, File file) {
        Response response = new SubmitReceiptRequest(storeId, file, this).execute();
        ResponseStatus status = response.getStatus();
		switch (status.getStatusCode()) {
        case 200:
	        LoggingHelper.logDebug(SERVICE_NAME, "SENT.", getClass());
	        showSentNotification();
            // Only sent files are deleted, so failed ones stay on disk and are listed again the
            // next time the service runs.
            file.delete();
			break;
		default:
			// try again later
	        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6);
	        // Runs once for each failed file. The pending intent uses FLAG_CANCEL_CURRENT and a
	        // request code per class, so only one retry alarm is left.
	        scheduleRetryAlarm();
			break;
		}
	}

    /**
     * The text is the completed string at 100 and the percentage otherwise, so 42 shows "42%". The
     * bar maximum is 100.
     */
    private void showProgressNotification(int progressInPercentage) {
	    // get the inner content of the notification
	    final String text = progressInPercentage == 100
	                                ? getString(R.string.notification_content_receipt_upload_completed)
	                                : String.format("%d%%", progressInPercentage);

        // show progress notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    builder.setContentTitle(getString(R.string.notification_title_sending_receipt))
	            .setContentText(text)
	            .setColor(getResources().getColor(R.color.belezuca_red))
	            .setSmallIcon(R.drawable.ic_notification_small)
	            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_big))
	            .setOngoing(true)
        ;

	    LoggingHelper.logDebug(SERVICE_NAME, "PROGRESS: " + progressInPercentage, getClass());

	    builder.setProgress(100, progressInPercentage, false);

	    final NotificationManager notificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(6, builder.build());
    }

    private void showSentNotification() {
        // show sent notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    builder.setContentTitle(getString(R.string.notification_content_receipt_upload_success))
			    .setColor(getResources().getColor(R.color.belezuca_red))
			    .setSmallIcon(R.drawable.ic_notification_small)
	            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_big))
	            .setOngoing(false)
			    .setAutoCancel(true)
	    ;

	    // Tapping the notification opens MainActivity with action show_receipts, and auto-cancel
	    // then removes the notification.
	    final Intent finishedIntent = new Intent(this, MainActivity.class);
	    finishedIntent.setAction("show_receipts");
	    final PendingIntent pendingFinishedIntent = PendingIntent.getActivity(this, 0,
			    finishedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    builder.setContentIntent(pendingFinishedIntent);

	    final NotificationManager notificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(6, builder.build());
    }
}
