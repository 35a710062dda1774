/*
 * Shows where the registration confirmation went, chosen by the int extra "tipo": 1 means an SMS
 * was sent, and any other value (a missing extra reads as 0) means an e-mail was sent. Both
 * messages name the emailCel extra, and irParaLogin moves on to Login.
 */
package br.com.ralveno.codevipappvip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Tells where the registration confirmation was sent and leads on to Login. Extras: tipo (0 e-mail,
 * 1 celular) and emailCel.
 */
public class CompletarCadastro extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completar_cadastro);
		getSupportActionBar().setTitle("Complete seu cadastro");
		
		String emailCel = getIntent().getStringExtra("emailCel");
		TextView txtConfirmacao = (TextView) findViewById(R.id.txtConfirmacao);
		
		if (getIntent().getIntExtra("tipo", 0) == 1) {
			txtConfirmacao.setText("Enviamos um SMS de confirmação para " + emailCel
					+ ". Siga as instruções da mensagem para completar seu cadastro.");
		} else {
			txtConfirmacao.setText("Enviamos um e-mail de confirmação para " + emailCel
					+ ". Abra o link do e-mail para completar seu cadastro.");
		}
	}
	
	public void irParaLogin(View v) {
		startActivity(new Intent(this, Login.class));
		// Finishing removes this screen from the back stack, so Back from Login does not return to
		// the confirmation text.
		finish();
	}
}
