package br.com.ralveno.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Masks like "(##)#########": each '#' takes one typed digit, the other characters are put in
 * between as the digits reach them.
 */
public class Mask {

	public static String unmask(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	public static TextWatcher insert(final String mask, final EditText ediTxt) {
		return new TextWatcher() {
			boolean isUpdating;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isUpdating) {
					isUpdating = false;
					return;
				}
				String digitos = unmask(s.toString());
				StringBuilder mascara = new StringBuilder();
				int i = 0;
				for (char m : mask.toCharArray()) {
					// Stops after the last digit, so deleting a separator is not undone
					if (i >= digitos.length())
						break;
					if (m == '#')
						mascara.append(digitos.charAt(i++));
					else
						mascara.append(m);
				}
				isUpdating = true;
				ediTxt.setText(mascara.toString());
				ediTxt.setSelection(mascara.length());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}
}
