package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import net.cyrinia.belezuca.BelezucaApp;

/**
 * Device facts sent with every request, and the device id that identifies this install.
 */
public class PhoneInfoRetriever {

    private static final String PREFS_NAME = "belezucapref";
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String DEVICE_ID_FILE = ".device_id";
    // The ANDROID_ID many old devices share, so it identifies no one.
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String deviceId;
    private static String hashedDeviceId;
    private static String densityBucket;

    /**
     * SHA-1 (hex) of the device id. The id is resolved lazily on the first call, so it is never
     * null; it stays the same for the life of the install.
     */
    public static synchronized String getHashedDeviceId() {
        if (hashedDeviceId == null) {
            String id = deviceId;
            if (id == null) {
                Context context = BelezucaApp.getInstance();
                try {
                    id = resolveDeviceId(context);
                } catch (IOException e) {
                    // The id stored in the preferences is enough; the external copy is optional.
                    LoggingHelper.logError("IO", e.getMessage(), PhoneInfoRetriever.class);
                    id = deviceId;
                }
            }
            hashedDeviceId = sha1(id);
        }
        return hashedDeviceId;
    }

    /**
     * Finds the device id: the one in the preferences, else the copy kept in the app's external
     * files (which survives a reset of the preferences), else ANDROID_ID, else a random UUID. The
     * id is written back to both places; an IOException means only the external copy could not
     * be written (the id itself is already kept).
     */
    public static synchronized String resolveDeviceId(Context context) throws IOException {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(DEVICE_ID_KEY, null);
        File external = getExternalIdFile(context);

        if (TextUtils.isEmpty(id) && external != null && external.exists()) {
            try {
                id = readFile(external);
            } catch (IOException e) {
                // An unreadable copy is replaced below.
                external.delete();
            }
        }
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
                id = androidId;
            } else {
                id = UUID.randomUUID().toString();
            }
        }

        if (!id.equals(deviceId)) {
            deviceId = id;
            hashedDeviceId = null;
        }
        sp.edit().putString(DEVICE_ID_KEY, id).commit();

        if (external != null && !external.exists()) {
            writeFile(external, id);
        }
        return id;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * Works out and keeps the density bucket ("ldpi" .. "xxxhdpi") for the given dpi; a dpi of 0
     * or less is read from the context's display.
     */
    public static synchronized String getIdForDensity(Context context, int densityDpi) {
        if (densityDpi <= 0) {
            densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        String bucket;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            bucket = "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            bucket = "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            bucket = "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            bucket = "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            bucket = "xxhdpi";
        } else {
            bucket = "xxxhdpi";
        }
        densityBucket = bucket;
        return bucket;
    }

    public static synchronized String getDensityBucket() {
        if (densityBucket == null) {
            getIdForDensity(BelezucaApp.getInstance(), 0);
        }
        return densityBucket;
    }

    /**
     * Default locale, e.g. "pt_BR".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Current offset of the default time zone from UTC in minutes, e.g. "-180" for Brasilia.
     */
    public static String getTimeZoneOffset() {
        int offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return String.valueOf(offsetMillis / 60000);
    }

    private static File getExternalIdFile(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : new File(dir, DEVICE_ID_FILE);
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < buffer.length && (read = in.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += read;
            }
            return new String(buffer, 0, offset, "UTF-8").trim();
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String id) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(id.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
