/*
 * A background service that gets the Facebook advertising id and sends it once with
 * FacebookAdIdRequest. onHandleIntent decides from UserPreferences what to do. With no stored id,
 * it asks the Facebook Graph API for a custom-audience third-party id and hands the request an
 * AdIdDispatcher built on this service. With a stored but unsent id, it sends the id directly.
 * Otherwise it only logs. dispatchAdId gives other classes a way into the private sending step.
 */
package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.GraphRequest;

import org.apache.http.HttpStatus;

import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.utils.LoggingHelper;

import unnamed.FacebookAdIdRequest;
import unnamed.AdIdDispatcher;
import unnamed.AdIdRequestCallback;
import unnamed.AdIdListener;

public class FacebookAdIDService extends IntentService {

	public FacebookAdIDService() {
		super("FacebookAdIDService");
	}

	/**
	 * IntentService queues each start and handles it in order on one worker thread.
	 */
	public static void start(Context context) {
		context.startService(new Intent(context, FacebookAdIDService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String adId = UserPreferences.getFacebookAdId(this);
		if (adId == null) {
			requestAdId(new AdIdDispatcher(this, this));
		} else if (!UserPreferences.isFacebookAdIdSent(this)) {
			sendAdId(adId);
		} else {
			LoggingHelper.logDebug("FacebookAdIDService", "Facebook ad id already sent",
					this.getClass());
		}
	}

	private void requestAdId(final AdIdListener adIdDispatcher) {
		LoggingHelper.logDebug("FacebookAdIDService", "Requesting Facebook ad id",
				this.getClass());

		// executeAndWait blocks the worker thread until the response and its callback have run, so
		// the work finishes before onHandleIntent returns.
		GraphRequest request = GraphRequest.newCustomAudienceThirdPartyIdRequest(null,
				FacebookAdIDService.this, new AdIdRequestCallback(this, adIdDispatcher));

		request.executeAndWait();
	}

	private void sendAdId(String adId) {
		// A null or empty id is logged, and the sent flag is left unchanged.
		if (TextUtils.isEmpty(adId)) {
			LoggingHelper.logError("FacebookAdIDService", "null ad id",
					this.getClass());
		} else {
			FacebookAdIdRequest request = new FacebookAdIdRequest(adId);

			LoggingHelper.logDebug("FacebookAdIDService",
					"Sending Facebook ad id: " + adId, this.getClass());

			// Any status other than 200 leaves the sent flag false, so the next start with the
			// stored id tries sending again.
			switch (request.execute().getStatus().getStatusCode()) {
			case HttpStatus.SC_OK:
				LoggingHelper.logDebug("FacebookAdIDService",
						"Facebook ad id sent successfully", this.getClass());
				UserPreferences.setFacebookAdIdSent(FacebookAdIDService.this, true);
				break;
			}
		}
	}

	/**
	 * Runs sendAdId on the given service instance, on the caller's thread.
	 */
	public static void dispatchAdId(FacebookAdIDService adIdSender, String adId) {
		adIdSender.sendAdId(adId);
	}
}
