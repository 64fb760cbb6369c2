/*
 * Collects and verifies a phone number in two screens of the same activity, chosen by the "mode"
 * extra. In number mode, the digits are sent with SendPhoneNumberRequest. On success the number is
 * saved in the session, and the activity starts a new instance of itself in code mode with request
 * code 1. Code mode sends the number and code with SendValidationCodeRequest, marks the session as
 * having a valid number, and finishes with RESULT_OK. onActivityResult then passes that result
 * back through the first instance to its own caller. Each request runs in an AsyncTask behind a
 * progress dialog.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SendPhoneNumberRequest;
import net.cyrinia.belezuca.api.SendValidationCodeRequest;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSessionStore;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;
import net.cyrinia.belezuca.ui.utils.CodeValidationMask;
import net.cyrinia.belezuca.ui.utils.ExtendedPhoneNumberMask;
import net.cyrinia.belezuca.utils.AnalyticsUtils;

/**
 * Validates the phone number in two steps: the number input, then the validation code input
 */
public class PhoneNumberValidationActivity extends BaseActivity {
    /**
     * Holds digits only. In number mode it comes from the input field; in code mode it comes from
     * the intent and is sent along with the code.
     */
    String phoneNumber;
    String validationCode;
    private LinearLayout rootLayout;
    private TextView messageText;
    private EditText inputField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_number_validation);

        messageText = (TextView) findViewById(R.id.message);
        inputField = (EditText) findViewById(R.id.input);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        setDrawerEnabled(false);

        Intent intent = getIntent();
        // A missing mode extra means number mode; a mode other than the two constants sets up no
        // input at all.
        switch (getIntent().getIntExtra("mode", SHOW_PHONE_NUMBER_INPUT)) {
            case SHOW_PHONE_NUMBER_INPUT:
                int messageResId = getIntent().getIntExtra("explanation res id", 0);
                // An explanation res id of 0, or a missing one, falls back to the default
                // phone-number message.
                messageResId = messageResId == 0 ? R.string.label_phone_number_message : messageResId;
                // The length limit of 15 applies to the field's whole text.
                configureInput(R.string.title_phone_number, messageResId, R.string.hint_phone_number, 15);
                inputField.addTextChangedListener(new ExtendedPhoneNumberMask());
                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case SHOW_VALIDATION_CODE_INPUT:
                configureInput(R.string.title_code_validation, R.string.label_code_validation, R.string.hint_code_validation, 7);
                inputField.addTextChangedListener(new CodeValidationMask());
                inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneNumber = intent.getStringExtra("phoneNumber");
                // Code mode cannot submit without the number, so starting it without the extra
                // fails immediately.
                if (TextUtils.isEmpty(phoneNumber)) {
                    throw new IllegalStateException("You have to pass the phone number by intent!");
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any mode other than number mode is reported as the validation screen.
        AnalyticsUtils.trackScreen(
            this,
            getIntent().getIntExtra("mode", SHOW_PHONE_NUMBER_INPUT) == SHOW_PHONE_NUMBER_INPUT
                    ? getString(R.string.screen_profile_phone)
                    : getString(R.string.screen_profile_phone_validation)
        );
    }

    private void configureInput(int titleResId, int messageResId, int hintResId, int maxLength) {
        ActionBarUtils.setUp(this, getToolbar(), getString(titleResId));

        messageText.setText(messageResId);
        inputField.setHint(hintResId);
        // Replaces any earlier filters with this single length limit.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Takes a View so it can act as a click handler, and it dispatches on the same mode extra that
     * onCreate read.
     */
    public void onOkClick(View okButton) {
        switch (getIntent().getIntExtra("mode", SHOW_PHONE_NUMBER_INPUT)) {
            case SHOW_PHONE_NUMBER_INPUT:
                submitPhoneNumber();
                break;

            case SHOW_VALIDATION_CODE_INPUT:
                submitValidationCode();
                break;
        }
    }

    private void submitPhoneNumber() {
        // Strips every non-digit, so "(12) 3456-7890" becomes "1234567890". Input with no digits
        // is rejected before any request is sent.
        phoneNumber = inputField.getText().toString().replaceAll("\\D", "");
        if (TextUtils.isEmpty(phoneNumber)) {
            Snackbar.make(rootLayout, R.string.validation_phone_number, Snackbar.LENGTH_LONG).show();
            return;
        }

        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... params) {
                return new SendPhoneNumberRequest(phoneNumber).execute();
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Response response) {
                // A cancelled task skips hiding the dialog and handling the response.
                if (!isCancelled()) {
                    hideProgressDialog();
                    handlePhoneNumberResponse(response);
                }
            }
        };

        registerTask(task);
        task.execute();
    }

    private void handlePhoneNumberResponse(Response response) {
        int responseCode = response.getStatus().getStatusCode();

        switch (responseCode) {
            case 200:
                // The session is loaded, updated and saved, so the number is stored before it is
                // validated.
                BelezucaSession session = AuthHelper.loadSession(PhoneNumberValidationActivity.this);
                session.setPhoneNumber(phoneNumber);
                AuthHelper.saveSession(PhoneNumberValidationActivity.this, session);

                Intent intent = new Intent(this, getClass());
                intent.putExtra("mode", SHOW_VALIDATION_CODE_INPUT);
                intent.putExtra("phoneNumber", phoneNumber);
                // Request code 1 is the value onActivityResult checks before passing the result
                // back.
                startActivityForResult(intent, 1);
                break;

            default:
                String error = response.getStatus().getDisplayMessage();
                Snackbar.make(rootLayout, error, Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    private void submitValidationCode() {
        validationCode = inputField.getText().toString().replaceAll("\\D", "");
        if (TextUtils.isEmpty(validationCode)) {
            Snackbar.make(rootLayout, R.string.validation_validation_code, Snackbar.LENGTH_LONG).show();
            return;
        }

        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                // Sends the number received by intent together with the code, so the code is
                // checked against the number that was submitted.
                return new SendValidationCodeRequest(phoneNumber, validationCode).execute();
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Response response) {
                hideProgressDialog();
                handleValidationResponse(response);
            }
        };

        registerTask(task);
        task.execute();
    }

    private void handleValidationResponse(Response response) {
        int statusCode = response.getStatus().getStatusCode();

        switch (statusCode) {
            case 200:
                BelezucaSession session = AuthHelper.loadSession(this);
                session.setHasValidPhoneNumber(true);
                // This step saves through BelezucaSessionStore directly, while the number step
                // saves through AuthHelper.
                BelezucaSessionStore.saveSession(session, this);

                setResult(RESULT_OK);
                finish();
                break;

            default:
                String error = response.getStatus().getDisplayMessage();
                Snackbar.make(rootLayout, error, Snackbar.LENGTH_LONG).show();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Any other result, such as backing out of the code screen, leaves this number
                // screen open.
                if (resultCode == RESULT_OK) {
                    /* whatever was your intention when you called this activity,
                    * the phone number has now been successfully set for this user
                    * so the activity which call it can continue its processing
                    */
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * These are the values of the "mode" extra; number mode is also the default.
     */
    static final int SHOW_PHONE_NUMBER_INPUT = 1;
    static final int SHOW_VALIDATION_CODE_INPUT = 2;
}
