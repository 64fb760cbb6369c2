/*
 * Sign-up request that reuses UpdateUserRequest's optional profile fields, swaps in the sign-up
 * path and adds the username and password as credentials.
 */
package net.cyrinia.belezuca.api;

import android.content.Context;

import net.cyrinia.belezuca.R;

public class SignUpRequest extends UpdateUserRequest {

    public SignUpRequest(Context context, String username, String password, String profilePictureUrl, String name, String lastName, String sex, String cpf, String cep, String birthday) {
        super(context, R.string.path_users_signup, profilePictureUrl, name, lastName, sex, cpf, cep, birthday);
        putCredentials(username, password);
    }

    /**
     * Only status code 200 counts as success; any other code fails, including other 2xx codes such
     * as 201.
     */
    @Override
    protected boolean isSuccessful(AuthResponse response) {
        return response.getStatus().getStatusCode() == 200;
    }

    @Override
    protected String getRegistrationMethod() {
        return "Email";
    }
}
