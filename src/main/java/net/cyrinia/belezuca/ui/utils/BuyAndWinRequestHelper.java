/*
 * Sends a buy-and-win request for an envelope and shows progress while it runs. When
 * onVisibilityChanged is called, the envelope and corrected time are saved as a row through the
 * BuyAndWin content provider. That row is deleted after a 200 or 500 status and kept otherwise. On
 * success the new balance is stored and shown and the listener is notified; a -3 status starts the
 * sync service.
 */
package net.cyrinia.belezuca.ui.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.BuyAndWinRequest;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.provider.BelezucaContract$BuyAndWin;
import net.cyrinia.belezuca.ui.BaseActivity;
import net.cyrinia.belezuca.utils.SyncHelper;
import net.cyrinia.belezuca.utils.TimeHelper;

public class BuyAndWinRequestHelper extends RequestHelper {

	private String envelope;
	/**
	 * volatile because onVisibilityChanged writes it and cancelTask reads it on a background
	 * thread.
	 */
	volatile long rowId;

	private volatile BuyAndWinRequestHelper$Listener listener;

	public BuyAndWinRequestHelper(BaseActivity activity, String envelope, BuyAndWinRequestHelper$Listener listener) {
		super(activity);

		this.envelope = envelope;
		this.listener = listener;
	}

	@Override
	protected AbstractRequest createRequest() {
		return new BuyAndWinRequest(envelope, TimeHelper.getCorrectedTime(), false);
	}

	@Override
	public void detach() {
		BaseActivity activity = getActivity();
		if (activity != null) {
			activity.hideProgress();
		}

		super.detach();
	}

	@Override
	public void execute() {
		super.execute();
		// Progress appears after the base class starts the request; handleResponse and detach hide
		// it again.
		getActivity().showProgress();
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("buyandwin_envelope", envelope);
		values.put("buyandwin_timestamp", TimeHelper.getCorrectedTime());

		Uri newUri = resolver.insert(BelezucaContract$BuyAndWin.contentUri, values);
		rowId = ContentUris.parseId(newUri);
	}

	@Override
	protected void handleResponse(Response genericResponse, boolean isForegrounded) {
		// Only UI steps depend on isForegrounded; storing the balance, deleting the row and
		// starting sync happen either way.
		if (isForegrounded) {
			getActivity().hideProgress();
		}

		ResponseStatus status = genericResponse.getStatus();
		switch (status.getStatusCode()) {
			// Status -3 starts the sync service and keeps the saved row.
			case -3:
				handleSyncRequired(isForegrounded);
				break;

			case 200:
				onSuccess((InteractivityResponse) genericResponse, isForegrounded);
				cancelTask();
				break;

			// A 500 deletes the saved row and then falls through to show the error like any other
			// status.
			case 500:
				cancelTask();
				// falls through to show the error

			default:
				showError(genericResponse, isForegrounded);
		}
	}

	private void onSuccess(InteractivityResponse response, boolean isForegrounded) {
		if (isForegrounded) {
			getActivity().showPointsEarned(response.amount, response.balance);
		}

		BelezucaApp app = BelezucaApp.getInstance();
		PointsStore.setBalance(app, response.balance);

		if (listener != null) {
			listener.onResult(response);
		}
	}

	private void handleSyncRequired(boolean isForegrounded) {
		if (isForegrounded) {
			Snackbar.make(getActivity().getWindow().getDecorView(), R.string.BuyAndWin_error_syncRequired, Snackbar.LENGTH_LONG).show();
		}

		SyncHelper.startSyncService();
	}

	/**
	 * isRecent plays the same role as isForegrounded in handleResponse.
	 */
	private void showError(Response response, boolean isRecent) {
		if (isRecent) {
			String message = response.getStatus().getDisplayMessage();
			Snackbar.make(getActivity().getWindow().getDecorView(), message, Snackbar.LENGTH_LONG).show();
		}
	}

	private void cancelTask() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ContentResolver cr = BelezucaApp.getInstance().getContentResolver();
				// Deletes the row whose _id was parsed from the Uri that the insert returned.
				String[] selArgs = new String[] { String.valueOf(rowId) };
				cr.delete(BelezucaContract$BuyAndWin.contentUri, "_id = ?", selArgs);
				return null;
			}

		}.execute();
	}
}
