package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ImageHelper;
import br.com.ralveno.util.Item;
import br.com.ralveno.util.QuickAction;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import br.com.ralveno.util.SecurePreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener,
		ScrollViewExt.Callbacks{

	private MyBroadcastReceiver myBroadcastReceiver;

	String regid;
	private CharSequence mTitle;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	public static Activity a;
	private ListView mDrawerList;
	private ScrollView mDrawerListRight;
	private View vDrawer;

	private ActionBar actionBar;
	private LinearLayout linearVisita;
	private LinearLayout linearLayoutOport;
	private LinearLayout linearSolicitacoes;
	private LinearLayout linearDetalheOport;
	private LinearLayout linearEmpresas;
	private LinearLayout linearExtrato;
	private LinearLayout linearRanking;
	private LinearLayout linearGaleraVIP;
	private LinearLayout linearExperiencias;
	private LinearLayout linearExperienciasPerfil;
	private LinearLayout linearComoFunciona;

	private RelativeLayout layoutFaixaComplCad;
	private RelativeLayout layoutNovasDicas;
	private RelativeLayout layoutEnviandoPost;
	private RelativeLayout layoutInfoExp;
	private RelativeLayout layoutCabecalhoExperiencias;
	private ProgressBar progBarFeedOport;
	private ProgressBar progBarFeedTopo;
	private ProgressBar progBarPost;
	private ScrollViewExt layoutScrollOport;
	private RelativeLayout layoutBtnDicas;
	private RelativeLayout layoutBtnOfertas;
	private RelativeLayout layoutBtnPromocoes;
	private RelativeLayout layoutBtnEmpresas;
	private RelativeLayout menuSelected;
	private ScrollViewListener scrollViewListener;
    
	private int mMaxScrollY;
	private ImageView imgNotif;
	private TextView txtNumNotif;
	private TextView txtCidade;
	private SecurePreferences preferences;

	private RelativeLayout mQuickReturnView;
	ScrollViewExt mScroller;
	private View mPlaceholderView;

	private LinearLayout linearLayoutNotif;
	private RelativeLayout layoutPai;
	private RelativeLayout layoutReservar;

	private DisplayImageOptions optDefault;
	private DisplayImageOptions optDica;
	private DisplayImageOptions optFoto;
	private DisplayImageOptions optEmpresa;
	private DisplayImageOptions optRounded;
	private ImageLoader iLoader;
	private int mQuickReturnHeight;

	private SharedPreferences settings;

	private ConnectivityManager connectivityManager;
	private GoogleCloudMessaging gcm;

	private int conteudoAberto;

	private PullToRefreshLayout mPullToRefreshLayout;
	private int tipoPesquisa = 0;
	private long tempoCroPote = (long) 0;
	private boolean possuiMoedasNoPote = true;
	private JSONObject dadosVip;
	
	private String jRCidadeVisiveis = "";
	private ArrayList<Item> items = new ArrayList<Item>();
	private Context ctx = this;
	
	private LayoutInflater inflater = null;
	QuickAction quickAction;
	private int width;
	
	JSONArray arrayNotifDialog = new JSONArray();
	private String cidadeUf;

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		((Codevip) getApplication()).setEstadoApp("onCreate");

		setContentView(R.layout.activity_ofertas_premios);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		a = this;

		scrollViewListener = this;

		iLoader = ImageLoader.getInstance();
		// The shared loader must be initialised before any displayImage call that uses the options
		// below.
		iLoader.init(ImageLoaderConfiguration.createDefault(this));

		br.com.ralveno.util.ImageLoader imageLoader = new br.com.ralveno.util.ImageLoader(
				this);

		imageLoader.clearCache();

        layoutScrollOport = (ScrollViewExt) findViewById(R.id.layoutScrollOport);
        layoutScrollOport.setCallbacks(this);
		
		mQuickReturnView = (RelativeLayout) findViewById(R.id.footer);
		mPlaceholderView = findViewById(R.id.placeholder);

		// After each layout pass, recompute the scroll limits, because view heights are 0 before
		// layout. For example, a scroll range of 2400 px in a 1600 px tall view gives mMaxScrollY
		// = 800.
		layoutScrollOport.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Replays the current scroll position so the quick-return footer stays in
						// step after content changes size without any scrolling.
						onScrollChanged(layoutScrollOport.getScrollY());
						mMaxScrollY = layoutScrollOport
								.computeVerticalScrollRange()
								- layoutScrollOport.getHeight();
						mQuickReturnHeight = mQuickReturnView.getHeight();
					}
				});

        mScroller = (ScrollViewExt) ((ViewGroup)inflater.inflate(R.layout.popup_vertical, null)).findViewById(R.id.scroller);
      
        quickAction = new QuickAction(this, 1);
        quickAction.setOnDismissListener(new br.com.ralveno.util.QuickAction.OnDismissListener() {			
			// Resets the notification badge when the popup closes. Any failure is printed rather
			// than thrown.
			@Override
			public void onDismiss() {			
				try {
					txtNumNotif.setVisibility(View.INVISIBLE);
					imgNotif.setImageResource(R.drawable.not_desativ);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		layoutPai = (RelativeLayout) findViewById(R.id.layoutPai);
		layoutReservar = (RelativeLayout) findViewById(R.id.layoutReservar);
		layoutFaixaComplCad = (RelativeLayout) findViewById(R.id.layoutFaixaComplCad);
		layoutNovasDicas = (RelativeLayout) findViewById(R.id.header);
		layoutEnviandoPost = (RelativeLayout) findViewById(R.id.layoutEnviandoPost);
		layoutCabecalhoExperiencias = (RelativeLayout) findViewById(R.id.layoutCabecalhoExperiencias);
		linearDetalheOport = (LinearLayout) findViewById(R.id.linearDetalheOport);
		linearLayoutNotif = (LinearLayout) findViewById(R.id.linearNotif);
		linearGaleraVIP = (LinearLayout) findViewById(R.id.linearGaleraVIP);
		linearEmpresas = (LinearLayout) findViewById(R.id.linearEmpresas);
		linearExperiencias = (LinearLayout) findViewById(R.id.linearExperiencias);
		linearExperienciasPerfil = (LinearLayout) findViewById(R.id.linearExperienciasPerfil);
		linearLayoutOport = (LinearLayout) findViewById(R.id.linearLayoutOport);
		linearSolicitacoes = (LinearLayout) findViewById(R.id.linearSolicitacoes);
		linearComoFunciona = (LinearLayout) findViewById(R.id.linearComoFunciona);
		linearExtrato = (LinearLayout) findViewById(R.id.linearExtrato);
		linearRanking = (LinearLayout) findViewById(R.id.linearRanking);
		linearVisita = (LinearLayout) findViewById(R.id.linearVisita);

		progBarFeedOport = (ProgressBar) findViewById(R.id.progBarFeedOport);
		progBarFeedTopo = (ProgressBar) findViewById(R.id.progBarFeedTopo);
		progBarPost = (ProgressBar) findViewById(R.id.progBarPost);

		layoutScrollOport.setScrollViewListener(scrollViewListener);

		layoutInfoExp = (RelativeLayout) findViewById(R.id.layoutInfoExp);
		
		txtCidade = (TextView) findViewById(R.id.txtCidade);
		
		layoutBtnDicas = (RelativeLayout) findViewById(R.id.layoutBtnDicas);
		layoutBtnOfertas = (RelativeLayout) findViewById(R.id.layoutBtnOfertas);
		layoutBtnPromocoes = (RelativeLayout) findViewById(R.id.layoutBtnPromocoes);
		layoutBtnEmpresas = (RelativeLayout) findViewById(R.id.layoutBtnEmpresas);
		
		// The tips button starts as the selected menu entry.
		menuSelected = layoutBtnDicas;
		menuSelected.setSelected(true);

		settings = getSharedPreferences("Preferences", 0);

		preferences = new SecurePreferences(this, "Preferences",
				"SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
		
		// Images are cached on disk but not in memory, and they are downsampled by powers of two
		// to limit bitmap size.
		optDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_oferta_padrao_grande)
				.showImageForEmptyUri(R.drawable.icon_oferta_padrao_grande)
				.showImageOnFail(R.drawable.icon_oferta_padrao_grande)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		optDica = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		optFoto = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.sem_foto)
				.showImageForEmptyUri(R.drawable.sem_foto)
				.showImageOnFail(R.drawable.sem_foto)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.preProcessor(new BitmapProcessor() {
					// Crops a non-square bitmap to a square whose side is its longer edge, so a
					// 300x200 image becomes 300x300 using CROP logic. Square bitmaps are returned
					// unchanged.
					public Bitmap process(Bitmap bitmap) {
						int tamanho;
						if (bitmap.getWidth() != bitmap.getHeight()) {
							if (bitmap.getWidth() < bitmap.getHeight()) {
								tamanho = bitmap.getHeight();
							} else {
								tamanho = bitmap.getWidth();
							}
							return ImageHelper.createScaledBitmap(bitmap,
									tamanho, tamanho, ImageHelper.ScalingLogic.CROP);
						}
						return bitmap;
					}
				}).build();

		optEmpresa = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_nova_empresa_grande)
				.showImageForEmptyUri(R.drawable.icon_nova_empresa_grande)
				.showImageOnFail(R.drawable.icon_nova_empresa_grande)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		optRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.sem_foto_redondo)
				.showImageForEmptyUri(R.drawable.sem_foto_redondo)
				.showImageOnFail(R.drawable.sem_foto_redondo)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(Conversor.dpToPx(45, ctx)))
				.preProcessor(new BitmapProcessor() {
					// Same square-cropping rule as optFoto, applied before the rounded displayer
					// draws the image.
					public Bitmap process(Bitmap bitmap) {
						int tamanho;
						if (bitmap.getWidth() != bitmap.getHeight()) {
							if (bitmap.getWidth() < bitmap.getHeight()) {
								tamanho = bitmap.getHeight();
							} else {
								tamanho = bitmap.getWidth();
							}
							return ImageHelper.createScaledBitmap(bitmap,
									tamanho, tamanho, ImageHelper.ScalingLogic.CROP);
						}
						return bitmap;
					}
				}).build();

		// If the stored session is missing or has no "dadosVip" object, the exception is caught
		// and dadosVip stays null.
		try {
			dadosVip = new JSONObject(settings.getString("PrefSessao", ""))
					.getJSONObject("dadosVip");		
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		WebView webview = (WebView) findViewById(R.id.webRegistraVisitante);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("https://portal.example/registraVisitante.html");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setLogo(R.drawable.logo);

		// se for do tipo 1
		if (settings.getString("PrefTipoPesquisa", "").equals("1")) {
			alterarTipoPesquisa(1);
		}
		
		montarExperiencias(0);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerToggle = new ActionBarDrawerToggle(a, /*
															 * host Activity
															 */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {

				// The title and logo depend on the open content. 0 shows "Notificações", 7 or 9
				// show the logo with no title, and anything else shows mTitle.
				if (conteudoAberto == 0) {
					actionBar.setLogo(R.drawable.ic_launcher);
					getSupportActionBar().setTitle("Notificações");
				} else if (conteudoAberto == 7 || conteudoAberto == 9) {
					actionBar.setLogo(R.drawable.logo);
					getSupportActionBar().setTitle("");
				} else {
					actionBar.setLogo(R.drawable.ic_launcher);
					getSupportActionBar().setTitle(mTitle);
				}

			}

			@SuppressLint("NewApi")
			public void onDrawerOpened(View drawerView) {			

				// For content 7 or 9 the launcher icon replaces the logo while the drawer is open.
				// onDrawerClosed puts the logo back.
				if (conteudoAberto == 7 || conteudoAberto == 9) {
					actionBar.setLogo(R.drawable.ic_launcher);
				}

				getSupportActionBar().setTitle("Menu");
			}
		};

		// Now find the PullToRefreshLayout to setup
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		// Now setup the PullToRefreshLayout
		if (Build.VERSION.SDK_INT >= 11) {
			ActionBarPullToRefresh.from(this)
					// Mark All Children as pullable
					.allChildrenArePullable()
					// Set the OnRefreshListener
					.listener(this)
					// Finally commit the setup to our PullToRefreshLayout
					.setup(mPullToRefreshLayout);
		}

		myBroadcastReceiver = new MyBroadcastReceiver();

		// register for the particular broadcast based on ACTION string
		IntentFilter filter = new IntentFilter("RESPONSE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(myBroadcastReceiver, filter);

		// GCM is set up only when Play Services are available. An empty stored registration id
		// means registration is still needed.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(ctx);

			if (regid.length() == 0) {
				registerInBackground();
			}
		} else {
			Log.i("teste", "No valid Google Play Services APK found.");
		}
		
		settings.getString("PrefDialogConvidarAmigos", "").equals("0");

	}

	/**
	 * Runs access validation off the UI thread, then rebuilds the right-hand drawer on the UI
	 * thread. It is called from every onResume.
	 */
	public void criarDrawer() {
		AsyncTask<Void, Void, Void> taskNavDrawer = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				try {
					Bundle extras = getIntent().getExtras();
					SharedPreferences settings = getSharedPreferences("Preferences", 0);
					SharedPreferences.Editor editor = settings.edit();

					// Validation runs only when the "logado" extra is not "true". If the intent
					// has no extras, the exception is caught and the stored session is left as it
					// was.
					if (!extras.getString("logado").equals("true")) {
						String jsonResult;

                        jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Acessar&o=validarAcesso");
                        boolean acesso = new JSONObject(jsonResult).getBoolean("success");

						// PrefSessao is overwritten only on success, so a failed validation keeps
						// the previous session.
						if (acesso) {
							editor.putString("PrefSessao", jsonResult);
							editor.commit();
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

                OfertasPremios.this.executarPull();
				
				// The criarPost flag is reset before criarNovoPost runs, so each request creates
				// one post.
				if (((Codevip) ctx.getApplicationContext()).criarPost) {
					((Codevip) ctx.getApplicationContext()).criarPost = false;
					criarNovoPost();
				} else {
					((Codevip) a.getApplication()).listPessoas = new ArrayList<>();
				}
				
				items = new ArrayList<Item>();
				mDrawerList = (ListView) findViewById(R.id.left_drawer);
				mDrawerListRight = (ScrollView) findViewById(R.id.right_drawer);

				// The adapter is cleared and old views are removed before the new drawer view is
				// added. Without this, repeated resumes would stack drawer content.
				mDrawerList.setAdapter(null);				

				vDrawer = inflater.inflate(R.layout.layout_drawer, null);					

				preencherPerfil(vDrawer);

				mDrawerListRight.removeAllViews();

				mDrawerListRight.addView(vDrawer);
			}
		};
	
		// On API 11+ the task runs on the thread pool so it does not wait behind other AsyncTasks.
		// Older versions use execute.
		if (Build.VERSION.SDK_INT >= 11) {
			taskNavDrawer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskNavDrawer.execute(null);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// City and state are reread on every resume. The label only shows them when tipoPesquisa
		// is 1.
		setCidadeUf(settings.getString("PrefCidade", ""), settings.getString("PrefUf", ""));
		
		if(tipoPesquisa==1){			
			txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
		}

		((Codevip) getApplication()).setEstadoApp("onResume");
		
		criarDrawer();	

		jRCidadeVisiveis = "";

		try {
			if (((Codevip) getApplication()).getNotificacaoApp()) {
				Log.i("teste", "onresume: entrou");

				// Posting defers the dialog until the scroll view has processed its queued work.
				// It opens only if notifications are pending.
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
						if (arrayNotifDialog.length() > 0) {
							abrirDialogNotif();
						}
					}
				});

				((Codevip) getApplication()).setNotificacaoApp(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();

		((Codevip) getApplication()).ePull = true;

		Intent mServiceIntent = new Intent(this, MyWebRequestService.class);

		if (possuiMoedasNoPote) {
			// Only the first pause after another state persists the timer and starts the service.
			// A repeated onPause with the state already "onPause" does nothing here.
			if (!((Codevip) getApplication()).getEstadoApp().equals("onPause")) {
				((Codevip) getApplication()).setEstadoApp("onPause");

				SharedPreferences settings2 = getSharedPreferences("Preferences", 0);
				
				long prefTempoCro;
				// A zero tempoCroPote means no value is held in memory, so the last stored
				// PrefTempoCroPote is used instead. If nothing was stored, it falls back to 0.
				if (tempoCroPote == 0) {
					prefTempoCro = settings2
							.getLong("PrefTempoCroPote", 0);
				} else {
					prefTempoCro = tempoCroPote;
				}
				SharedPreferences.Editor editor = settings2.edit();

				editor.putLong("PrefTempoCroPote", prefTempoCro);

				editor.commit();

				((Codevip) getApplication()).setTempoCronometro(prefTempoCro * 1000);

				startService(mServiceIntent);
			}

		} else {
			// With no coins in the pot, the background service is stopped instead of started.
			stopService(mServiceIntent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		((Codevip) getApplication()).setEstadoApp("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		((Codevip) getApplication()).setEstadoApp("onDestroy");
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // The menu key toggles the right drawer and consumes the event. All other keys go to the
	    // default handling.
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_MENU:
	        	if(mDrawerLayout.isDrawerOpen(mDrawerListRight)){
	        		mDrawerLayout.closeDrawer(mDrawerListRight);
	        	}
	        	else{
	        		mDrawerLayout.openDrawer(mDrawerListRight);
	        	}
	            handled=true;
	            break;
	       default:
	            handled=super.onKeyUp(keyCode, event);
	            break;

	   }
	return handled;

	}
	
}
