/*
 * saveGeofences rewrites the stored rows right away and then starts a short-lived helper. The
 * helper's LocationClient callbacks form one chain: connect, remove every geofence registered with
 * the service's pending intent, add the new list unless it is empty, and disconnect. Nothing holds
 * the helper except its client. A failed connection only logs an error, and the chain stops there.
 */
package net.cyrinia.belezuca.utils;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import net.cyrinia.belezuca.model.StoreGeofence;
import net.cyrinia.belezuca.provider.BelezucaContract$StoreGeofences;
import net.cyrinia.belezuca.service.GeofencingService;

/**
 * Keeps the store geofences of the login: the rows GeofencingService reads, and their registration
 * with location services, whose enter transitions start GeofencingService.
 */
public class GeofenceHelper implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnAddGeofencesResultListener,
        LocationClient.OnRemoveGeofencesResultListener {

    private final Context context;
    private final List<Geofence> geofences;
    private final LocationClient client;

    private GeofenceHelper(Context context, List<Geofence> geofences) {
        // The application context is used because the helper lives on after the calling screen's
        // method returns.
        this.context = context.getApplicationContext();
        this.geofences = geofences;
        client = new LocationClient(this.context, this, this);
    }

    /**
     * Replaces the stored and registered geofences with the given ones; null removes them all.
     */
    public static void saveGeofences(Context context, StoreGeofence[] storeGeofences) {
        ContentResolver resolver = context.getContentResolver();
        // All stored rows are deleted before the new ones go in, so a store missing from the new
        // array loses its row.
        resolver.delete(BelezucaContract$StoreGeofences.contentUri, null, null);
        List<Geofence> geofences = new ArrayList<>();
        if (storeGeofences != null) {
            for (StoreGeofence g : storeGeofences) {
                ContentValues values = new ContentValues();
                values.put("store_geofence_store_name", g.storeName);
                values.put("store_geofence_storegroup_name", g.storeGroupName);
                values.put("store_geofence_store_latitude", g.latitude);
                values.put("store_geofence_store_longitude", g.longitude);
                values.put("store_geofence_radius", g.radius);
                values.put("store_geofence_store_id", g.storeId);
                values.put("store_geofence_storegroup_id", g.storeGroupId);
                values.put("store_geofence_custom_title", g.customTitle);
                values.put("store_geofence_custom_message", g.customMessage);
                resolver.insert(BelezucaContract$StoreGeofences.contentUri, values);
                // GeofencingService takes the request id as the store id.
                geofences.add(new Geofence.Builder().setRequestId(String.valueOf(g.storeId))
                        .setCircularRegion(g.latitude, g.longitude, (float) g.radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build());
            }
        }
        // The helper is not kept; the rest of the work runs in the connection callbacks.
        new GeofenceHelper(context, geofences).client.connect();
    }

    private PendingIntent getTransitionIntent() {
        // The component, the request code 0 and the lack of extras are the same on every call. The
        // system therefore returns the same pending intent, so removal reaches the geofences that
        // earlier calls added with it.
        return PendingIntent.getService(context, 0, new Intent(context, GeofencingService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The old geofences go first; the new ones are added once they are removed.
        client.removeGeofences(getTransitionIntent(), this);
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
        // With nothing to add, as with a null or empty array, the chain ends here with only the
        // old geofences removed.
        if (geofences.isEmpty()) {
            client.disconnect();
        } else {
            client.addGeofences(geofences, getTransitionIntent(), this);
        }
    }

    @Override
    public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
        LoggingHelper.logDebug("GeofenceHelper", "geofences added: " + statusCode, getClass());
        // The client disconnects whatever the status code, which is only logged.
        client.disconnect();
    }

    @Override
    public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LoggingHelper.logError("GeofenceHelper", "location services not connected", getClass());
    }
}
