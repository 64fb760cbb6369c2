/*
 * Singleton that keeps the best device location from every LocationManager provider, plus a postal
 * address looked up for it. init registers for updates on the main looper and seeds the state with
 * the best last known fix. Each fix must pass isBetterLocation to replace lastLocation. It is then
 * handed to the listeners and may start a background geocoding thread. Only one lookup runs at a
 * time. A new one starts when there is no address yet, or the device moved 1000 m from where the
 * last one was found. A found address is stored and ACTION_ADDRESS_FOUND is broadcast from the
 * main thread. Fields are guarded by the instance lock, except address, which is volatile.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device location from the LocationManager providers and the postal address of it
 * (through the Geocoder web service). When an address is found, the broadcast ADDRESS_FOUND is
 * sent.
 */
public class LocationRetriever {

    /**
     * The broadcast carries only this action and names no component.
     */
    public static final String ACTION_ADDRESS_FOUND = "net.cyrinia.belezuca.action.ADDRESS_FOUND";

    /**
     * Minimum time (60 s) and distance (50 m) between updates, passed to requestLocationUpdates.
     */
    private static final long MIN_UPDATE_TIME = 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE = 50;
    /**
     * Two minutes; a fix newer than the current one by more than this wins whatever its accuracy.
     */
    private static final long SIGNIFICANTLY_NEWER = 2 * 60 * 1000;
    // A new address is looked up once the device moved this far from the last lookup.
    private static final float GEOCODE_DISTANCE = 1000;

    private static LocationRetriever instance;

    private final List<LocationRetriever$LocationChangeListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * Volatile because getAddress reads it without the lock while onGeocodeFinished writes it
     * under the lock.
     */
    private volatile Address address;
    /**
     * The fix the current address was looked up for; new fixes are measured against it.
     */
    private Location geocodedLocation;
    /**
     * True while a lookup thread runs; it is set and cleared under the lock.
     */
    private boolean geocoding;

    /**
     * Only new fixes are used; provider status and enable or disable events are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized LocationRetriever getInstance() {
        if (instance == null) {
            instance = new LocationRetriever();
        }
        return instance;
    }

    /**
     * Starts listening to every location provider; a provider that is missing or not permitted is
     * skipped.
     */
    public void init(Context context) {
        // The application context is kept, so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager nothing is registered, and getKnownLocation returns null.
        if (locationManager == null) {
            return;
        }
        // Passing the main looper makes the listener callbacks run on the main thread.
        for (String provider : locationManager.getAllProviders()) {
            try {
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME,
                        MIN_UPDATE_DISTANCE, locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                LoggingHelper.logWarning("LOCATION", "No permission for " + provider, getClass());
            } catch (IllegalArgumentException e) {
                LoggingHelper.logWarning("LOCATION", "No provider " + provider, getClass());
            }
        }
        // Seeds the state through updateLocation, so listeners added before init are told, and a
        // lookup may start before the first live update.
        Location known = getKnownLocation();
        if (known != null) {
            updateLocation(known);
        }
    }

    /**
     * The best of the fixes received and the providers' last known ones. Never null: with no fix
     * at all it is an empty location (provider "none", 0, 0).
     */
    public synchronized Location getBestLastKnownLocation() {
        Location best = lastLocation;
        Location known = getKnownLocation();
        // A provider's last known fix can beat the received ones, for example when it is more than
        // two minutes newer.
        if (known != null && isBetterLocation(known, best)) {
            best = known;
        }
        if (best == null) {
            // With no fix at all, an empty Location is returned instead of null.
            return new Location("none");
        }
        // A copy is returned, so callers cannot change the retriever's fix.
        return new Location(best);
    }

    /**
     * The last fix this retriever received, or the best known one; never null.
     */
    public synchronized Location getLastLocation() {
        // The received fix is preferred even when a provider holds a better one; only with no fix
        // does it fall back.
        if (lastLocation != null) {
            return new Location(lastLocation);
        }
        return getBestLastKnownLocation();
    }

    /**
     * The address of the device location, or null while none was found.
     */
    public Address getAddress() {
        return address;
    }

