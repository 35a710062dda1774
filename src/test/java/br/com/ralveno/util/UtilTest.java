/*
 * Helpers from br.com.ralveno.util are run against Robolectric's application context. Text is
 * appended one character at a time so the attached TextWatchers react to every keystroke, as they
 * do when typing. The preferences test writes through one SecurePreferences, reads back through a
 * new one and looks at the raw SharedPreferences file.
 */
package br.com.ralveno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the phone mask, the money format, the encrypted preferences. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void mascaraDeCelularAplicadaERetirada() {
		EditText edt = new EditText(ctx);
		// The mask holds eleven '#' slots after the two-digit area code in parentheses.
		edt.addTextChangedListener(Mask.insert("(##)#########", edt));
		for (char c : "119876543210".toCharArray())
			edt.append(String.valueOf(c));
		// The twelfth digit finds no '#' left
		assertEquals("(11)987654321", edt.getText().toString());
		// Deleting the last nine characters removes "987654321" and leaves "(11".
		edt.getText().delete(edt.length() - 9, edt.length());
		// Down to the two digits of the area code, the ")" is not put back
		assertEquals("(11", edt.getText().toString());
		assertEquals("11987654321", Mask.unmask("(11)987654321"));
	}

	@Test
	public void valoresEmReais() {
		// The input uses a dot for decimals, and the output uses dots for thousands and a comma
		// for decimals.
		assertEquals("1.234,50", Conversor.numeroParaReal("1234.5"));
		assertEquals("0,05", Conversor.numeroParaReal("0.05"));
		EditText edt = new EditText(ctx);
		edt.addTextChangedListener(new CurrencyTextWatcher(ctx));
		for (char c : "123456".toCharArray())
			edt.append(String.valueOf(c));
		// Digits fill in from the cents, so typing 123456 gives 1.234,56.
		assertEquals("R$ 1.234,56", edt.getText().toString());
		edt.getText().delete(edt.length() - 1, edt.length());
		// Removing the last character reformats the remaining 12345 as 123,45.
		assertEquals("R$ 123,45", edt.getText().toString());
	}

	@Test
	public void preferenciasGuardadasCifradas() {
		SecurePreferences prefs = new SecurePreferences(ctx, "Preferences", "segredo", true);
		// A key that was never stored reads as an empty string.
		assertEquals("", prefs.getString("PrefSenha"));
		prefs.put("PrefSenha", "minhaSenha123");
		assertEquals("minhaSenha123", new SecurePreferences(ctx, "Preferences", "segredo", true).getString("PrefSenha"));
		String arquivo = ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getAll().toString();
		// The raw file, read as a map, must contain neither the value nor the key name in plain
		// text.
		assertFalse(arquivo.contains("minhaSenha123"));
		assertFalse(arquivo.contains("PrefSenha"));
	}
}
