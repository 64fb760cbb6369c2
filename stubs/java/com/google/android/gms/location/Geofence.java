// Stand-in for Google Play services location (plain stand-in): a geofence reported
// by a transition, known by its request id.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;

    String getRequestId();
}
