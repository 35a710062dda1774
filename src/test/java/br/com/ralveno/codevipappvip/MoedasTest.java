package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import servidor.Servidor;

/** The coin jobs of the main screen (Galera VIP, the pot, statement, ranking, coin requests) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MoedasTest {

	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	private OfertasPremios tela;

	@Before
	public void entrar() {
		iniciarServidor();
		tela = logar("ana@email.test", "ana123");
		// the first refresh (pullRapido) has kept the points
		esperar(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).getString("PrefPontos", "").isEmpty());
	}

	/** Plays the window manager's part for a countdown: under Robolectric no window becomes
	 *  visible to its views, and a Chronometer ticks only in a visible one. */
	private static void mostrarJanela(View cronometro) {
		cronometro.dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	/** Taps the drawer's row with that text (the drawer's slide needs drawn frames, which Robolectric's
	 *  windows don't get, so its rows stay hidden). */
	private void menu(String item) {
		tocar(achar(tela.findViewById(R.id.right_drawer), item));
	}

	/** Taps v as the user's finger would: the first clickable view holding it takes the tap. */
	private static void tocar(View v) {
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
	}

	/** The view with that text inside v, shown or not. */
	private static View achar(View v, String texto) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View achado = achar(((ViewGroup) v).getChildAt(i), texto);
			if (achado != null) return achado;
		}
		return null;
	}

	private View em(int id) {
		return tela.findViewById(id);
	}

	private String texto(int container, int id) {
		return ((TextView) em(container).findViewById(id)).getText().toString();
	}

	private boolean mostra(int container, String texto) {
		return visivel(acharTexto(em(container), texto));
	}

	/** Opens Galera VIP and waits for the players and your pot. */
	private void galera() {
		menu("Catar moedas");
		esperar(() -> mostra(R.id.linearGaleraVIP, "Carla") && visivel(em(R.id.txtAvisoPote)));
	}

	/** Taps a player's tile and waits for the mini profile. */
	private void perfilReduzido(String apelido) {
		tocar(em(R.id.linearGaleraVIP), apelido);
		esperar(() -> visivel(em(R.id.layoutEmBranco)));
	}

	private View dialogo() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The positive button of the alert shown last. */
	private static Button sim() {
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
	}

	private static void tocar(View raiz, String texto) {
		tocar(acharTexto(raiz, texto));
	}

	/** What the server keeps, asked with the app's session (the pot and balance of pullRapido, etc.). */
	private static JSONObject servidor(String query) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		return new JSONObject(ConexaoHttpClient.executaHttpGet((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE), query));
	}

	private static JSONObject pote() throws Exception {
		return servidor("c=ControlePontos&o=pullRapido&verPontos=1").getJSONObject("verificarPontosId");
	}

	@Test
	public void galeraVipBuscaNoServidor() {
		galera();
		assertEquals("Ana", texto(R.id.linearGaleraVIP, R.id.txtNome));
		assertEquals("250", texto(R.id.linearGaleraVIP, R.id.txtQtdMoedas));
		assertTrue(mostra(R.id.linearGaleraVIP, "Bruno"));
		assertFalse(mostra(R.id.linearGaleraVIP, "Elisa")); // neither of your city nor followed
		((TextView) em(R.id.edtBuscaVip)).setText("éli");
		esperar(() -> mostra(R.id.linearGaleraVIP, "Elisa"));
		assertFalse(mostra(R.id.linearGaleraVIP, "Carla"));
	}

	@Test
	public void proximaPaginaDaGaleraEPerfilDaUltimaLinha() {
		galera();
		TextView busca = (TextView) em(R.id.edtBuscaVip);
		int observadores = shadowOf(busca).getWatchers().size();
		em(R.id.layoutScrollOport).scrollTo(0, 100000); // asks for the next page (there is none)
		esperar(() -> !visivel(em(R.id.progBarFeedOport)));
		assertEquals(observadores, shadowOf(busca).getWatchers().size()); // a keystroke still searches once
		// Caio ends the list in a row of two: his mini profile comes after him, and opening Bruno's closes it
		perfilReduzido("Caio");
		tocar(em(R.id.linearGaleraVIP), "Bruno");
		esperar(() -> "Bruno".equals(texto(R.id.linearGaleraVIP, R.id.txtNomePerfilReduz)));
		ViewGroup jogadores = (ViewGroup) em(R.id.flowGaleraVip);
		int perfis = 0;
		for (int i = 0; i < jogadores.getChildCount(); i++)
			if (jogadores.getChildAt(i).findViewById(R.id.txtNomePerfilReduz) != null) perfis++;
		assertEquals(1, perfis);
		assertEquals(23 + 1, jogadores.getChildCount()); // no player's tile went with Caio's profile
	}

	@Test
	public void catarMoedasEOuroFalso() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + tela.getPackageName() + "/" + R.raw.not2), new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<ShadowMediaPlayer> sons = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, som) -> sons.add(som));
		galera();
		perfilReduzido("Carla");
		assertEquals("25", texto(R.id.linearGaleraVIP, R.id.txtNumMoedasPote));
		ShadowVibrator.reset();
		em(R.id.layoutPotePerfilReduz).performClick();
		esperar(() -> "Catou!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("275", texto(R.id.right_drawer, R.id.txtQtdMoedas)); // your coins, counted up by the app
		assertEquals(R.raw.not2, sons.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sons.get(0).getState());
		assertEquals(500, shadowOf((Vibrator) tela.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(0, servidor("c=ControlePontos&o=miniPerfil&idv=3").getJSONObject("dadosVip").getInt("pontoPote"));
		assertEquals(275, pote().getInt("saldo"));

		// Elisa's 15 coins are fake gold: they take 15 of yours and pay her bet (10) and them
		((TextView) em(R.id.edtBuscaVip)).setText("eli");
		esperar(() -> mostra(R.id.linearGaleraVIP, "Elisa"));
		perfilReduzido("Elisa");
		em(R.id.layoutPotePerfilReduz).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() != null && visivel(acharTexto(dialogo(), "Ouro falso!")));
		assertEquals("-15", ((TextView) dialogo().findViewById(R.id.txtNumMoedasPer)).getText().toString());
		assertEquals("260", texto(R.id.right_drawer, R.id.txtQtdMoedas));
		assertEquals(260, pote().getInt("saldo"));
		assertEquals("145", servidor("c=ControlePontos&o=getRankingVip").getJSONArray("topVip").getJSONObject(2).getString("totalAcumulado"));
	}

	@Test
	public void perfilReduzidoQueNaoCarregaNaoMostraOAnterior() {
		galera();
		perfilReduzido("Carla");
		shadowOf((ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tocar(em(R.id.linearGaleraVIP), "Bruno");
		esperar(() -> !visivel(em(R.id.progBarPerfilReduz)));
		assertFalse(visivel(em(R.id.layoutEmBranco))); // not Carla's nickname, pot and profile under Bruno
	}

	@Test
	public void guardarMoedasEsvaziaOPote() throws Exception {
		galera();
		assertTrue(visivel(em(R.id.imgPoteCheio)));
		assertEquals("40", texto(R.id.linearGaleraVIP, R.id.txtNumMoedasMeuPote));
		em(R.id.imgPoteCheio).performClick();
		tocar(dialogo(), "Guardar moedas!");
		esperar(() -> visivel(em(R.id.imgPoteVazio)) && !visivel(em(R.id.imgPoteCheio)));
		assertEquals("290", texto(R.id.linearGaleraVIP, R.id.txtQtdMoedas));
		assertEquals(0, pote().getInt("total"));
		assertEquals(290, pote().getInt("saldo"));
	}

	@Test
	public void apostarComODuendeViraOuroFalso() throws Exception {
		galera();
		em(R.id.imgPoteCheio).performClick();
		View d = dialogo();
		tocar(d, "Transformar em ouro falso!");
		((TextView) d.findViewById(R.id.edtNumAposta)).setText("300");
		tocar(d, "Transformar");
		esperar(() -> visivel(acharTexto(d, "Aposte de 1 a 250 moedas!")));
		tocar(d, "Aposte de 1 a 250 moedas!");
		((TextView) d.findViewById(R.id.edtNumAposta)).setText("10");
		tocar(d, "Transformar");
		esperar(() -> visivel(em(R.id.imgPoteOuroFalso)));
		assertEquals("40", texto(R.id.linearGaleraVIP, R.id.txtNumMoedasMeuPote));
		assertEquals("240", texto(R.id.linearGaleraVIP, R.id.txtQtdMoedas));
		assertTrue(pote().getBoolean("ouroFalso"));
		assertEquals(240, pote().getInt("saldo"));
	}

	@Test
	public void trancarEDestrancarOPote() throws Exception {
		galera();
		mostrarJanela(em(R.id.cronPote));
		em(R.id.imgCadeadoAberto).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() != null && visivel(acharTexto(dialogo(), "Cadeado de prata: 20 moedas, por 6 horas")));
		tocar(dialogo(), "Cadeado de prata: 20 moedas, por 6 horas");
		esperar(() -> visivel(em(R.id.imgPoteTrancadoPrata)) && texto(R.id.linearGaleraVIP, R.id.txtAvisoPote).startsWith("Desbloqueio em 05h 5"));
		assertEquals("Pote trancado com o cadeado de prata!", ShadowToast.getTextOfLatestToast());
		assertEquals("230", texto(R.id.linearGaleraVIP, R.id.txtQtdMoedas));

		// with your pot locked you can't catch: the app offers to unlock it
		perfilReduzido("Carla");
		em(R.id.layoutPotePerfilReduz).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && visivel(sim()) && "Destrancar".contentEquals(sim().getText()));
		sim().performClick();
		esperar(() -> visivel(em(R.id.imgCadeadoAberto)));
		assertEquals("Pote destrancado!", ShadowToast.getTextOfLatestToast());

		// the silver plan waits 24 h for its next purchase; gold locks until you unlock it
		em(R.id.imgCadeadoAberto).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() != null && visivel(dialogo().findViewById(R.id.txtProximaCompra)));
		mostrarJanela(dialogo().findViewById(R.id.cronCad));
		esperar(() -> ShadowDialog.getLatestDialog() != null
				&& ((TextView) dialogo().findViewById(R.id.txtProximaCompra)).getText().toString().startsWith("Próxima compra em: 23:59:"));
		assertFalse(visivel(dialogo().findViewById(R.id.btnMoedasCadPrata)));
		tocar(dialogo(), "Cadeado de ouro: 60 moedas, até você destrancar");
		esperar(() -> visivel(em(R.id.imgPoteTrancadoOuro)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // an earlier countdown would tick now
		assertEquals("Seu pote está protegido.", texto(R.id.linearGaleraVIP, R.id.txtAvisoPote));
		assertEquals("ouro", pote().getString("tipoCadeado"));
		em(R.id.imgCadeadoFechado).performClick();
		sim().performClick();
		esperar(() -> visivel(em(R.id.imgCadeadoAberto)));
		assertFalse(pote().getBoolean("trancado"));
		assertEquals(170, pote().getInt("saldo"));
	}

	@Test
	public void fimDoCadeadoNaoTravaATela() throws Exception {
		galera();
		mostrarJanela(em(R.id.cronPote));
		long fim = System.currentTimeMillis() / 1000 + 3;
		Servidor.estado().getJSONArray("vips").getJSONObject(0).put("cadeado", "prata").put("cadeadoFim", fim); // Ana's pot
		tela.executarPull(); // the app's refresh of the pot, as after each pot action
		esperar(() -> texto(R.id.linearGaleraVIP, R.id.txtAvisoPote).equals("Desbloqueio em 00h 00min"));
		Thread.sleep(Math.max(0, (fim + 2) * 1000 - System.currentTimeMillis())); // the padlock's time runs out (whole seconds, counted on both sides)
		long antes = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its countdown ticks
		assertTrue(System.currentTimeMillis() - antes < 3000);
		esperar(() -> visivel(em(R.id.imgCadeadoAberto))); // five seconds on, the refresh shows the pot open
	}

	@Test
	public void extrato() {
		menu("Moedas: ");
		esperar(() -> mostra(R.id.linearExtrato, "Compra no Café Aroma"));
		assertEquals("250", texto(R.id.linearExtrato, R.id.txtQtdMoedas));
		TextView ganho = (TextView) acharTexto(em(R.id.linearExtrato), "+170"), gasto = (TextView) acharTexto(em(R.id.linearExtrato), "-20");
		assertEquals(tela.getResources().getColor(R.color.verde_25AA25), ganho.getCurrentTextColor());
		assertEquals(tela.getResources().getColor(R.color.vermelho_EE2020), gasto.getCurrentTextColor());
		assertTrue(mostra(R.id.linearExtrato, "+100"));
	}

	@Test
	public void ranking() {
		menu("Nível ");
		esperar(() -> mostra(R.id.linearRanking, "Carla Mendes"));
		assertEquals("250", texto(R.id.linearRanking, R.id.txtQtdMoedas));
		assertEquals("3", texto(R.id.linearRanking, R.id.txtListNivelVip));
		assertEquals("Experiência em 50%", texto(R.id.linearRanking, R.id.txtListPorcent));
		assertTrue(mostra(R.id.linearRanking, "+170"));
		assertFalse(mostra(R.id.linearRanking, "-20"));
		assertEquals("1°", texto(R.id.linearRanking, R.id.txtPosicao)); // Carla, 480
		assertTrue(mostra(R.id.linearRanking, "480"));
		tocar(em(R.id.linearRanking), "Carla Mendes");
		esperar(() -> visivel(em(R.id.linearExperienciasPerfil)) && !mostra(R.id.linearRanking, "Carla Mendes"));
	}

	@Test
	public void solicitacoesDeMoedas() throws Exception {
		menu("Solicitações de moedas");
		esperar(() -> mostra(R.id.linearSolicitacoes, "Pizzaria Bella"));
		assertTrue(mostra(R.id.linearSolicitacoes, "Aprovada") && mostra(R.id.linearSolicitacoes, "Negada") && mostra(R.id.linearSolicitacoes, "em Análise"));
		assertTrue(mostra(R.id.linearSolicitacoes, "R$ 59,90"));

		tocar(em(R.id.linearSolicitacoes), "Solicitar moedas");
		View d = dialogo();
		tocar(d, "Enviar");
		assertEquals("Favor escolher uma empresa válida", ShadowToast.getTextOfLatestToast());
		AutoCompleteTextView empresa = d.findViewById(R.id.autoComplEmpresa);
		esperar(() -> empresa.getAdapter() != null);
		empresa.setText("Pizzaria Bella");
		empresa.getOnItemClickListener().onItemClick(null, null, 1, 1); // the user picks it in the list
		assertTrue(visivel(d.findViewById(R.id.edtTxtNNota)));
		((TextView) d.findViewById(R.id.edtValor)).setText("123456");
		((TextView) d.findViewById(R.id.edtTxtData)).setText("10012025");
		((TextView) d.findViewById(R.id.edtTxtNNota)).setText("4567");
		assertEquals("R$ 1.234,56", ((TextView) d.findViewById(R.id.edtValor)).getText().toString());
		assertEquals("10/01/2025", ((TextView) d.findViewById(R.id.edtTxtData)).getText().toString());
		tocar(d, "Enviar");
		esperar(() -> mostra(R.id.linearSolicitacoes, "R$ 1.234,56"));
		assertEquals("Solicitação enviada! Aguarde a análise de Pizzaria Bella.", ShadowToast.getTextOfLatestToast());
		assertEquals("1234.56", servidor("c=ControleSolicitacao&o=getSolicitacoesVip").getJSONArray("dados").getJSONObject(0).getString("valor"));

		// the new one (first row) is under analysis: its detail lets you remove it
		tocar(em(R.id.linearSolicitacoes), "R$ 1.234,56");
		tocar(dialogo(), "Remover solicitação");
		esperar(() -> mostra(R.id.linearSolicitacoes, "R$ 59,90") && !mostra(R.id.linearSolicitacoes, "R$ 1.234,56"));
		assertEquals(3, servidor("c=ControleSolicitacao&o=getSolicitacoesVip").getJSONArray("dados").length());
	}

	@Test
	public void comoFunciona() {
		menu("Como funciona");
		assertTrue(mostra(R.id.linearComoFunciona, "1. Compre nos locais parceiros e ganhe moedas pelo valor gasto."));
		assertEquals("Como funciona", tela.getSupportActionBar().getTitle());
	}
}
