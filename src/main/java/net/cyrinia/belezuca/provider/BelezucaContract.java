/*
 * Defines the root content URI that each BelezucaContract$ class extends with one path segment.
 */
package net.cyrinia.belezuca.provider;

import android.net.Uri;

public class BelezucaContract {

    public static final Uri contentUri = Uri.parse("content://net.cyrinia.belezuca");

}
