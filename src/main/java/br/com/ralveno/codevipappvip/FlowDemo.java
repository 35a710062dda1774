/*
 * Shows the activity_flow_demo layout; its onCreateOptionsMenu returns true, adding no menu items
 * and no other behaviour.
 */
package br.com.ralveno.codevipappvip;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class FlowDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_demo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
