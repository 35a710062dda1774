/*
 * Every listed screen is started with the extras its callers pass, and the test checks that none
 * finishes itself at start. The launcher test resolves the package's launch intent and checks that
 * the login fields are shown and the loading layout is hidden. The com and activityClass helpers
 * turn a class and its string extras into an intent, and an intent back into the class to start.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest starts, with the extras its callers give it, and finds the views it looks up. */
@RunWith(RobolectricTestRunner.class)
public class TelasTest {

	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	/**
	 * Extras come in key/value pairs, so com(Postagem.class, "id", "1", "empresa", "Loja") puts
	 * id=1 and empresa=Loja. An odd count throws ArrayIndexOutOfBoundsException at extras[i + 1],
	 * and non-string extras are added with putExtra afterwards.
	 */
	private static Intent com(Class<?> classe, String... extras) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), classe);
		for (int i = 0; i < extras.length; i += 2) it.putExtra(extras[i], extras[i + 1]);
		return it;
	}

	@Test
	public void lancadorMostraLogin() {
		Context app = RuntimeEnvironment.getApplication();
		Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity tela = iniciar(activityClass(it), it);
		for (int id : new int[] { R.id.edtTxtEmail, R.id.edtTxtSenha }) assertTrue(visivel(tela.findViewById(id)));
		assertTrue(visivel(acharTexto(tela.getWindow().getDecorView(), "Entrar")));
		assertFalse(visivel(tela.findViewById(R.id.layoutCarreg)));
	}

	@Test
	public void cadaTelaAbre() {
		iniciarServidor();
		// The login comes first because the screens below read the logged-in user and the server.
		logar("ana@email.test", "ana123");
		Intent[] telas = {
			com(Cadastro.class, "facebook", "0"), com(CadastrarCode.class),
			com(CompletarCadastro.class, "emailCel", "ana@email.test").putExtra("tipo", 0),
			com(Postagem.class), com(Postagem.class, "id", "1", "empresa", "Loja").putExtra("idCidade", 2601),
			com(ProcurarMarcacao.class), com(ProcurarPessoas.class), com(EditarPerfil.class),
			com(EncontrarAmigos.class), com(EncontrarAmigosFacebook.class, "token", "token-fb-ana"),
			com(PesquisarVips.class), com(VisitaPremiada.class), com(ImagemTelaCheia.class, "url", "imagens/x.png"),
			com(Desafios.class), com(AcumulouGanhou.class), com(EsqueceuSenhaDialog.class), com(FlowDemo.class),
			com(ActivityQuickAction.class), com(RetornoScroll.class)
		};
		for (Intent it : telas) {
			Activity tela = iniciar(activityClass(it), it);
			esperar(() -> true);
			// The class name serves as the failure message, so a failure names the screen that
			// finished.
			assertFalse(it.getComponent().getClassName(), tela.isFinishing());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent it) {
		try {
			// The cast is unchecked and only holds because each component here is an activity;
			// ClassNotFoundException is wrapped so the tests need no throws clause.
			return (Class<Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
