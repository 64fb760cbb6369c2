/*
 * Shows the notification sound and vibration settings from notifications_preferences, stored in
 * the "belezucapref" shared preferences file. onCreate loads the XML, recolors the two entries'
 * titles and summaries with HTML font tags, and tints the status bar on KitKat and later. The Up
 * button closes the screen.
 */
package net.cyrinia.belezuca.ui.preferences;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.cyrinia.belezuca.R;

public class NotificationsPreferencesActivity extends PreferenceActivity{
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setBackgroundResource(R.drawable.bkg_warm_tile);
		// This must be set before the XML is loaded, so the preferences read and write that file
		// rather than the default one.
		getPreferenceManager().setSharedPreferencesName("belezucapref");
		addPreferencesFromResource(R.xml.notifications_preferences);
		
		// findPreference returns null for a key missing from the XML, so these keys must match it.
		Preference sound = findPreference("notifications_sounds");
		sound.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getResources().getString(R.string.sound) + "</font>"));
		sound.setSummary(Html.fromHtml("<font color=\"#818181\">" + getResources().getString(R.string.sound_description) + "</font>"));
		
		Preference vibration = findPreference("notifications_vibration");
		vibration.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getResources().getString(R.string.vibration) + "</font>"));
		vibration.setSummary(Html.fromHtml("<font color=\"#818181\">" + getResources().getString(R.string.vibration_description) + "</font>"));
		
		
		applySystemBarTint();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	
	private void applySystemBarTint(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// With the translucent flag set, the status bar has no color of its own. The tint
			// manager draws black behind it, and fitting the list to system windows keeps its
			// content from sliding under the bar.
			SystemBarTintManager systemTintManager = new SystemBarTintManager(this);
	        systemTintManager.setStatusBarTintEnabled(true);
	        systemTintManager.setStatusBarTintResource(android.R.color.black);
			findViewById(android.R.id.list).setFitsSystemWindows(true);
		}
	}
	

}
