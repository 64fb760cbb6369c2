/*
 * Sends login-style requests through one reusable LoginRequestHelper; subclasses pick its type
 * through createRequestHelper. On success, a background task switches the stored user while
 * progress is shown, and then the callback is told. release drops the activity, callback, helper
 * and task, so late results reach nothing.
 */
package net.cyrinia.belezuca.ui.utils;

import android.content.Intent;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.ui.BaseActivity;

public abstract class AuthController implements LoginRequestHelper$Callback {

	AuthResponse authResponse;

	AuthController$Callback callback;
	BaseActivity activity;

	protected LoginRequestHelper requestHelper;
	private AuthController$SwitchUserAsyncTask switchUserTask;

	private int sessionAppId;

	public AuthController(BaseActivity activity, AuthController$Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void release() {
		activity.hideProgress();
		activity = null;
		callback = null;

		if (requestHelper != null) {
			requestHelper.detach();
			requestHelper = null;
		}

		if (switchUserTask != null) {
			// cancel(false) does not interrupt a running switch; detach makes its completion find
			// no controller.
			switchUserTask.cancel(false);
			switchUserTask.detach();
			switchUserTask = null;
		}
	}

	protected BaseActivity getActivity() {
		return activity;
	}

	public void login(String username, String password) {
		// Uses app id 5 when none is given.
		login(5, username, password);
	}

	public void login(int appId, String username, String password) {
		sessionAppId = appId;
		executeRequest(appId, new LoginRequestHelper$FormData(username, password));
	}

	protected abstract LoginRequestHelper createRequestHelper(int requestType, LoginRequestHelper$FormData formData);

	protected void executeRequest(int requestType, LoginRequestHelper$FormData formData) {
		// The helper is created once and then reused; later calls only swap its form data, so the
		// first call fixes the request type.
		if (requestHelper == null) {
			requestHelper = createRequestHelper(requestType, formData);
		} else {
			requestHelper.setFormData(formData);
		}
		requestHelper.execute();
	}

	@Override
	public void onSuccess(AuthResponse authResponse) {
		this.authResponse = authResponse;
		// Stamps the app id of the last login call before the switch task reads this response.
		this.authResponse.getLoginInfo().currentSessionAppId = sessionAppId;

		switchUser();
	}

	@Override
	public void onError(Response response) {
		this.callback.onResponse(response);
	}

	public void switchUser() {
		this.activity.showProgress();

		switchUserTask = new AuthController$SwitchUserAsyncTask(this);
		switchUserTask.execute();
	}

	public boolean onActivityResult(int requestCode, int result, Intent data) {
		return false;
	}
}
