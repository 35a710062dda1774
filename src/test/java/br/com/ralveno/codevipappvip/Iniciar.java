package br.com.ralveno.codevipappvip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import servidor.Servidor;

/**
 * The start (not a test; run by name: mvn -q test -Dtest=Iniciar). It plays the host's part: starts the
 * replacement web server on a free loopback port, points the app at it, runs the manifest's launcher
 * activity under Robolectric, prints the texts on its screen and writes a screenshot to target/inicio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

	@Test
	public void iniciar() throws Exception {
		ConexaoHttpClient.servidor = Servidor.iniciar();
		System.out.println("Servidor: " + ConexaoHttpClient.servidor);
		Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity tela = Robolectric.buildActivity(Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class), inicio).setup().get();
		View raiz = tela.getWindow().getDecorView();
		imprimirTextos(raiz);
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, 480, 800);
		Bitmap imagem = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagem));
		try (FileOutputStream saida = new FileOutputStream("target/inicio.png")) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Captura da tela: target/inicio.png");
	}

	private static void imprimirTextos(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimirTextos(((ViewGroup) v).getChildAt(i));
		}
	}
}
