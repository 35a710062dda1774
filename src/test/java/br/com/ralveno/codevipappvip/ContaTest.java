/*
 * Robolectric tests that drive the account screens through their real activities against a local
 * server. They cover login by e-mail, phone or Facebook, password reset, sign-up and its
 * completion, linking Facebook to an existing account, claiming or generating a code, and the
 * about menu. Each test starts Login with iniciar or logs in with logar, follows the screens the
 * app opens with abrir, and polls for toasts and dialogs with esperar. The saved PrefSessao
 * preference is read back as JSON text to prove which account and fields the server returned. The
 * Facebook device account and active session are cleared after each test, so no login carries into
 * the next one.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: Login, Cadastro, CadastrarCode, CompletarCadastro, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ContaTest {

	/**
	 * Drains the app's running background work after each test, so none of it lands in the next
	 * test.
	 */
	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	/**
	 * Starts the server before each test and points the app's HTTP client at it.
	 */
	@Before
	public void servidor() {
		iniciarServidor();
	}

	@After
	public void semFacebook() {
		Session.setContaDoAparelho(null, null);
		Session.setActiveSession(null);
	}

	private static void digitar(android.app.Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The session the app keeps from its last login. */
	private static String sessao() {
		// The empty default makes a contains check fail, rather than throw, when no login has been
		// saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("PrefSessao", "");
	}

	private static void esperarToast(String texto) {
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types into the field of the dialog shown last and presses its positive button. */
	private static void responderDialogo(int id, String texto) {
		// Only the newest AlertDialog is reached, so call this right after the action that shows
		// the dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(id)).setText(texto);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits for a dialog whose message starts so. */
	private static AlertDialog esperarDialogo(String inicio) {
		// Matching the start of the message, not just any dialog, keeps an older dialog from
		// ending the wait. String.valueOf turns a missing message into the text "null" instead of
		// throwing.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(inicio));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void loginPorCelularOuErroDoServidor() {
		Login login = iniciar(Login.class, null);
		digitar(login, R.id.edtTxtEmail, "ana@email.test");
		digitar(login, R.id.edtTxtSenha, "errada");
		clicar(login, "Entrar");
		esperarToast("E-mail/celular ou senha incorretos!");
		// A failed login empties only the password field; the next two lines overwrite both fields
		// anyway.
		assertEquals("", texto(login, R.id.edtTxtSenha));
		// The same account logs in by phone number. The saved session carrying its name proves the
		// server matched the number.
		digitar(login, R.id.edtTxtEmail, "11987654321");
		digitar(login, R.id.edtTxtSenha, "ana123");
		clicar(login, "Entrar");
		abrir(OfertasPremios.class);
		assertTrue(sessao().contains("\"nome\":\"Ana Lima\""));
	}

	@Test
	public void loginSalvoEntraSozinho() {
		logar("ana@email.test", "ana123");
		// A second Login screen after logar finds the saved session, hides its form and opens the
		// main screen with no typing.
		Login login = iniciar(Login.class, null);
		assertFalse(visivel(login.findViewById(R.id.layoutLogin)));
		abrir(OfertasPremios.class);
	}

	@Test
	public void loginComFacebook() {
		Session.setContaDoAparelho("token-fb-fabio", "Fábio");
		Login login = iniciar(Login.class, null);
		// The first Facebook account has no app account, so the app opens Cadastro prefilled from
		// the Facebook profile.
		clicar(login, "Entrar com Facebook");
		Cadastro cadastro = abrir(Cadastro.class);
		assertEquals("Fábio Nunes", texto(cadastro, R.id.edtTxtNome));
		assertEquals("03/11/1988", texto(cadastro, R.id.edtTxtDataNasc));
		assertEquals("Olá, Fábio Nunes!", texto(cadastro, R.id.txtOla));
		// The device account is switched and the same Login instance, still running under
		// Cadastro, is tapped again; this account is already linked and goes straight in.
		Session.setContaDoAparelho("token-fb-ana", "Ana");
		clicar(login, "Entrar com Facebook");
		abrir(OfertasPremios.class);
		assertTrue(sessao().contains("\"nome\":\"Ana Lima\""));
	}

	@Test
	public void esqueceuSenha() {
		Login login = iniciar(Login.class, null);
		clicar(login, "Esqueceu sua senha?");
		responderDialogo(R.id.edtTxtEmailRedefSenha, "ninguem@email.test");
		esperarToast("E-mail não encontrado!");
		clicar(login, "Esqueceu sua senha?");
		responderDialogo(R.id.edtTxtEmailRedefSenha, "ana@email.test");
		// The confirmation dialog appears only after the server answers, so the wait matches its
		// message rather than taking the first dialog.
		AlertDialog d = esperarDialogo("Enviamos");
		assertEquals("Quase lá!", shadowOf(d).getTitle());
		assertEquals("Enviamos um e-mail com instruções para ana@email.test", shadowOf(d).getMessage().toString());
	}

	/** Cadastro, then CompletarCadastro, then the new account logs in. */
	@Test
	public void cadastroCompletarEEntrar() {
		Login login = iniciar(Login.class, null);
		clicar(login, "Cadastrar");
		Cadastro c = abrir(Cadastro.class);
		Spinner estado = (Spinner) c.findViewById(R.id.spnEstado);
		// The state list comes from the server, and a selection is made only once all 28 entries
		// have arrived.
		esperar(() -> estado.getCount() == 28);
		// As on a device, the selection reaches the app's listener once, from the spinner's layout
		// (Robolectric's own shortcut would call it a second time, and load the cities twice).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		estado.setSelection(26);
		// Cleared right away so spinners in other tests keep Robolectric's default behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		AutoCompleteTextView cidade = (AutoCompleteTextView) c.findViewById(R.id.autoComplCidade);
		// The cities load after the state is selected, and the adapter stays null until they
		// arrive.
		esperar(() -> cidade.getAdapter() != null && cidade.getAdapter().getCount() == 6);
		assertEquals("Campinas", cidade.getAdapter().getItem(1));
		cidade.setText("Campinas");
		// setText alone chooses nothing. Calling the item listener with position 1 does what
		// tapping the suggestion would.
		cidade.getOnItemClickListener().onItemClick(null, null, 1, 1);
		digitar(c, R.id.edtTxtNome, "Gustavo Reis");
		digitar(c, R.id.edtTxtEmailOuCel, "gustavo@email.test");
		// The confirmation ends in .com while the address ends in .test, which produces the
		// mismatch toast on the first submit.
		digitar(c, R.id.edtTxtConfEmailOuCel, "gustavo@email.com");
		digitar(c, R.id.edtTxtSenha, "gus123");
		digitar(c, R.id.edtTxtDataNasc, "20032000");
		digitar(c, R.id.edtTxtCPF, "12345678900");
		((RadioGroup) c.findViewById(R.id.rdoGroupCartao)).getChildAt(0).performClick();
		digitar(c, R.id.edtCode, "VIP2");
		((RadioGroup) c.findViewById(R.id.rdoGroupIndicado)).getChildAt(0).performClick();
		// Typing the referral code makes the screen fetch and show the referrer's name and photo;
		// both are awaited before submitting.
		digitar(c, R.id.edtTxtInfoCodeInd, "AB12");
		esperar(() -> texto(c, R.id.txtNomeInd).equals("Ana Lima"));
		ImageView foto = (ImageView) c.findViewById(R.id.imgFotoInd);
		// Only a RoundedDrawable proves the image loader finished and applied its rounded
		// displayer.
		esperar(() -> visivel(foto) && foto.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		clicar(c, "Cadastrar");
		esperarToast("Os e-mails ou números de celular não conferem!");
		digitar(c, R.id.edtTxtConfEmailOuCel, "gustavo@email.test");
		clicar(c, "Cadastrar");
		CompletarCadastro completar = abrir(CompletarCadastro.class);
		assertTrue(texto(completar, R.id.txtConfirmacao).startsWith("Enviamos um e-mail de confirmação para gustavo@email.test."));
		// Continuar returns to Login, which then signs the new account in without typing.
		clicar(completar, "Continuar");
		abrir(Login.class);
		abrir(OfertasPremios.class);
		assertTrue(sessao().contains("\"nome\":\"Gustavo Reis\""));
		assertTrue(sessao().contains("\"codigo\":\"VIP2\"") && sessao().contains("\"cidade\":\"Campinas\""));
	}

	@Test
	public void vincularFacebookAContaExistente() {
		Session.setContaDoAparelho("token-fb-elisa", "Elisa");
		Login login = iniciar(Login.class, null);
		clicar(login, "Entrar com Facebook");
		Cadastro c = abrir(Cadastro.class);
		clicar(c, "Já tenho conta: vincular ao Facebook");
		responderDialogo(R.id.edtTxtSenha, "elisa123");
		abrir(Login.class);
		abrir(OfertasPremios.class);
		assertTrue(sessao().contains("\"nome\":\"Elisa Prado\""));
	}

	@Test
	public void cadastrarCodeVinculaEGera() {
		logar("ana@email.test", "ana123");
		// Started directly after logar, so a saved session is already present.
		CadastrarCode cc = iniciar(CadastrarCode.class, null);
		digitar(cc, R.id.edtCodeEntrar, "VIP1");
		clicar(cc, "Vincular código");
		abrir(Login.class);
		abrir(OfertasPremios.class);
		assertTrue(sessao().contains("\"codigo\":\"VIP1\""));
		// A second screen tries the code just claimed and must be refused.
		CadastrarCode gerar = iniciar(CadastrarCode.class, null);
		digitar(gerar, R.id.edtCodeEntrar, "VIP1");
		clicar(gerar, "Vincular código");
		esperarToast("Este código já está em uso!");
		clicar(gerar, "Não tenho: gerar um código");
		AlertDialog d = esperarDialogo("O seu código é:");
		// Strips the fixed prefix and line break, leaving only the code, which must be four
		// capital letters or digits.
		String code = shadowOf(d).getMessage().toString().replace("O seu código é:\n", "");
		assertTrue(code.matches("[A-Z0-9]{4}"));
		// The neutral button closes the dialog and the app goes back through Login.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		abrir(Login.class);
		abrir(OfertasPremios.class);
		assertTrue(sessao().contains("\"codigo\":\"" + code + "\""));
		// without the server, an error, not the last answer again
		semServidor();
		// The same screen is reused after its dialog closed. With no server it must show the error
		// and stay open.
		clicar(gerar, "Vincular código");
		esperarToast("Um erro ocorreu\nTente novamente!");
		assertFalse(gerar.isFinishing());
	}

	@Test
	public void sobreMostraVersao() {
		Login login = iniciar(Login.class, null);
		login.openOptionsMenu();
		Menu menu = shadowOf(login).getOptionsMenu();
		// The about item has id 2, and performIdentifierAction runs it as a menu tap would.
		assertEquals("Sobre", menu.findItem(2).getTitle());
		menu.performIdentifierAction(2, 0);
		AlertDialog d = esperarDialogo("Versão");
		assertEquals("Versão: 1.0\n" + login.getString(R.string.menu_sobre), shadowOf(d).getMessage().toString());
	}
}
