/*
 * Gate screen that makes sure a user is logged in before launching the intent passed in, and
 * optionally that the user has a complete profile and a validated phone number; it sets no layout
 * of its own. Each failing check starts the matching screen for a result. When that screen
 * succeeds the checks run again, until all pass or one screen is cancelled.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSession;

public class AssertLoggedActivity extends Activity {
  private Intent redirectIntent;
  private String reasonMessage;
  private boolean forceValidNumber;
  private boolean forceCompleteProfile;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    redirectIntent = getIntent().getParcelableExtra("redirect intent");
    reasonMessage = getIntent().getStringExtra("reason msg");
    forceValidNumber = getIntent().getBooleanExtra("force valid number", false);
    forceCompleteProfile = getIntent().getBooleanExtra("force complete profile", false);

    // Checks run only on first creation; after recreation, the result of the pending child screen
    // resumes the flow through onActivityResult.
    if (savedInstanceState == null) {
      checkLogin();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode) {
      case 2:
      case 1:
      case 3:
        // Request codes 1, 2 and 3 are the profile, login and phone screens. Success re-runs every
        // check, so for example a fresh login that still lacks a complete profile is sent on to
        // signup.
        if (resultCode == RESULT_OK) {
          checkLogin();
        } else {
          finish();
        }
        break;
    }
  }

  private void checkLogin() {
    BelezucaSession session = AuthHelper.loadSession(this);
    if (session.hasCredentials()) {
      // Profile completion is checked before the phone number, so a user missing both goes to the
      // signup screen first.
      if (forceCompleteProfile && !session.getHasCompleteProfile()) {
        Intent intent = new Intent(this, SignupActivity.class);
        intent.putExtra("update_account", true);
        intent.putExtra("feedback_msg", getString(R.string.complete_profile_explanation));
        startActivityForResult(intent, 1);
      } else if (forceValidNumber && !session.getHasValidPhoneNumber()) {
        Intent intent = new Intent(this, PhoneNumberValidationActivity.class);
        intent.putExtra("explanation res id", R.string.validate_explanation);
        startActivityForResult(intent, 3);
      } else {
        startActivity(redirectIntent);
        finish();
      }
    } else {
      Intent loginIntent = new Intent(this, LoginOptionsActivity.class);
      loginIntent.putExtra("showCompleteFlow", false);
      loginIntent.putExtra("showUserProfile", false);
      loginIntent.putExtra("showForcedLoginMsg", true);
      loginIntent.putExtra("forcedLoginMsg", reasonMessage);
      startActivityForResult(loginIntent, 2);
    }
  }
}
