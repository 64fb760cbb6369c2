package net.cyrinia.belezuca.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.Response;

public class RequestLoader extends AsyncTaskLoader {
	
	private final AbstractRequest request;
	private Response response;

	@Override
	public Object loadInBackground() {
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
	 * Runs the request on the calling thread and caches the response, so later starts deliver it
	 * without running the request again.
	 */
	public Response fetchResponse() {
        response = request.execute();
        return response;
    }
}
