/*
 * Turns a deep-link JSON payload into an Action and hands it to ActionHandlerService. A payload
 * with error_message is only logged, and a payload with neither error_message nor action is
 * ignored.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import net.cyrinia.belezuca.model.Action;
import net.cyrinia.belezuca.service.ActionHandlerService;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHelper {

    public static void handleDeepLink(Context context, JSONObject deepLinkData) {
        try {
            if (deepLinkData.has("error_message")) {
                String msg = "branch error: " + deepLinkData.getString("error_message");
                LoggingHelper.logError("DeepLinkHelper", msg, DeepLinkHelper.class);
                Crashlytics.log(msg);
            } else if (deepLinkData.has("action")) {
                Action action = new Action();
                // getInt throws JSONException when action is not numeric; the catch below then
                // reports it to Crashlytics and no service is started.
                action.action = deepLinkData.getInt("action");
                // The opt getters return "" or 0 for absent keys, so missing ids reach the service
                // as 0 rather than causing a failure.
                action.url = deepLinkData.optString("url");
                action.bookId = deepLinkData.optLong("bookId");
                action.productId = deepLinkData.optLong("productId");
                action.interactivityId = deepLinkData.optLong("interactivityId");
                action.storeId = deepLinkData.optLong("storeId");
                action.storeGroupId = deepLinkData.optLong("storeGroupId");
                action.rewardId = deepLinkData.optLong("rewardId");
                action.dealId = deepLinkData.optLong("dealId");
                action.orderId = deepLinkData.optLong("orderId");
                // Every deep-link action is stamped with the fixed placement id 1000.
                action.placementId = 1000;
                Intent intent = new Intent(context, ActionHandlerService.class);
                intent.putExtra("action", action);
                context.startService(intent);
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }
}
