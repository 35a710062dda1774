/*
 * Robolectric tests that drive the OfertasPremios screen by real clicks and check its views,
 * toasts, dialogs, started intents and what the server stored. Each test starts the server in
 * servidor(), and most log in through entrar, which stores a chosen city in the app's preferences
 * before calling logar. After that, aba, cartao and detalhe locate tabs, cards and detail panes,
 * and esperar polls until the asynchronous loads have landed. Some tests edit Servidor.estado()
 * after the server starts and before logging in, to shape the data the screen receives. Others
 * stop the server or the network part-way through to check what the screen still shows.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import servidor.Servidor;

/** Offers, promotions, prizes, partners and coupons of the main screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OfertasTest {

	@After
	public void encerrar() {
		// Qualified on purpose: this instance method shadows the statically imported
		// Apoio.encerrar, so an unqualified call would recurse into itself.
		Apoio.encerrar();
	}

	@Before
	public void servidor() {
		// Runs before each test, so every test that edits Servidor.estado() does it after this
		// start and before it logs in.
		iniciarServidor();
	}

	/** Logs in with São Paulo as the city the user chose before, and waits for the drawer. */
	private static OfertasPremios entrar(String usuario, String senha) {
		// commit writes synchronously, so the city id, name and state are already stored when
		// logar starts the screen that reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putString("PrefIdCidade", "2601")
				.putString("PrefCidade", "São Paulo").putString("PrefUf", "SP").commit();
		OfertasPremios op = logar(usuario, senha);
		// A child in the right drawer is taken as the sign that login finished and the screen is
		// ready for clicks.
		esperar(() -> ((ViewGroup) op.findViewById(R.id.right_drawer)).getChildCount() > 0);
		return op;
	}

	/** Taps a tab and waits for its first card, or message, to be shown. */
	private static ViewGroup aba(OfertasPremios op, int aba, String texto) {
		op.findViewById(aba).performClick();
		ViewGroup lista = (ViewGroup) op.findViewById(R.id.linearLayoutOport);
		// Offers, promotions and a partner's page all render into this same list, so waiting for a
		// text that belongs to the tab tells apart the new content from what was shown before.
		esperar(() -> acharTexto(lista, texto) != null);
		return lista;
	}

	/** The card (a child of the list) showing that text. */
	private static View cartao(ViewGroup lista, String texto) {
		// acharTexto yields null when the text is absent, and the getParent call would then throw,
		// so callers first make sure the text is shown.
		View v = acharTexto(lista, texto);
		while (v.getParent() != lista) v = (View) v.getParent();
		return v;
	}

	private static String txt(View v, int id) {
		// Throws if the id is missing in v or its view is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void rolarAteOFim(OfertasPremios op) {
		ScrollView s = (ScrollView) op.findViewById(R.id.layoutScrollOport);
		// Waits until the content is taller than the viewport, because before that there is
		// nothing to scroll and no further page would be asked for.
		esperar(() -> s.getChildAt(0).getHeight() > s.getHeight());
		// ScrollView clamps scrollTo to its maximum, so scrolling by the full content height lands
		// at the bottom, which is what makes the screen load its next page.
		s.scrollTo(0, s.getChildAt(0).getHeight());
	}

	/** Robolectric shows no window: a card's Chronometers are told it is shown, as the window would
	 *  tell them, and then tick with the looper's clock. */
	private static void aTela(View cartao) {
		cartao.dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	private static View dialogo() {
		// The decor view holds the whole tree of the newest dialog, so acharTexto can search
		// titles, lists and buttons alike.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** What the server kept, asked through its own operations in the app's session. */
	private static JSONObject servidor(String query) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Uses the app's own ConexaoHttpClient and ConnectivityManager, so the query is
			// answered with the app's logged-in session.
			return new JSONObject(ConexaoHttpClient.executaHttpGet(cm, query));
		} catch (Exception e) {
			// Wrapping the checked exception lets callers, including the lambdas handed to
			// esperar, call this without a try block.
			throw new RuntimeException(e);
		}
	}

	private static int moedas() throws Exception {
		// Reads the balance that the server reports. Ana starts with 250 in these tests, so a
		// 30-coin reservation leaves 220, and two 100-coin coupons leave 50.
		return servidor("c=Acessar&o=validarAcesso").getJSONObject("dadosVip").getInt("valorAcumulado");
	}

	@Test
	public void premiosEPromocoesDaCidade() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, "Rodízio para dois");
		assertEquals("Prêmios", op.getSupportActionBar().getTitle().toString());
		// The prizes tab first shows 8 cards, and scrolling to the end adds a 9th.
		assertEquals(8, lista.getChildCount());
		View rodizio = cartao(lista, "Rodízio para dois");
		aTela(rodizio);
		// Two characters in the seconds field show that the card's timer has run after aTela.
		esperar(() -> txt(rodizio, R.id.txtSegOferta).length() == 2);
		assertEquals("04", txt(rodizio, R.id.txtDiaOferta));
		assertEquals("100", txt(rodizio, R.id.btnMoedas));
		View proximo = cartao(lista, "Próximo sorteio em");
		aTela(proximo);
		// The next draw's card has its own days countdown, which only fills in once that card is
		// told it is visible.
		esperar(() -> txt(proximo, R.id.cronDiasSorteio).equals("01"));
		assertEquals("Restam 5", txt(cartao(lista, "R$ 10 na pizza grande"), R.id.txtQtdLtda));
		rolarAteOFim(op);
		esperar(() -> acharTexto(lista, "Refrigerante de 2 litros com 25%") != null);
		assertEquals(9, lista.getChildCount());
		// The promotions tab reuses the same list and shows a single card, so the earlier 9 cards
		// must have been replaced rather than added to.
		aba(op, R.id.layoutBtnPromocoes, "Pão de queijo em dobro");
		assertEquals("Promoções", op.getSupportActionBar().getTitle().toString());
		assertEquals(1, lista.getChildCount());
	}

	@Test
	public void sorteioEncerradoEscondeOProprioCronometro() throws Exception {
		// the Rodízio's registration ends now, while the list shows it among other cards
		Servidor.estado().getJSONArray("sorteios").getJSONObject(4).put("fimInscricaoDias", 0.00001);
		OfertasPremios op = entrar("ana@email.test", "ana123");
		View rodizio = cartao(aba(op, R.id.layoutBtnOfertas, "Rodízio para dois"), "Rodízio para dois");
		aTela(rodizio);
		// Once the draw is marked as held, the card's own countdown block must be gone, not merely
		// stopped.
		esperar(() -> rodizio.findViewById(R.id.txtSorteioRealizado).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rodizio.findViewById(R.id.layoutCronPremio).getVisibility());
	}

	@Test
	public void listaQueNaoCarregouEPedidaDeNovo() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		ConnectivityManager cm = (ConnectivityManager) op.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		List<Runnable> retidas = new ArrayList<Runnable>();
		// Holds back the tasks started by the click instead of running them, so the network can be
		// taken away after the click and before the request executes.
		ShadowPausedAsyncTask.overrideExecutor(retidas::add);
		op.findViewById(R.id.layoutBtnOfertas).performClick();
		// Passing null restores the default executor, so later tasks, such as the tab switches
		// below, run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// the network drops as the prizes' request leaves
		shadowOf(cm).setActiveNetworkInfo(null);
		// The held tasks now run on the real pool while no network is active, which produces the
		// connection toast.
		retidas.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		esperar(() -> "Verifique sua conexão da internet e tente novamente!".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(rede);
		// With the network back, switching to promotions and then to prizes must fetch the prizes
		// again, proving the failed list was not cached as loaded.
		aba(op, R.id.layoutBtnPromocoes, "Pão de queijo em dobro");
		aba(op, R.id.layoutBtnOfertas, "Rodízio para dois");
	}

	@Test
	public void paginaDoParceiro() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, "R$ 10 na pizza grande");
		// Tapping a card's partner image replaces the offer list with that partner's page, whose
		// first child is the header.
		cartao(lista, "R$ 10 na pizza grande").findViewById(R.id.imgParceiroOport).performClick();
		esperar(() -> acharTexto(lista, "Pizzaria Bella") != null);
		View topo = lista.getChildAt(0);
		assertEquals("Rua dos Pinheiros, 455 - Pinheiros\nSão Paulo, SP", txt(topo, R.id.txtEndParceiroInfo));
		// The partner page lists all four of that partner's offers below its header.
		for (String t : new String[] { "Rodízio para dois", "R$ 10 na pizza grande", "Borda recheada grátis", "Refrigerante de 2 litros com 25%" })
			assertNotNull(t, acharTexto(lista, t));
		View seguir = topo.findViewById(R.id.bntSeguirLocal);
		assertFalse(seguir.isSelected());
		// The follow button turns selected at once, before the server answers, and the server-side
		// state is polled next.
		seguir.performClick();
		assertTrue(seguir.isSelected());
		esperar(() -> servidor("c=Site&o=carregarPaginaParceiro&id=2").toString().contains("\"estouSeguindo\":1"));
		topo.findViewById(R.id.imgBanner).performClick();
		// getNextStartedActivity hands back the started intents in order and consumes each one, so
		// every later call returns the next tap's intent.
		Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImagemTelaCheia.class.getName(), banner.getComponent().getClassName());
		// The banner URL is the server base from ConexaoHttpClient plus the image path the server
		// sent.
		assertEquals(ConexaoHttpClient.servidor + "imagens/banner-pizza.png", banner.getStringExtra("url"));
		topo.findViewById(R.id.btnLigarParceiro).performClick();
		Intent ligar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, ligar.getAction());
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place a call.
		assertEquals("tel:01130987654", ligar.getDataString());
		topo.findViewById(R.id.txtVejaExperiencias).performClick();
		Intent postar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Postagem.class.getName(), postar.getComponent().getClassName());
		// The posts screen receives the partner's id and name as string extras.
		assertEquals("2", postar.getStringExtra("id"));
		assertEquals("Pizzaria Bella", postar.getStringExtra("empresa"));
	}

	@Test
	public void parceiroQueNaoCarregaNaoMostraOAnterior() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, "R$ 10 na pizza grande");
		cartao(lista, "R$ 10 na pizza grande").findViewById(R.id.imgParceiroOport).performClick();
		esperar(() -> acharTexto(lista, "Pizzaria Bella") != null);
		// Returning to the prizes tab replaces the first partner's page before the server is
		// stopped.
		aba(op, R.id.layoutBtnOfertas, "20% no café especial");
		semServidor(); // the app's server stops
		cartao(lista, "20% no café especial").findViewById(R.id.imgParceiroOport).performClick();
		// A hidden progress bar marks the end of the failed load, after which the first partner's
		// name must not reappear.
		esperar(() -> op.findViewById(R.id.progBarFeedOport).getVisibility() == View.GONE);
		assertNull(acharTexto(lista, "Pizzaria Bella"));
	}

	@Test
	public void locaisDaCidade() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		op.findViewById(R.id.layoutBtnEmpresas).performClick();
		ViewGroup locais = (ViewGroup) op.findViewById(R.id.linearEmpresas);
		esperar(() -> locais.getChildCount() > 0);
		// Places are split into two flow layouts: 2 where coins are earned, the first showing 2
		// coins, and 1 where coins are exchanged.
		ViewGroup acumular = (ViewGroup) locais.findViewById(R.id.flowEmpresas), trocar = (ViewGroup) locais.findViewById(R.id.flowEmpresasTrocar);
		assertEquals(2, acumular.getChildCount());
		assertEquals("2", txt(acumular.getChildAt(0), R.id.txtQtdMoeda));
		assertEquals(1, trocar.getChildCount());
		// Tapping the exchange place opens its offers in the offer list rather than in the places
		// view.
		trocar.getChildAt(0).performClick();
		ViewGroup lista = (ViewGroup) op.findViewById(R.id.linearLayoutOport);
		esperar(() -> acharTexto(lista, "Cine Estação") != null);
		assertNotNull(acharTexto(lista, "Ingresso com 40%"));
	}

	@Test
	public void curtirEVerQuemCurtiu() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, "R$ 10 na pizza grande");
		View pizza = cartao(lista, "R$ 10 na pizza grande");
		assertEquals("Seja o primeiro a gostar!", txt(pizza, R.id.txtGostaram));
		pizza.findViewById(R.id.btnLikeOport).performClick();
		// The label changes at once on the tap, and the server is polled afterwards for the stored
		// like.
		assertEquals("Você gostou deste produto", txt(pizza, R.id.txtGostaram));
		esperar(() -> servidor("c=Site&o=quemCurtiu&ido=2&n=1").toString().contains("\"apelido\":\"Ana\""));
		View cafe = cartao(lista, "20% no café especial");
		assertEquals("Carla e Elisa gostaram deste produto", txt(cafe, R.id.txtGostaram));
		// Tapping the likers label opens a dialog where each liker's row carries a follow button
		// showing whether Ana already follows them.
		cafe.findViewById(R.id.txtGostaram).performClick();
		esperar(() -> acharTexto(dialogo(), "Elisa") != null);
		assertEquals("Seguindo", txt((View) acharTexto(dialogo(), "Carla").getParent(), R.id.bntSeguirPerfil));
		assertEquals("Seguir", txt((View) acharTexto(dialogo(), "Elisa").getParent(), R.id.bntSeguirPerfil));
	}

	@Test
	public void quemCurtiuAntesDosOutrosSeLeComoVoce() {
		OfertasPremios op = entrar("carla@email.test", "carla123");
		View cafe = cartao(aba(op, R.id.layoutBtnOfertas, "20% no café especial"), "20% no café especial");
		// Carla's own like is listed first as "Você", next to the other liker.
		assertEquals("Você e Elisa gostaram deste produto", txt(cafe, R.id.txtGostaram));
		cafe.findViewById(R.id.btnLikeOport).performClick();
		// Removing her like leaves the singular form for the one remaining liker.
		assertEquals("Elisa gostou deste produto", txt(cafe, R.id.txtGostaram));
	}

	@Test
	public void curtidaRecusadaPeloServidorPodeSerRefeita() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, "R$ 10 na pizza grande");
		View curtir = cartao(lista, "R$ 10 na pizza grande").findViewById(R.id.btnLikeOport);
		// Starting the server again after login makes it refuse the app's like with a "Sem
		// permissão" message.
		iniciarServidor();
		for (int i = 1; i <= 2; i++) {
			// A copy of i is needed because the lambda can only capture effectively final locals,
			// and i changes on each round.
			int n = i;
			curtir.performClick();
			// The toast count is 1 after the first refusal and 2 after the second, which proves
			// the button still sends after being refused.
			esperar(() -> ShadowToast.shownToastCount() == n);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sem permissão"));
		}
	}

	/** Opens the detail of a card by tapping one of its views. */
	private static ViewGroup detalhe(OfertasPremios op, String titulo, int toque) {
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, titulo);
		cartao(lista, titulo).findViewById(toque).performClick();
		// Details render into their own container, separate from the list that holds the cards.
		ViewGroup detalhe = (ViewGroup) op.findViewById(R.id.linearDetalheOport);
		esperar(() -> detalhe.getChildCount() > 0);
		return detalhe;
	}

	@Test
	public void detalheDoPremio() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		ViewGroup detalhe = detalhe(op, "Rodízio para dois", R.id.imgOportunidade);
		// Prize details are titled "Prêmio", while offer details are titled "Desconto".
		assertEquals("Prêmio", op.getSupportActionBar().getTitle().toString());
		assertEquals("Rodízio de pizzas para duas pessoas, com bebidas.", txt(detalhe, R.id.txtInformacoesDetalhe));
		assertEquals("Rua dos Pinheiros, 455 - Pinheiros\nSão Paulo, SP", txt(detalhe, R.id.txtOndeEndereco));
		assertEquals("04", txt(detalhe, R.id.txtDiaOferta));
		assertEquals("100", texto(op, R.id.btnMoedasFixo));
		ViewGroup participantes = (ViewGroup) detalhe.findViewById(R.id.flow_layout);
		// The first page shows 24 participants, and scrolling to the end loads a 25th.
		assertEquals(24, participantes.getChildCount());
		rolarAteOFim(op);
		esperar(() -> participantes.getChildCount() == 25);
		semServidor(); // the app's server stops: the next page fails
		rolarAteOFim(op);
		// The spinner shows while the failing page is requested, hides again, and the count stays
		// at 25.
		assertEquals(View.VISIBLE, op.findViewById(R.id.progBarFeedDet).getVisibility());
		esperar(() -> op.findViewById(R.id.progBarFeedDet).getVisibility() == View.GONE);
		assertEquals(25, participantes.getChildCount());
	}

	@Test
	public void cronometroDoPremioParaComOutroDetalhe() throws Exception {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		View premio = detalhe(op, "Rodízio para dois", R.id.imgOportunidade).getChildAt(0);
		String segundos = txt(premio, R.id.txtSegOferta);
		detalhe(op, "R$ 10 na pizza grande", R.id.btnMoedas);
		// The prize's detail is replaced by the offer's, and then the clock is moved past one
		// 30-second tick.
		Thread.sleep(1000);
		// the prize's countdown ticks every 30 s
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		shadowOf(Looper.getMainLooper()).idle();
		// An unchanged seconds field shows that the replaced prize's countdown stopped instead of
		// ticking in the background.
		assertEquals(segundos, txt(premio, R.id.txtSegOferta));
	}

	@Test
	public void reservarOferta() throws Exception {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		detalhe(op, "R$ 10 na pizza grande", R.id.btnMoedas);
		assertEquals("Desconto", op.getSupportActionBar().getTitle().toString());
		assertTrue(visivel(op.findViewById(R.id.layoutReservar)));
		assertEquals("Restam 5", texto(op, R.id.txtQtdRestanteFixo));
		// Position checks only make sense after layout, so the test waits for a measured height
		// before comparing positions.
		esperar(() -> op.findViewById(R.id.txtQtdRestanteFixo).getHeight() > 0);
		// The remaining-count line must sit below the action text, not overlap it.
		assertTrue(op.findViewById(R.id.txtQtdRestanteFixo).getTop() >= op.findViewById(R.id.txtAcaoOportFixo).getBottom());
		assertEquals("30", texto(op, R.id.btnMoedasFixo));
		// The first confirmation reserves, and the second, on the same offer, is refused as
		// already reserved.
		for (String resposta : new String[] { "Reserva realizada com sucesso!", "Você já reservou esta oferta!" }) {
			op.findViewById(R.id.btnMoedasFixo).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			esperar(() -> acharTexto(dialogo(), resposta) != null);
		}
		// Only one charge is made: 250 minus the 30 shown on the button gives 220, and the
		// remaining stock drops from 5 to 4.
		assertEquals(220, moedas());
		assertEquals(4, servidor("c=Site&o=carregarPopup&ido=2").getJSONObject("dadosOportunidade").getInt("quantidadeRestam"));
		noExtrato(op, "Reserva da oferta R$ 10 na pizza grande");
	}

	@Test
	public void semServidorNadaDoQueSeViuAntesSeMostraDeNovo() {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		detalhe(op, "R$ 10 na pizza grande", R.id.btnMoedas);
		op.findViewById(R.id.btnMoedasFixo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> acharTexto(dialogo(), "Reserva realizada com sucesso!") != null);
		semServidor(); // the app's server stops
		op.findViewById(R.id.btnMoedasFixo).performClick();
		// The dialogs are counted before confirming, so the index antes points to the first dialog
		// that the confirmation opens.
		int antes = ShadowDialog.getShownDialogs().size();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// "Reservando..." closes with no answer after it
		esperar(() -> ShadowDialog.getShownDialogs().size() > antes && !ShadowDialog.getShownDialogs().get(antes).isShowing());
		// Exactly one dialog, the progress one, appears, so no answer is shown from the earlier
		// successful reservation.
		assertEquals(antes + 1, ShadowDialog.getShownDialogs().size());
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, "20% no café especial");
		cartao(lista, "20% no café especial").findViewById(R.id.btnMoedas).performClick();
		// With the server stopped, opening another offer's detail fails with the error toast.
		esperar(() -> "Ops, um erro ocorreu. Tente novamente!".equals(ShadowToast.getTextOfLatestToast()));
		// The detail container stays empty and the list spinner is hidden after the failure.
		assertEquals(0, ((ViewGroup) op.findViewById(R.id.linearDetalheOport)).getChildCount());
		assertEquals(View.GONE, op.findViewById(R.id.progBarFeedOport).getVisibility());
	}

	/** Opens the coupon picker of the prize shown and waits for its suggested numbers. */
	private static View escolherCupons(OfertasPremios op) {
		// Keeping the previous dialog lets the wait pass only for a new picker, and 26 is the
		// first free number because 1 to 25 are taken.
		Dialog antes = ShadowDialog.getLatestDialog();
		op.findViewById(R.id.btnMoedasFixo).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() != antes && acharTexto(dialogo(), "26") != null);
		return dialogo();
	}

	@Test
	public void comprarCupons() throws Exception {
		OfertasPremios op = entrar("ana@email.test", "ana123");
		detalhe(op, "Rodízio para dois", R.id.imgOportunidade);
		View cupons = escolherCupons(op);
		for (String n : new String[] { "26", "27", "28" }) acharTexto(cupons, n).performClick();
		// Three coupons at 100 coins each cost 300, while Ana holds 250.
		assertEquals("300", txt(cupons, R.id.txtQtdMoeda));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> "Você não tem moedas suficientes! São necessárias 300 moedas.".equals(ShadowToast.getTextOfLatestToast()));
		// The refused purchase leaves the balance at 250.
		assertEquals(250, moedas());
		cupons = escolherCupons(op);
		EditText busca = (EditText) cupons.findViewById(R.id.edtTxtPesquisar);
		busca.setText("7");
		// Typing 7, a taken number, shows the invalid-number notice.
		assertTrue(visivel(cupons.findViewById(R.id.txtNroInvalido)));
		busca.setText("50");
		acharTexto(cupons.findViewById(R.id.flowLayoutNroCupons), "50").performClick();
		busca.setText("");
		acharTexto(cupons, "26").performClick();
		acharTexto(cupons, "27").performClick();
		// Three coupons are chosen again, 50, 26 and 27, so the cost is back to 300.
		assertEquals("300", txt(cupons, R.id.txtQtdMoeda));
		busca.setText("2");
		busca.setText("");
		// After the search is cleared, a number that is already chosen must stay out of the
		// suggestions.
		assertNull(acharTexto(cupons.findViewById(R.id.flowLayoutNroCupons), "26"));
		acharTexto(cupons.findViewById(R.id.flowLayoutNroCuponsEscolhidos), "27").performClick();
		// Tapping 27 in the chosen list removes it, leaving 26 and 50 for 200 coins.
		assertEquals("200", txt(cupons, R.id.txtQtdMoeda));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> texto(op, R.id.txtqtdSeusCupons).equals("2"));
		esperar(() -> acharTexto(dialogo(), "Boa sorte!") != null);
		// 250 minus 200 leaves 50, and the screen's own coupon count shows 2.
		assertEquals(50, moedas());
		op.findViewById(R.id.txtqtdSeusCupons).performClick();
		esperar(() -> acharTexto(dialogo(), "26") != null);
		assertNotNull(acharTexto(dialogo(), "50"));
		assertEquals("2", txt(dialogo(), R.id.txtqtdCupomComprados));
		noExtrato(op, "2 cupons do sorteio Rodízio para dois");
	}

	@Test
	public void cuponsSugeridosSoAteOLimite() throws Exception {
		// the Rodízio's numbers go up to 30, and 1 to 25 are taken
		Servidor.estado().getJSONArray("sorteios").getJSONObject(4).put("limiteCupom", 30);
		OfertasPremios op = entrar("ana@email.test", "ana123");
		detalhe(op, "Rodízio para dois", R.id.imgOportunidade);
		ViewGroup sugeridos = (ViewGroup) escolherCupons(op).findViewById(R.id.flowLayoutNroCupons);
		// With 1 to 25 taken and a limit of 30, only 26 to 30 are suggested, which is 5 numbers.
		assertEquals(5, sugeridos.getChildCount());
		assertNotNull(acharTexto(sugeridos, "30"));
		Dialog escolha = ShadowDialog.getLatestDialog();
		escolha.dismiss();
		semServidor(); // the app's server stops: the picker can't load this time
		// Running the tasks inline makes the failed load finish during the click, and the finally
		// block restores the default executor even if the click throws.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			op.findViewById(R.id.btnMoedasFixo).performClick();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Idling the main looper delivers any pending results before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		// no picker opens with the numbers loaded before
		assertSame(escolha, ShadowDialog.getLatestDialog());
		// The reserve button is enabled again after the failed load.
		assertTrue(op.findViewById(R.id.btnMoedasFixo).isEnabled());
	}

	/** The row of a list, the ancestor with that id. */
	private static View linha(View v, int id) {
		while (v.getId() != id) v = (View) v.getParent();
		return v;
	}

	@Test
	public void meusCuponsEMeusPremios() {
		OfertasPremios op = entrar("carla@email.test", "carla123");
		menu(op, "Meus cupons");
		esperar(() -> acharTexto(dialogo(), "Fim de semana no Rio") != null);
		View bicicleta = linha(acharTexto(dialogo(), "Bicicleta aro 29"), R.id.layoutLista);
		// Rows in the "Meus cupons" dialog show each draw's coupon count in the singular when
		// there is one.
		assertEquals("1 cupom", txt(bicicleta, R.id.txtQtdCupom));
		linha(acharTexto(dialogo(), "Fim de semana no Rio"), R.id.layoutLista).performClick();
		ViewGroup detalhe = (ViewGroup) op.findViewById(R.id.linearDetalheOport);
		esperar(() -> acharTexto(detalhe, "Fim de semana no Rio") != null);
		// A finished draw's detail shows the winner and the drawn number.
		assertEquals("Carla", txt(detalhe, R.id.txtNomeGanhador));
		assertEquals("40", txt(detalhe, R.id.txtNroSorteado));
		menu(op, "Meus prêmios");
		esperar(() -> acharTexto(dialogo(), "20% no café especial") != null);
		linha(acharTexto(dialogo(), "20% no café especial"), R.id.layoutLista).performClick();
		esperar(() -> acharTexto(detalhe, "20% no café especial") != null);
		// Opening a prize from "Meus prêmios" gives an offer detail, titled "Desconto".
		assertEquals("Desconto", op.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void voltarDoDetalheAoQueOAbriu() {
		OfertasPremios op = entrar("carla@email.test", "carla123");
		op.findViewById(R.id.layoutBtnEmpresas).performClick();
		ViewGroup locais = (ViewGroup) op.findViewById(R.id.linearEmpresas);
		esperar(() -> locais.getChildCount() > 0);
		menu(op, "Meus prêmios");
		esperar(() -> acharTexto(dialogo(), "20% no café especial") != null);
		linha(acharTexto(dialogo(), "20% no café especial"), R.id.layoutLista).performClick();
		esperar(() -> acharTexto(op.findViewById(R.id.linearDetalheOport), "20% no café especial") != null);
		// Back returns to the Locais view that was open before the detail, not to the offer list.
		op.onBackPressed();
		assertTrue(visivel(locais));
		assertFalse(visivel(op.findViewById(R.id.linearLayoutOport)));
		ViewGroup lista = aba(op, R.id.layoutBtnOfertas, "R$ 10 na pizza grande");
		cartao(lista, "R$ 10 na pizza grande").findViewById(R.id.imgParceiroOport).performClick();
		esperar(() -> acharTexto(lista, "Pizzaria Bella") != null);
		cartao(lista, "Rodízio para dois").findViewById(R.id.imgOportunidade).performClick();
		esperar(() -> acharTexto(op.findViewById(R.id.linearDetalheOport), "Rodízio para dois") != null);
		// Back from a detail opened on a partner's page returns to that page, and the bar still
		// reads "Locais".
		op.onBackPressed();
		esperar(() -> acharTexto(lista, "Pizzaria Bella") != null);
		assertEquals("Locais", op.getSupportActionBar().getTitle().toString());
	}

	/** The device's geocoder: the address of the fix the test gives, in Campinas or, west of it,
	 *  in Campo Grande (two lines, the state by its name). */
	@Implements(Geocoder.class)
	public static class Geocodificador {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(new Locale("pt", "BR"));
			// Campinas lies at longitude -47.0608 and Campo Grande at -54.6201, so only the second
			// fix passes the -50 test and gets the Campo Grande address.
			if (longitude < -50) {
				a.setAddressLine(0, "Rua 14 de Julho, 1000");
				a.setAddressLine(1, "Campo Grande - Mato Grosso do Sul");
				a.setSubAdminArea("Campo Grande");
				return Collections.singletonList(a);
			}
			a.setAddressLine(0, "Av. Francisco Glicério, 900");
			a.setAddressLine(1, "Campinas - SP");
			a.setAddressLine(2, "Brasil");
			a.setSubAdminArea("Campinas");
			return Collections.singletonList(a);
		}
	}

	/**
	 * The geocoder shadow applies only to this test, so the addresses above never reach the
	 * others.
	 */
	@Test
	@Config(shadows = Geocodificador.class)
	public void cidadePelaLocalizacao() {
		// Logs in without entrar, and the loop below removes the stored city id before each round.
		OfertasPremios op = logar("ana@email.test", "ana123");
		esperar(() -> ((ViewGroup) op.findViewById(R.id.right_drawer)).getChildCount() > 0);
		LocationManager lm = (LocationManager) op.getSystemService(Context.LOCATION_SERVICE);
		// The network provider must be enabled for the simulated fixes to be delivered.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ViewGroup lista = (ViewGroup) op.findViewById(R.id.linearLayoutOport);
		for (String[] lugar : new String[][] { { "-22.9056", "-47.0608", "Campinas, SP", "2602" }, { "-20.4697", "-54.6201", "Campo Grande, MS", "1201" } }) {
			// Without a city id, tapping a tab makes the screen look up the device's location
			// first.
			op.getSharedPreferences("Preferences", 0).edit().remove("PrefIdCidade").commit();
			op.findViewById(R.id.layoutBtnPromocoes).performClick();
			assertNotNull(acharTexto(dialogo(), "Encontrando sua localização..."));
			Location fixo = new Location(LocationManager.NETWORK_PROVIDER);
			fixo.setLatitude(Double.parseDouble(lugar[0]));
			fixo.setLongitude(Double.parseDouble(lugar[1]));
			fixo.setTime(System.currentTimeMillis());
			// The fix carries the current time and goes through the enabled network provider.
			shadowOf(lm).simulateLocation(fixo);
			// The message names the city and its state abbreviation, so for Campo Grande the
			// screen must turn "Mato Grosso do Sul" into "MS".
			esperar(() -> acharTexto(lista, "Não foram encontradas promoções em " + lugar[2]) != null);
			// The city id chosen from the geocoded place is stored back under the same preference
			// key.
			assertEquals(lugar[3], op.getSharedPreferences("Preferences", 0).getString("PrefIdCidade", ""));
		}
	}
}
