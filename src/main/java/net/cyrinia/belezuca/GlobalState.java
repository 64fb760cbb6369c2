/*
 * Keeps one name and one location in static fields shared across the process. Each call is
 * synchronized on the class, so save and clear replace both values together; reading the pair
 * takes two calls, so a save may land between them.
 */
package net.cyrinia.belezuca;

import android.location.Location;

public class GlobalState {
    private static GlobalState instance = null;

    private static String savedName = null;
    private static Location savedLocation = null;

    public static synchronized void save(String name, Location location) {
        savedName = name;
        savedLocation = location;
    }

    public static synchronized String getSavedName() {
        return savedName;
    }

    public static synchronized Location getSavedLocation() {
        return savedLocation;
    }

    public static synchronized void clear() {
        savedName = null;
        savedLocation = null;
    }
}
