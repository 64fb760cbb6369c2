/*
 * Sets a TextView's typeface from the font name in its CustomFontTextView attributes, loading the
 * font through FontCache.
 */
package net.cyrinia.belezuca.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

public class CustomFontUtils {

	public static void applyCustomFont(TextView textView, Context context, AttributeSet attrs) {
		TypedArray attributeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomFontTextView);
		// Index 0 is the first attribute of the CustomFontTextView styleable; the TypedArray is
		// recycled right after use, as the API requires.
		textView.setTypeface(loadTypeface(context, attributeArray.getString(0)));
		attributeArray.recycle();
	}

	private static Typeface loadTypeface(Context context, String fontName) {
		return FontCache.loadTypeface(fontName, context);
	}
}
