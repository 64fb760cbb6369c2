package net.cyrinia.belezuca.ui.utils;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.Response;

/**
 * Receives the answer of a login or account request: the AuthResponse on success, the failed
 * response otherwise.
 */
public interface LoginRequestHelper$Callback {

	void onSuccess(AuthResponse authResponse);
	void onError(Response response);
}
