package net.cyrinia.belezuca.api;

import com.google.gson.Gson;

/**
 * Base class for interactivity requests; every subclass shares the amount and balance reply.
 */
public abstract class InteractivityRequest extends AbstractRequest {

    public InteractivityRequest(int url, Object... params) {
        super(url, params);
    }

    /**
     * This form takes the URL as a string, together with an explicit parameter count.
     */
    public InteractivityRequest(String url, int paramsLength, Object... params) {
        super(url, paramsLength, params);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, InteractivityResponse.class);
    }

}
