/*
 * Sends Google Analytics hits through the single app tracker obtained from BelezucaApp and echoes
 * each hit to LoggingHelper. Screen views set the screen name on that tracker before sending, and
 * every event helper funnels into trackEvent, which builds a hit from category, action, label and
 * an optional value. Most helpers take the category and action from fixed string resources and
 * pack their own arguments, ids included, into a pipe-separated label via joinParams, so the order
 * of the arguments given to joinParams is the field order of the label.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;

public class AnalyticsUtils {

    /**
     * The screen name is stored on the shared tracker, so later hits sent from it also carry this
     * name until another screen is tracked.
     */
    public static void trackScreen(Context context, String screenName) {
        Tracker tracker = getTracker(context);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        logScreenName(screenName);
    }

    /**
     * Category, action and label are set as given, and the log line is written only after send
     * returns.
     */
    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        // A null value leaves the hit without a value field; the helpers below that pass null send
        // label-only events this way.
        if (value != null) {
            builder.setValue(value);
        }
        getTracker(context).send(builder.build());
        logEventDetails(category, action, label, value);
    }

    public static void trackItemEvent(Context context, String category, String action,
                                      long bookId, long productId, int likes) {
        // With category "c", action "a", bookId 12 and productId 34 the label becomes "c|a|12|34",
        // and likes is widened to long as the event value.
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string._book_event__action),
                joinParams(category, action, String.valueOf(bookId), String.valueOf(productId)), (long)likes);
    }

    public static void trackItemInteraction(Context context, String action, String label,
                                               long bookId, long viviPlaceId, int likes) {
        // Same label shape as trackItemEvent, but the fourth field is viviPlaceId instead of
        // productId.
        trackEvent(context,
                context.getString(R.string.ga_category_book_event),
                context.getString(R.string._book_event__action),
                joinParams(action, label, String.valueOf(bookId), String.valueOf(viviPlaceId)),
                (long) likes);

    }

    public static void trackItemEventWithLabel(Context context, String category, String action, String label,
                                    long bookId, long productId, int likes) {
        // Five-field label in which the caller's label sits between action and the ids, sent under
        // the R.string.book_claim__action action rather than the item-event one.
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_claim__action),
                joinParams(category, action, label, String.valueOf(bookId), String.valueOf(productId)), (long) likes);
    }

    public static void trackItemView(Context context, String category, String action, long bookId,
                                       long productId, int likes) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string._book_view__action),
                joinParams(category, action, String.valueOf(bookId), String.valueOf(productId)), (long)likes);
    }

    public static void trackOfflineView(Context context, int productId) {
        // The label is the literal "offline", and productId travels as the event value rather than
        // inside the label.
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string._book_view__action), "offline", (long) productId);
    }

    public static void trackOfflineEvent(Context context, int productId) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_offline_event__action), "offline", (long)productId);
    }

    public static void trackValueEvent(Context context, String action, int value) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_nps__action), action, (long) value);
    }

    /**
     * Sends with a null label, so the hit carries only the resource action and the count as its
     * value.
     */
    public static void trackCountEvent(Context context, int count) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_error__action), null, (long) count);
    }

    /**
     * A null Integer becomes a null Long, so no value is sent; 7 is sent as 7L.
     */
    public static void trackNullableValue(Context context, final String action, final Integer value) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_cover__action), action, (value != null ? value.longValue() : null));
    }

    public static void trackValueOnly(Context context, int value) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_load__action), null, (long)value);
    }

    public static void trackItemAction(Context context, String category, String action, long bookId,  long viviPlaceId, int value) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_item_action__action),
                joinParams(category, action, String.valueOf(bookId), String.valueOf(viviPlaceId)), (long) value);
    }

    public static void trackItemShare(Context context, String category, String action, long bookId, long productId, int likes) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_share__action),
                joinParams(category, action, String.valueOf(bookId), String.valueOf(productId)), (long) likes);
    }

    public static void trackItemCount(Context context, String category, String action, long bookId, int value) {
        // Three-field label category|action|bookId; trackOfflineAction uses the same action
        // resource with the label "offline".
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_payback__action),
                joinParams(category, action, String.valueOf(bookId)), (long) value);
    }

    public static void trackOfflineAction(Context context, int value) {
        trackEvent(context, context.getString(R.string.ga_category_book_event), context.getString(R.string.book_payback__action), "offline", (long) value);
    }

    public static void trackCompoundEvent(Context context, String category, String action, long bookId, long viviPlaceId, long productId) {
        // Uses its own category resource and a five-field label holding all three ids, and sends
        // no value.
        trackEvent(context, context.getString(R.string.ga_category_viviplace_tied__book__half_vpp), context.getString(R.string.book_event__action),
                joinParams(category, action, String.valueOf(bookId), String.valueOf(viviPlaceId), String.valueOf(productId)), null);
    }

    public static void trackUserEvent(Context context, long bookId, String action) {
        trackEvent(context, context.getString(R.string.ga_category_user_event), context.getString(R.string.book_event__action),
                joinParams(action, String.valueOf(bookId)), null);
    }

    public static void trackUserAction(Context context, long bookId, String action, long value) {
        // The numeric value goes into the label, not the value field: action "x", bookId 5 and
        // value 9 give "x|5|9".
        trackEvent(context, context.getString(R.string.ga_category_user_event), context.getString(R.string.book_import__action),
                joinParams(action, String.valueOf(bookId), String.valueOf(value)), null);
    }

    public static void trackUserActionAlt(Context context, long bookId, String action, long value) {
        // Sends the same category, action and label as trackUserAction for the same arguments.
        trackEvent(context, context.getString(R.string.ga_category_user_event), context.getString(R.string.book_import__action),
                joinParams(action, String.valueOf(bookId), String.valueOf(value)), null);
    }

    public static void trackUserFlag(Context context, long bookId, boolean state) {
        // state picks the action resource; the label is bookId alone, because joining a single
        // field adds no separator.
        trackEvent(context, context.getString(R.string.ga_category_user_event), context.getString(state ? R.string.book_like__action : R.string.book_unfollow__action),
                joinParams(String.valueOf(bookId)), null);
    }

    public static void trackUserFlagAlt(Context context, long bookId, boolean state) {
        // Same shape as trackUserFlag, choosing between the other pair of action resources.
        trackEvent(context, context.getString(R.string.ga_category_user_event), context.getString(state ? R.string.book_page__action : R.string.book_options__action),
                joinParams(String.valueOf(bookId)), null);
    }

    public static void trackUserChoice(Context context, long bookId, String action, long value, int choice) {
        // Only choice 1 selects the positive action; 0, 2 or any other value selects the negative
        // one.
        trackEvent(context, context.getString(R.string.ga_category_user_event), choice == 1 ? context.getString(R.string.book_account_positive__action) : context.getString(R.string.book_account_negative__action),
                joinParams(action, String.valueOf(bookId), String.valueOf(value)), null);
    }

    public static void trackUserChoiceInt(Context context, long bookId, String action, int choice) {
        // choice 1 selects the postpone action, and every other value selects the finish action.
        trackEvent(context, context.getString(R.string.ga_category_user_event), choice == 1 ? context.getString(R.string.book_postpone__action) : context.getString(R.string.book_finish__action),
                joinParams(action, String.valueOf(bookId)), null);
    }

    public static void trackUserPair(Context context, long bookId, long productId, String action) {
        // productId comes before bookId in this label, the reverse of the order in the item
        // helpers.
        trackEvent(context, context.getString(R.string.ga_category_user_event), context.getString(R.string.book_user_pair__action),
                joinParams(action, String.valueOf(productId), String.valueOf(bookId)), null);
    }

    public static void trackUserComplex(Context context, long bookId, long productId, String action, long value, String category) {
        // Label order is category, value, action, productId, bookId, e.g. "c|3|a|34|12" for value
        // 3, productId 34 and bookId 12.
        trackEvent(context, context.getString(R.string.ga_category_user_event), context.getString(R.string.book_pay_pal__action),
                joinParams(category, String.valueOf(value), action, String.valueOf(productId), String.valueOf(bookId)), null);
    }

    public static void trackStoreEvent(Context context, String category, String action, long bookId, long productId) {
        trackEvent(context, context.getString(R.string.ga_category_vp__pt_event), context.getString(R.string.book_event__action),
                joinParams(category, action, String.valueOf(bookId), String.valueOf(productId)), null);
    }

    public static void trackStoreCount(Context context, String category, String action, long bookId) {
        // Uses a different category resource from trackStoreEvent and a three-field label without
        // productId.
        trackEvent(context, context.getString(R.string.ga_category_vp_event), context.getString(R.string.book_read__action),
                joinParams(category, action, String.valueOf(bookId)), null);
    }

    public static void trackLabelValue(Context context, String label, int value) {
        // The caller's label is sent unchanged, not joined, with value widened to long.
        trackEvent(context, context.getString(R.string.ga_category_vpe_event), context.getString(R.string.book_event_id__action),
                label, (long) value);
    }

    public static void trackSimpleEvent(Context context, String category, String action) {
        // Here the caller supplies the category, the action comes from a fixed resource, and the
        // action argument becomes the label.
        trackEvent(context, category, context.getString(R.string._action_all), action, null);
    }

    private static String joinParams(String... params) {
        // Joins the fields with "|" as given, e.g. ("a", "7") gives "a|7".
        return TextUtils.join("|", params);
    }

    private static Tracker getTracker(Context context) {
        // All helpers send through this one APP_TRACKER instance held by the application
        // singleton.
        return BelezucaApp.getInstance()
                .getTracker(BelezucaApp.TrackerName.APP_TRACKER);
    }

    private static void logEventDetails(String category, String action, String label, Long value) {
        // String concatenation prints a null label or value as "null".
        LoggingHelper.logInfo("AnalyticsUtils", "category: " + category + ", action: " + action +
                        ", label: " + label + ", value: " + value,
                AnalyticsUtils.class);
    }

    private static void logScreenName(String view) {
        LoggingHelper.logInfo("AnalyticsUtils", "view: " + view, AnalyticsUtils.class);
    }
}
