package net.cyrinia.belezuca.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets, kept so each font file is read once.
 */
public class FontCache {

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * Returns null for no name or a font that cannot be loaded, which leaves the default face.
	 */
	public static synchronized Typeface loadTypeface(String name, Context context) {
		if (name == null) {
			return null;
		}
		Typeface typeface = cache.get(name);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), name);
			} catch (RuntimeException e) {
				return null;
			}
			cache.put(name, typeface);
		}
		return typeface;
	}
}
