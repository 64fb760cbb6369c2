package net.cyrinia.belezuca.ui.utils;

import android.support.design.widget.Snackbar;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.LoginRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.ui.BaseActivity;

/**
 * Sends the login request for the form data under the helper's app id (5 for e-mail and password,
 * 1 for Facebook) while the screen shows its progress overlay. A failure shows the server's
 * message; both outcomes go to the callback.
 */
public class LoginRequestHelper extends RequestHelper {

	private LoginRequestHelper$Callback callback;
	private final int appId;
	protected LoginRequestHelper$FormData formData;

	public LoginRequestHelper(BaseActivity activity, LoginRequestHelper$Callback callback, LoginRequestHelper$FormData formData) {
		this(activity, callback, 5, formData);
	}

	public LoginRequestHelper(BaseActivity activity, LoginRequestHelper$Callback callback, int appId, LoginRequestHelper$FormData formData) {
		super(activity);
		this.callback = callback;
		this.appId = appId;
		this.formData = formData;
	}

	public void setFormData(LoginRequestHelper$FormData formData) {
		this.formData = formData;
	}

	@Override
	protected AbstractRequest createRequest() {
		return new LoginRequest(BelezucaApp.getInstance(), appId, formData.username, formData.password);
	}

	@Override
	public void execute() {
		getActivity().showProgress();
		super.execute();
	}

	@Override
	public void detach() {
		callback = null;
		super.detach();
	}

	@Override
	protected void handleResponse(Response response, boolean isForegrounded) {
		if (!isForegrounded || callback == null) {
			return;
		}

		if (response.getStatus().getStatusCode() == 200) {
			// The progress stays up: the callback goes on to switch the local user.
			callback.onSuccess((AuthResponse) response);
		} else {
			BaseActivity activity = getActivity();
			activity.hideProgress();
			String message = response.getStatus().getDisplayMessage();
			Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
			callback.onError(response);
		}
	}
}
