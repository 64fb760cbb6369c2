/*
 * Runs AuthHelper.logout off the main thread, showing the activity's progress dialog before it
 * starts and hiding the dialog and passing on the result afterwards. PreferencesActivity nulls the
 * activity field when it cancels or is destroyed; every main-thread callback checks it, so a
 * detached task only finishes its background work.
 */
package net.cyrinia.belezuca.ui.preferences;

import android.os.AsyncTask;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.authentication.AuthHelper;

class LogoutTask extends AsyncTask<Void, Void, Boolean> {
    PreferencesActivity activity;

    LogoutTask(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (isActivityAttached()) {
            activity.showProgressDialog();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return performLogout(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLogoutResult(result);
    }

    protected Boolean performLogout(Void... params) {
        // Uses the application instance, so the background work holds no activity reference.
        boolean success = AuthHelper.logout(BelezucaApp.getInstance());
        return success;
    }

    protected void onLogoutResult(Boolean result) {
        // Runs on the main thread from onPostExecute; a detached task drops the result silently.
        if (isActivityAttached()) {
            activity.hideProgressDialog();
            activity.onLogoutResult(result);
        }
    }

    private boolean isActivityAttached() {
        return activity != null;
    }
}
