/*
 * Lets the user change their password either by typing the old one or, when the screen is opened
 * through a deep link, by using the reset token in the link path instead. Submitting validates the
 * three fields. If they pass, a ChangePasswordTask sends the request off the main thread and then
 * reports back to the activity. On success the returned login info is saved and the screen closes,
 * and the main screen opens when a reset token was used; any other status is shown in a snackbar.
 * onDestroy detaches and cancels the task so that a late result is ignored.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.ChangePasswordRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.ResponseStatus;
import net.cyrinia.belezuca.authentication.AuthHelper;

public class ChangePasswordActivity extends BaseActivity {

    private String resetToken;
    /**
     * The task also uses this view as the anchor for its snackbar.
     */
    FrameLayout container;
    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private ChangePasswordTask changePasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setTitle(null);

        container = (FrameLayout) findViewById(R.id.container);
        oldPasswordField = (EditText) findViewById(R.id.oldPasswordField);

        // the app can be launched by a deep linked URI, in which case the reset token will be
        // sent as payload
        Uri deepLinkUri = getIntent().getData();
        // A path of "/abc123", for example, gives the token "abc123". A link with no path leaves
        // the token null, so the old-password flow applies.
        if (deepLinkUri != null && !TextUtils.isEmpty(deepLinkUri.getPath())) {
            // path starts with a slash; needs to be stripped off to get the token
            resetToken = deepLinkUri.getPath().substring(1);
        }
        // With a token the old password is not asked for, and validateInputs skips its check.
        if (hasResetToken()) {
            oldPasswordField.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (changePasswordTask != null) {
            // Clearing the host makes handleResponse do nothing, so a response that arrives after
            // destruction is dropped.
            changePasswordTask.hostActivity = null;
            changePasswordTask.cancel(true);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * The token is assigned only in onCreate from the deep link, so this result stays fixed for
     * the life of the activity.
     */
    final boolean hasResetToken() {
        return resetToken != null;
    }

    private String getOldPassword() {
        return oldPasswordField.getText().toString();
    }

    private String getNewPassword() {
        // The new and confirm fields are looked up lazily on first read. validateInputs uses these
        // fields directly, so these getters must run before it, as onSubmitClick does.
        if (newPasswordField == null) {
            newPasswordField = (EditText) findViewById(R.id.newPasswordField);
        }
        return newPasswordField.getText().toString();
    }

    private String getConfirmPassword() {
        if (confirmPasswordField == null) {
            confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordField);
        }
        return confirmPasswordField.getText().toString();
    }

    public void onSubmitClick(View view) {
        // A new task starts only if none exists, the last one has finished, or it was cancelled;
        // repeated taps while a request is running are ignored.
        if (changePasswordTask == null || changePasswordTask.getStatus() != AsyncTask.Status.RUNNING
                || changePasswordTask.isCancelled()) {
            String oldPassword = getOldPassword();
            String newPassword = getNewPassword();
            String confirmPassword = getConfirmPassword();
            boolean valid = validateInputs(oldPassword, newPassword, confirmPassword);
            if (valid) {
                changePasswordTask = new ChangePasswordTask(this, this, oldPassword,
                        newPassword, confirmPassword, resetToken);
                changePasswordTask.execute();
                registerTask(changePasswordTask);
            }
        }
    }

    private boolean validateInputs(String oldPassword, String newPassword, String confirmPassword) {
        // Every check runs instead of stopping at the first failure, so all invalid fields show
        // their errors at once.
        boolean error = false;
        if (TextUtils.isEmpty(oldPassword) && !hasResetToken()) {
            oldPasswordField.setError(getString(R.string.msg_input_old_password));
            error = true;
        }
        if (TextUtils.isEmpty(newPassword)) {
            newPasswordField.setError(getString(R.string.msg_input_password));
            error = true;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordField.setError(getString(R.string.msg_input_confirm_password));
            error = true;
        } else if (!TextUtils.equals(newPassword, confirmPassword)) {
            confirmPasswordField.setError(getString(R.string.msg_confirm_password_not_match));
            error = true;
        }
        return !error;
    }

    /**
     * Sends the change request on a background thread. owner stays fixed, while hostActivity is
     * cleared on destroy; the snackbar is anchored through owner but is reached only while
     * hostActivity is still set.
     */
    static class ChangePasswordTask extends AsyncTask<Void,Void,Response> {

        final ChangePasswordActivity owner;

        ChangePasswordActivity hostActivity;
        String oldPassword;
        String newPassword;
        String confirmPassword;
        String resetToken;

        public ChangePasswordTask(ChangePasswordActivity owner,
                                  ChangePasswordActivity hostActivity, String oldPassword,
                                  String newPassword, String confirmPassword, String resetToken) {
            this.owner = owner;
            this.hostActivity = hostActivity;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
            this.confirmPassword = confirmPassword;
            this.resetToken = resetToken;
        }

        @Override
        protected void onPreExecute() {
            if (hostActivity != null) {
                hostActivity.showProgress();
            }
        }

        @Override
        protected Response doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Response response) {
            handleResponse(response);
        }

        /**
         * The reset token is null in the old-password flow, and the request receives it as it is.
         */
        protected Response sendRequest(Void... params) {
            ChangePasswordRequest request = new ChangePasswordRequest(
                    resetToken, oldPassword, newPassword, confirmPassword);
            return request.execute();
        }

        protected void handleResponse(Response response) {
            if (hostActivity != null) {
                hostActivity.hideProgress();
                ResponseStatus status = response.getStatus();
                // Only status 200 counts as success, and the response must then be an
                // AuthResponse; every other code shows the status's display message.
                switch (status.getStatusCode()) {
                    case 200:
                        AuthResponse authResponse = (AuthResponse) response;
                        AuthHelper.saveLoginInfo(hostActivity, authResponse.getLoginInfo());
                        // finish runs before startActivity. With a reset token the main screen is
                        // opened with SINGLE_TOP, so an instance already at the top is reused
                        // instead of stacked.
                        hostActivity.finish();
                        if (hostActivity.hasResetToken()) {
                            Intent intent = new Intent(hostActivity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            hostActivity.startActivity(intent);
                        }
                        break;
                    default:
                        Snackbar.make(owner.container, status.getDisplayMessage(), Snackbar.LENGTH_LONG)
                                .show();
                        break;
                }
            }
        }

    }

}
