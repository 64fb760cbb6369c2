/*
 * Builds and posts the app's notifications. One is a transaction notification under a fixed id
 * that opens TransactionsActivity. The others are push notifications whose string extras become an
 * Action, which a tap hands to ActionHandlerService. Both paths share notify(), which applies the
 * sound and vibration preferences, the app's colour and icons, and auto-cancel. The pending
 * intents are immutable and update the extras of an existing matching intent.
 */
package net.cyrinia.belezuca.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Action;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.ui.TransactionsActivity;

public class NotificationUtils {

    // SubmitReceiptService uses id 6 for the receipt upload.
    private static final int TRANSACTION_NOTIFICATION_ID = 1;

    /**
     * "You earned points" notification opening the transactions screen (which clears the
     * pending flag). Honours the user's notification, sound and vibration preferences.
     */
    public static void showTransactionNotification(Context context) {
        // When notifications are off nothing is posted, and no pending intent is created.
        if (!UserPreferences.isNotificationsEnabled(context)) {
            return;
        }

        Intent intent = new Intent(context, TransactionsActivity.class);
        // Starting an activity from a notification outside any activity needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one pending intent for every transaction
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = context.getString(R.string.notification_title_transaction);
        // The title is also used as the ticker text.
        notify(context, TRANSACTION_NOTIFICATION_ID, title, title,
                context.getString(R.string.notification_content_transaction), pendingIntent);
    }

    /**
     * Push notification (GCMReceiver). The push extras (all strings) name an action as a deep link
     * does ("action", "url", "storeId", "storeGroupId", "rewardId", ...); a tap hands it with the
     * "pushId" to ActionHandlerService, which opens the screen and queues the push click.
     */
    public static void showNotification(Context context, int id, String ticker, String title,
                                        String text, Bundle extras) {
        // Every numeric field goes through readLong, so a missing or non-numeric extra leaves it
        // 0.
        Action action = new Action();
        // The parsed long is narrowed to int.
        action.action = (int) readLong(extras, "action");
        action.url = extras.getString("url");
        action.storeGroupId = readLong(extras, "storeGroupId");
        action.storeId = readLong(extras, "storeId");
        action.dealId = readLong(extras, "dealId");
        action.rewardId = readLong(extras, "rewardId");
        action.orderId = readLong(extras, "orderId");
        action.bookId = readLong(extras, "bookId");
        action.productId = readLong(extras, "productId");
        action.interactivityId = readLong(extras, "interactivityId");

        Intent intent = new Intent(context, ActionHandlerService.class);
        intent.putExtra("action", action);
        intent.putExtra("pushId", extras.getString("pushId"));
        // The notification id is the request code, so each id gets its own pending intent. Reusing
        // an id replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notify(context, id, ticker, title, text, pendingIntent);
    }

    /**
     * Posts the app's notification; sound and vibration follow the notification settings.
     */
    private static void notify(Context context, int id, String ticker, String title, String text,
                               PendingIntent pendingIntent) {
        // Lights are always on. Sound and vibration are added per preference: with both on,
        // LIGHTS|SOUND|VIBRATE.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (UserPreferences.isNotificationSoundsEnabled(context)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (UserPreferences.isVibrationEnabled(context)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification once it is tapped.
        builder.setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setColor(context.getResources().getColor(R.color.belezuca_red))
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_big))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification.
        notificationManager.notify(id, builder.build());
    }

    /**
     * A missing or non-numeric value reads as 0.
     */
    private static long readLong(Bundle extras, String key) {
        // Long.parseLong throws NumberFormatException for a null string too, so an absent key also
        // reads as 0.
        try {
            return Long.parseLong(extras.getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
