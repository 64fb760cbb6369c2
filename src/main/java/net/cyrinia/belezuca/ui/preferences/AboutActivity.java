/*
 * Fills the About layout. It reads the installed version name from the package manager and formats
 * it into the version label, and it switches off the navigation drawer for this screen.
 */
package net.cyrinia.belezuca.ui.preferences;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.BaseActivity;

/**
 * The About screen of the settings: app name, installed version and a short description.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.about_title);

		String version;
		try {
			// Reads the versionName of this app's own installed package.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info can't be found, an empty version is formatted in instead.
			version = "";
		}
		TextView versionView = (TextView) findViewById(R.id.about_version);
		versionView.setText(getString(R.string.about_version_fmt, version));
	}

	@Override
	protected boolean isDrawerEnabled() {
		return false;
	}
}
