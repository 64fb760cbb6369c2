package net.cyrinia.belezuca.ui.utils;

import net.cyrinia.belezuca.ui.BaseActivity;

/**
 * Logs a user in with e-mail and password (app id 5) or with a Facebook user id and access token
 * (app id 1).
 */
public class LoginController extends AuthController {

	public LoginController(BaseActivity activity, AuthController$Callback callback) {
		super(activity, callback);
	}

	@Override
	protected LoginRequestHelper createRequestHelper(int requestType, LoginRequestHelper$FormData formData) {
		return new LoginRequestHelper(activity, this, requestType, formData);
	}
}
