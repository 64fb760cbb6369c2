package net.cyrinia.belezuca.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which one-time help hints were already shown, by hint key, in the "help_hints" preference file.
 */
public class HelpHintsStore {

    private static final String PREFS_NAME = "help_hints";

    public static boolean isHintShown(Context context, String hint) {
        return getPreferences(context).getBoolean(hint, false);
    }

    public static void setHintShown(Context context, String hint, boolean shown) {
        getPreferences(context).edit().putBoolean(hint, shown).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
