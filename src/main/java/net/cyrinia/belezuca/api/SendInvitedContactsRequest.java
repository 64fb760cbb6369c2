/*
 * Sends the contacts the user invited as a JSON array. Reply parsing is inherited from
 * FriendsInvitationRequest.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Contact;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SendInvitedContactsRequest extends FriendsInvitationRequest {


    public SendInvitedContactsRequest(Contact[] contacts) {

        super(R.string.url_send_invited_contacts, PhoneInfoRetriever.getHashedDeviceId());
        // Gson serializes the fields of each Contact, and a null array becomes the text "null".
        String contactsListJson = new Gson().toJson(contacts);
        params.putString("contacts", contactsListJson);
    }
}
