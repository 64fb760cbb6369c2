/*
 * Shows a reset password form and, on submit, checks the entered email and starts a background
 * reset task. Only one task runs at a time, and errors for an empty or malformed address are shown
 * on the email field.
 */
package net.cyrinia.belezuca.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.StringFormatter;

public class ResetPasswordActivity extends BaseActivity {

    private EditText emailField;
    /**
     * Holds the last started task so repeat clicks can tell whether it is still running.
     */
    private ResetPasswordActivity$ResetPasswordTask resetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    private String getEmail() {
        // Looks the field up once and caches it; validateEmail relies on this call having set
        // emailField.
        if (emailField == null) {
            emailField = (EditText) findViewById(R.id.email_field);
        }
        return emailField.getText().toString();
    }

    public void onSubmitClick(View view) {
        //Ignore subsequent clicks if the task is already running
        if (resetTask == null || resetTask.getStatus() != AsyncTask.Status.RUNNING || resetTask.isCancelled()) {
            String email = getEmail();

            if (validateEmail(email)) {
                // A fresh task is created for each accepted submit, because an AsyncTask instance
                // can only be executed once.
                resetTask = new ResetPasswordActivity$ResetPasswordTask(this, this, email);
                resetTask.execute();
            }
        }
    }

    /**
     * Returns false and sets an error on the field for an empty address or one that
     * StringFormatter.isValidEmail rejects.
     */
    private boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_email_empty));
            return false;
        } else if (!StringFormatter.isValidEmail(email)) {
            emailField.setError(getString(R.string.error_email_invalid));
            return false;
        }
        return true;
    }
}
