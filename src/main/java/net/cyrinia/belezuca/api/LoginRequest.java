/*
 * Login request whose success also depends on the server reporting a newly created account. It
 * reports a registration method only for app id 1.
 */
package net.cyrinia.belezuca.api;

import android.content.Context;

import net.cyrinia.belezuca.R;

public class LoginRequest extends AuthRequest {

    private int authAppId;

    public LoginRequest(Context context, int appId, String email, String clientToken) {
        super(context, R.string.url_auth_login, appId, email, clientToken);
        // The app id is kept here so getRegistrationMethod can check it.
        authAppId = appId;
    }

    @Override
    protected boolean isSuccessful(AuthResponse authResponse) {
        // Both conditions must hold. A login that succeeds into an existing account, with
        // createdAccount false, counts as unsuccessful here.
        return super.isSuccessful(authResponse) && authResponse.getLoginInfo().createdAccount;
    }

    @Override
    protected String getRegistrationMethod() {

        // authAppId 1 is Facebook's
        if (authAppId != 1) {
            // Any app id other than 1 ends in this exception instead of a method name.
            throw new IllegalStateException("Inconsistent state: can't have createdAccount = true and authAppId other than Facebook's.");
        }

        return "Facebook";
    }
}
