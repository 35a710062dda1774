/*
 * Displays the image whose address arrives in the "url" extra over the whole screen, with no
 * status bar and no action bar. The universal image loader shows the loading drawable until the
 * download ends, and keeps the file on disk for later views of the same address.
 */
package br.com.ralveno.codevipappvip;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the image at the address in the extra "url" over the whole screen.
 */
public class ImagemTelaCheia extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_imagem_tela_cheia);
		getSupportActionBar().hide();
		
		ImageLoader iLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, set up here with default settings built from
		// this activity.
		iLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		DisplayImageOptions opt = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.cacheOnDisk(true)
		.build();
		
		iLoader.displayImage(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.imgTelaCheia), opt);
	}
}
