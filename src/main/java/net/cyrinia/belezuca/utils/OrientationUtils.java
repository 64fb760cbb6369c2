package net.cyrinia.belezuca.utils;

/**
 * Process-wide record of the screen orientation requested by the app's screens, reset when the
 * application ends.
 */
public class OrientationUtils {

    private static OrientationUtils instance;

    // -1: no orientation requested (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    private int requestedOrientation = -1;

    private OrientationUtils() {
    }

    public static synchronized OrientationUtils getInstance() {
        if (instance == null) {
            instance = new OrientationUtils();
        }
        return instance;
    }

    public synchronized void reset() {
        requestedOrientation = -1;
    }
}
