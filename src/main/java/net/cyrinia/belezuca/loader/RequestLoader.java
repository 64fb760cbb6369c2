/*
 * Loader that runs an API request in the background and caches the response, so restarting the
 * loader delivers the cached response instead of running the request again.
 */
package net.cyrinia.belezuca.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.Response;

public class RequestLoader<T extends Response> extends AsyncTaskLoader<T> {
	
	private final AbstractRequest request;
	/**
	 * Null until the request has run once.
	 */
	private T response;

	@Override
	public T loadInBackground() {
		return fetchResponse();
	}

	public RequestLoader(Context context, AbstractRequest request) {
		super(context);
		this.request = request;
	}
	
	@Override
    protected void onStartLoading() {
        // Reuse the cached response if the request already ran
        if (null != response) {
            deliverResult(response);
        }
        else {
            forceLoad();
        }
    }
	
	/**
	 * Also callable directly, which runs the request on the caller's thread; the result is cast
	 * unchecked to T and cached.
	 */
	@SuppressWarnings("unchecked")
	public T fetchResponse() {
        response = (T) request.execute();
        return response;
    }
}
