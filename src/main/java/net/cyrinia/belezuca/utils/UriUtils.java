package net.cyrinia.belezuca.utils;

import android.net.Uri;

public class UriUtils {
	/**
	 * Returns a Uri instance with a scheme part. If the input string represents a Uri
	 * without a scheme prefix, return a Uri with the specified scheme.
	 */
	public static Uri parseUriWithScheme(String uri, String scheme) {
		Uri result = Uri.parse(uri);
		
		// Only fills in a missing scheme and never replaces an existing one.
		if (result.getScheme() == null) {
			result = result.buildUpon().scheme(scheme).build();
		}
		
		return result;
	}
}
