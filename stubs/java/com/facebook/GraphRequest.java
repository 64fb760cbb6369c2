// Stand-in for the Facebook Android SDK 4.x: the Graph API can't be reached, so the "me" request
// is answered locally from the token's own identity (its user id), on the main thread; the custom
// audience third-party id request is answered with an id made once on this device.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static String thirdPartyId;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Callback thirdPartyIdCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newCustomAudienceThirdPartyIdRequest(AccessToken accessToken, Context context,
                                                                    Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, null);
        request.thirdPartyIdCallback = callback;
        return request;
    }

    /**
     * Runs the third-party id request on the calling thread and hands its answer to the callback.
     */
    public GraphResponse executeAndWait() {
        JSONObject answer = new JSONObject();
        GraphResponse response;
        try {
            synchronized (GraphRequest.class) {
                if (thirdPartyId == null) {
                    thirdPartyId = UUID.randomUUID().toString();
                }
                answer.put("custom_audience_third_party_id", thirdPartyId);
            }
            response = new GraphResponse(null, answer);
        } catch (JSONException e) {
            response = new GraphResponse(new FacebookRequestError(e.getMessage()));
        }
        if (thirdPartyIdCallback != null) {
            thirdPartyIdCallback.onCompleted(response);
        }
        return response;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError("no access token")));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    me.put("id", accessToken.getUserId());
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
