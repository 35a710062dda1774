/*
 * Shows the activity_esqueceu_senha_dialog layout; its onCreateOptionsMenu returns true, adding no
 * menu items and no other behaviour.
 */
package br.com.ralveno.codevipappvip;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class EsqueceuSenhaDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_esqueceu_senha_dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
