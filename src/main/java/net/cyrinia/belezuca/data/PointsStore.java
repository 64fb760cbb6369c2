package net.cyrinia.belezuca.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's points balance as last reported by the server, kept in the "points" preference file.
 */
public class PointsStore {

    private static final String PREFS_NAME = "points";

    /**
     * Reads 0 when never set.
     */
    public static int getBalance(Context context) {
        return getPreferences(context).getInt("balance", 0);
    }

    public static void setBalance(Context context, int balance) {
        getPreferences(context).edit().putInt("balance", balance).commit();
    }

    /**
     * Set when a balance change arrived in the background and the user has not seen it yet.
     */
    public static void setPendingNotifications(Context context, boolean pending) {
        getPreferences(context).edit().putBoolean("pending_notifications", pending).commit();
    }

    public static void clear(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
