package unnamed;

import android.content.Context;
import android.os.Bundle;

import net.cyrinia.belezuca.utils.LoggingHelper;

/**
 * Silent push commands: GCMReceiver hands over every push whose action code is 101 or above
 * instead of showing it. No command of that range is named anywhere in this version of the app,
 * so each one is logged with its extras and otherwise ignored.
 */
public class PushActionHandler {

    public static void handle(Context context, int actionCode, Bundle extras) {
        LoggingHelper.logWarning("PushActionHandler", "unknown push action " + actionCode + ": " + extras,
                PushActionHandler.class);
    }
}
