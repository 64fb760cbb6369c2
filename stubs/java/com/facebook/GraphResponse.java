// Stand-in for the Facebook Android SDK 4.x: the answer to a GraphRequest.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final FacebookRequestError error;
    private final JSONObject jsonObject;

    GraphResponse(FacebookRequestError error) {
        this(error, null);
    }

    GraphResponse(FacebookRequestError error, JSONObject jsonObject) {
        this.error = error;
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
