/*
 * Centers its children vertically and, once attached to a window, forces its own height to the
 * tab_height dimension, replacing whatever height the layout gave it.
 */
package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import net.cyrinia.belezuca.R;

public class TabsView extends LinearLayout {

	private int tabHeight;

	public TabsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);

		tabHeight = (int) getResources().getDimension(R.dimen.tab_height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Done on attach because the layout params are only assigned when a parent adds the view.
		getLayoutParams().height = tabHeight;
		requestLayout();
	}

}
