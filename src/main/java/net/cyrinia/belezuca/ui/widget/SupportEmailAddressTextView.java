package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

/**
 * A variant of {@link EmailAddressTextView} that disables auto-suggest on devices below API 11.
 */
public class SupportEmailAddressTextView extends EmailAddressTextView {

	public SupportEmailAddressTextView(final Context context) {
		super(context);
	}

	public SupportEmailAddressTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SupportEmailAddressTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void performFiltering(final CharSequence text, final int keyCode) {
		// Auto-suggest is disabled on older devices.
		if (Build.VERSION.SDK_INT >= 11) {
			super.performFiltering(text, keyCode);
		}
	}

	@Override
	protected void replaceText(final CharSequence text) {
		// Auto-suggest is disabled on older devices.
		if (Build.VERSION.SDK_INT >= 11) {
			super.replaceText(text);
		}
	}
}
