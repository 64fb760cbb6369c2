/*
 * Every constructor ends at the three-argument one. That constructor uses the platform list style
 * when the given attribute is 0 or the theme does not define it.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

import net.cyrinia.belezuca.R;

/**
 * A ListView styled by the theme's checkableListViewStyle; a theme without that attribute gives
 * the platform list style.
 */
public class CheckableListView extends ListView {

	public CheckableListView(Context context) {
		this(context, null);
	}

	public CheckableListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.checkableListViewStyle);
	}

	public CheckableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, resolveStyleAttr(context, defStyleAttr));
	}

	private static int resolveStyleAttr(Context context, int defStyleAttr) {
		TypedValue value = new TypedValue();
		// resolveAttribute returns false when the theme lacks the attribute, and then the platform
		// style is used.
		if (defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, value, true)) {
			return defStyleAttr;
		}
		return android.R.attr.listViewStyle;
	}
}
