/*
 * Receives geofence transition intents from Google Play location services and turns geofence
 * entries into local store notifications. onHandleIntent logs errors. For an enter transition it
 * collects the request ids of the triggering geofences. notifyStores matches those ids against
 * store ids in a content-provider query and shows one notification per returned row, but only when
 * notifications are enabled.
 */
package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.data.utils.EmailInvitationsHelper;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.provider.BelezucaContract$StoreGeofences;
import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.NotificationUtils;

import unnamed.StoreNotificationQuery;

public class GeofencingService extends IntentService {
	
	public GeofencingService() {
		super("GeofencingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LoggingHelper.logDebug("GeofencingService",
			"onHandleIntent(intent=" + intent.toString() + ")",
			this.getClass());
		
		// An error intent only logs its error code. No transition is read from it.
		if(LocationClient.hasError(intent)) {
			LoggingHelper.logError("GeofencingService", "Location Services error: "
				+ Integer.toString(LocationClient.getErrorCode(intent)),
				this.getClass());
		}
		else {
			int transition = LocationClient.getGeofenceTransition(intent);
			
			// Any other transition, such as an exit, is logged as an error and shows no
			// notification.
			if(transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				List<Geofence> triggering = LocationClient.
					getTriggeringGeofences(intent);
				
				// These request ids are matched against store_geofence_store_id in notifyStores,
				// so each geofence's request id must be its store id.
				final String[] ids = new String[triggering.size()];
				for(int i=0; i<ids.length; ++i) {
					ids[i] = triggering.get(i).getRequestId();
				}
				
				notifyStores(ids);
			}
			else {
				LoggingHelper.logError("GeofencingService", "Geofence transition error: "
					+ Integer.toString(transition),
					this.getClass());
			}
		}
	}
	
	private void notifyStores(String[] geofenceIds) {
		if(UserPreferences.isNotificationsEnabled(this)) {
			final Uri uri = BelezucaContract$StoreGeofences.contentUri;
			
			// Builds one placeholder per id, joined by commas. geofenceIds is passed as the
			// matching selection arguments rather than put into the SQL text.
			final String WHERE = "store_geofence_store_id in ("
				+ TextUtils.join(",", EmailInvitationsHelper.createPlaceholders(geofenceIds.length))
				+ ")";

			final Cursor c = getContentResolver().query(
				uri, StoreNotificationQuery.PROJECTION, WHERE, geofenceIds, null);
			
			final String ticker = getString(
				R.string.geofencing_notification_ticker);
			final String defaultTitle = getString(
					R.string.geofencing_notification_title);
			
			// Columns are read by position in StoreNotificationQuery.PROJECTION: store id, store
			// group id, title, then message text.
			while(c.moveToNext()) {
				final long storeId = c.getLong(0);
				final long storeGroupId = c.getLong(1);
				
				final Bundle extras = new Bundle();
				// Values are stored as strings, the same form GCMReceiver reads push extras in
				// with getStringExtra.
				extras.putString("action", String.valueOf(4));
				extras.putString("storeId", String.valueOf(storeId));
				extras.putString("storeGroupId", String.valueOf(storeGroupId));
				extras.putBoolean("local notification", true);
				
				String title = c.getString(2);
				// A null or empty title falls back to the generic geofencing title.
				if (TextUtils.isEmpty(title)) {
					title = defaultTitle;
				}
				
				// The store id is narrowed to an int for use as the notification id.
				NotificationUtils.showNotification(
					this, (int)storeId, ticker, title, c.getString(3),
						extras);
			}
			
			// The cursor is closed only after every row has been shown.
			c.close();
		}
	}

}
