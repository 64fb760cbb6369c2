/*
 * Drives two one-time UI prompts from flags in EventsStore: a rating screen that appears after
 * enough likes while the user has neither rated nor declined, and a points explanation that
 * appears only on the first call.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;

import net.cyrinia.belezuca.data.EventsStore;
import net.cyrinia.belezuca.ui.PointsExplanationActivity;
import net.cyrinia.belezuca.ui.RateActivity;

public class EventsHelper {

    public static void promptRateIfEligible(Context context) {
        boolean rated = EventsStore.isRated(context);
        boolean rateDenied = EventsStore.isRateDenied(context);
        if (!rated) {
            if (!rateDenied) {
                // Each call adds one like; when the returned count is 5 or more, the rating screen
                // opens and the count is set back to 0, so the prompt returns after further likes
                // until a flag is set.
                int likesCount = EventsStore.addLikes(context, 1);
                if(likesCount >= 5) {
                    startRateActivity(context);
                    EventsStore.setLikesCount(context, 0);
                }
            }
        }
    }

    public static void setRateFlag(Context context, boolean state) {
        EventsStore.setRateDenied(context, state);
    }

    public static void setPointsFlag(Context context, boolean state) {
        EventsStore.setRated(context, state);
    }

    private static void startRateActivity(Context context) {
        Intent rateIntent = new Intent(context, RateActivity.class);
        context.startActivity(rateIntent);
    }

    public static void showPointsExplanationIfFirst(Context context) {
        boolean winPoints = EventsStore.isWonPoints(context);
        // The flag is written before the check, so only a call that finds the stored value false
        // opens the explanation.
        EventsStore.setWonPoints(context, true);

        if (!winPoints) {
            startPointsExplanation(context);
        }
    }

    private static void startPointsExplanation(Context context) {
        Intent rateIntent = new Intent(context, PointsExplanationActivity.class);
        context.startActivity(rateIntent);
    }
}
