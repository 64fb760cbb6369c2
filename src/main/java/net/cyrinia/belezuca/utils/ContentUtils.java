package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;

public class ContentUtils {
    /**
     * Broadcast with an implicit action string; receivers must register for this exact action.
     */
    public static void sendContentChanged(Context context) {
        context.sendBroadcast(new Intent("net.cyrinia.belezuca.events.CONTENT_CHANGED"));
    }

    // Names some screens call sendContentChanged by.

    public static void notifyContentChanged(Context context) {
        sendContentChanged(context);
    }

    public static void refresh(Context context) {
        sendContentChanged(context);
    }
}
