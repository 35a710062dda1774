/*
 * Each test starts from OfertasPremios after logging in, opens VisitaPremiada, grants coarse
 * location and turns the Robolectric network provider on. The visitar helper taps a place,
 * confirms it and feeds one network fix, then returns whichever dialog the screen shows next. The
 * tests check the server's answers for a valid visit, a repeated one and a distant one, plus the
 * settings prompt when the provider is off.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Visita Premiada: the places and coins, the check-in by the network location, the location settings. */
@RunWith(RobolectricTestRunner.class)
public class VisitaTest {

	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	private OfertasPremios principal;
	private VisitaPremiada tela;
	/**
	 * This is the location manager's shadow, and tests use it to switch the provider and feed
	 * positions.
	 */
	private ShadowLocationManager rede;

	@Before
	public void abrirDaTelaPrincipal() {
		iniciarServidor();
		principal = logar("ana@email.test", "ana123");
		esperar(() -> ((ViewGroup) principal.findViewById(R.id.right_drawer)).getChildCount() > 0);
		tela = abrirVisita();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		rede = shadowOf((LocationManager) tela.getSystemService(LocationManager.class));
		// Both the overall location switch and the network provider are turned on, and
		// semLocalizacaoLevaAsConfiguracoes turns the provider back off.
		rede.setLocationEnabled(true);
		rede.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private VisitaPremiada abrirVisita() {
		principal.abrirVisitaPremiada(null);
		VisitaPremiada v = abrir(VisitaPremiada.class);
		ViewGroup locais = (ViewGroup) v.findViewById(R.id.flowLocais);
		// This returns only once the list holds three places and the coin count is no longer "0".
		esperar(() -> locais.getChildCount() == 3 && !texto(v, R.id.txtQtdMoedas).equals("0"));
		return v;
	}

	/** Taps "Visitar" on the place at that position, confirms, and (provider on) the device is at lat/lng. */
	private AlertDialog visitar(int local, double lat, double lng) {
		ViewGroup item = (ViewGroup) ((ViewGroup) tela.findViewById(R.id.flowLocais)).getChildAt(local);
		item.findViewById(R.id.btnVisitar).performClick();
		AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
		String nome = ((TextView) item.findViewById(R.id.txtEmpresa)).getText().toString();
		assertEquals("Você está em " + nome + "? Confirme sua visita.", ((TextView) confirmacao.findViewById(R.id.txtConfirmar)).getText().toString());
		confirmacao.findViewById(R.id.bntConfirmarVisita).performClick();
		// With no network listener registered, no fix was asked for, so the latest dialog (the
		// "Localização" prompt when the provider is off) is returned as is.
		if (rede.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()) return ShadowAlertDialog.getLatestAlertDialog();
		Location aqui = new Location(LocationManager.NETWORK_PROVIDER);
		aqui.setLatitude(lat);
		aqui.setLongitude(lng);
		rede.simulateLocation(aqui);
		// ProgressDialog extends AlertDialog, so the wait skips the progress dialog and ends on
		// the first showing reply dialog.
		esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String mensagem(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void mostraMoedasELocais() {
		assertEquals("250", texto(tela, R.id.txtQtdMoedas));
		ViewGroup locais = (ViewGroup) tela.findViewById(R.id.flowLocais);
		String[] nomes = { "Café Aroma", "Pizzaria Bella", "Sorveteria Gelato" };
		for (int i = 0; i < 3; i++) {
			ViewGroup item = (ViewGroup) locais.getChildAt(i);
			assertEquals(nomes[i], ((TextView) item.findViewById(R.id.txtEmpresa)).getText().toString());
			assertEquals("Visitar", ((TextView) item.findViewById(R.id.btnVisitar)).getText().toString());
			ImageView img = item.findViewById(R.id.imgEmpresa);
			// The place's 96 px image from the server replaces the layout's shape
			esperar(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 96);
		}
	}

	@Test
	public void visitaNoLocalCreditaAsMoedas() {
		// Place 1 is Pizzaria Bella, and the fix is given at these coordinates.
		AlertDialog resposta = visitar(1, -23.5665, -46.6840);
		assertEquals("Visita registrada com sucesso!", mensagem(resposta));
		resposta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(tela::isFinishing);
		// The screen reopened after finishing shows the credited total: 250 before plus 30 gives
		// 280.
		assertEquals("280", texto(abrirVisita(), R.id.txtQtdMoedas));
		noExtrato(principal, "Visita premiada a Pizzaria Bella");
	}

	@Test
	public void servidorRecusaVisitaLongeOuRepetida() {
		// Place 2, Sorveteria Gelato, is refused as already visited, whatever the position.
		AlertDialog repetida = visitar(2, -22.9840, -43.2000);
		assertEquals("Você já registrou sua visita a Sorveteria Gelato!", mensagem(repetida));
		// The neutral button only closes the reply, and the screen stays open.
		repetida.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		esperar(() -> !repetida.isShowing());
		assertFalse(tela.isFinishing());
		AlertDialog resposta = visitar(0, -23.5665, -46.6840);
		// Café Aroma checked at Pizzaria Bella's coordinates gets the distance message with a
		// whole number of meters.
		assertTrue(mensagem(resposta), mensagem(resposta).matches("Você está a \\d+ m de Café Aroma\\. Chegue mais perto.*"));
		// After the reply, no location listener is left registered on any provider.
		assertTrue(rede.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void semLocalizacaoLevaAsConfiguracoes() {
		rede.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		AlertDialog aviso = visitar(1, 0, 0);
		assertEquals("Localização", shadowOf(aviso).getTitle().toString());
		aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] aberta = new Intent[1];
		// A one-element array carries the intent out of the lambda, which cannot assign a local
		// variable.
		esperar(() -> (aberta[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, aberta[0].getAction());
	}
}