    public synchronized void addListener(LocationRetriever$LocationChangeListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LocationRetriever$LocationChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    /**
     * Distance in metres between two points.
     */
    public static float distanceBetween(double startLatitude, double startLongitude,
            double endLatitude, double endLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }

    /**
     * The best last known fix across every provider by isBetterLocation, or null when none has one
     * or no manager exists.
     */
    private Location getKnownLocation() {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && isBetterLocation(location, best)) {
                    best = location;
                }
            } catch (SecurityException e) {
                // not permitted: skipped
            } catch (IllegalArgumentException e) {
                // unknown provider: skipped
            }
        }
        return best;
    }

    private void updateLocation(Location location) {
        List<LocationRetriever$LocationChangeListener> toNotify;
        synchronized (this) {
            // Fixes that are not better than the current one are dropped: no listener call and no
            // lookup.
            if (!isBetterLocation(location, lastLocation)) {
                return;
            }
            lastLocation = location;
            // Listeners are called on a snapshot outside the lock, so a listener may add or remove
            // listeners during the call.
            toNotify = new ArrayList<>(listeners);
        }
        for (LocationRetriever$LocationChangeListener listener : toNotify) {
            listener.onLocationChanged(location);
        }
        geocodeIfNeeded(location);
    }

    private synchronized void geocodeIfNeeded(final Location location) {
        // A fix arriving during a lookup starts no second one and is not queued. A null context
        // means init never ran.
        if (geocoding || context == null) {
            return;
        }
        // No new lookup while an address exists and the fix is within 1000 m of the geocoded one:
        // 400 m away is skipped, 1200 m starts a lookup.
        if (address != null && geocodedLocation != null
                && geocodedLocation.distanceTo(location) < GEOCODE_DISTANCE) {
            return;
        }
        geocoding = true;
        // The network lookup runs on its own thread to keep it off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    found = lookUpAddress(location);
                } catch (AddressNotAvailableException e) {
                    LoggingHelper.logWarning("LOCATION", e.getMessage(), LocationRetriever.class);
                }
                // Called on failure too, so the geocoding flag is always cleared.
                onGeocodeFinished(location, found);
            }
        }, "LocationRetriever-geocoder").start();
    }

    private Address lookUpAddress(Location location) throws AddressNotAvailableException {
        List<Address> addresses;
        try {
            // IO and runtime errors, and an empty or null result, all become
            // AddressNotAvailableException; otherwise the first address is used.
            addresses = Geocoder.geocode(location.getLatitude(), location.getLongitude());
        } catch (IOException e) {
            throw new AddressNotAvailableException(e);
        } catch (RuntimeException e) {
            throw new AddressNotAvailableException(e);
        }
        if (addresses == null || addresses.isEmpty()) {
            throw new AddressNotAvailableException();
        }
        return addresses.get(0);
    }

    private void onGeocodeFinished(Location location, Address found) {
        synchronized (this) {
            geocoding = false;
            // A failed lookup keeps the previous address and its location.
            if (found == null) {
                return;
            }
            address = found;
            geocodedLocation = location;
        }
        final Context appContext = context;
        // The broadcast is posted to the main thread, not sent from the geocoding thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                appContext.sendBroadcast(new Intent(ACTION_ADDRESS_FOUND));
            }
        });
    }

    /**
     * A fix much newer than the current one wins; otherwise the more accurate one, or the newer
     * one of equal accuracy.
     */
    private static boolean isBetterLocation(Location location, Location current) {
        // Example with a current fix at time T with accuracy 20. A fix at T+3 min with accuracy
        // 100 wins on time. One at T+30 s with accuracy 20 wins as newer with equal accuracy. One
        // at T-30 s with accuracy 10 wins on accuracy. One at T-3 min always loses.
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANTLY_NEWER) {
            return true;
        } else if (timeDelta < -SIGNIFICANTLY_NEWER) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        if (accuracyDelta < 0) {
            return true;
        }
        return timeDelta > 0 && accuracyDelta == 0;
    }
}
