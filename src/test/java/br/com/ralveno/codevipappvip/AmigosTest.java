/*
 * Robolectric tests that drive the friend-finding, Facebook-friends, invite and search screens
 * through their real activities, with a fresh server before each test and background work drained
 * after it. Each test logs in through Apoio.logar and opens the screens the app starts with abrir
 * or iniciar. It then polls with esperar until the list, toast or server count it checks appears,
 * because server calls finish on background threads. When a screen finishes with a result,
 * devolver hands that result to the screen that started it, so chains such as search to main
 * screen are followed end to end.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import com.facebook.Session;
import java.util.concurrent.ThreadPoolExecutor;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EncontrarAmigos, EncontrarAmigosFacebook and PesquisarVips against the replacement server and the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AmigosTest {

	/**
	 * Runs after each test, so server calls and image loads still in flight reach their screens
	 * here and not during the next test's setup.
	 */
	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	/**
	 * Points ConexaoHttpClient.servidor at a freshly started server before the app makes any call;
	 * semServidor later overrides it for the offline cases.
	 */
	@Before
	public void servidor() {
		iniciarServidor();
	}

	/** Opens "Encontrar amigos" from the drawer; waits for the first page of suggestions (24 of the 25 the data gives Ana and Elisa). */
	private static EncontrarAmigos encontrarAmigos(OfertasPremios principal) {
		// The drawer tap makes the main screen start EncontrarAmigos, and abrir then picks up that
		// intent and runs the activity, so these two calls must stay in this order.
		PerfilTest.gaveta(principal, "Encontrar amigos");
		EncontrarAmigos ea = abrir(EncontrarAmigos.class);
		// Waiting for both the row count and the hidden progress bar means the first page is fully
		// built, not just begun. With 24 rows, a 25th can then only come from paging.
		esperar(() -> lista(ea).getChildCount() == 24 && !visivel(ea.findViewById(R.id.pBarPesquisar)));
		return ea;
	}

	private static ViewGroup lista(Activity a) {
		// Every screen tested here lays its results into this id, so the helper serves
		// EncontrarAmigos, EncontrarAmigosFacebook and PesquisarVips alike.
		return (ViewGroup) a.findViewById(R.id.linearPesquisaPessoas);
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	/** How many people the logged VIP follows, as the server now counts (its session check). */
	private static String seguindo() {
		// Asks the server through the app's own HTTP client rather than reading the screen, so a
		// follow or unfollow is proven to have reached the server, not just changed a label.
		try {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			return new JSONObject(ConexaoHttpClient.executaHttpGet(cm, "c=Acessar&o=validarAcesso")).getJSONObject("dadosVip").getString("seguindo");
		} catch (Exception e) {
			// Wrapping keeps the lambdas passed to esperar free of checked exceptions; any failure
			// fails the test at once instead of being polled again.
			throw new RuntimeException(e);
		}
	}

	/** Gives the screen that started another the result that one finished with, as the system would. */
	private static void devolver(Activity quem, Activity tela) {
		// A screen that has not finished has set no final result, so this stops a test from
		// replaying a result the app never produced.
		assertTrue(tela.isFinishing());
		// Feeds the original intent, result code and data to the caller's onActivityResult, which
		// Robolectric does not deliver on its own when the started screen finishes.
		shadowOf(quem).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
	}

	@Test
	public void sugestoesSeguirProximaPaginaEAbrirPerfil() {
		Session.setContaDoAparelho("token-fb-elisa", "Elisa");
		OfertasPremios principal = logar("elisa@email.test", "elisa123");
		// Applied before the screen is built, since a qualifier change only affects activities
		// created after it.
		RuntimeEnvironment.setQualifiers("+h200dp"); // a short screen, so that the list scrolls
		EncontrarAmigos ea = encontrarAmigos(principal);
		// This row view is kept and reused below. The later clicks check that the button in this
		// same view flips its text.
		View bruno = lista(ea).getChildAt(0);
		assertEquals("Bruno", texto(bruno, R.id.txtNomeVip));
		assertEquals("1 pessoa em comum", texto(bruno, R.id.txtVipsEmComum));

		// Scrolling far past the end asks for the next page. The progress bar showing straight
		// after proves the load started on the scroll itself.
		ea.findViewById(R.id.layoutSrollVips).scrollTo(0, 10000);
		assertTrue(visivel(ea.findViewById(R.id.pBarPesquisar)));
		esperar(() -> !visivel(ea.findViewById(R.id.pBarPesquisar)));
		assertEquals(25, lista(ea).getChildCount()); // the next page: the 25th suggestion, none repeated
		assertEquals("Otto", texto(lista(ea).getChildAt(24), R.id.txtNomeVip));

		// The button text flips at once, before the server answers. esperar then polls the server
		// until the follow count goes from 2 to 3, and the second click brings it back to 2.
		bruno.findViewById(R.id.bntSeguirPerfil).performClick();
		assertEquals("Seguindo", texto(bruno, R.id.bntSeguirPerfil));
		esperar(() -> seguindo().equals("3"));
		bruno.findViewById(R.id.bntSeguirPerfil).performClick();
		assertEquals("Seguir", texto(bruno, R.id.bntSeguirPerfil));
		esperar(() -> seguindo().equals("2"));

		// Tapping the name finishes EncontrarAmigos with the VIP id 2 as its result. After
		// devolver, the main screen showing its profile layout proves it used that id.
		bruno.findViewById(R.id.txtNomeVip).performClick();
		assertEquals("2", shadowOf(ea).getResultIntent().getStringExtra("idVip"));
		devolver(principal, ea);
		assertTrue(visivel(principal.findViewById(R.id.linearExperienciasPerfil)));
	}

	@Test
	public void amigosDoFacebookSeguirEAbrirUm() {
		Session.setContaDoAparelho("token-fb-elisa", "Elisa");
		OfertasPremios principal = logar("elisa@email.test", "elisa123");
		EncontrarAmigos ea = encontrarAmigos(principal);
		// The Facebook list opens on top of EncontrarAmigos, so that screen stays underneath and
		// receives this one's result first.
		clicar(ea, "Amigos do Facebook");
		EncontrarAmigosFacebook eaf = abrir(EncontrarAmigosFacebook.class);
		esperar(() -> lista(eaf).getChildCount() == 1);
		View ana = lista(eaf).getChildAt(0);
		assertEquals("Ana", texto(ana, R.id.txtNomeVip));
		// The row starts out followed; after the tap, the server's count has to settle at 1.
		assertEquals("Seguindo", texto(ana, R.id.bntSeguirPerfil));
		ana.findViewById(R.id.bntSeguirPerfil).performClick();
		esperar(() -> seguindo().equals("1"));

		// The photo tap finishes the Facebook screen. Its result goes to EncontrarAmigos, which
		// then finishes with id 1 for the main screen, so the two devolver calls run innermost
		// first.
		ana.findViewById(R.id.imgListParceiros).performClick();
		devolver(ea, eaf);
		assertEquals("1", shadowOf(ea).getResultIntent().getStringExtra("idVip"));
		devolver(principal, ea);
		assertTrue(visivel(principal.findViewById(R.id.linearExperienciasPerfil)));
	}

	@Test
	public void semAmigosNoAppAvisa() {
		logar("ana@email.test", "ana123");
		// The screen is started directly with the token extra. For this account no Facebook friend
		// turns up, so the only outcome expected is the toast.
		iniciar(EncontrarAmigosFacebook.class, new Intent(RuntimeEnvironment.getApplication(), EncontrarAmigosFacebook.class).putExtra("token", "token-fb-ana"));
		esperar(() -> "Não foi possível encontrar seus amigos!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Plays the contacts app's part: one contact, 7, with a phone and an e-mail. */
	public static class Contatos extends ContentProvider {
		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] colunas, String selecao, String[] args, String ordem) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "has_phone_number", "data1" });
			c.addRow(new Object[] { 7, "1", uri.getPath().contains("emails") ? "lia@email.test" : "(11) 91234-5678" });
			return c;
		}

		/**
		 * The write and type operations do nothing; the app only reads through this provider.
		 */
		public String getType(Uri uri) { return null; }

		public Uri insert(Uri uri, ContentValues valores) { return null; }

		public int delete(Uri uri, String selecao, String[] args) { return 0; }

		public int update(Uri uri, ContentValues valores, String selecao, String[] args) { return 0; }
	}

	private static void convidarPor(EncontrarAmigos ea, String meio) {
		// Every invite route starts from the same options dialog. Asserting that it closes after a
		// pick means the next call opens a fresh one.
		clicar(ea, "Convidar amigos");
		Dialog opcoes = ShadowDialog.getLatestDialog();
		// Searches the dialog's own window, which is not part of the activity's view tree.
		acharTexto(opcoes.getWindow().getDecorView(), meio).performClick();
		assertFalse(opcoes.isShowing());
	}

	@Test
	public void convidarPeloFacebookWhatsAppEContatos() {
		Session.setContaDoAparelho("token-fb-ana", "Ana");
		EncontrarAmigos ea = encontrarAmigos(logar("ana@email.test", "ana123"));
		convidarPor(ea, "Facebook");
		esperar(() -> "Convite enviado!".equals(ShadowToast.getTextOfLatestToast()));

		convidarPor(ea, "WhatsApp");
		// WhatsApp is reached through a system chooser that wraps an intent restricted to its
		// package, so the checks look inside EXTRA_INTENT.
		Intent escolha = shadowOf(ea).getNextStartedActivity();
		Intent whatsApp = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		assertEquals("com.whatsapp", whatsApp.getPackage());
		assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("Baixe o aplicativo"));

		// Registering under the contacts authority routes the app's resolver queries for the
		// picked contact to Contatos.
		Robolectric.buildContentProvider(Contatos.class).create("com.android.contacts");
		// The same contact is invited twice. Resetting the toasts on each pass makes the assertion
		// after the loop read the second attempt's message.
		for (int vez = 0; vez < 2; vez++) {
			ShadowToast.reset();
			convidarPor(ea, "Contatos");
			IntentForResult pedido = shadowOf(ea).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
			// The picked contact comes back as a content URI ending in 7, the _id that Contatos
			// gives its only row.
			shadowOf(ea).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
			// Waiting for the latest dialog to close marks the end of each attempt before the next
			// one begins.
			esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// the server kept the first invitation
		assertEquals("Você já convidou este contato!", ShadowToast.getTextOfLatestToast());
	}

	private static PesquisarVips lupa(OfertasPremios principal) {
		// layoutPesquisa may not exist right after login, so the tap waits until the main screen
		// has built it.
		esperar(() -> principal.findViewById(R.id.layoutPesquisa) != null);
		principal.findViewById(R.id.layoutPesquisa).performClick();
		return abrir(PesquisarVips.class);
	}

	private static int linhas(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	@Test
	public void pesquisarAgrupaEAbreOEscolhidoQueFicaNoHistorico() {
		OfertasPremios principal = logar("ana@email.test", "ana123");
		PesquisarVips pv = lupa(principal);
		// The decor view covers the whole window, so acharTexto can reach rows in every section.
		View tela = pv.getWindow().getDecorView();
		((TextView) pv.findViewById(R.id.edtBuscaPessoas)).append("a"); // one key: one search
		// The draws' title shows only once results are laid out, so the counts below are read
		// after the single search from the appended key.
		esperar(() -> visivel(pv.findViewById(R.id.txtTitSorteios)));
		assertEquals(5, linhas(pv, R.id.linearPesquisaPessoas));
		assertEquals(3, linhas(pv, R.id.linearPesquisaDicas));
		assertEquals(5, linhas(pv, R.id.linearPesquisaPremios));
		assertEquals(2, linhas(pv, R.id.linearPesquisaPromocoes));
		assertEquals(4, linhas(pv, R.id.linearPesquisaSorteios)); // of 5: the app shows 50 of the 51 results
		assertEquals(5, linhas(pv, R.id.linearPesquisaLocais));
		// Asserted absent first, so the place appearing afterwards is due to the Ver mais tap.
		assertNull(acharTexto(tela, "Sorveteria Gelato"));
		assertTrue(visivel(pv.findViewById(R.id.txtVerMaisLocais))); // the places' "Ver mais" (people and prizes have one too)
		pv.findViewById(R.id.txtVerMaisLocais).performClick();
		assertNotNull(acharTexto(tela, "Sorveteria Gelato"));

		PerfilTest.digitar(pv, R.id.edtBuscaPessoas, "xyz");
		esperar(() -> acharTexto(tela, "Não foram encontrados resultados para xyz") != null);
		PerfilTest.digitar(pv, R.id.edtBuscaPessoas, "carla");
		esperar(() -> acharTexto(tela, "Carla Mendes") != null);
		// Calls Apoio.texto explicitly, because this class's own texto takes a View and shadows
		// the statically imported one.
		assertEquals("São Paulo, SP", Apoio.texto(pv, R.id.txtCidadeUf));
		((View) acharTexto(tela, "Carla Mendes").getParent()).performClick();
		// Tapping the person's row finishes PesquisarVips with that person as its result; the main
		// screen then opens the profile.
		devolver(principal, pv);
		assertTrue(visivel(principal.findViewById(R.id.linearExperienciasPerfil)));

		// A second search screen starts with an empty field, so it shows the history, which must
		// now hold the person opened above.
		PesquisarVips recentes = lupa(principal);
		assertNotNull(acharTexto(recentes.getWindow().getDecorView(), "Carla Mendes"));
		clicar(recentes, "Limpar histórico");
		assertEquals(0, linhas(recentes, R.id.linearPesquisaPessoas));
		// Clearing leaves the preference as an empty string rather than removing it; the null
		// default would expose a removal.
		assertEquals("", recentes.getSharedPreferences("Preferences", 0).getString("PrefPesqRecentes", null));
	}

	@Test
	public void pesquisaAtrasadaNaoSeMisturaESemServidorAvisa() {
		PesquisarVips pv = lupa(logar("ana@email.test", "ana123"));
		View tela = pv.getWindow().getDecorView();
		// the text changed again before the first search's answer came
		pv.carregarPesquisa("elisa");
		pv.carregarPesquisa("carla");
		// Also waits for the pool to have no active thread, so both tasks have finished, not just
		// the second.
		esperar(() -> acharTexto(tela, "Carla Mendes") != null
				&& ((ThreadPoolExecutor) br.com.ralveno.util.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Drains whatever the older task posted to the main thread, so the null check would see
		// any rows it added.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(acharTexto(tela, "Elisa Prado"));

		semServidor();
		PerfilTest.digitar(pv, R.id.edtBuscaPessoas, "bruno");
		esperar(() -> "Um erro ocorreu\nTente novamente!".equals(ShadowToast.getTextOfLatestToast()));
		// On the error the progress bar must be hidden again, not left spinning.
		assertFalse(visivel(pv.findViewById(R.id.pBarPesquisar)));
	}
}
