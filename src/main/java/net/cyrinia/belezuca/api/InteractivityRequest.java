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
     * This form takes the HTTP method, then the URL string resource and its format arguments.
     */
    public InteractivityRequest(String method, int url, Object... params) {
        super(method, url, params);
    }

    @Override
    protected Response parseResponse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, InteractivityResponse.class);
    }

}
