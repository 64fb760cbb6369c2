/*
 * Uploads the controller's image file on a background thread and then deletes the file. On the UI
 * thread it either puts the returned picture URL into the pending form and sends it, or shows the
 * server's error message. detach clears the controller reference, so a released controller is not
 * touched when the task finishes.
 */
package net.cyrinia.belezuca.ui.utils;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import java.io.File;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.api.UploadUserPictureRequest;
import net.cyrinia.belezuca.api.UploadUserPictureResponse;

class AccountController$UploadPictureTask extends AsyncTask<Void, Void, Response> {

	AccountController controller;

	AccountController$UploadPictureTask(AccountController controller) {
		this.controller = controller;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return uploadPicture(params);
	}

	@Override
	protected void onPostExecute(Response response) {
		onUploadFinished(response);
	}

	protected Response uploadPicture(Void... params) {
		File file;
		// Takes the lock that detach also holds, so the background thread sees either the live
		// controller or null.
		synchronized (this) {
			file = controller == null ? null : controller.imageFile;
		}

		if (file == null || !file.exists()) {
			return null;
		}

		UploadUserPictureRequest request = new UploadUserPictureRequest(BelezucaApp.getInstance(), file);
		Response response = request.execute();

		// The file is removed whatever the upload result was.
		file.delete();

		return response;
	}

	protected void onUploadFinished(Response response) {
		if (controller == null) {
			return;
		}

		if (response != null) {
			ResponseStatus status = response.getStatus();
			switch (status.getStatusCode()) {
				case 200:
					UploadUserPictureResponse picResponse = (UploadUserPictureResponse) response;

					controller.formData.pictureUrl = picResponse.url;
					// Continues the flow begun in AccountController.submit, which held back the
					// form until pictureUrl was known.
					controller.executeRequest(0, controller.formData);
					break;

				default:
					String message = status.getDisplayMessage();
					Snackbar.make(controller.getActivity().getWindow().getDecorView(), message, Snackbar.LENGTH_LONG).show();
			}
		}

		// Hides the progress that submit showed, including when the response is null.
		controller.getActivity().hideProgress();
	}

	synchronized void detach() {
		controller = null;
	}
}
