/*
 * Shows an account form that either creates an account or, when the launching intent sets the
 * update_account extra, edits the profile of the stored session. onCreate binds the views and
 * attaches the CPF and postal code masks and the error-clearing watchers; in update mode,
 * fillFromSession prefills the form and hides email and password. onSignupClick runs
 * validateAndSubmit, which checks every field, marks each failure, and scrolls to the first one.
 * Only when every check passes does it hand the values to a lazily created AccountController. The
 * controller reports success through onAuthSuccess, and its state is carried across recreation by
 * onSaveInstanceState and onRestoreInstanceState.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.annotation.Digits;
import com.mobsandgeeks.saripaar.annotation.Min;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.Date;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.ui.dialogs.DatePickerFragment;
import net.cyrinia.belezuca.ui.dialogs.DatePickerFragment.DatePickerFragmentListener;
import net.cyrinia.belezuca.ui.utils.AccountController;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.ui.utils.AccountController$State;
import net.cyrinia.belezuca.ui.utils.AuthController$Callback;
import net.cyrinia.belezuca.ui.utils.CPFMask;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.utils.PostalCodeMask;
import net.cyrinia.belezuca.utils.StringFormatter;

/**
 * Generates or updates user account
 * 
 */
public class SignupActivity extends AuthActivity implements DatePickerFragmentListener, AuthController$Callback {
	@NotEmpty(messageResId = R.string.form_validation_required)
	private EditText nameField;
	
	@NotEmpty(messageResId = R.string.form_validation_required)
	private EditText surnameField;
	
	/**
	 * Has no validation annotation: its text only comes from setBirthday, and validateAndSubmit
	 * checks it by hand through getBirthdayMillis.
	 */
	private TextView birthdayField;
	
	@NotEmpty(messageResId = R.string.form_validation_required)
	@Digits(messageResId = R.string.form_validation_invalid, integer = 2)
	@Min(messageResId = R.string.form_validation_invalid_cpf, value = 11)
	private EditText cpfField;
	
	@NotEmpty(messageResId = R.string.form_validation_required)
	@Digits(messageResId = R.string.form_validation_invalid, integer = 2)
	@Min(messageResId = R.string.form_validation_invalid_cpf, value = 8)
	private EditText postalCodeField;
	
	private CheckBox showPasswordCheckBox;
	
	@NotEmpty(messageResId = R.string.form_validation_required)
	EditText passwordField;
	
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	/**
	 * Holds "M" or "F" once a radio button is clicked or the session is loaded; for a new account
	 * it stays null until the user picks one.
	 */
	private String gender;
	
	private TextView emailField;
	
	private ScrollView scrollView;
	private ImageView pictureView;
	
