package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Intent;

import io.branch.referral.Branch;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SplashRequest;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSessionStore;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.model.LoginInfo;
import net.cyrinia.belezuca.utils.IntentUtils;
import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * This class represents an {@link IntentService} that sends a splash request to the server
 * and updates local information according to its response.
 */
public class SplashService extends IntentService {

	private static final String SERVICE_NAME = "SplashService";

	public SplashService() {
		super(SERVICE_NAME);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		LoggingHelper.logDebug(SERVICE_NAME, "onHandleIntent(intent=" + intent.toString() + ")", getClass());

		// send a splash request and update local information if splash was successful
		Response response = new SplashRequest().execute();

		if (response.getStatus().getStatusCode() == 200) {
			// A 200 response is assumed to be an AuthResponse; any other type would throw a
			// ClassCastException here.
			final LoginInfo loginInfo = ((AuthResponse) response).getLoginInfo();

			// The user id is passed to Branch on every successful splash, whether the user is
			// anonymous or not.
			Branch.getInstance(getApplicationContext()).setIdentity(loginInfo.userId);
			
			// Anonymous logins are not saved, so a stored session is never overwritten by an
			// anonymous one.
			if (!loginInfo.isAnonymous) {
				BelezucaSessionStore.saveLoginInfo(loginInfo, this);
			}

			// Storing, flagging and broadcasting happen only when the balance changed, so an
			// unchanged balance raises no notification.
			if (PointsStore.getBalance(this) != loginInfo.balance) {
				PointsStore.setBalance(this, loginInfo.balance);
				PointsStore.setPendingNotifications(this, true);
				IntentUtils.sendNotifyUserBroadcast();
			}
		} else {
			LoggingHelper.logError(SERVICE_NAME, "unexpected status code: " + response.getStatus().getStatusCode(), getClass());
		}
	}

}
