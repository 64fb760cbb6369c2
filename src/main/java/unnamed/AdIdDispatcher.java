package unnamed;

import android.content.Context;

import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.service.FacebookAdIDService;

/**
 * Hands a received ad id to FacebookAdIDService to be sent to the server, unless it was sent
 * already.
 */
public class AdIdDispatcher implements AdIdListener {

    private final Context context;
    private final FacebookAdIDService sender;

    public AdIdDispatcher(Context context, FacebookAdIDService sender) {
        this.context = context;
        this.sender = sender;
    }

    @Override
    public void onAdIdReceived(String adId) {
        if (!UserPreferences.isFacebookAdIdSent(context)) {
            FacebookAdIDService.dispatchAdId(sender, adId);
        }
    }
}
