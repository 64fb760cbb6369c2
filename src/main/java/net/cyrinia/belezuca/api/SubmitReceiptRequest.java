/*
 * Uploads a receipt image by POST to the walk-in receipt path together with the store id, reports
 * upload progress to the given listener, and reads the reply as a plain Response.
 */
package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

import java.io.File;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.HttpRequestExecutor.MultipartRequestProgressListener;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

public class SubmitReceiptRequest extends AbstractRequest {

    public SubmitReceiptRequest(long storeId, File image, MultipartRequestProgressListener progressListener) {
        super("POST", R.string.path_walkin_receipt_image, image, PhoneInfoRetriever.getHashedDeviceId());
        // The id is sent as a decimal string, so store 42 goes out as "42".
        params.putString("storeId", String.valueOf(storeId));
        this.setProgressListener(progressListener);
    }

    @Override
    protected Response parseResponse(String rawResponse) {
        Gson gson = new Gson();
        return gson.fromJson(rawResponse, Response.class);
    }
}
