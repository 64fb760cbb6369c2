package net.cyrinia.belezuca.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats digits as a CEP, 00000-000, while typing and drops every non-digit.
 */
public class PostalCodeMask implements TextWatcher {

	private boolean formatting = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Rewriting the text fires this watcher again, so this flag stops the recursion.
		if (formatting) {
			return;
		}

		String number = s.toString().replaceAll("\\D", "");

		StringBuilder out = new StringBuilder();
		// The dash appears only once a digit follows it; for example, "123456" becomes "12345-6".
		if (number.length() > 5) {
			out.append(number.substring(0, 5)).append("-").append(number.substring(5));
		} else {
			out.append(number);
		}

		formatting = true;
		s.clear();
		s.append(out.toString());
		formatting = false;
	}
}
