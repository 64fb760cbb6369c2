// Stand-in for Google Play services location (pre-6.5 LocationClient; plain stand-in): this
// device never sees geofences itself; the geofence event is read from the intent's own extras
// (error code, transition, triggering request ids) under the keys below.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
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
