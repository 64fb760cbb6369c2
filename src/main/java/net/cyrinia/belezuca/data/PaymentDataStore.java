package net.cyrinia.belezuca.data;

import android.content.Context;

/**
 * Payment data of the signed-in user, kept in the "payment_data" preference file and wiped with
 * the rest of the local data.
 */
public class PaymentDataStore {

    private static final String PREFS_NAME = "payment_data";

    public static void clear(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
