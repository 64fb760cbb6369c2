/*
 * Keeps local login state in step with the server. login stores the session and the point balance,
 * and ties the Branch identity to the user. logout asks the server to end the session; only on
 * status 200 does it wipe local data and then apply the balance and user id from the reply.
 * clearLocalData is the shared reset that logout uses, and it can also be called on its own.
 */
package net.cyrinia.belezuca.authentication;

import android.content.Context;

import com.facebook.login.LoginManager;

import io.branch.referral.Branch;

import net.cyrinia.belezuca.GlobalState;
import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.LogoutRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSessionStore;
import net.cyrinia.belezuca.data.PaymentDataStore;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.model.LoginInfo;
import net.cyrinia.belezuca.provider.BelezucaContract;
import net.cyrinia.belezuca.utils.GCMHelper;
import net.cyrinia.belezuca.utils.GeofenceHelper;
import net.cyrinia.belezuca.utils.LoggingHelper;

public class AuthHelper {

	public static void login(Context context, LoginInfo loginInfo) {

		// The session is saved only when both username and token are set, but the balance below is
		// stored either way.
		saveLoginInfo(context, loginInfo);
		PointsStore.setBalance(context, loginInfo.balance);
		// associate session with current user
		Branch.getInstance(context.getApplicationContext()).setIdentity(loginInfo.userId);

	}

	public static void saveLoginInfo(Context context, LoginInfo loginInfo) {
		if (loginInfo.username != null && loginInfo.token != null) {
			BelezucaSessionStore.saveLoginInfo(loginInfo, context);
		}
	}

	public static void saveSession(Context context, BelezucaSession session) {
		if (session.getUsername() != null && session.getToken() != null) {
			BelezucaSessionStore.saveSession(session, context);
		}
	}

	/**
	 * Always returns a new session object, filled from the store.
	 */
	public static BelezucaSession loadSession(Context context) {
		BelezucaSession session = new BelezucaSession();
		BelezucaSessionStore.loadSession(session, context);
		return session;
	}

	public static String getToken(Context context) {
		return BelezucaSessionStore.getAuthToken(context);
	}

	public static boolean logout(Context context) {

		LogoutRequest request = new LogoutRequest();
		// The reply is ready when execute returns, and its status code decides which branch runs.
		Response response = request.execute();

		boolean logoutOK = response.getStatus().getStatusCode() == 200;

		if (logoutOK) {

			// Local data is cleared before the balance is stored, because clearing PointsStore
			// afterwards would wipe the new balance.
			clearLocalData(context);

			AuthResponse auth = (AuthResponse) response;
			LoginInfo loginInfo = auth.getLoginInfo();

			// store the returned balance
			PointsStore.setBalance(context, loginInfo.balance);

			// dont associate session with current user
			Branch.getInstance(context.getApplicationContext()).logout();

			// create another anonymous session for current user
			Branch.getInstance(context.getApplicationContext()).setIdentity(loginInfo.userId);

			// refresh gcm registration if needed
			GCMHelper.registerGcmIfNeeded(context);

			// logout facebook
			LoginManager.getInstance().logOut();

		} else {
			// On any other status, local data is left untouched, the code is logged as fatal and
			// false is returned.
			int statusCode = response.getStatus().getStatusCode();
			LoggingHelper.logFatal("NETWORKING", "statusCode: " + statusCode, AuthHelper.class);
		}

		return logoutOK;
	}

	/**
	 * Removes the session, points, global state, GCM state, store geofences, payment data and all
	 * rows under the contract URI.
	 */
	public static void clearLocalData(Context context) {
		BelezucaSessionStore.clearSession(context);
		PointsStore.clear(context);
		GlobalState.clear();
		GCMHelper.clearGcmState(context);
		GeofenceHelper.saveGeofences(context, null);
		PaymentDataStore.clear(context);

		context.getContentResolver().delete(BelezucaContract.contentUri, null, null);
	}

}
