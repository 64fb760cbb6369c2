package net.cyrinia.belezuca.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import net.cyrinia.belezuca.R;

/**
 * Completes e-mail addresses by suggesting domains after the '@' the user types, while the typed
 * local part is kept.
 */
public class EmailAddressTextView extends AutoCompleteTextView {

	private EmailAddressTextView$EmailAddressAdapter addressAdapter = new EmailAddressTextView$EmailAddressAdapter(getContext());
	private String localPart;

	public EmailAddressTextView(Context context) {
		this(context, null);
	}

	public EmailAddressTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.autoCompleteTextViewStyle);
	}

	public EmailAddressTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAdapter(addressAdapter);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String filterText = text.toString();
		int atIndex = filterText.indexOf("@");
		// Splits only when at least one character follows '@'. Given "ana@gm", "gm" filters the
		// domains and "ana" becomes the local part. "ana@" or "gm" suggests nothing: no domain
		// starts with "@".
		if (atIndex >= 0 && atIndex < filterText.length() - 1) {
			filterText = filterText.substring(atIndex + 1);
			localPart = text.toString().substring(0, atIndex);
			addressAdapter.setLocalPart(localPart);
			super.performFiltering(filterText, keyCode);
		} else {
			super.performFiltering("@", keyCode);
		}
	}
	
	@Override
	protected void replaceText(CharSequence text) {
		// The adapter items are bare domains, so the chosen suggestion gets the local part put
		// back in front.
		super.replaceText(localPart + "@" + text);
	}

}
