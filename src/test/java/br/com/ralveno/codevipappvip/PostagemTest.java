/*
 * Exercises composing and sending a post, from the post screen through the company and people
 * pickers back to the main screen's feed. Before each test the server starts and a user logs in,
 * and principal keeps that main screen so the helpers can open the post screen from it. Pickers
 * are driven by tapping rows by name, and their results are handed back by hand with devolver or
 * voltarPara. Where a send must be watched midway, the AsyncTask executor is overridden to hold
 * the app's tasks, which are then run on the real pool or passed to esperar.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.facebook.Session;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Making a post: Postagem, ProcurarMarcacao, ProcurarPessoas and the main screen sending it. */
@RunWith(RobolectricTestRunner.class)
public class PostagemTest {

	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	/**
	 * Set in entrar after login. Every helper that opens a post screen opens it from this
	 * activity.
	 */
	private OfertasPremios principal;

	@Before
	public void entrar() {
		iniciarServidor();
		principal = logar("ana@email.test", "ana123");
	}

	@After
	public void semFacebook() {
		// The Facebook test puts an account and a session into static state. Resetting both with
		// null keeps that state from leaking into later tests.
		Session.setContaDoAparelho(null, null);
		Session.setActiveSession(null);
	}

	@Test
	public void abrePostagemEAvisaQuandoVazia() {
		Postagem p = postagem();
		p.findViewById(R.id.layoutPostar).performClick();
		// The toast is read right after the click, so the empty-post check must show it without
		// any wait.
		assertEquals("Compartilhe sua compra, marque algo ou envie uma imagem!", ShadowToast.getTextOfLatestToast());
		// The view's tag carries a number, a dash and the company name. The label shows only the
		// name part, "Café Aroma".
		Postagem comEmpresa = postagemCom("1-Café Aroma");
		assertEquals("— comprou em Café Aroma", texto(comEmpresa, R.id.txtMarcacao));
	}

