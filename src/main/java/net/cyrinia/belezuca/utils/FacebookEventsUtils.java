/*
 * Logs Facebook App Events using the SDK's standard event names and parameter keys, written as
 * literal strings. Each method builds a fresh AppEventsLogger for the given context and a Bundle
 * of content type, content id and similar parameters. Some methods also pass a number as the
 * event's value to sum.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookEventsUtils {
    /**
     * value is logged as the value to sum, with the currency parameter set to the literal "R$".
     */
    public static void logAddToCart(Context context, long productId, String productName, double value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        // productName goes under fb_content_type, and productId goes as its decimal string under
        // fb_content_id, e.g. 42 as "42".
        params.putString("fb_content_type", productName);
        params.putString("fb_content_id", String.valueOf(productId));
        params.putString("fb_currency", "R$");
        logger.logEvent("fb_mobile_add_to_cart", value, params);
    }

    public static void logAddToWishlist(Context context, long productId, String productName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_content_type", productName);
        params.putString("fb_content_id", String.valueOf(productId));
        params.putString("fb_currency", "unidade");
        // Sends a fixed value of 1.0 on each call, with "unidade" as the currency string.
        logger.logEvent("fb_mobile_add_to_wishlist", 1.0, params);
    }

    public static void logLevelAchieved(Context context, String level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_level", level);
        // No value to sum is sent here, only the level parameter.
        logger.logEvent("fb_mobile_level_achieved", params);
    }

    public static void logContentView(Context context, long productId, String name) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_content_type", name);
        params.putString("fb_content_id", String.valueOf(productId));
        params.putString("fb_currency", "unidade");
        logger.logEvent("fb_mobile_content_view", 1.0, params);
    }

    public static void logSearch(Context context, long productId, String name) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_content_type", name);
        params.putString("fb_content_id", String.valueOf(productId));
        // fb_success is the string "1" on every call.
        params.putString("fb_success", "1");
        logger.logEvent("fb_mobile_search", params);
    }

    public static void logAchievementUnlocked(Context context, String description) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_description", description);
        logger.logEvent("fb_mobile_achievement_unlocked", params);
    }

    public static void logCompleteRegistration(Context context, String method) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        // method is passed through unchanged as fb_registration_method.
        params.putString("fb_registration_method", method);
        logger.logEvent("fb_mobile_complete_registration", params);
    }

    public static void logSpentCredits(Context context, long productId, String productType, long value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_content_type", productType);
        params.putString("fb_content_id", String.valueOf(productId));
        // The long value is widened to double as the value to sum, and no currency parameter is
        // set.
        logger.logEvent("fb_mobile_spent_credits", value, params);
    }

    public static void logAddPaymentInfo(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        // Sends only fb_success "1", without any product details.
        params.putString("fb_success", "1");
        logger.logEvent("fb_mobile_add_payment_info", params);
    }

    public static void logPurchase(Context context, long productId, String productType, int value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        // fb_num_items is always 1; the int price is cast to double, so 150 is logged as 150.0
        // with currency "BZ$".
        params.putInt("fb_num_items", 1);
        params.putString("fb_content_type", productType);
        params.putString("fb_content_id", String.valueOf(productId));
        params.putString("fb_currency", "BZ$");
        logger.logEvent("fb_mobile_purchase", (double) value, params);
    }

    public static void logRate(Context context, long productId, String productType, int value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putInt("fb_num_items", 1);
        params.putString("fb_content_id", String.valueOf(productId));
        // The rating goes as the value to sum, while fb_max_rating_value is fixed at 1.
        params.putInt("fb_max_rating_value", 1);
        logger.logEvent("fb_mobile_rate", value, params);
    }

    public static void logScan(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // A custom event named "scan" with no parameters and no value.
        logger.logEvent("scan");
    }
}
