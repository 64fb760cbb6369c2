/*
 * Sends the ids of invited friends as a JSON array, and overrides parseResponse to read a plain
 * Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SendInvitedFacebookFriendsRequest extends FriendsInvitationRequest {

    public SendInvitedFacebookFriendsRequest(long[] facebookFriendIds) {

        super(R.string.url_send_invited_facebook_friends, PhoneInfoRetriever.getHashedDeviceId());
        // Gson writes the longs compactly, so {12, 34} becomes "[12,34]".
        String facebookFriendIdsListJson = new Gson().toJson(facebookFriendIds);
        params.putString("facebookFriendIds", facebookFriendIdsListJson);
    }

    @Override
    protected Response parseResponse(String responseBody) {
        return new Gson().fromJson(responseBody, Response.class);
    }

}
