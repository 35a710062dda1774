package br.com.ralveno.codevipappvip;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The challenges screen: the code gives it nothing but its name.
 */
public class Desafios extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desafios);
		getSupportActionBar().setTitle("Desafios");
	}
}
