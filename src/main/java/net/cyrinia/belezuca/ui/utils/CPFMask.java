/*
 * After every edit, rewrites the field as digits grouped 3.3.3-rest, dropping any other character.
 */
package net.cyrinia.belezuca.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class CPFMask implements TextWatcher {

	private boolean formatting = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Guards against re-entry, because the clear and append below fire this watcher again.
		if (formatting) {
			return;
		}

		String number = s.toString().replaceAll("\\D", "");

		StringBuilder out = new StringBuilder();

		int len = number.length();
		int i = 0;
		// Trace: "12345678901" gives 123. then 456. then 789- then 01, so 123.456.789-01; "1234"
		// gives 123.4.
		if (len > 3) {
			out.append(number.substring(0, 3)).append(".");
			i = 3;
		}
		if (len > 6) {
			out.append(number.substring(3, 6)).append(".");
			i = 6;
		}
		if (len > 9) {
			out.append(number.substring(6, 9)).append("-");
			i = 9;
		}
		out.append(number.substring(i));

		formatting = true;

		s.clear();
		s.append(out.toString());

		formatting = false;
	}
}
