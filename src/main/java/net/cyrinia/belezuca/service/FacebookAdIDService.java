package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.Request;

import org.apache.http.HttpStatus;

import unnamed.Logger;
import unnamed.FacebookAdIdRequest;
import unnamed.Preferences;
import unnamed.AdIdDispatcher;
import unnamed.AdIdRequestCallback;
import unnamed.AdIdListener;

public class FacebookAdIDService extends IntentService {

	public FacebookAdIDService() {
		super("FacebookAdIDService");
	}

	public static void start(Context context) {
		context.startService(new Intent(context, FacebookAdIDService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String adId = Preferences.getFacebookAdId(this);
		// Without a stored id, one is requested first; sending happens later through the
		// dispatcher callback.
		if (adId == null) {
			requestAdId(new AdIdDispatcher(this, this));
		} else if (!Preferences.isFacebookAdIdSent(this)) {
			sendAdId(adId);
		} else {
			Logger.debug("FacebookAdIDService", "Facebook ad id already sent",
					this.getClass());
		}
	}

	private void requestAdId(final AdIdListener adIdDispatcher) {
		Logger.debug("FacebookAdIDService", "Requesting Facebook ad id",
				this.getClass());

		Request request = Request.newCustomAudienceThirdPartyIdRequest(null,
				FacebookAdIDService.this, new AdIdRequestCallback(this, adIdDispatcher));

		// Blocks this worker thread, which is allowed because IntentService runs off the main
		// thread.
		request.executeAndWait();
	}

	private void sendAdId(String adId) {
		if (TextUtils.isEmpty(adId)) {
			Logger.error("FacebookAdIDService", "null ad id",
					this.getClass());
		} else {
			FacebookAdIdRequest request = new FacebookAdIdRequest(adId);

			Logger.debug("FacebookAdIDService",
					"Sending Facebook ad id: " + adId, this.getClass());

			// Only HTTP 200 marks the id as sent; any other status leaves the flag unset so a
			// later start will send again.
			switch (request.execute().getStatus().getStatusCode()) {
			case HttpStatus.SC_OK:
				Logger.debug("FacebookAdIDService",
						"Facebook ad id sent successfully", this.getClass());
				Preferences.setFacebookAdIdSent(FacebookAdIDService.this, true);
				break;
			}
		}
	}

	/**
	 * Static entry point for the dispatcher callback to reach the private sendAdId.
	 */
	public static void dispatchAdId(FacebookAdIDService adIdSender, String adId) {
		adIdSender.sendAdId(adId);
	}
}
