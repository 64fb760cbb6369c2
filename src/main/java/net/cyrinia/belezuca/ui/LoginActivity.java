/*
 * Runs the email/password login screen: onLoginClick validates the two fields and hands them to a
 * lazily created LoginController, which reports back through onAuthSuccess and onResponse. A
 * successful login finishes the activity and returns the AuthResponse in the result intent. The
 * forgot-password link starts ResetPasswordActivity for a result. When that screen returns OK, the
 * pwdJustReset flag is set, and on the next successful login the flag also opens
 * ChangePasswordActivity. The flag is kept in the saved instance state, so it survives recreation.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.ui.utils.AuthController$Callback;
import net.cyrinia.belezuca.ui.utils.LoginController;
import net.cyrinia.belezuca.utils.StringFormatter;

public class LoginActivity extends AuthActivity implements AuthController$Callback {
    /**
     * Null until the first valid login click; that click creates it and later clicks reuse it.
     * onDestroy cancels it and clears it.
     */
    private LoginController loginController;
    private TextView emailField, passwordField;
    /**
     * Becomes true only in onActivityResult, when the reset screen returns RESULT_OK. Nothing in
     * this class sets it back to false.
     */
    private boolean pwdJustReset;

    private FrameLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = (TextView) findViewById(R.id.emailField);
        passwordField = (TextView) findViewById(R.id.passwordField);
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);

        TextView forgotPassTv = (TextView) findViewById(R.id.forgotPassword);
        String textStr = forgotPassTv.getText().toString();
        SpannableString underlinedStr = new SpannableString(textStr);
        UnderlineSpan us = new UnderlineSpan();
        // The span covers the whole label, from index 0 to its length, so the full forgot-password
        // text is underlined.
        underlinedStr.setSpan(us, 0, textStr.length(), 0);
        forgotPassTv.setText(underlinedStr);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean requiresProfile() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Shows the reset confirmation again after recreation, so it is not lost when the activity
        // is rebuilt, for example on rotation.
        pwdJustReset = savedInstanceState.getBoolean("pwdJustReset");
        if (pwdJustReset) {
            showResetSnackbar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pwdJustReset", pwdJustReset);
    }

    @Override
    protected void onDestroy() {
        if (this.loginController != null) {
            // Stops any login still running before the activity goes away. Dropping the reference
            // means a later click in a new instance builds a fresh controller.
            this.loginController.release();
            this.loginController = null;
        }
        super.onDestroy();
    }

    /**
     * Request code that onActivityResult matches to recognise the result from
     * ResetPasswordActivity.
     */
    private static final int RESET_PASS_RC = 6546;

    private void showResetSnackbar() {
        Snackbar.make(rootLayout, R.string.pwd_reset_success, Snackbar.LENGTH_LONG)
                .show();
    }

    public void onLoginClick(View v) {
        if (validateInput()) {
            String email = getEmail();
            String pwd = getPassword();
            // One controller is shared by repeated clicks; it is created only on the first valid
            // attempt.
            if (this.loginController == null) {
                this.loginController = new LoginController(this, this);
            }
            this.loginController.login(email, pwd);
        }
    }

    public void onForgotPasswordClick(View v) {
        Intent i = new Intent(this, ResetPasswordActivity.class);
        startActivityForResult(i, RESET_PASS_RC);
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }

    private boolean validateInput() {
        String email = getEmail();
        String pwd = getPassword();
        // The empty check runs first, so an empty email reports the incomplete-form error, never
        // the invalid-email one. Format is checked only when both fields are filled.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd)) {
            Snackbar.make(rootLayout, R.string.err_incomplete_forms, Snackbar.LENGTH_LONG).show();
            return false;
        } else if (!StringFormatter.isValidEmail(email)) {
            Snackbar.make(rootLayout, R.string.err_invalid_email, Snackbar.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onAuthSuccess(AuthResponse res) {
        Intent i = new Intent();
        // The cast makes putExtra store the response as a Parcelable extra under "authResponse".
        // If the response does not implement Parcelable, this throws ClassCastException.
        i.putExtra("authResponse", (Parcelable) res);
        setResult(RESULT_OK, i);
        finish();

        // finish() does not end this method, so after a login that follows a password reset the
        // user is still sent on to ChangePasswordActivity.
        if (pwdJustReset) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        }
    }

    @Override
    public void onResponse(Response res) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESET_PASS_RC:
                if (resultCode == RESULT_OK) {
                    // Fills in the email the reset screen returned and moves focus to the password
                    // field, so only the password is left to type.
                    String email = data.getStringExtra("email");
                    emailField.setText(email);
                    passwordField.requestFocus();
                    pwdJustReset = true;
                    showResetSnackbar();
                }

                break;
        }
    }
}
