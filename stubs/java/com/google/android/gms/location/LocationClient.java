// Stand-in for Google Play services location (pre-6.5 LocationClient; plain stand-in): it
// connects at once and records the geofences it is given with the intent their transitions start;
// this device never moves, so it sends none itself. A geofence event is read from the intent's
// own extras (error code, transition, triggering request ids) under the keys below.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {
    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    /** The geofences location services hold, by request id, with the intent each one's transitions start. */
    private static final Map<String, Object[]> registered = new LinkedHashMap<>();

    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
    }

    public void connect() {
        callbacks.onConnected(null);
    }

    public void disconnect() {
    }

    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofences.size()];
        synchronized (registered) {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = geofences.get(i).getRequestId();
                registered.put(ids[i], new Object[] {geofences.get(i), pendingIntent});
            }
        }
        listener.onAddGeofencesResult(0, ids);
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        synchronized (registered) {
            for (Iterator<Object[]> i = registered.values().iterator(); i.hasNext(); ) {
                if (pendingIntent.equals(i.next()[1])) i.remove();
            }
        }
        listener.onRemoveGeofencesByPendingIntentResult(0, pendingIntent);
    }
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> geofences = new ArrayList<>();
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (final String requestId : requestIds) {
                geofences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return requestId;
                    }
                });
            }
        }
        return geofences;
    }
}
