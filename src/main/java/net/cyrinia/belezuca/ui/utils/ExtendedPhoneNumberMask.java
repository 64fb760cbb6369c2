package net.cyrinia.belezuca.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats digits as a phone number with area code while typing: (00) 0000-0000 for ten digits,
 * (00) 00000-0000 for eleven (nine-digit mobiles). Every non-digit is dropped.
 */
public class ExtendedPhoneNumberMask implements TextWatcher {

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
		// The first part of the number takes five digits once eleven are typed.
		int split = len > 10 ? 7 : 6;
		if (len > 0) {
			out.append("(").append(number.substring(0, Math.min(2, len)));
		}
		if (len > 2) {
			out.append(") ").append(number.substring(2, Math.min(split, len)));
		}
		if (len > split) {
			out.append("-").append(number.substring(split));
		}

		formatting = true;
		s.clear();
		s.append(out.toString());
		formatting = false;
	}
}
