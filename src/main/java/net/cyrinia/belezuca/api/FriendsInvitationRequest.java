/*
 * Base for invitation calls: a default secure POST whose path resource is formatted with the given
 * token, with the reply parsed as a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

public abstract class FriendsInvitationRequest extends AbstractRequest {
    public FriendsInvitationRequest(int resId, String token) {
        super(resId, token);
    }

    @Override
    protected Response parseResponse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Response.class);
    }
}
