/*
 * Builds the API request for an account form, chosen by its mode: a sign-up that carries the
 * credentials, or a profile update without them, both filled from the same profile fields.
 */
package net.cyrinia.belezuca.ui.utils;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.api.AbstractRequest;
import net.cyrinia.belezuca.api.SignUpRequest;
import net.cyrinia.belezuca.api.UpdateUserRequest;
import net.cyrinia.belezuca.ui.BaseActivity;

/**
 * Sends the sign-up or profile-update form; both answer with the account's login info, handled
 * like a login.
 */
public class AccountRequestHelper extends LoginRequestHelper {

	public AccountRequestHelper(BaseActivity activity, AccountController controller, AccountRequestHelper$FormData formData) {
		super(activity, controller, formData);
	}

	@Override
	protected AbstractRequest createRequest() {
		// The constructor takes only this form type, so the cast holds for the form passed there.
		AccountRequestHelper$FormData data = (AccountRequestHelper$FormData) formData;
		BelezucaApp app = BelezucaApp.getInstance();
		// UPDATE_PROFILE, and also a null mode, fall through to the profile update.
		if (data.mode == AccountRequestHelper$Mode.SIGNUP) {
			return new SignUpRequest(app, data.username, data.password, data.pictureUrl, data.firstname,
					data.lastname, data.gender, data.cpf, data.postalCode, data.birthday);
		}
		return new UpdateUserRequest(app, data.pictureUrl, data.firstname, data.lastname, data.gender,
				data.cpf, data.postalCode, data.birthday);
	}
}
