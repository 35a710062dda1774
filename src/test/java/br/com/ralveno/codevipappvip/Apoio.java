package br.com.ralveno.codevipappvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import servidor.Servidor;

/** What the tests share: the replacement server, waiting for the app's background work, and logging in. */
public class Apoio {

	public static void iniciarServidor() {
		ConexaoHttpClient.servidor = Servidor.iniciar();
	}

	/** The server stops answering: nothing listens where the app calls it. */
	public static void semServidor() {
		ConexaoHttpClient.servidor = "http://127.0.0.1:1/";
	}

	/** After a test: lets the work the app still has running (calls to the server, images) end and
	 *  reach its screens, as on a device, so that none of it lands in the next test's start. What
	 *  that work does to screens the test left behind is not the test's concern. */
	public static void encerrar() {
		long fim = System.currentTimeMillis() + 5000;
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
		do {
			try {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable e) {
			}
		} while ((ativas(AsyncTask.THREAD_POOL_EXECUTOR) || ativas(br.com.ralveno.util.AsyncTask.THREAD_POOL_EXECUTOR))
				&& System.currentTimeMillis() < fim);
	}

	private static boolean ativas(java.util.concurrent.Executor executor) {
		return ((java.util.concurrent.ThreadPoolExecutor) executor).getActiveCount() > 0;
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds (the app's
	 *  calls to the server run on background threads). */
	public static void esperar(BooleanSupplier condicao) {
		long fim = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condicao.getAsBoolean()) return;
			if (System.currentTimeMillis() > fim) fail("a condição não se cumpriu a tempo");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the held tasks one at a time, the last held first (as the pool does), until none is
	 *  left and the condition holds. */
	public static void esperar(List<Runnable> retidas, BooleanSupplier condicao) {
		esperar(() -> {
			if (retidas.isEmpty()) return condicao.getAsBoolean();
			retidas.remove(retidas.size() - 1).run();
			return false;
		});
	}

	/** Waits for the app to start an activity of that class and runs it as the system would. */
	public static <T extends Activity> T abrir(Class<T> classe) {
		Intent[] proxima = new Intent[1];
		esperar(() -> (proxima[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(classe.getName(), proxima[0].getComponent().getClassName());
		return iniciar(classe, proxima[0]);
	}

	/** Runs the activity as the system would: on a device its first frames, and the action bar's menu
	 *  with them, are drawn before the server's answers come back, so the tasks it starts are held
	 *  until then. */
	public static <T extends Activity> T iniciar(Class<T> classe, Intent intent) {
		List<Runnable> tarefas = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
		T tela = Robolectric.buildActivity(classe, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowPausedAsyncTask.overrideExecutor(null);
		tarefas.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		return tela;
	}

	/** Logs in through the Login screen and returns the main screen it opens. */
	public static OfertasPremios logar(String usuario, String senha) {
		Login login = iniciar(Login.class, null);
		((TextView) login.findViewById(R.id.edtTxtEmail)).setText(usuario);
		((TextView) login.findViewById(R.id.edtTxtSenha)).setText(senha);
		clicar(login, "Entrar");
		return abrir(OfertasPremios.class);
	}

	/** Taps a row of the right drawer as once it is open (its slide waits for frames Robolectric doesn't draw). */
	public static void menu(Activity a, String item) {
		ArrayList<View> achados = new ArrayList<View>();
		a.findViewById(R.id.right_drawer).findViewsWithText(achados, item, View.FIND_VIEWS_WITH_TEXT);
		((View) achados.get(0).getParent()).performClick();
	}

	/** Opens the coin statement from the drawer and waits for the row with that description. */
	public static void noExtrato(Activity a, String descricao) {
		menu(a, "Moedas: ");
		esperar(() -> acharTexto(a.findViewById(R.id.linearExtrato), descricao) != null);
	}

	/** Taps the shown view whose text is that one, as the user would. */
	public static void clicar(Activity a, String texto) {
		View v = acharTexto(a.getWindow().getDecorView(), texto);
		if (v == null) fail("nada com o texto " + texto);
		v.performClick();
	}

	public static View acharTexto(View v, String texto) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View achado = acharTexto(((ViewGroup) v).getChildAt(i), texto);
				if (achado != null) return achado;
			}
		return null;
	}

	public static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean visivel(View v) {
		return v != null && v.isShown();
	}
}
