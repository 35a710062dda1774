package br.com.ralveno.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import java.math.BigDecimal;

/**
 * Shows the typed digits as an amount in reais, the last two being the cents: typing 1, 2, 3, 4
 * and 5 gives "R$ 123,45". Clearing the digits (or typing only zeros) leaves the field empty.
 */
public class CurrencyTextWatcher implements TextWatcher {

	private String atual = "";

	public CurrencyTextWatcher(Context ctx) {
	}

	public void afterTextChanged(Editable s) {
		if (s.toString().equals(atual))
			return;
		String digitos = Mask.unmask(s.toString());
		BigDecimal valor = new BigDecimal(digitos.length() == 0 ? "0" : digitos).movePointLeft(2);
		atual = valor.signum() == 0 ? "" : "R$ " + Conversor.numeroParaReal(valor.toPlainString());
		s.replace(0, s.length(), atual);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
