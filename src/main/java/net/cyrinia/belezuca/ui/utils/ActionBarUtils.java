package net.cyrinia.belezuca.ui.utils;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

/**
 * Titles and up navigation for the screens' toolbar or support action bar. Every method accepts a
 * null bar (a screen without one) and then does nothing.
 */
public class ActionBarUtils {

	public static void setTitle(Activity activity, Toolbar toolbar, String title) {
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	public static void setTitle(Activity activity, ActionBar actionBar, String title) {
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
		}
	}

	public static void setSubtitle(Activity activity, Toolbar toolbar, String subtitle) {
		if (toolbar != null) {
			toolbar.setSubtitle(subtitle);
		}
	}

	public static void setSubtitle(Activity activity, ActionBar actionBar, String subtitle) {
		if (actionBar != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	/**
	 * Shows the title and an up arrow that finishes the screen.
	 */
	public static void setUp(final Activity activity, Toolbar toolbar, String title) {
		if (toolbar == null) {
			return;
		}
		toolbar.setTitle(title);
		// The activity's title is given to its action bar again once it is created.
		activity.setTitle(title);
		toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * Shows the title and home as up; the activity handles android.R.id.home.
	 */
	public static void setUp(Activity activity, ActionBar actionBar, String title) {
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(activity, actionBar, title);
	}

	/**
	 * Store header: the store group as title, the store as subtitle and the group's logo at the
	 * end of the bar.
	 */
	public static void setUpActionBar(Activity activity, ActionBar actionBar, String groupName, String storeName, String logoUrl) {
		if (actionBar == null) {
			return;
		}
		setUp(activity, actionBar, groupName);
		if (!TextUtils.isEmpty(storeName) && !storeName.equals(groupName)) {
			actionBar.setSubtitle(storeName);
		}
		if (!TextUtils.isEmpty(logoUrl)) {
			int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
			ImageView logo = new ImageView(activity);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			actionBar.setCustomView(logo, new ActionBar.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
			actionBar.setDisplayShowCustomEnabled(true);
			new ImageLoaderWrapper().displayImage(logoUrl, logo);
		}
	}
}
