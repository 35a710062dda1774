/*
 * Shows the activity_acumulou_ganhou layout with no behavior of its own; the options menu is
 * allowed but gets no items.
 */
package br.com.ralveno.codevipappvip;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class AcumulouGanhou extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acumulou_ganhou);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
