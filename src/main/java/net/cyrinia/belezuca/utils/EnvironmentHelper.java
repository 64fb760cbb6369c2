/*
 * Reads the product code stored in UserPreferences for the application context and derives from it
 * a lowercase host prefix, a display label from string resources, or an equality check. Each call
 * reads the preference again, so a changed code takes effect on the next call.
 */
package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.preferences.UserPreferences;

public class EnvironmentHelper {
    public static String getEnvironment() {
        Context context = BelezucaApp.getInstance();
        return UserPreferences.getProductCode(context);
    }

    /**
     * Host prefix of the server of this environment: the product code in lower case, e.g. "prd"
     * for PRD.
     */
    public static String getEnvironmentPrefix() {
        // Locale.US makes the lowercasing independent of the device locale.
        return getEnvironment().toLowerCase(Locale.US);
    }

    public static String getEnvironmentLabel() {
        BelezucaApp belezucaApp = BelezucaApp.getInstance();
        Resources resources = belezucaApp.getResources();
        String productCode = getEnvironment();
        String label;
        if ("DEV".equals(productCode)) {
            label = resources.getString(R.string.development);
        } else if ("STG".equals(productCode)) {
            label = resources.getString(R.string.staging);
        } else if ("PRD".equals(productCode)) {
            label = resources.getString(R.string.production);
        } else {
            // Any code other than exactly DEV, STG or PRD, including null or lowercase forms,
            // throws here.
            throw new IllegalStateException("Invalid environment!");
        }

        return label;
    }

    public static boolean isEnvironment(String code) {
        Context context = BelezucaApp.getInstance();
        // The match is case-sensitive, and code itself must not be null.
        return code.equals(UserPreferences.getProductCode(context));
    }
}
