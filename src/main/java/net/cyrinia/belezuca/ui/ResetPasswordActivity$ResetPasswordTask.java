/*
 * Sends a password reset request for one email address on a background thread and reports the
 * outcome back to the screen that started it. onPreExecute shows progress, doInBackground runs the
 * request through performRequest, and onPostExecute passes the response to handleResponse. A
 * status of 200 returns the email to the caller and closes the screen; any other status shows the
 * response's display message in a snackbar.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.widget.FrameLayout;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.ResetPasswordRequest;

class ResetPasswordActivity$ResetPasswordTask extends AsyncTask<java.lang.Void, java.lang.Void, net.cyrinia.belezuca.api.Response> {

    /**
     * The same activity is passed as both arguments; activity is only used to find the snackbar
     * container, and owner drives progress, the result and finish.
     */
    final net.cyrinia.belezuca.ui.ResetPasswordActivity activity;
    private net.cyrinia.belezuca.ui.ResetPasswordActivity owner;
    private java.lang.String email;

    ResetPasswordActivity$ResetPasswordTask(net.cyrinia.belezuca.ui.ResetPasswordActivity activity, net.cyrinia.belezuca.ui.ResetPasswordActivity owner, java.lang.String email)
    {
            super();
            this.activity = activity;
            this.owner = owner;
            this.email = email;
    }

    protected void onPreExecute()
    {
            super.onPreExecute();
            if(owner != null)
            {
                owner.showProgress();
            }
    }

    protected net.cyrinia.belezuca.api.Response doInBackground(java.lang.Void params[])
    {
            return performRequest(params);
    }

    protected net.cyrinia.belezuca.api.Response performRequest(java.lang.Void params[])
    {
            // Runs off the main thread and returns the request's response directly; with no owner,
            // it returns null without sending anything.
            if(owner != null)
            {
                return new ResetPasswordRequest(email).execute();
            } else
            {
                return null;
            }
    }

    protected void onPostExecute(net.cyrinia.belezuca.api.Response response)
    {
            handleResponse(response);
    }

    protected void handleResponse(net.cyrinia.belezuca.api.Response response)
    {
            // response is only dereferenced inside the owner check, so the null returned by
            // performRequest when there is no owner is never read.
            if(owner != null)
            {
                owner.hideProgress();
                net.cyrinia.belezuca.api.ResponseStatus status = response.getStatus();
                switch(status.getStatusCode())
                {
                case 200:
                        // Success returns result code -1 (Activity.RESULT_OK) with the email under
                        // the "email" extra, then closes the screen.
                        android.content.Intent intent = new Intent();
                        intent.putExtra("email", email);
                        owner.setResult(-1, intent);
                        owner.finish();
                        break;

                default:
                        // On any other code the screen stays open with the server's message shown,
                        // so the user can resubmit.
                        FrameLayout container = (FrameLayout)activity.findViewById(R.id.reset_password_container);
                        Snackbar.make(container, status.getDisplayMessage(), 0).show();
                        break;
                }
            }
    }
}
