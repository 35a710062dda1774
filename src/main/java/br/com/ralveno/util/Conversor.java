/*
 * Converts values for display: density-independent pixels into screen pixels, and decimal strings
 * into Brazilian money text with dot thousands and comma decimals.
 */
package br.com.ralveno.util;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Conversor {

	public static int dpToPx(int dp, Context ctx) {
		// For example, 300 dp at density 1.5 gives 450 px.
		return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
	}

	/** "1234.5" becomes "1.234,50", shown after "R$ ". */
	public static String numeroParaReal(String numero) {
		DecimalFormat formato = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
		return formato.format(new BigDecimal(numero));
	}
}
