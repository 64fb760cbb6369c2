/*
 * Static helpers that build and start intents for the website, the disclaimer web view and the
 * About screen. Callers choose whether the transition animates: addNoAnimationFlag looks the flag
 * up by reflection. Launching the external browser is wrapped so that a failure shows a toast
 * instead of throwing.
 */
package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import java.lang.reflect.Field;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.preferences.AboutActivity;

/**
 * Helps the UI navigate between Activities.
 * It centralizes all Activity Intent logic.
 */
public class NavigationManager {

    public static void addNoAnimationFlag(Intent intent) {
        // -1 marks a flag that was not found. Any exception during the reflective lookup leaves it
        // at -1, and the intent then stays unchanged.
        int flag = -1;
        try {
            Field f = Intent.class.getField("FLAG_ACTIVITY_NO_ANIMATION");
            flag = f.getInt(null);
        } catch (Exception ugly) {
        }

        if (flag != -1) {
            intent.addFlags(flag);
        }
    }

    public static void openExternalBrowser(Activity fromActivity, boolean animate) {
        Intent i = buildWebsiteIntent(fromActivity);
        if (!animate) {
            addNoAnimationFlag(i);
        }

        // start a system activity (the web browser)
        try {
            fromActivity.startActivity(i);
        } catch (Exception ugly) {
            // If starting the browser fails, for example because no app handles ACTION_VIEW for
            // the URL, the user sees a toast and nothing is thrown.
            Toast.makeText(fromActivity, R.string.cant_open_external_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void openStorePage(Activity fromActivity, boolean animate) {
        String packageName = fromActivity.getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!animate) {
            addNoAnimationFlag(i);
        }
        try {
            fromActivity.startActivity(i);
        } catch (Exception noStoreApp) {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                fromActivity.startActivity(i);
            } catch (Exception ugly) {
                Toast.makeText(fromActivity, R.string.cant_open_external_browser, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static Intent buildWebsiteIntent(Context fromContext) {
        Resources r = fromContext.getResources();
        // The website address comes from the string resource and is parsed into the intent's data
        // URI.
        String urlSpec = r.getString(R.string.website_url);
        Uri uri = Uri.parse(urlSpec);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // NEW_TASK lets this intent start from any Context, not only an Activity, which is what
        // the parameter type allows.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static void openDisclaimer(Activity fromActivity, boolean showFooter, String infoFile,
                                      String title) {
        Intent intent = new Intent(fromActivity, DisclaimerWebViewActivity.class);
        // SINGLE_TOP reuses the disclaimer screen if it is already on top, instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("showFooter", showFooter);
        intent.putExtra("infoFile", infoFile);
        intent.putExtra("title", title);
        fromActivity.startActivity(intent);
    }

    public static void openAbout(Activity fromActivity, boolean animate) {
        Intent intent = new Intent(fromActivity, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!animate) {
            addNoAnimationFlag(intent);
        }
        fromActivity.startActivity(intent);
    }
}
