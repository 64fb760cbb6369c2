/*
 * Uploads a user picture file by POST to the picture upload path and parses the reply as an
 * UploadUserPictureResponse, which carries the picture's URL.
 */
package net.cyrinia.belezuca.api;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class UploadUserPictureRequest extends AbstractRequest {

    public UploadUserPictureRequest(Context context, File image) {
        super("POST", R.string.path_users_uploadPicture, image, PhoneInfoRetriever.getHashedDeviceId());
    }

    @Override
    protected Response parseResponse(String rawResponse) {
        Gson gson = new Gson();
        return gson.fromJson(rawResponse, UploadUserPictureResponse.class);
    }

}
