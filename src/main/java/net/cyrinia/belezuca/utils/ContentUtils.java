/*
 * Sends one implicit broadcast with the fixed CONTENT_CHANGED action and no extras to any
 * registered receivers.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;

public class ContentUtils {
    public static void sendContentChanged(Context context) {
        context.sendBroadcast(new Intent("net.cyrinia.belezuca.events.CONTENT_CHANGED"));
    }
}
