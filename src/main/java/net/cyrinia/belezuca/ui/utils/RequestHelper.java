package net.cyrinia.belezuca.ui.utils;

import android.os.AsyncTask;

import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.ui.BaseActivity;

/**
 * Sends one request off the main thread for a screen and hands the response back on the main
 * thread. A detached helper still gets its response, flagged as not foregrounded, so a subclass
 * can finish its bookkeeping without touching the screen.
 */
public abstract class RequestHelper {

	private volatile BaseActivity activity;
	private AsyncTask<Void, Void, Response> task;

	public RequestHelper(BaseActivity activity) {
		this.activity = activity;
	}

	protected abstract AbstractRequest createRequest();

	/**
	 * Runs on the main thread; isForegrounded is false once the helper was detached or its screen
	 * is finishing.
	 */
	protected abstract void handleResponse(Response response, boolean isForegrounded);

	/**
	 * Called with true, off the main thread, when the request is about to be sent, and with false
	 * when the screen lets go of the helper while the request is still running.
	 */
	protected void onVisibilityChanged(boolean visible) {
	}

	protected BaseActivity getActivity() {
		return activity;
	}

	/**
	 * Sends the request from createRequest() in the background.
	 */
	public void execute() {
		task = new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				onVisibilityChanged(true);
				return createRequest().execute();
			}

			@Override
			protected void onPostExecute(Response response) {
				BaseActivity current = activity;
				handleResponse(response, current != null && !current.isFinishing());
			}
		};
		task.execute();
	}

	public void detach() {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			onVisibilityChanged(false);
		}
		activity = null;
	}

	/**
	 * Detaches and cancels a running request, whose response is then never handled.
	 */
	public void destroy() {
		detach();
		if (task != null) {
			task.cancel(false);
			task = null;
		}
	}
}
