/*
 * Saves, loads and clears the signed-in session in the private "belezucasession" preference file,
 * one key per BelezucaSession field. saveLoginInfo copies a LoginInfo into a new session and
 * writes it through saveSession, then hands the geofences to GeofenceHelper. loadSession reads the
 * same keys back into a session the caller supplies. Every write uses commit(), so it is written
 * synchronously before the method returns.
 */
package net.cyrinia.belezuca.authentication.belezuca;

import android.content.Context;
import android.content.SharedPreferences;

import net.cyrinia.belezuca.model.LoginInfo;
import net.cyrinia.belezuca.utils.GeofenceHelper;

/**
 * Keeps the session in its own "belezucasession" preference file, written with commit(); the
 * login's store geofences go to GeofenceHelper.
 */
public class BelezucaSessionStore {

    private static final String PREFS_NAME = "belezucasession";

    public static void saveLoginInfo(LoginInfo loginInfo, Context context) {
        // A fresh session is filled field by field, so saveSession rewrites every stored key from
        // loginInfo, nulls included.
        BelezucaSession session = new BelezucaSession();
        session.username = loginInfo.username;
        session.token = loginInfo.token;
        session.name = loginInfo.name;
        session.lastName = loginInfo.lastName;
        session.picture = loginInfo.picture;
        session.gender = loginInfo.gender;
        session.postalCode = loginInfo.postalCode;
        session.cpf = loginInfo.cpf;
        session.phoneNumber = loginInfo.phoneNumber;
        session.birthDay = loginInfo.birthDay;
        session.hasCompleteProfile = loginInfo.hasCompleteProfile;
        session.hasValidPhoneNumber = loginInfo.hasValidPhoneNumber;
        saveSession(session, context);
        // The geofences are passed on only after the session commit has returned.
        GeofenceHelper.saveGeofences(context, loginInfo.geofences);
    }

    public static void saveSession(BelezucaSession session, Context context) {
        // In SharedPreferences, putString with a null value removes the key, so a null field reads
        // back as the null default in loadSession.
        getPreferences(context).edit()
                .putString("username", session.username)
                .putString("token", session.token)
                .putString("name", session.name)
                .putString("lastName", session.lastName)
                .putString("picture", session.picture)
                .putString("gender", session.gender)
                .putString("postalCode", session.postalCode)
                .putString("cpf", session.cpf)
                .putString("phoneNumber", session.phoneNumber)
                .putLong("birthDay", session.birthDay)
                .putBoolean("hasCompleteProfile", session.hasCompleteProfile)
                .putBoolean("hasValidPhoneNumber", session.hasValidPhoneNumber)
                .commit();
    }

    /**
     * Fills the given session from the stored values; nothing stored leaves it empty.
     */
    public static void loadSession(BelezucaSession session, Context context) {
        SharedPreferences sp = getPreferences(context);
        // Missing keys read as null, 0 or false, the same values as a new BelezucaSession, so
        // hasCredentials is false when nothing is stored.
        session.username = sp.getString("username", null);
        session.token = sp.getString("token", null);
        session.name = sp.getString("name", null);
        session.lastName = sp.getString("lastName", null);
        session.picture = sp.getString("picture", null);
        session.gender = sp.getString("gender", null);
        session.postalCode = sp.getString("postalCode", null);
        session.cpf = sp.getString("cpf", null);
        session.phoneNumber = sp.getString("phoneNumber", null);
        session.birthDay = sp.getLong("birthDay", 0);
        session.hasCompleteProfile = sp.getBoolean("hasCompleteProfile", false);
        session.hasValidPhoneNumber = sp.getBoolean("hasValidPhoneNumber", false);
    }

    /**
     * Returns null when no session is stored.
     */
    public static String getAuthToken(Context context) {
        return getPreferences(context).getString("token", null);
    }

    public static void saveHasValidPhoneNumber(boolean hasValidPhoneNumber, Context context) {
        // Only this key changes; the other stored session values stay as they were.
        getPreferences(context).edit().putBoolean("hasValidPhoneNumber", hasValidPhoneNumber).commit();
    }

    public static void clearSession(Context context) {
        // Removes every key of this file, token included, so getAuthToken returns null afterwards.
        getPreferences(context).edit().clear().commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
