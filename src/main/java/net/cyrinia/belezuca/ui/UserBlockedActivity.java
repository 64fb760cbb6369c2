/*
 * Shows the blocked-user screen; its contact action opens a support email through
 * UserSupportHelper.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.utils.UserSupportHelper;

public class UserBlockedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_blocked);
	}

	public void onContactClick(View view) {
		UserSupportHelper.sendSupportEmail(this);
	}
}
