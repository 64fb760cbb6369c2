package net.cyrinia.belezuca.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Facebook user ids that accepted the terms disclaimer, in the "accepted_terms" preference file.
 */
public class AcceptedTermsFacebookIdsStore {

    private static final String PREFS_NAME = "accepted_terms";

    public static boolean isAccepted(Context context, String facebookId) {
        return getPreferences(context).getStringSet("facebook_ids", new HashSet<String>()).contains(facebookId);
    }

    public static void markAccepted(Context context, String facebookId) {
        SharedPreferences sp = getPreferences(context);
        // The returned set must not be modified in place, so a copy is stored.
        Set<String> ids = new HashSet<>(sp.getStringSet("facebook_ids", new HashSet<String>()));
        ids.add(facebookId);
        sp.edit().putStringSet("facebook_ids", ids).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
