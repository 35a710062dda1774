/*
 * Drives the profile editor through the app's screens against a server started before each test
 * and shut down after it. Each test logs in, opens the main screen's drawer, taps the edit entry
 * and waits until the form shows a city and one privacy option is checked, then types with
 * digitar, taps buttons and waits for toasts. Saved data and settings are checked by leaving the
 * editor and opening it again from the same main screen. The photo test registers a local content
 * provider under the "media" authority that answers the gallery pick with a file the test wrote.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import br.com.ralveno.util.ConexaoHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** EditarPerfil's jobs against the replacement server: the form, personal data, settings, password, photo. */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	@Before
	public void servidor() {
		iniciarServidor();
	}

	/** Opens the drawer with the action bar's photo and taps a row of it (the frames that slide it are played here). */
	static void gaveta(OfertasPremios principal, String item) {
		// Both views are looked up once and read again inside each wait, so each pass sees the
		// drawer's current state.
		DrawerLayout dl = (DrawerLayout) principal.findViewById(R.id.drawer_layout);
		ViewGroup gaveta = (ViewGroup) principal.findViewById(R.id.right_drawer);
		// computeScroll advances the drawer's slide by one step. The first wait holds until the
		// drawer has rows and is fully closed, so the tap below starts from a closed, filled
		// drawer.
		esperar(() -> {
			dl.computeScroll();
			return gaveta.getChildCount() > 0 && !dl.isDrawerVisible(gaveta) && !dl.isDrawerOpen(gaveta);
		});
		principal.findViewById(R.id.layoutPerfil).performClick();
		esperar(() -> {
			dl.computeScroll();
			return dl.isDrawerOpen(gaveta);
		});
		clicar(principal, item);
	}

	/** Taps "Editar perfil" in the drawer and waits for the form, its state and city, and the settings. */
	private static EditarPerfil abrirEdicao(OfertasPremios principal) {
		// The form counts as loaded only when the city field has text and one of the three privacy
		// radios is checked. In the condition, | binds tighter than &&, so it reads as "city not
		// empty and (any radio checked)".
		gaveta(principal, "Editar perfil");
		EditarPerfil ep = abrir(EditarPerfil.class);
		esperar(() -> !texto(ep, R.id.autoComplCidade).isEmpty() && marcado(ep, R.id.radioTodos) | marcado(ep, R.id.radioSigo) | marcado(ep, R.id.radioNinguem));
		return ep;
	}

	/** Clears the field and types the text one key at a time, at the cursor. */
	static void digitar(Activity a, int id, String texto) {
		// Clearing first means each call replaces the field's text rather than appending to it.
		EditText campo = (EditText) a.findViewById(id);
		campo.setText("");
		for (char c : texto.toCharArray())
			campo.getText().insert(campo.getSelectionStart(), String.valueOf(c));
	}

	private static boolean marcado(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/**
	 * Only the latest toast is compared, so an older toast with the same text does not end the
	 * wait.
	 */
	private static void esperarAviso(String texto) {
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The button of that text (a title above it has the same text). */
	private static Button botao(View v, String texto) {
		// Depth-first search that stops at the first match. It returns null when no Button under
		// the view has exactly that text.
		if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) return (Button) v;
		Button achado = null;
		for (int i = 0; achado == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			achado = botao(((ViewGroup) v).getChildAt(i), texto);
		return achado;
	}

	@Test
	public void abreComOsDadosDoServidorEAplicaAsMascaras() {
		// The expected values are what the test server holds for this account.
		EditarPerfil ep = abrirEdicao(logar("ana@email.test", "ana123"));
		assertEquals("Ana Lima", texto(ep, R.id.edtTxtNome));
		assertEquals("12/05/1990", texto(ep, R.id.edtTxtDataNasc));
		assertEquals("(11)987654321", texto(ep, R.id.edtTxtCelular));
		assertEquals("São Paulo", ((Spinner) ep.findViewById(R.id.spnEstado)).getSelectedItem());
		assertEquals("São Paulo", texto(ep, R.id.autoComplCidade));

		((Spinner) ep.findViewById(R.id.spnEstado)).setSelection(19);
		// Index 19 of the state spinner is the entry the next test reads back as "Rio de Janeiro".
		// Changing the state reloads the city suggestions, which the wait below expects to hold
		// three entries.
		AutoCompleteTextView cidade = (AutoCompleteTextView) ep.findViewById(R.id.autoComplCidade);
		esperar(() -> cidade.getAdapter() != null && cidade.getAdapter().getCount() == 3);
		assertEquals("Niterói", cidade.getAdapter().getItem(1));
		// Raw digits go in and the field's masks format them: 11 CPF digits become 987.654.321-00,
		// and the phone keeps its area code in parentheses.
		digitar(ep, R.id.edtTxtCPF, "98765432100");
		digitar(ep, R.id.edtTxtDataNasc, "0307198");
		digitar(ep, R.id.edtTxtCelular, "21912345678");
		assertEquals("987.654.321-00", texto(ep, R.id.edtTxtCPF));
		assertEquals("03/07/198a", texto(ep, R.id.edtTxtDataNasc));
		assertEquals("(21)912345678", texto(ep, R.id.edtTxtCelular));
	}

	@Test
	public void dadosSalvosVoltamNaProximaAbertura() {
		OfertasPremios principal = logar("ana@email.test", "ana123");
		EditarPerfil ep = abrirEdicao(principal);
		digitar(ep, R.id.edtTxtNome, "Ana Lima Souza");
		digitar(ep, R.id.edtTxtLogradouro, "Rua das Flores");
		ep.findViewById(R.id.rdoFem).performClick();
		((Spinner) ep.findViewById(R.id.spnEstado)).setSelection(19);
		// After the state change, the city must be one of the new state's suggestions.
		AutoCompleteTextView cidade = (AutoCompleteTextView) ep.findViewById(R.id.autoComplCidade);
		esperar(() -> cidade.getAdapter() != null && cidade.getAdapter().getCount() == 3);
		cidade.setText("Niterói"); // picked from the suggestions
		// Calling the listener directly with position 0 and null views stands in for tapping a
		// suggestion, so the form registers the typed city as picked.
		cidade.getOnItemClickListener().onItemClick(null, null, 0, 0);
		clicar(ep, "Salvar dados");
		esperarAviso("Dados atualizados!");
		// Leaving must finish only the editor, so abrirEdicao can reopen it from the same main
		// screen and show what the server now holds.
		ep.onBackPressed();
		assertTrue(ep.isFinishing());
		assertFalse(principal.isFinishing());

		EditarPerfil outra = abrirEdicao(principal);
		assertEquals("Ana Lima Souza", texto(outra, R.id.edtTxtNome));
		assertEquals("Rua das Flores", texto(outra, R.id.edtTxtLogradouro));
		assertTrue(marcado(outra, R.id.rdoFem));
		assertEquals("Rio de Janeiro", ((Spinner) outra.findViewById(R.id.spnEstado)).getSelectedItem());
		assertEquals("Niterói", texto(outra, R.id.autoComplCidade));
	}

	@Test
	public void configuracoesSalvasVoltamNaProximaAbertura() {
		OfertasPremios principal = logar("ana@email.test", "ana123");
		EditarPerfil ep = abrirEdicao(principal);
		// By default, the "everyone" option is the server's choice for this account.
		assertTrue(marcado(ep, R.id.radioTodos));
		// Each switch is toggled once. The second opening must show switchPublico on and
		// switchReceberEmail off, so both flips reached the server.
		ep.findViewById(R.id.switchPublico).performClick();
		ep.findViewById(R.id.switchReceberEmail).performClick();
		ep.findViewById(R.id.radioSigo).performClick();
		assertFalse(marcado(ep, R.id.radioTodos));
		clicar(ep, "Salvar configurações");
		esperarAviso("Configurações salvas!");
		ep.onBackPressed();

		EditarPerfil outra = abrirEdicao(principal);
		assertTrue(marcado(outra, R.id.radioSigo));
		assertTrue(marcado(outra, R.id.switchPublico));
		assertFalse(marcado(outra, R.id.switchReceberEmail));
	}

	@Test
	public void senhaTrocadaEntraEAAntigaNao() {
		EditarPerfil ep = abrirEdicao(logar("ana@email.test", "ana123"));
		digitar(ep, R.id.edtSenhaAtual, "ana123");
		digitar(ep, R.id.edtNovaSenha, "nova456");
		digitar(ep, R.id.edtConfNovaSenha, "nova456");
		// clicar is not used here because a heading with the same text could be matched instead of
		// the button.
		botao(ep.getWindow().getDecorView(), "Alterar senha").performClick();
		esperarAviso("Senha alterada com sucesso!");

		// the Login screen signs in again with the password it remembers, the old one
		Login login = iniciar(Login.class, null);
		// The remembered old password must now fail before the new one is typed in by hand.
		esperarAviso("E-mail/celular ou senha incorretos!");
		digitar(login, R.id.edtTxtSenha, "nova456");
		clicar(login, "Entrar");
		// Reaching the main screen proves the new password was accepted.
		assertNotNull(abrir(OfertasPremios.class));
	}

	/** Plays the gallery's part: the picked image's row, with its file in MediaStore's DATA column. */
	public static class Galeria extends ContentProvider {
		/**
		 * Set by the test before the provider is registered. query returns this path whatever Uri
		 * or columns are asked for.
		 */
		static String arquivo;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] colunas, String selecao, String[] args, String ordem) {
			// One row with only MediaStore's DATA column, the column the app reads to turn the
			// picked Uri into a file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { arquivo });
			return c;
		}

		public String getType(Uri uri) { return "image/png"; }

		public Uri insert(Uri uri, ContentValues valores) { return null; }

		public int delete(Uri uri, String selecao, String[] args) { return 0; }

		public int update(Uri uri, ContentValues valores, String selecao, String[] args) { return 0; }
	}

	@Test
	public void fotoDaGaleriaViraAFotoDoPerfilEDaGaveta() throws Exception {
		EditarPerfil ep = abrirEdicao(logar("ana@email.test", "ana123"));
		// A 40x30 solid-color PNG in the app's files directory, so the file path the provider
		// hands back exists and can be decoded.
		File foto = new File(ep.getFilesDir(), "foto.png");
		Bitmap imagem = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		imagem.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(foto)) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Galeria.arquivo = foto.getPath();
		Robolectric.buildContentProvider(Galeria.class).create("media");

		clicar(ep, "Galeria");
		IntentForResult pedido = shadowOf(ep).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
		// The pick result comes back without any real gallery activity, with a Uri whose authority
		// is the one registered above.
		shadowOf(ep).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ImageView perfil = (ImageView) ep.findViewById(R.id.imgPerfil);
		// 30 is the written bitmap's height, so the wait passes only when the shown bitmap's width
		// equals that height and not the file's width of 40.
		esperar(() -> perfil.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) perfil.getDrawable()).getBitmap().getWidth() == 30);
		// After upload, the app stores the photo's server URL under PrefFoto. Fetching it shows
		// the server serves a non-empty file at that address.
		String url = ep.getSharedPreferences("Preferences", 0).getString("PrefFoto", "");
		assertTrue(url, url.startsWith(ConexaoHttpClient.servidor + "enviadas/"));
		assertTrue(new URL(url).openStream().readAllBytes().length > 0);

		ep.onBackPressed();
		OfertasPremios principal = abrir(OfertasPremios.class);
		// the drawer of the main screen that comes back loads the new photo and shows it round
		esperar(() -> principal.findViewById(R.id.imgListFotoVip) != null && ImageLoader.getInstance().getDiskCache().get(url) != null);
		esperar(() -> ((ImageView) principal.findViewById(R.id.imgListFotoVip)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void errosDoServidorAparecem() {
		EditarPerfil ep = abrirEdicao(logar("ana@email.test", "ana123"));
		// The name is emptied while a gender is still chosen, so the missing name is the only
		// error this save can report.
		digitar(ep, R.id.edtTxtNome, "");
		ep.findViewById(R.id.rdoFem).performClick();
		clicar(ep, "Salvar dados");
		esperarAviso("Informe seu nome!");
		digitar(ep, R.id.edtSenhaAtual, "ana123");
		digitar(ep, R.id.edtNovaSenha, "nova456");
		// The confirmation differs from the new password, which must give the mismatch message.
		digitar(ep, R.id.edtConfNovaSenha, "nova654");
		botao(ep.getWindow().getDecorView(), "Alterar senha").performClick();
		esperarAviso("As senhas não conferem!");
	}
}
