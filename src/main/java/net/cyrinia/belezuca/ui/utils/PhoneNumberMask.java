package net.cyrinia.belezuca.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats digits as a phone number without its area code (the IS2B screen asks for that apart)
 * while typing: 0000-0000, or 00000-0000 for nine-digit mobiles. Every non-digit is dropped.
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

		StringBuilder out = new StringBuilder(number);
		// The dash appears only once digits follow it; for example, "98765" becomes "9876-5".
		int split = number.length() > 8 ? 5 : 4;
		if (number.length() > split) {
			out.insert(split, '-');
		}

		formatting = true;
		s.clear();
		s.append(out.toString());
		formatting = false;
	}
}