	@Test
	public void marcaEmpresaDaCidadeOuNova() {
		Postagem p = postagem();
		ProcurarMarcacao m = abrirPor(p, "Local", ProcurarMarcacao.class);
		// The picker's list is read only after its progress bar is gone.
		esperar(() -> !visivel(m.findViewById(R.id.pBar1)));
		m.findViewById(R.id.txtCidade).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() != null
				&& acharTexto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "São Paulo, SP") != null);
		tocar(ShadowDialog.getLatestDialog(), "São Paulo, SP");
		ListView lista = (ListView) m.findViewById(R.id.listPesquisaMarcacao);
		esperar(() -> nomes(lista).equals(asList("Café Aroma", "Pizzaria Bella", "Cine Estação")));
		assertEquals("Em São Paulo, SP", texto(m, R.id.txtCidade));
		TextView busca = (TextView) m.findViewById(R.id.edtProcurarMarc);
		busca.setText("tech");
		// A lowercase search finds "Tech Online", which is not among the three rows listed for the
		// city, so the search reaches beyond that city's list.
		assertEquals(asList("Tech Online"), nomes(lista));
		busca.setText("Estação");
		assertEquals(asList("Cine Estação"), nomes(lista));
		busca.setText("pizz");
		tocar(lista, "Pizzaria Bella");
		// The picker finishes with a result that the post screen only sees once devolver hands it
		// over.
		devolver(m, p);
		assertEquals("— comprou em Pizzaria Bella", texto(p, R.id.txtMarcacao));
		// Turning off the purchase switch changes the label from "comprou em" to just "em" for the
		// same company.
		p.findViewById(R.id.switchComprou).performClick();
		assertEquals("— em Pizzaria Bella", texto(p, R.id.txtMarcacao));

		// a name none has: added with a state and city, in a new Postagem
		ProcurarMarcacao m2 = abrirPor(p, "Local", ProcurarMarcacao.class);
		ListView outra = (ListView) m2.findViewById(R.id.listPesquisaMarcacao);
		// A second picker opened from the same post starts with the city's three companies again.
		esperar(() -> nomes(outra).size() == 3);
		((TextView) m2.findViewById(R.id.edtProcurarMarc)).setText("Padaria Nova");
		// in another state than the saved city's, Adicionar asks for a city
		tocar(outra, "Padaria Nova");
		// Choosing a name none has opens an add dialog with state and city fields, and the city
		// field is used only once it is enabled.
		AlertDialog noRio = (AlertDialog) ShadowDialog.getLatestDialog();
		AutoCompleteTextView cidadeNoRio = noRio.findViewById(R.id.autoComplCidade);
		esperar(cidadeNoRio::isEnabled);
		// the selection reaches the app's listener once, as on a device (see ContaTest)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		((Spinner) noRio.findViewById(R.id.spnEstado)).setSelection(19);
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// The state change from index 19 must have reset the city hint and loaded that state's
		// three cities before confirming.
		esperar(() -> "Cidade".equals(String.valueOf(cidadeNoRio.getHint())) && cidadeNoRio.getAdapter().getCount() == 3);
		// Confirming with no city picked must be refused with a toast, and the add dialog must be
		// opened again for the second try.
		noRio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> "Favor escolher uma cidade válida!".equals(ShadowToast.getTextOfLatestToast()));
		tocar(outra, "Padaria Nova");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AutoCompleteTextView cidade = d.findViewById(R.id.autoComplCidade);
		esperar(cidade::isEnabled);
		cidade.setText("Campinas");
		// Position 0 with null views stands in for tapping the "Campinas" suggestion.
		cidade.getOnItemClickListener().onItemClick(null, null, 0, 0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Postagem nova = abrir(Postagem.class);
		assertEquals("— comprou em Padaria Nova", texto(nova, R.id.txtMarcacao));
		nova.findViewById(R.id.layoutPostar).performClick();
		OfertasPremios tela = abrir(OfertasPremios.class);
		// A progress of 10 is what these tests wait for as a finished send. The feed's top post
		// then shows the new company.
		esperar(() -> ((ProgressBar) tela.findViewById(R.id.progBarPost)).getProgress() == 10);
		assertEquals("Comprou em Padaria Nova", textoDoPost(tela));
	}

	@Test
	public void marcaPessoas() {
		Postagem p = postagem();
		ProcurarPessoas pp = abrirPor(p, "Pessoas", ProcurarPessoas.class);
		ListView lista = (ListView) pp.findViewById(R.id.listPesquisaMarcacao);
		// The three people listed for this account, in the order the list shows them.
		esperar(() -> nomes(lista).equals(asList("Bruno Costa", "Carla Mendes", "Elisa Prado")));
		((TextView) pp.findViewById(R.id.edtProcurarMarc)).setText("car");
		esperar(() -> nomes(lista).equals(asList("Carla Mendes")));
		tocar(lista, "Carla Mendes");
		// Tapping a filtered row marks the person and brings the full list of three back.
		esperar(() -> nomes(lista).size() == 3);
		tocar(lista, "Elisa Prado");
		tocar(lista, "Bruno Costa");
		LinearLayout marcadas = (LinearLayout) pp.findViewById(R.id.layoutCBox);
		// Tapping a marked name in the strip of marked people unmarks it. Three were marked, so
		// two remain.
		acharTexto(marcadas, "Elisa Prado").performClick();
		assertEquals(2, marcadas.getChildCount());
		clicar(pp, "Confirmar");
		voltarPara(p);
		// The label joins the remaining names in the order they were tapped.
		assertEquals("— com Carla Mendes e Bruno Costa", texto(p, R.id.txtMarcacao));
		assertTrue(visivel(p.findViewById(R.id.txtMarcacao)));
		// With the server stopped, opening the people picker must end in the generic error toast.
		semServidor();
		abrirPor(p, "Pessoas", ProcurarPessoas.class);
		esperar(() -> "Um erro ocorreu\nTente novamente!".equals(ShadowToast.getTextOfLatestToast()));

		// sent after the process restarted (no login answer kept) and the session expired: the post
		// logs in again and goes once more, with its people (the pool's tasks run last-in first)
		((TextView) p.findViewById(R.id.edtCompartExp)).setText("Jantar");
		((Codevip) p.getApplication()).setObjLogin(null);
		// The server is back, but the login answer is gone, so the post must log in before it is
		// sent.
		iniciarServidor();
		p.findViewById(R.id.layoutPostar).performClick();
		OfertasPremios tela = abrir(OfertasPremios.class);
		List<Runnable> retidas = new ArrayList<Runnable>();
		// While the override is set, each task the app submits is collected in retidas instead of
		// running. Passing null afterwards ends the capture.
		ShadowPausedAsyncTask.overrideExecutor(retidas::add);
		esperar(retidas, () -> ((ProgressBar) tela.findViewById(R.id.progBarPost)).getProgress() == 10);
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals("Jantar — com Carla Mendes e Bruno Costa", textoDoPost(tela));
	}

	@Test
	public void fotoDaGaleriaGira() throws Exception {
		// A 40x20 PNG in a temp file whose path the gallery provider returns.
		File foto = imagem(File.createTempFile("foto", ".png"));
		Galeria.caminho = foto.getPath();
		Robolectric.setupContentProvider(Galeria.class, "media");
		Postagem p = postagem();
		escolherFoto(p, "Galeria");
		IntentForResult pedido = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
		shadowOf(p).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(visivel(p.findViewById(R.id.imgFotoPost)));
		// Five quarter turns are kept as 5 mod 4 = 1, as the second assertion below expects.
		for (int i = 0; i < 5; i++)
			p.findViewById(R.id.imgRotate).performClick();
		// The post keeps the file path read from the DATA column, not the content Uri.
		assertEquals(foto.getPath(), ((Codevip) p.getApplication()).caminhoImagemPost);
		assertEquals(1, ((Codevip) p.getApplication()).rotacoesImagem);
	}

	/** Another app's shared picture: its provider gives no file path (no DATA column). */
	public static class SemCaminho extends Galeria {
		@Override
		public Cursor query(Uri uri, String[] colunas, String s, String[] a, String o) {
			// A cursor with only an "_id" column and no rows, so no file path can be read from it.
			return new MatrixCursor(new String[] { "_id" });
		}
	}

	@Test
	public void imagemCompartilhadaSemCaminhoNaoEnviada() {
		// Registered under the authority used in the EXTRA_STREAM Uri below, so the shared image
		// resolves to SemCaminho.
		Robolectric.setupContentProvider(SemCaminho.class, "outro.app");
		Postagem p = iniciar(Postagem.class, new Intent(principal, Postagem.class).setAction(Intent.ACTION_SEND)
				.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://outro.app/imagens/1")));
		// The failure must show at once, and no photo preview may appear.
		assertEquals("Não foi possível enviar a imagem.", ShadowToast.getTextOfLatestToast());
		assertFalse(visivel(p.findViewById(R.id.imgFotoPost)));
	}

	@Test
	public void enviaPostagemComFotoGirada() throws Exception {
		Postagem p = postagemCom("1-Café Aroma");
		((TextView) p.findViewById(R.id.edtCompartExp)).setText("Café e livro");
		ProcurarPessoas pp = abrirPor(p, "Pessoas", ProcurarPessoas.class);
		esperar(() -> nomes((ListView) pp.findViewById(R.id.listPesquisaMarcacao)).size() == 3);
		tocar((ListView) pp.findViewById(R.id.listPesquisaMarcacao), "Bruno Costa");
		clicar(pp, "Confirmar");
		voltarPara(p);
		escolherFoto(p, "Câmera");
		IntentForResult pedido = shadowOf(p).getNextStartedActivityForResult();
		// The camera request names the file to write. The test writes the 40x20 picture there and
		// returns a result with no data, as a camera does that saves to EXTRA_OUTPUT.
		Uri saida = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		imagem(new File(saida.getPath()));
		shadowOf(p).receiveResult(pedido.intent, Activity.RESULT_OK, null);
		// One quarter turn before sending. The served image below must come back 20 wide and 40
		// high.
		p.findViewById(R.id.imgRotate).performClick();
		p.findViewById(R.id.layoutPostar).performClick();

		OfertasPremios tela = abrir(OfertasPremios.class);
		View enviando = tela.findViewById(R.id.layoutEnviandoPost);
		List<Runnable> retidas = new ArrayList<Runnable>();
		// Holding the app's tasks freezes the send partway, with the sending panel shown and
		// progress at 2.
		ShadowPausedAsyncTask.overrideExecutor(retidas::add);
		esperar(() -> visivel(enviando));
		assertEquals(2, ((ProgressBar) tela.findViewById(R.id.progBarPost)).getProgress());
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held tasks are then run on the real thread pool, and the panel must hide once the
		// send completes.
		retidas.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		esperar(() -> !visivel(enviando));

		assertEquals("Café e livro — Comprou em Café Aroma com Bruno Costa", textoDoPost(tela));
		View post = ((LinearLayout) tela.findViewById(R.id.linearExperiencias)).getChildAt(0);
		// The post's image view keeps the served image URL as its tag. Reading it back checks the
		// rotation reached the server.
		BufferedImage servida = ImageIO.read(new URL(post.findViewById(R.id.imgConteudoPost).getTag().toString()));
		assertEquals(20, servida.getWidth());
		assertEquals(40, servida.getHeight());
	}

	@Test
	public void fotoQueNaoSobeAvisa() throws Exception {
		Galeria.caminho = imagem(File.createTempFile("foto", ".png")).getPath();
		Robolectric.setupContentProvider(Galeria.class, "media");
		Postagem p = postagem();
		escolherFoto(p, "Galeria");
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		p.findViewById(R.id.layoutPostar).performClick();
		OfertasPremios tela = abrir(OfertasPremios.class);
		View enviando = tela.findViewById(R.id.layoutEnviandoPost);
		List<Runnable> retidas = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(retidas::add);
		esperar(() -> visivel(enviando));
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The server goes away between the hold and the release, so the held upload fails when it
		// runs.
		semServidor(); // the app's server stops
		retidas.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		esperar(() -> !visivel(enviando));
		// showedToast checks every toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("Não foi possível enviar a publicação"));
	}

	@Test
	public void compartilhaNoFacebookEConvida() {
		// A device account for Facebook is set before the post screen opens, so the log-in button
		// can use it.
		Session.setContaDoAparelho("token-fb-ana", "Ana");
		Postagem p = postagem();
		p.findViewById(R.id.layoutCompFacebookLogar).performClick();
		View compartilhar = p.findViewById(R.id.layoutCompFacebook);
		esperar(() -> visivel(compartilhar) && compartilhar.isSelected());
		((TextView) p.findViewById(R.id.edtCompartExp)).setText("Olá");
		p.findViewById(R.id.layoutPostar).performClick();
		// The first post tap only asks for publishing permission, and the post is sent on the
		// second tap once that permission is held.
		esperar(() -> Session.getActiveSession().getPermissions().contains("publish_actions"));
		p.findViewById(R.id.layoutPostar).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() != null && acharTexto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sucesso") != null);
		clicar(p, "Convidar amigos");
		esperar(() -> "Convite enviado!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Plays the media store's part for the picture the gallery returns. */
	public static class Galeria extends ContentProvider {
		/**
		 * Set by the test before setupContentProvider. query returns it whatever Uri or projection
		 * is asked for. This class is distinct from PerfilTest's provider of the same name.
		 */
		static String caminho;

		@Override
		public Cursor query(Uri uri, String[] colunas, String s, String[] a, String o) {
			// One row in MediaStore's DATA column, the column the app reads to turn the picked Uri
			// into a file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { caminho });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Writes a 40x20 picture there (wider than tall: a quarter turn shows in its size). */
	private static File imagem(File f) throws Exception {
		// An all-black RGB image, so only its size matters to the checks.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private Postagem postagem() {
		// The post screen is opened from principal, passing no view.
		principal.abrirPostagem(null);
		return abrir(Postagem.class);
	}

	private Postagem postagemCom(String tag) {
		// The tag stands in for the one a company row would carry.
		View v = new View(principal);
		v.setTag(tag);
		principal.abrirPostagemComEmpresa(v);
		return abrir(Postagem.class);
	}

	/**
	 * Taps the button with that text, then returns the activity it opened.
	 */
	private static <T extends Activity> T abrirPor(Activity de, String botao, Class<T> classe) {
		clicar(de, botao);
		return abrir(classe);
	}

	private static void escolherFoto(Postagem p, String origem) {
		// The photo button opens a dialog, and the source is chosen from it by its text.
		clicar(p, "Foto");
		tocar(ShadowDialog.getLatestDialog(), origem);
	}

	/**
	 * The found text sits inside a row, so the click goes to its parent, the view that handles the
	 * tap.
	 */
	private static void tocar(android.app.Dialog d, String texto) {
		View v = acharTexto(d.getWindow().getDecorView(), texto);
		((View) v.getParent()).performClick();
	}

	/** The system resumes the screen below when the one above finishes. */
	private static void voltarPara(Activity a) {
		// Pause then resume runs the screen's onResume code, which picks up what the finished
		// picker left behind.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	/** The picker finished: its result goes to the screen that asked for it. */
	private static void devolver(Activity picker, Activity a) {
		// The picker's result is taken only after it finished. Its result code and data go back to
		// the caller with the intent that started the picker.
		assertTrue(picker.isFinishing());
		shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		voltarPara(a);
	}

	/** The text of the post at the top of the feed. */
	private static String textoDoPost(OfertasPremios tela) {
		// The newest post is the feed's first child.
		View post = ((LinearLayout) tela.findViewById(R.id.linearExperiencias)).getChildAt(0);
		return ((TextView) post.findViewById(R.id.txtPost)).getText().toString();
	}

	/**
	 * A hidden list or one with no adapter gives an empty list. Each row is built fresh with
	 * getView and read through its name field.
	 */
	private static List<String> nomes(ListView l) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; l.isShown() && l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.txtNomeParceiro)).getText().toString());
		return r;
	}

	/** Taps the list's row with that name. */
	private static void tocar(ListView l, String nome) {
		// Rows are built fresh from the adapter, so only rows the adapter holds now can be tapped.
		// A name with no row fails the test.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View linha = l.getAdapter().getView(i, null, l);
			if (((TextView) linha.findViewById(R.id.txtNomeParceiro)).getText().toString().equals(nome)) {
				linha.performClick();
				return;
			}
		}
		fail("nenhuma linha " + nome);
	}
}
