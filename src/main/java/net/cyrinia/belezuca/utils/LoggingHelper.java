package net.cyrinia.belezuca.utils;

import android.util.Log;

/**
 * Static wrappers over android.util.Log. Each line is prefixed with the simple name of the class
 * it comes from; a null message is logged as "null".
 */
public class LoggingHelper {

    public static void logDebug(String tag, String msg, Class<?> cls) {
        Log.d(tag, format(msg, cls));
    }

    public static void logInfo(String tag, String msg, Class<?> cls) {
        Log.i(tag, format(msg, cls));
    }

    public static void logWarning(String tag, String msg, Class<?> cls) {
        Log.w(tag, format(msg, cls));
    }

    public static void logError(String tag, String msg, Class<?> cls) {
        Log.e(tag, format(msg, cls));
    }

    /**
     * Logged at the ASSERT level; unlike Log.wtf this never ends the process.
     */
    public static void logFatal(String tag, String msg, Class<?> cls) {
        Log.println(Log.ASSERT, tag, format(msg, cls));
    }

    public static void logException(String tag, Throwable e, Class<?> cls) {
        Log.e(tag, format(e == null ? null : e.toString(), cls), e);
    }

    private static String format(String msg, Class<?> cls) {
        String source = cls == null ? "?" : cls.getSimpleName();
        return "[" + source + "] " + msg;
    }
}
