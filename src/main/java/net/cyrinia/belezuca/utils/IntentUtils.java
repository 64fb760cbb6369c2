package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.receiver.NotifyUserReceiver;

public class IntentUtils {

    public static final String ACTION_NOTIFY_USER = "net.cyrinia.belezuca.action.NOTIFY_USER";

    /**
     * Tells NotifyUserReceiver that points were earned. The intent names the receiver, so it is
     * delivered to the manifest receiver whatever the platform's limits on implicit broadcasts.
     */
    public static void sendNotifyUserBroadcast() {
        Context context = BelezucaApp.getInstance();
        Intent intent = new Intent(context, NotifyUserReceiver.class);
        intent.setAction(ACTION_NOTIFY_USER);
        context.sendBroadcast(intent);
    }
}
