package net.cyrinia.belezuca.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats digits as a phone number with area code, (00) 0000-0000, while typing and drops every
 * non-digit.
 */
public class PhoneNumberMask implements TextWatcher {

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
		int len = number.length();
		// Each separator appears only once digits follow it; for example, "119" becomes "(11) 9".
		if (len > 0) {
			out.append("(").append(number.substring(0, Math.min(2, len)));
		}
		if (len > 2) {
			out.append(") ").append(number.substring(2, Math.min(6, len)));
		}
		if (len > 6) {
			out.append("-").append(number.substring(6));
		}

		formatting = true;
		s.clear();
		s.append(out.toString());
		formatting = false;
	}
}
