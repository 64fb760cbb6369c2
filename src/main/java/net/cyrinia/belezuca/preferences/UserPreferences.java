/*
 * Keeps the app's settings in one private SharedPreferences file named belezucapref. Public
 * getters and setters map named keys onto a small set of typed private helpers. Each helper looks
 * the file up again from the Context it is given, so this class holds no state of its own, and
 * each write commits before returning. A missing key reads as false, zero or null unless the
 * getter passes its own default. Each key string ties a getter to its setter and to data already
 * stored on the device, so renaming one leaves the old value unread.
 */
package net.cyrinia.belezuca.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {


    /**
     * Returns the same fixed code on every call; it ignores the context and the stored settings.
     */
    public static String getProductCode(Context context) {
        return "PRD";
    }


    public static void setIntroShown(Context context, boolean shown) {
        writeBoolean(context, "intro_shown", shown);
    }

    public static boolean isIntroShown(Context context) {
        return readFlag(context, "intro_shown");
    }


    public static boolean isPendingIntroAward(Context context) {
        return readFlag(context, "pending_intro_award");
    }

    public static void setPendingIntroAward(Context context, boolean pending) {
        writeBoolean(context, "pending_intro_award", pending);
    }



    /**
     * Reads 0 until some drift has been stored.
     */
    public static long getClockDrift(Context context) {
        return readLong(context, "clock_drift");
    }

    public static void setClockDrift(Context context, long clockDrift) {
        writeLong(context, "clock_drift", clockDrift);
    }


    /**
     * Reads false while the key is absent, so sound counts as off until initSoundDefault or some
     * other write has stored true.
     */
    public static boolean isSoundEnabled(Context context) {
        return readFlag(context, "sound");

    }


    /**
     * Returns null until an update mode has been stored.
     */
    public static String getUpdateMode(Context context) {
        return readString(context, "update_mode");
    }

    public static void setUpdateMode(Context context, String updateMode) {
        writeString(context, "update_mode", updateMode);
    }

    /**
     * Returns 0 until a version has been stored.
     */
    public static int getLatestVersion(Context context) {
        return readInt(context, "latest_version");
    }

    public static void setLatestVersion(Context context, int latestVersion) {
        writeInt(context, "latest_version", latestVersion);
    }

    public static boolean isUpdateIgnored(Context context) {
        return readFlag(context, "update_ignore");
    }

    public static void setUpdateIgnored(Context context, boolean updateIgnored) {
        writeBoolean(context, "update_ignore", updateIgnored);
    }


    public static String getGcmRegId(Context context) {
        return readString(context, "gcm_regid");
    }

    public static void setGcmRegId(Context context, String regId) {
        writeString(context, "gcm_regid", regId);
    }

    public static boolean isGcmRegistered(Context context) {
        return readFlag(context, "gcm_registered");
    }

    public static void setGcmRegistered(Context context, boolean registered) {
        writeBoolean(context, "gcm_registered", registered);
    }

    /**
     * Checks only whether the key exists, unlike isGcmRegistered. A stored false still counts
     * here, which separates a result recorded as false from one never recorded.
     */
    public static boolean hasGcmRegistration(Context context) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        return sp.contains("gcm_registered");
    }


    /**
     * These three notification toggles read true while their key is absent, and this class has no
     * setter for any of them.
     */
    public static boolean isNotificationsEnabled(Context context) {
        return readBoolean(context, "notifications_toggle", true);
    }

    public static boolean isVibrationEnabled(Context context) {
        return readBoolean(context, "notifications_vibration", true);
    }

    public static boolean isNotificationSoundsEnabled(Context context) {
        return readBoolean(context, "notifications_sounds", true);
    }


    public static void setCurrentCity(Context context, String cityCode) {
        writeString(context, "current_city", cityCode);
    }

    public static String getCurrentCity(Context context) {
        return readString(context, "current_city");
    }


    /**
     * The key contains spaces, so the reader and the writer must use exactly the same string.
     */
    public static void setLastCheatVerificationTime(Context context, long time) {
        writeLong(context, "last cheat verification time", time);
    }

    public static long getLastCheatVerificationTime(Context context) {
        return readLong(context, "last cheat verification time");
    }

    public static void setShowReceiptTutorial(Context context, boolean show) {
        writeBoolean(context, "show_receipt_tutorial", show);
    }

    public static boolean isShowReceiptTutorial(Context context) {
        // Defaults to true, so this reports true until setShowReceiptTutorial(false) has been
        // stored.
        return readBoolean(context, "show_receipt_tutorial", true);
    }


    /**
     * Kept under its own key, separate from latest_version, so the two numbers never overwrite
     * each other.
     */
    public static void setAppVersion(Context context, int version) {
        writeInt(context, "app version", version);
    }

    public static int getAppVersion(Context context) {
        return readInt(context, "app version");
    }

    public static boolean isShowScanTutorial(Context context) {
        return readBoolean(context, "show_scan_tutorial", true);
    }

    public static void setShowScanTutorial(Context context, boolean value) {
        writeBoolean(context, "show_scan_tutorial", value);
    }

    /**
     * The Facebook ad id of this device (FacebookAdIDService), null until Facebook handed it out.
     */
    public static String getFacebookAdId(Context context) {
        return readString(context, "facebook_ad_id");
    }

    /**
     * SharedPreferences treats putString with null as a removal, so passing null deletes the key
     * and getFacebookAdId returns null again.
     */
    public static void setFacebookAdId(Context context, String adId) {
        writeString(context, "facebook_ad_id", adId);
    }

    public static boolean isFacebookAdIdSent(Context context) {
        return readFlag(context, "facebook_ad_id_sent");
    }

    public static void setFacebookAdIdSent(Context context, boolean sent) {
        writeBoolean(context, "facebook_ad_id_sent", sent);
    }

    /**
     * Puts true for sound only when no value exists yet, so a stored false survives repeated
     * calls. The commit runs even when nothing was put.
     */
    public static void initSoundDefault(Context context) {
        // Inicializar default do som
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains("sound")) {
            editor.putBoolean("sound", true);
        }
        editor.commit();
    }




    /**
     * Absent keys read as false. A value of another type under the same key makes getBoolean throw
     * ClassCastException.
     */
    private static boolean readFlag(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }


    private static boolean readBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    private static void writeBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.putBoolean(key, value).commit();
    }

    private static int readInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        // Absent keys read as 0, which the caller cannot tell apart from a stored 0.
        return sp.getInt(key, 0);
    }

    private static void writeInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value).commit();
    }


    private static long readLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    private static void writeLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value).commit();
    }


    private static String readString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    private static void writeString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("belezucapref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value).commit();
    }

}
