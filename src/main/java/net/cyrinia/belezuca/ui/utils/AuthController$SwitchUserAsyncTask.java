/*
 * On a background thread, replaces the locally stored user with the one in the controller's
 * AuthResponse. Then, on the UI thread, it hides progress and reports success.
 */
package net.cyrinia.belezuca.ui.utils;

import android.os.AsyncTask;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.model.LoginInfo;
import net.cyrinia.belezuca.utils.GCMHelper;

class AuthController$SwitchUserAsyncTask extends AsyncTask<Void, Void, Void> {

	AuthController controller;

	AuthController$SwitchUserAsyncTask(AuthController controller) {
		this.controller = controller;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return switchUserInBackground(params);
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		onSwitchFinished(aVoid);
	}

	protected Void switchUserInBackground(Void... params) {
		BelezucaApp app = BelezucaApp.getInstance();

		AuthResponse authResponse = controller.authResponse;
		LoginInfo loginInfo = authResponse.getLoginInfo();

		// Local data is cleared before the new login is stored, so nothing from the previous user
		// remains.
		AuthHelper.clearLocalData(app);

		AuthHelper.login(app, loginInfo);
		// Stored balance is the login balance minus authResponse.amount, e.g. 500 - 50 = 450.
		PointsStore.setBalance(app, loginInfo.balance - authResponse.amount);

		GCMHelper.registerGcmIfNeeded(app);

		return null;
	}

	protected void onSwitchFinished(Void aVoid) {
		if (controller != null) {
			controller.activity.hideProgress();
			controller.callback.onAuthSuccess(controller.authResponse);
		}

		// Drops the controller reference once the result has been reported.
		detach();
	}

	void detach() {
		controller = null;
	}
}
