/*
 * Tests the notification bell, the notifications screen, refresh counts, GCM pushes, the
 * background MyWebRequestService, the drawer, session renewal, logout and the about dialog of the
 * main screen under Robolectric. Each test gets a fresh server from iniciarServidor, logs in
 * through logar and then polls with esperar until the asynchronous requests have changed the
 * screen. The checks read both the views and the server's own state, through pedir with the app's
 * session or through Servidor.estado(). The push, tocar, abrirGaveta and esperarGaveta helpers at
 * the end play the parts of GCM, the user's finger and the window's drawn frames.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.test.platform.app.InstrumentationRegistry;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.SecurePreferences;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import servidor.Servidor;

/** Notifications, refresh, push, background service, drawer, session and logout, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

	/**
	 * JUnit runs this after every test, including one that failed, so Apoio's cleanup always
	 * happens.
	 */
	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	/**
	 * JUnit makes a new instance for each test and Robolectric a new application, so this always
	 * refers to the current test's application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void servidor() {
		// Runs before each test; tests that call iniciarServidor again later use that to stand for
		// a session the server no longer knows.
		iniciarServidor();
	}

	@Test
	public void gavetaMostraOPerfilEAbreAsTelas() {
		OfertasPremios p = logar("ana@email.test", "ana123");
		// The drawer's profile is filled by the first refresh, so the fields are read only once
		// the level shows "3".
		esperar(() -> p.findViewById(R.id.txtListNivelVip) != null && "3".equals(texto(p, R.id.txtListNivelVip)));
		// Joining the eight fields with spaces lets one assertion name them all, in order: code,
		// nickname, city, percent, coins, tips, following and followers.
		assertEquals("AB12 Ana São Paulo-SP 50% concluído deste nível 250 2 2 3", String.join(" ", texto(p, R.id.txtListCodigo),
				texto(p, R.id.txtListApelidoVip), texto(p, R.id.txtListNivelLocal), texto(p, R.id.txtListPorcent),
				texto(p, R.id.txtQtdMoedas), texto(p, R.id.txtDicas), texto(p, R.id.txtSeguindo), texto(p, R.id.txtSeguidores)));
		// Each pair is a drawer row's text and what it should lead to: the action bar title for
		// rows that change the main screen, or the activity's class name for rows that start one.
		String[][] telas = { { "Catar moedas", "Catar Moedas" }, { "Solicitações de moedas", "Solicit. de Moedas" },
				{ "Como funciona", "Como funciona" }, { "Nível ", "Ranking" }, { "Moedas: ", "Extrato" },
				{ "Editar perfil", EditarPerfil.class.getName() }, { "Encontrar amigos", EncontrarAmigos.class.getName() },
				{ "Desafios", Desafios.class.getName() } };
		for (String[] t : telas) {
			abrirGaveta(p);
			assertEquals("Menu", p.getSupportActionBar().getTitle());
			tocar(p, t[0]);
			Intent aberta = shadowOf(app).getNextStartedActivity();
			// The row's text is the failure message; with no started activity the title stands in
			// for the class name.
			assertEquals(t[0], t[1], aberta != null ? aberta.getComponent().getClassName() : p.getSupportActionBar().getTitle());
			esperarGaveta(p, false);
			// Checked again once the drawer has closed, because an open drawer shows "Menu" as the
			// title.
			if (aberta == null) assertEquals(t[1], p.getSupportActionBar().getTitle());
		}
		p.findViewById(R.id.layoutPesquisa).performClick();
		assertEquals(PesquisarVips.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinoMostraAsNotificacoesEMarcaTodasVistas() throws Exception {
		OfertasPremios p = logar("ana@email.test", "ana123");
		TextView badge = (TextView) p.findViewById(R.id.actionbar_notifcation_textview_teste);
		// The badge and the seven loaded notifications come from separate steps of the refresh, so
		// the wait needs both.
		esperar(() -> visivel(badge) && p.arrayNotifDialog.length() == 7);
		assertEquals("7", badge.getText().toString());
		p.findViewById(R.id.layoutNotif).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertFalse(visivel(badge));
		// The unseen count is reset on the server by a request sent after the popup opens, so it
		// is polled.
		esperar(() -> pedir("c=Gerenciador&o=retornarNotificacoes").optJSONObject("quantidadeNaoVisualizada").optString("qtd").equals("0"));
		tocar(popup.getContentView(), "Carla fez uma visita premiada em Café Aroma e ganhou moedas");
		assertFalse(popup.isShowing());
		assertEquals(VisitaPremiada.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinoSemNotificacoes() {
		OfertasPremios p = logar("carla@email.test", "carla123");
		// Waiting for Carla's level makes the tap come after the refresh has found she has no
		// notifications.
		esperar(() -> p.findViewById(R.id.txtListNivelVip) != null && "5".equals(texto(p, R.id.txtListNivelVip)));
		p.findViewById(R.id.layoutNotif).performClick();
		assertEquals("Sem notificações", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void telaDeNotificacoesPaginaEAbreOQueATipoDiz() {
		OfertasPremios p = logar("ana@email.test", "ana123");
		esperar(() -> p.arrayNotifDialog.length() == 7);
		// a notification shown in the background (MyWebRequestService) marks it, then a push tells of a new one
		((Codevip) app).setNotificacaoApp(true);
		push("2", "");
		ViewGroup lista = (ViewGroup) p.findViewById(R.id.linearNotif);
		esperar(() -> lista.getChildCount() == 7);
		assertEquals("Notificações", p.getSupportActionBar().getTitle());
		View rolagem = p.findViewById(R.id.layoutScrollOport);
		// Calls the activity's scroll listener directly; the list growing from 7 to 9 rows shows
		// that it asked for and added the next page.
		p.onScrollChanged((br.com.ralveno.util.ScrollViewExt) rolagem, 0, 0, 0, 0);
		esperar(() -> lista.getChildCount() == 9);
		assertNotNull(acharTexto(lista.getChildAt(8), "Elisa começou a seguir você no app"));
		tocar(lista, "Café Aroma publicou a oferta 20% no café especial hoje");
		assertFalse(visivel(lista));
		assertTrue(visivel(p.findViewById(R.id.linearDetalheOport)));
	}

	@Test
	public void atualizacaoMostraContagensEFaixaDeCadastro() {
		// Bruno logs in with his phone number; his account leads to the strip asking to complete
		// the registration.
		OfertasPremios p = logar("21998765432", "bruno123");
		View faixa = p.findViewById(R.id.layoutFaixaComplCad);
		esperar(() -> visivel(faixa));
		assertEquals("2", texto(p, R.id.actionbar_notifcation_textview_teste));
		abrirGaveta(p);
		assertEquals("1 2", texto(p, R.id.txtQtdPremio) + " " + texto(p, R.id.txtQtdCupons));
		assertTrue(visivel(p.findViewById(R.id.txtQtdPremio)) && visivel(p.findViewById(R.id.txtQtdCupons)));
		faixa.performClick();
		Intent completar = shadowOf(app).getNextStartedActivity();
		assertEquals(CompletarCadastro.class.getName(), completar.getComponent().getClassName());
		// The extras carry the login Bruno used and type 1; getIntExtra's default of 0 makes a
		// missing type fail.
		assertEquals("21998765432", completar.getStringExtra("emailCel"));
		assertEquals(1, completar.getIntExtra("tipo", 0));
	}

	@Test
	public void sessaoVencidaRenovadaComAsCredenciaisGuardadas() throws Exception {
		OfertasPremios p = logar("ana@email.test", "ana123");
		esperar(() -> p.arrayNotifDialog.length() == 7);
		iniciarServidor();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
		// Passes only once validarAcesso succeeds again and the refresh has reloaded the
		// notifications, that is, the app renewed the session with the credentials it kept.
		esperar(() -> pedir("c=Acessar&o=validarAcesso").optBoolean("success") && p.arrayNotifDialog.length() == 7);
		// No activity started means the app did not send the user back to the login screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		// a post sent after the process restarted (no login answer kept) and the session expired again;
		// its call reaches the server before the refresh's (the pool's tasks run last-in first)
		p.abrirPostagem(null);
		Postagem postagem = abrir(Postagem.class);
		((TextView) postagem.findViewById(R.id.edtCompartExp)).setText("Sessão renovada");
		((Codevip) app).setObjLogin(null);
		iniciarServidor();
		List<Runnable> retidas = new ArrayList<Runnable>();
		// From here AsyncTasks are collected in retidas instead of running, so the wait below can
		// run them in a chosen order.
		ShadowPausedAsyncTask.overrideExecutor(retidas::add);
		postagem.findViewById(R.id.layoutPostar).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
		esperar(retidas, () -> acharTexto(p.findViewById(R.id.linearExperiencias), "Sessão renovada") != null);
		// Undoes the override so it reaches no further than this test.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void emSegundoPlanoOServicoAvisaDasNotificacoes() throws Exception {
		OfertasPremios p = logar("ana@email.test", "ana123");
		esperar(() -> p.arrayNotifDialog.length() == 7);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
		// Pausing the main screen starts MyWebRequestService; its intent is kept to build the
		// service by hand below.
		Intent servico = shadowOf(app).getNextStartedService();
		assertEquals(MyWebRequestService.class.getName(), servico.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("2", "");
		// A type "2" push while in the background records one shown id and posts notification 0.
		esperar(() -> ((Codevip) app).getIdsMostrouNotif().size() == 1 && shadowOf(nm).getNotification(0) != null);
		assertEquals("Carla começou a seguir você no app.", shadowOf(nm).getNotification(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
		assertNotNull(shadowOf(nm).getNotification(0).getLargeIcon());
		// the clock: the pot's turn ended 30 s ago, so the service's wait is over; the session expired meanwhile
		((Codevip) app).setTempoCronometro(-30000);
		iniciarServidor();
		// Builds the service with the intent the app started and delivers its start command, as
		// the system would.
		Robolectric.buildService(MyWebRequestService.class, servico).create().startCommand(0, 1);
		// All seven notifications are now recorded as shown, after the service renewed the expired
		// session.
		esperar(() -> ((Codevip) app).getIdsMostrouNotif().size() == 7);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("CodeVIP", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Elisa catou moedas do seu pote na Galera VIP.", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notif, n.sound.toString());
		Intent toque = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OfertasPremios.class.getName(), toque.getComponent().getClassName());
		// The extra is the string "true", not a boolean.
		assertEquals("true", toque.getStringExtra("notificacao"));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
		// Resuming from the notification's state opens the notifications popup.
		esperar(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void servicoParadoNaEsperaNaoAvisaMais() {
		OfertasPremios p = logar("ana@email.test", "ana123");
		esperar(() -> p.arrayNotifDialog.length() == 7);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
		Intent servico = shadowOf(app).getNextStartedService();
		// stopped while it waits for the pot's turn, which ends in 1 s
		((Codevip) app).setTempoCronometro(-29000);
		Robolectric.buildService(MyWebRequestService.class, servico).create().startCommand(0, 1).destroy();
		long fim = System.currentTimeMillis() + 3000;
		// Waits 3 s of wall clock, well past the 1 s wait, before checking that nothing was shown.
		esperar(() -> System.currentTimeMillis() > fim);
		assertEquals(0, ((Codevip) app).getIdsMostrouNotif().size());
	}

	@Test
	public void semRedeParaOServico() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A broadcast saying there is connectivity sets the app's connected flag.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		esperar(() -> ((Codevip) app).getConectado());
		// Removing the active network before the second broadcast makes the app see no network, so
		// it stops the service.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		esperar(() -> !((Codevip) app).getConectado());
		assertEquals(MyWebRequestService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pushDeNovaDicaNaCidadeMostraNovasDicas() throws Exception {
		// Search type 1 with city 2601 must be stored before login, so the push for city 2601
		// below concerns Ana's feed.
		app.getSharedPreferences("Preferences", 0).edit().putString("PrefTipoPesquisa", "1").putString("PrefIdCidade", "2601").commit();
		OfertasPremios p = logar("ana@email.test", "ana123");
		esperar(() -> Servidor.estado().optJSONArray("aparelhos").length() == 1);
		String regId = app.getSharedPreferences("GoogleCloudMessaging", 0).getString("registration_id", null);
		// The device registered on the server is this app's stored GCM registration id, tied to
		// Ana's id 1.
		assertEquals(regId + " 1", Servidor.estado().optJSONArray("aparelhos").getJSONObject(0).getString("regAp") + " "
				+ Servidor.estado().optJSONArray("aparelhos").getJSONObject(0).getInt("idVip"));
		ViewGroup feed = (ViewGroup) p.findViewById(R.id.linearExperiencias);
		esperar(() -> feed.getChildCount() == 2);
		// The tip is posted straight to the server, so only the push can tell the screen of it.
		assertTrue(pedir("c=ControlePostagem&o=postar&tipoPost=1&textoPost=Nova+dica").getBoolean("success"));
		// Type "3" with message "3-2601" tells of a new tip in city 2601, which brings the "Novas
		// dicas" header.
		push("3", "3-2601");
		View novas = p.findViewById(R.id.header);
		esperar(() -> visivel(novas));
		tocar(p, "Novas dicas");
		assertFalse(visivel(novas));
		esperar(() -> feed.getChildCount() == 3 && acharTexto(feed, "Nova dica") != null);
	}

	@Test
	public void telaDestruidaDeixaDeOuvirOsPushes() {
		OfertasPremios p = logar("ana@email.test", "ana123");
		Intent resposta = new Intent("RESPONSE").addCategory(Intent.CATEGORY_DEFAULT);
		// While the screen lives it has exactly one receiver for the "RESPONSE" action in the
		// default category.
		assertEquals(1, shadowOf(app).getReceiversForIntent(resposta).size());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(p);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(p);
		// After onDestroy none is left registered.
		assertEquals(0, shadowOf(app).getReceiversForIntent(resposta).size());
	}

	@Test
	public void sairApagaAsCredenciaisEAbreOLogin() throws Exception {
		OfertasPremios p = logar("ana@email.test", "ana123");
		esperar(() -> Servidor.estado().optJSONArray("aparelhos").length() == 1);
		abrirGaveta(p);
		tocar(p, "Sair");
		Login login = abrir(Login.class);
		assertTrue(visivel(login.findViewById(R.id.layoutLogin)));
		assertEquals("", texto(login, R.id.edtTxtEmail));
		// Reading the stored password with the app's SecurePreferences setup shows logout emptied
		// it.
		assertEquals("", new SecurePreferences(app, "Preferences", "YOUR_PREFERENCES_SECRET", true).getString("PrefSenha"));
		// Logout also removed the device's registration from the server.
		assertEquals(0, Servidor.estado().optJSONArray("aparelhos").length());
		// The server's session ended too.
		assertFalse(pedir("c=Acessar&o=validarAcesso").getBoolean("success"));
	}

	@Test
	public void sobreMostraAVersaoEOsTermos() {
		OfertasPremios p = logar("ana@email.test", "ana123");
		abrirGaveta(p);
		tocar(p, "Sobre");
		AlertDialog sobre = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Versão: 1.0\n" + p.getString(R.string.menu_sobre), shadowOf(sobre).getMessage().toString());
		sobre.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button's action is posted to the main looper, so it is idled before reading
		// the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent termos = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://app.example/regulamento.pdf", termos.getAction() + " " + termos.getDataString());
	}

	/** Plays GCM's part: delivers a push message of that type to the app. */
	private void push(String tipo, String msg) {
		// Sent with GCM's receive action and the package name as category, as GCM delivers it,
		// with the message's type and text as extras.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("tipo", tipo).putExtra("msg", msg));
	}

	/** Asks the server, in the app's session. */
	private JSONObject pedir(String query) {
		try {
			return new JSONObject(ConexaoHttpClient.executaHttpGet((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE), query));
		} catch (Exception e) {
			// Wrapping checked exceptions lets callers, such as the lambdas given to esperar, use
			// it without a throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Taps the shown text as the user would: the view that takes the tap is the text or holds it. */
	private static void tocar(OfertasPremios p, String texto) {
		tocar(p.getWindow().getDecorView(), texto);
	}

	private static void tocar(View raiz, String texto) {
		// If no view shows the text, v is null and the test fails with an exception on the next
		// line.
		View v = acharTexto(raiz, texto);
		// Climbs to the nearest clickable ancestor, the view a real tap would reach.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/** Opens the drawer with the action bar's photo, once the app has built it. */
	private static void abrirGaveta(OfertasPremios p) {
		// The profile tap only opens the drawer once the app has built the drawer's content.
		esperar(() -> p.findViewById(R.id.txtListCodigo) != null);
		p.findViewById(R.id.layoutPerfil).performClick();
		esperarGaveta(p, true);
	}

	/** Waits for the right drawer to end open or closed, drawing the frames that slide it. */
	private static void esperarGaveta(OfertasPremios p, boolean aberta) {
		DrawerLayout d = (DrawerLayout) p.findViewById(R.id.drawer_layout);
		// A 1×1 bitmap is enough: only the drawing matters, since the drawer's slide moves on as
		// frames are drawn.
		Canvas tela = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		esperar(() -> {
			// Each poll draws one frame, so the slide ends within the wait; GravityCompat.END
			// below is the right drawer.
			p.getWindow().getDecorView().draw(tela);
			return d.isDrawerOpen(GravityCompat.END) == aberta;
		});
	}
}
