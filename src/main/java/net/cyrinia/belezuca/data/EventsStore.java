/*
 * Reads and writes the rating flags, the like counter and the won-points flag in the private
 * "events" preference file. Each setter commits synchronously, and unset values read as false or
 * 0.
 */
package net.cyrinia.belezuca.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters and flags of user events (likes, rating, first points), kept in the "events"
 * preference file.
 */
public class EventsStore {

    private static final String PREFS_NAME = "events";

    public static boolean isRated(Context context) {
        return getPreferences(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        getPreferences(context).edit().putBoolean("rated", rated).commit();
    }

    public static boolean isRateDenied(Context context) {
        return getPreferences(context).getBoolean("rate_denied", false);
    }

    public static void setRateDenied(Context context, boolean denied) {
        getPreferences(context).edit().putBoolean("rate_denied", denied).commit();
    }

    /**
     * Adds to the stored like count and returns the new count.
     */
    public static int addLikes(Context context, int likes) {
        // An unset count starts at 0: adding 3 to nothing stores and returns 3, and a negative
        // value lowers the count.
        int count = getPreferences(context).getInt("likes_count", 0) + likes;
        // The sum is written back with its own commit, so the returned count is what a later read
        // sees.
        setLikesCount(context, count);
        return count;
    }

    public static void setLikesCount(Context context, int count) {
        getPreferences(context).edit().putInt("likes_count", count).commit();
    }

    public static boolean isWonPoints(Context context) {
        return getPreferences(context).getBoolean("won_points", false);
    }

    public static void setWonPoints(Context context, boolean wonPoints) {
        getPreferences(context).edit().putBoolean("won_points", wonPoints).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
