/*
 * Builds a user profile update request whose parameters hold only the fields given as non-null, so
 * a caller passes null to leave a field out. The second constructor takes the path resource id,
 * which lets SignUpRequest reuse the same field handling with its own path.
 */
package net.cyrinia.belezuca.api;

import android.content.Context;

import net.cyrinia.belezuca.R;

public class UpdateUserRequest extends AuthRequest {

    public UpdateUserRequest(Context context, String profilePictureUrl, String name, String lastName, String sex, String cpf, String cep, String birthday) {
        this(context, R.string.path_users_update, profilePictureUrl, name, lastName, sex, cpf, cep, birthday);
    }

    public UpdateUserRequest(Context context, int pathTemplateResourceId, String profilePictureUrl, String name, String lastName, String sex, String cpf, String cep, String birthday) {
        super(context, pathTemplateResourceId);
        // Each field is checked on its own, so an update that sets only the name sends just
        // "name".
        if (profilePictureUrl != null)
            params.putString("profilePictureUrl", profilePictureUrl);
        if (name != null)
            params.putString("name", name);
        if (lastName != null)
            params.putString("lastName", lastName);
        if (sex != null)
            params.putString("sex", sex);
        if (cpf != null)
            params.putString("cpf", cpf);
        if (cep != null)
            params.putString("cep", cep);
        if (birthday != null)
            params.putString("birthday", birthday);
    }

    @Override
    protected String getRegistrationMethod() {
        return null;
    }

    @Override
    protected boolean isSuccessful(AuthResponse response) {
        return false;
    }
}
