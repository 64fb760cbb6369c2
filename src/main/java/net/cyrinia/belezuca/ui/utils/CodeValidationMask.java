/*
 * Keeps only digits in the field and puts a hyphen after the third, e.g. "12345" becomes "123-45"
 * while "123" is unchanged.
 */
package net.cyrinia.belezuca.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class CodeValidationMask implements TextWatcher {

	private boolean formatting = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (formatting) {
			return;
		}

		String number = s.toString().replaceAll("\\D", "");

		String formatted;
		if (number.length() > 3) {
			formatted = number.substring(0, 3) + "-" + number.substring(3);
		}
		else {
			formatted = number;
		}

		// The flag stops the clear and append below from triggering this watcher again.
		formatting = true;
		s.clear();
		s.append(formatted);

		formatting = false;
	}
}
