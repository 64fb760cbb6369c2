/*
 * Handles a change to a list preference: shows the chosen entry's label as its summary, clears
 * local account data, and, if someone was signed in, signs out of Facebook and reports a
 * successful logout to PreferencesActivity. All four fields must be assigned before the listener
 * is registered.
 */
package net.cyrinia.belezuca.ui.preferences;

import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;

import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;

class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    PreferencesActivity activity;
    ListPreference listPreference;
    String[] values;
    String[] labels;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // figure out the label
        final String label = labels[Arrays.asList(values).indexOf(newValue)];
        listPreference.setSummary(label);

        // perform a logout
        BelezucaSession session = AuthHelper.loadSession(activity);
        // Credentials are checked before clearing local data, since clearing would leave
        // hasCredentials false.
        boolean loggedIn = session.hasCredentials();
        AuthHelper.clearLocalData(activity);
        if (loggedIn) {
            // handle logout
            PreferencesActivity.logOutFacebook();
            activity.onLogoutResult(true);
        }
        activity.userChanged = true;

        // Returning true lets the preference store the new value.
        return true;
    }
}
