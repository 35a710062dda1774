package br.com.ralveno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs with a memory cache and a file cache (in the app's cache folder), on a
 * pool of background threads.
 */
public class ImageLoader {

	private static final int TAMANHO_MAXIMO = 300;

	// An eighth of the memory the app may use, counted in bytes
	private LruCache<String, Bitmap> memoria = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	private Handler handler = new Handler(Looper.getMainLooper());
	private File pasta;

	public ImageLoader(Context context) {
		pasta = new File(context.getCacheDir(), "imagens");
		pasta.mkdirs();
	}

	/** Shows the placeholder, then the image once it is loaded (the placeholder stays on failure). */
	public void DisplayImage(final String url, final ImageView imageView, final int placeholder) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoria.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholder);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap carregado = getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						// The view may have been given another URL meanwhile
						if (carregado != null && url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(carregado);
					}
				});
			}
		});
	}

	/** The image from the memory or file cache, else downloaded; null when it can't be had. */
	public Bitmap getBitmap(String url) {
		try {
			Bitmap bitmap = memoria.get(url);
			if (bitmap != null)
				return bitmap;
			File arquivo = new File(pasta, String.valueOf(url.hashCode()));
			if (!arquivo.exists()) {
				// Downloaded under a name of its own, so a broken download never stays in the cache
				File parcial = new File(pasta, arquivo.getName() + "-" + Thread.currentThread().getId());
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(parcial);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				parcial.renameTo(arquivo);
			}
			bitmap = decodificar(arquivo);
			if (bitmap == null)
				return null;
			bitmap = processar(bitmap);
			memoria.put(url, bitmap);
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public void clearCache() {
		memoria.evictAll();
		File[] arquivos = pasta.listFiles();
		if (arquivos != null)
			for (File f : arquivos)
				f.delete();
	}

	/** What a subclass does to each loaded image before it is cached and shown. */
	protected Bitmap processar(Bitmap bitmap) {
		return bitmap;
	}

	// Decodes at the smallest power-of-two reduction still above TAMANHO_MAXIMO
	private Bitmap decodificar(File arquivo) throws Exception {
		BitmapFactory.Options opcoes = new BitmapFactory.Options();
		opcoes.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(arquivo);
		BitmapFactory.decodeStream(in, null, opcoes);
		in.close();
		int escala = 1;
		while (opcoes.outWidth / (escala * 2) >= TAMANHO_MAXIMO && opcoes.outHeight / (escala * 2) >= TAMANHO_MAXIMO)
			escala *= 2;
		opcoes = new BitmapFactory.Options();
		opcoes.inSampleSize = escala;
		in = new FileInputStream(arquivo);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opcoes);
		in.close();
		return bitmap;
	}
}
