package unnamed;

import android.content.Context;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * Answer of the Facebook custom audience third-party id request: the id is kept on the device and
 * handed to the listener; an error is logged and nothing is kept, so a later start asks again.
 */
public class AdIdRequestCallback implements GraphRequest.Callback {

    private final Context context;
    private final AdIdListener listener;

    public AdIdRequestCallback(Context context, AdIdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        if (response.getError() != null || response.getJSONObject() == null) {
            LoggingHelper.logError("FacebookAdIDService", "ad id request failed", AdIdRequestCallback.class);
            return;
        }
        String adId = response.getJSONObject().optString("custom_audience_third_party_id", null);
        UserPreferences.setFacebookAdId(context, adId);
        listener.onAdIdReceived(adId);
    }
}