	/**
	 * Null until ensureAccountController or onRestoreInstanceState creates it; one instance then
	 * serves the picture picker and the submit, and onDestroy releases it.
	 */
	private AccountController accountController;
	/**
	 * Set only in fillFromSession from the session picture; updateProfile receives it, null when
	 * the session had none.
	 */
	private String pictureUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.signup_fragment);
		
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		pictureView = (ImageView) findViewById(R.id.account_picture);
		nameField = (EditText) findViewById(R.id.account_firstname);
		surnameField = (EditText) findViewById(R.id.account_lastname);
		birthdayField = (TextView) findViewById(R.id.account_birthday);
		cpfField = (EditText) findViewById(R.id.account_cpf);
		postalCodeField = (EditText) findViewById(R.id.account_postal_code);
		emailField = (TextView) findViewById(R.id.account_email);
		passwordField = (EditText) findViewById(R.id.account_password);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_checkbox);
		
		femaleRadio = (RadioButton) findViewById(R.id.radio_female);
		maleRadio = (RadioButton) findViewById(R.id.radio_male);
		
		// Whatever characters the mask inserts, getCpfDigits strips every non-digit before
		// validation.
		cpfField.addTextChangedListener(new CPFMask());
		updatePasswordTypeface();
		// In update mode this title is replaced further down by the unpadded update title.
		ActionBarUtils.setTitle(this, getSupportActionBar(), "              " + getString(R.string.signup));
		
		resetErrorOnTextChange(nameField);
		resetErrorOnTextChange(surnameField);
		// setBirthday changes this field's text, so picking a date also clears an earlier
		// empty-birthday error.
		resetErrorOnTextChange(birthdayField);
		
		nameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// The birthday field opens the date picker as soon as it gains focus
		birthdayField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    // Losing focus does nothing; only gaining it opens the picker, which is why
			    // requestFocus in validateAndSubmit also opens it.
			    if(hasFocus){
			    	onBirthdayClick(v);
			    }
			}
		});
		
		postalCodeField.addTextChangedListener(new PostalCodeMask());
		
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked adds the password variation
				// so it is masked again.
				if (isChecked) {
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				// Runs after every input type change, in both branches.
				updatePasswordTypeface();
			}
		});
		
		String termsText = getString(R.string.eula);
		SpannableString spanString = new SpannableString(termsText);
		spanString.setSpan(new UnderlineSpan(), 0, termsText.length(), 0);
		
		if (isUpdatingAccount()) {
			fillFromSession();
			ActionBarUtils.setTitle(this, getSupportActionBar(), (getString(R.string.update_account)));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The extra is read from the same intent on every resume, so the toast is shown again each
		// time the activity comes back to the front.
		final String feedbackMsg = getIntent().getStringExtra("feedback_msg");
		if (!TextUtils.isEmpty(feedbackMsg)) {
			Toast.makeText(this, feedbackMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		// The activity finishes, but the method still returns whatever the superclass
	    		// reports for the item.
	    		finish();
	    		break;
	    }
	    return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Clears the field's error as soon as its text changes.
	 */
	private void resetErrorOnTextChange(final TextView textView) {
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textView.setError(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The controller state is saved only if one exists, and restore rebuilds a controller only
		// when that state is present.
		if (accountController != null) {
			outState.putParcelable("state", accountController.saveState());
		}
		
		// Drops focus before saving, so the birthday field is not recorded as focused, since
		// gaining focus is what opens the date picker.
		birthdayField.clearFocus();

		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		final Parcelable state = savedInstanceState.getParcelable("state");
		if (state != null) {
			// A new controller is built around this instance's pictureView before the saved state
			// is applied to it.
			accountController = new AccountController(this, pictureView, this);
			accountController.restoreState((AccountController$State) state);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (accountController != null) {
			accountController.release();
		}
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}
	
	@Override
	protected boolean requiresProfile() {
		return false;
	}
	
	private boolean isUpdatingAccount() {
		// Read from the launching intent on every call; a missing extra means a new account.
		return getIntent().getBooleanExtra("update_account", false);
	}
	
	/**
	 * Restores the default typeface, which changing the input type may replace.
	 */
	final void updatePasswordTypeface() {
		passwordField.setTypeface(Typeface.DEFAULT);
	}
	
	/**
	 * Notifies the activity that the signup request was complete.
	 */
	@Override
	public void onAuthSuccess(final AuthResponse authResponse) {
		final Intent intent = new Intent();
		// The cast needs AuthResponse to implement Parcelable; the calling activity gets it under
		// the authResponse key with RESULT_OK.
		intent.putExtra("authResponse", (Parcelable) authResponse);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onResponse(Response response) {}

	private void fillFromSession() {
		final BelezucaSession account = AuthHelper.loadSession(this);
		
		final String imageUrl = account.getPicture();
		// With no session picture, nothing is displayed and pictureUrl stays null.
		if (!TextUtils.isEmpty(imageUrl)) {
			pictureUrl = imageUrl;
			new ImageLoaderWrapper().displayImage(imageUrl, pictureView);
		}
		
		nameField.setText(account.getName());
		surnameField.setText(account.getLastName());
		
		gender = account.getGender();
		// Any value other than "F", null included, checks the male radio, while the gender field
		// keeps the session value as is.
		if ("F".equals(gender)) {
			femaleRadio.setChecked(true);
			maleRadio.setChecked(false);
		} else {
			maleRadio.setChecked(true);
			femaleRadio.setChecked(false);
		}
		
		final long birthday = account.getBirthDay();
		// Zero means no birthday, the same value getBirthdayMillis returns for an empty field.
		if (birthday != 0) {
			setBirthday(new Date(birthday));
		}
		
		cpfField.setText(account.getCpf());
		emailField.setText(account.getUsername());
		postalCodeField.setText(account.getPostalCode());
		Button signupButton = (Button) findViewById(R.id.signup_button);
		signupButton.setText(R.string.update);
		// Email and password are hidden in update mode, matching validateAndSubmit, which skips
		// them when updating.
		emailField.setVisibility(View.GONE);
		passwordField.setVisibility(View.GONE);
		showPasswordCheckBox.setVisibility(View.GONE);
	}
	
	private String getFirstName() {
		return nameField.getText().toString().trim();
	}
	
	private String getSurname() {
		return surnameField.getText().toString().trim();
	}

	/**
	 * Records a gender only when the clicked button ends up checked; any other view id leaves
	 * gender unchanged.
	 */
	public void getGender(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked
		switch(view.getId()) {
			case R.id.radio_male:
				if (checked)
					gender = "M";
				break;
			case R.id.radio_female:
				if (checked)
					gender = "F";
				break;
		}
	}

	/**
	 * Parses with the same flag that setBirthday formats with, so displayed text turns back into
	 * the chosen date; empty text yields 0, which validateAndSubmit treats as missing.
	 */
	private long getBirthdayMillis() {
		String birthdayDate = birthdayField.getText().toString();
		Date date = StringFormatter.parseDate(birthdayDate, true);
		return !TextUtils.isEmpty(birthdayDate) ? date.getTime() : 0;
	}
	
	private String getCpfDigits() {
		// Removes every non-digit, so "123.456.789-09" becomes "12345678909".
		return cpfField.getText().toString().replaceAll("\\D", "");
	}
	
	private String getPostalCode() {
		// Not stripped, so any characters the mask adds count toward the length checked against
		// postal_code_length.
		return postalCodeField.getText().toString();
	}
	
	private String getEmail() {
		return emailField.getText().toString().trim();
	}
	
	private String getPassword() {
		return passwordField.getText().toString();
	}
	
	private void setBirthday(Date dob) {
		// A null date leaves the current text untouched.
		if (dob != null) {
			birthdayField.setText(StringFormatter.formatDate(dob, true));
		}
	}
	
	@Override
	public void onDateSelected(Date date) {
		setBirthday(date);
	}
	
	public void onBirthdayClick(View view) {
		final String datePickerTitle = getString(R.string.birthday);
		// The current birthday, or 0 when empty, is passed as the picker's starting value; the
		// chosen date comes back through onDateSelected.
		DatePickerFragment.show(getBirthdayMillis(), datePickerTitle, getSupportFragmentManager());
	}
	
	public void onPictureClick(View view) {
		// The controller shows the dialog, so it has to exist first.
		ensureAccountController();
		accountController.showImageSourceDialog(9753, 4354);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		accountController.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onSignupClick(View view) {
		validateAndSubmit();
	}

	private void ensureAccountController() {
		// Creates the controller only once, so the picture picker and the submit share the same
		// instance.
		if (accountController == null) {
			accountController = new AccountController(this, pictureView, this);
		}
	}
	
	/**
	 * Each check either sets its field's error or clears it, so errors from an earlier attempt
	 * disappear once fixed; firstErroneousField keeps the first failure in form order.
	 */
	private void validateAndSubmit() {
		final String firstName = getFirstName();
		final String surname = getSurname();
		final String gender = this.gender;
		final long birthdayMillis = getBirthdayMillis();
		// A birthday of 1000 ms is sent as "1000"; 0 becomes null and fails the empty check below.
		final String birthdayDate = birthdayMillis != 0 ? String.valueOf(birthdayMillis) : null;
		final String cpf = getCpfDigits();
		final String postalCode = getPostalCode();
		final String email = getEmail();
		final String password = getPassword();
		final boolean isUpdate = isUpdatingAccount();
		boolean allValid = true;
		View firstErroneousField = null;
		
		if (TextUtils.isEmpty(firstName)) {
			allValid = false;
			nameField.setError(getString(R.string.invalid_empty_first_name));
			firstErroneousField = nameField;
		} else if (firstName.length() < 2) {
			allValid = false;
			nameField.setError(getString(R.string.invalid_too_short_first_name));
			firstErroneousField = nameField;
		} else {
			nameField.setError(null);
		}
		
		if (TextUtils.isEmpty(surname)) {
			allValid = false;
			surnameField.setError(getString(R.string.invalid_empty_last_name));
			if (firstErroneousField == null) {
				firstErroneousField = surnameField;
			}
		} else if (surname.length() < 2) {
			allValid = false;
			surnameField.setError(getString(R.string.invalid_too_short_last_name));
			if (firstErroneousField == null) {
				firstErroneousField = surnameField;
			}
		} else {
			surnameField.setError(null);
		}
		
		if (TextUtils.isEmpty(birthdayDate)) {
			allValid = false;
			birthdayField.setError(getString(R.string.invalid_empty_birthday));
			if (firstErroneousField == null) {
				firstErroneousField = birthdayField;
			}
		} else {
			birthdayField.setError(null);
		}
		
		if (TextUtils.isEmpty(cpf)) {
			allValid = false;
			cpfField.setError(getString(R.string.invalid_empty_cpf));
			if (firstErroneousField == null) {
				firstErroneousField = cpfField;
			}
		} else if (!isValidCpf(cpf)) {
			allValid = false;
			cpfField.setError(getString(R.string.invalid_cpf));
			if (firstErroneousField == null) {
				firstErroneousField = cpfField;
			}
		} else {
			cpfField.setError(null);
		}
		
		if (TextUtils.isEmpty(postalCode)) {
			allValid = false;
			postalCodeField.setError(getString(R.string.invalid_empty_postal_code));
			if (firstErroneousField == null) {
				firstErroneousField = postalCodeField;
			}
		} else if (postalCode.length() != getResources().getInteger(R.integer.postal_code_length)) {
			allValid = false;
			postalCodeField.setError(getString(R.string.invalid_postal_code));
			if (firstErroneousField == null) {
				firstErroneousField = postalCodeField;
			}
		} else {
			postalCodeField.setError(null);
		}
		
		// Only validate email and password when creating a new account
		if (!isUpdate) {
			if (TextUtils.isEmpty(email)) {
				allValid = false;
				emailField.setError(getString(R.string.invalid_empty_email));
				if (firstErroneousField == null) {
					firstErroneousField = emailField;
				}
			} else if (!StringFormatter.isValidEmail(email)) {
				allValid = false;
				emailField.setError(getString(R.string.invalid_email));
				if (firstErroneousField == null) {
					firstErroneousField = emailField;
				}
			} else {
				emailField.setError(null);
			}
			
			if (TextUtils.isEmpty(password)) {
				allValid = false;
				passwordField.setError(getString(R.string.invalid_empty_password));
				if (firstErroneousField == null) {
					firstErroneousField = passwordField;
				}
			} else {
				passwordField.setError(null);
			}
		}
		
		if (allValid) {
			// In update mode email and password are still passed, but submitSignup does not use
			// them.
			submitSignup(firstName, surname, gender, birthdayDate, cpf, postalCode, email, password);
		} else if (firstErroneousField != null) {
			// Scrolls to the top of the first failing field and focuses it; if that field is the
			// birthday, the focus listener opens the date picker.
			scrollView.smoothScrollTo(0, firstErroneousField.getTop());
			firstErroneousField.requestFocus();
		}
	}
	
	/**
	 * @param cpf string containing the CPF number
	 * @return true if the CPF is valid (doesn't tell whether it is present on the authoritative databases yet, though)
	 */
	private boolean isValidCpf(final String cpf) {
		// Worked example "12345678909": the first sum is 210 and 210 % 11 = 1, giving check digit
		// 0; the second sum is 255 and 255 % 11 = 2, giving 9, so both check digits match.
		int cpfDigit1 = 0, cpfDigit2 = 0;
		int digit1 = 0, digit2 = 0;
		
		//CPFs with the same numbers are invalid, so they need to be validated
		if (cpf.length() != 11 ||
				TextUtils.equals(cpf, "00000000000") ||
				TextUtils.equals(cpf, "11111111111") ||
				TextUtils.equals(cpf, "22222222222") ||
				TextUtils.equals(cpf, "33333333333") ||
				TextUtils.equals(cpf, "44444444444") ||
				TextUtils.equals(cpf, "55555555555") ||
				TextUtils.equals(cpf, "66666666666") ||
				TextUtils.equals(cpf, "77777777777") ||
				TextUtils.equals(cpf, "88888888888") ||
				TextUtils.equals(cpf, "99999999999")) {
			return false;
		}
		for (int i=0; i < 9; i++) {
			// Safe to parse each character because getCpfDigits leaves only 0 to 9.
			digit1 = Integer.parseInt(String.valueOf(cpf.charAt(i)));
			// Weights run from 10 down to 2 over the first nine digits.
			cpfDigit1 = (cpfDigit1 + (10 - i) * digit1);
		}
		digit1 = cpfDigit1 % 11;
		// A remainder of 0 or 1 gives check digit 0; otherwise the digit is 11 minus the
		// remainder.
		digit1 = digit1 < 2?0:11 - digit1;

		// The second pass also includes the entered first check digit, with weights 11 down to 2.
		for (int i=0; i < 10; i++) {
			digit2 = Integer.parseInt(String.valueOf(cpf.charAt(i)));
			cpfDigit2 = (cpfDigit2 + (11 - i) * digit2);
		}
		
		digit2 = cpfDigit2 % 11;
		digit2 = digit2 < 2?0:11 - digit2;
		
		if (digit1 == Integer.parseInt(String.valueOf(cpf.charAt(9))) &&
				digit2 == Integer.parseInt(String.valueOf(cpf.charAt(10)))) {
			return true;
		} else {
			return false;
		}
	}

	private void submitSignup(final String firstname, final String lastname, final String gender, final String birthday, final String cpf,
			final String postalCode, final String email, final String password) {
		ensureAccountController();

		// Updating sends the remembered pictureUrl and no credentials; signing up sends email and
		// password instead.
		if (isUpdatingAccount()) {
			accountController.updateProfile(pictureUrl, firstname, lastname, gender, birthday, cpf, postalCode);
		} else {
			accountController.signUp(firstname, lastname, gender, birthday, cpf, postalCode, email, password);
		}
	}

}
