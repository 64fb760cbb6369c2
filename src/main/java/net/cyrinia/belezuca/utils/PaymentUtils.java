/*
 * Stores the chosen card and address as Gson JSON strings under two keys of one private
 * preferences file and turns them back into objects on read, so a key never written reads as null.
 * The other methods turn numeric ids into resources through if-chains. Each chain ends in a
 * fallback, so an unknown id still gets something to show.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Address;
import net.cyrinia.belezuca.model.CreditCard;

/**
 * Payment choices remembered between purchases (the last card and delivery address picked, kept in
 * the "payment_data" preferences that PaymentDataStore wipes) and the labels and pictures of card
 * brands and order statuses.
 */
public class PaymentUtils {

    private static final String PREFS_NAME = "payment_data";
    private static final String KEY_CARD = "card";
    private static final String KEY_ADDRESS = "address";

    /**
     * Each accessor opens the preferences again by name; Android returns the same instance for the
     * same name within a process, so a read sees earlier commits.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static CreditCard getCard(Context context) {
        String json = prefs(context).getString(KEY_CARD, null);
        // A key that was never set, or was cleared by setCard(null), yields null here rather than
        // an empty card.
        return json == null ? null : new Gson().fromJson(json, CreditCard.class);
    }

    public static void setCard(Context context, CreditCard card) {
        // Putting null for a key removes it, so setCard(context, null) forgets the card; commit()
        // writes synchronously and blocks until the disk write ends.
        prefs(context).edit().putString(KEY_CARD, card == null ? null : new Gson().toJson(card)).commit();
    }

    public static Address getAddress(Context context) {
        String json = prefs(context).getString(KEY_ADDRESS, null);
        return json == null ? null : new Gson().fromJson(json, Address.class);
    }

    /**
     * Mirrors setCard. Gson writes the object field by field, so JSON saved from an older Address
     * shape reads back with the missing fields left at their defaults.
     */
    public static void setAddress(Context context, Address address) {
        prefs(context).edit().putString(KEY_ADDRESS, address == null ? null : new Gson().toJson(address)).commit();
    }

    /**
     * Brand ids: 1 Visa, 2 Mastercard, 3 American Express; any other brand gets a plain card.
     */
    public static Drawable getCardIcon(Context context, long brandId) {
        int resId;
        if (brandId == 1) {
            resId = R.drawable.ic_card_visa;
        } else if (brandId == 2) {
            resId = R.drawable.ic_card_mastercard;
        } else if (brandId == 3) {
            resId = R.drawable.ic_card_amex;
        } else {
            resId = R.drawable.ic_card_other;
        }
        return context.getResources().getDrawable(resId);
    }

    /**
     * Status ids: 1 confirmed, 2 being prepared, 3 shipped, 4 delivered, 5 cancelled.
     */
    public static CharSequence getOrderStatusLabel(Context context, long statusId) {
        int resId;
        if (statusId == 1) {
            resId = R.string.order_status_confirmed;
        } else if (statusId == 2) {
            resId = R.string.order_status_preparing;
        } else if (statusId == 3) {
            resId = R.string.order_status_shipped;
        } else if (statusId == 4) {
            resId = R.string.order_status_delivered;
        } else if (statusId == 5) {
            resId = R.string.order_status_cancelled;
        } else {
            // Any id outside 1..5, such as 0 or 6, shows the processing label.
            resId = R.string.order_status_processing;
        }
        // getText keeps any styling in the string resource, which is why this returns a
        // CharSequence rather than a String.
        return context.getText(resId);
    }

    /**
     * Returns a resource id rather than a Drawable, so the caller sets the background itself. Only
     * delivered (4) and cancelled (5) get their own look; for example, shipped (3) or an unknown
     * id falls through to bg_order_status_open.
     */
    public static int getOrderStatusBackground(long statusId) {
        if (statusId == 4) {
            return R.drawable.bg_order_status_done;
        } else if (statusId == 5) {
            return R.drawable.bg_order_status_cancelled;
        }
        return R.drawable.bg_order_status_open;
    }
}
