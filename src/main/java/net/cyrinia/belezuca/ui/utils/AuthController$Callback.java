/*
 * Reports authentication results: success after the local user switch completes, or an error
 * response.
 */
package net.cyrinia.belezuca.ui.utils;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.Response;

public interface AuthController$Callback {

	void onAuthSuccess(AuthResponse authResponse);
	void onResponse(Response response);
}
