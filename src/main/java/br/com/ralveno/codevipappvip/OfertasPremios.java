package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ActionItem;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.CurrencyTextWatcher;
import br.com.ralveno.util.ImageHelper;
import br.com.ralveno.util.Item;
import br.com.ralveno.util.LazyImageLoadAdapter;
import br.com.ralveno.util.PerfilVipItem;
import br.com.ralveno.util.QuickAction;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import br.com.ralveno.util.SecurePreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * This suppresses API-level lint warnings for the whole class, so calls to newer platform APIs
 * anywhere in it are not flagged.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks{

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Screen codes are not unique across these constants. CIDADE and OPORTUNIDADE are both 1, and
	 * NOTIFICACAO and SEGUIR are both 0. Compare a value only against constants from the same
	 * group.
	 */
	private static final int CIDADE = 1;
	private static final int GALERA_VIP = 5;
	private static final String SECRET = "YOUR_SECRET";
	private static final int OPORTUNIDADE = 1;
	private static final int DETALHE_OPORT = 4;
	private static final int COND_ESPECIAL = 2;
	private static final int EMP_NAO_PARCEIRA = 12;
	private static final int PARCEIRO = 3;
	private static final int NOTIFICACAO = 0;
	private static final int SEGUIR = 0;
	private static final int EXPERIENCIAS = 7;
	private static final int SOLICITACOES = 11;
	private static final int EXTRATO = 14;
	private static final int EMPRESAS = 6;
	private static final int PERFIL = 8;
	private static final int COMO_FUNCIONA = 13;
	public static final String EXTRA_MESSAGE = "message";
	private GoogleCloudMessaging gcm;
	String regid;
	private int tempoCronometro = 0;
	private String idPost = "";
	private JSONArray arrayNotifApp;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private boolean jaVibrou = false;
	private int posicaoSeta =0;
	private JSONObject objPntAcum;
	private int qtdLikes;
	private boolean podeBuscarNotif=true;
	// Locais e Promoções
	private boolean isIdParceiro;
	private static final int RANKING = 15;
	
	/**
	 * These request codes overlap the screen codes: 10 equals POSTAR and 11 equals SOLICITACOES.
	 * Keep activity-result checks separate from screen-code checks.
	 */
	public static final int REQ_CODE_PESQUISA = 10;
	public static final int REQ_CODE_PERFIL = 11;

	private boolean miniPerfilAberto = false;//indica se o mini perfil do vip foi aberto (na radar VIP)

	private boolean escolheuEmpresa = false;
	private boolean mostrarTecladoComentario = true;

	private TextView txtNumMoedasPote;
	private JSONArray arrayCtrlSorteio;

	private Integer contIduo = 0; // Contagem das Oportunidades

	private Integer contIdup = 0; // Contagem dos Premios

	QuickAction quickAction;
	private String oldPesquisaLocal = "";

	// mensagens
	// Mensagem Sem Internet
	private String semInternet = "Verifique sua conexão da internet e tente novamente!";

	private static final int POST = 9;

	private static final int POSTAR = 10;

	/**
	 * These are quick-return header states, and mState starts on screen. STATE_EXPANDED continues
	 * the sequence with 3, so any new state needs a value other than 0 to 3.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	int rawY;
	private int mQuickReturnHeight;
	private RelativeLayout mQuickReturnView;
	private int mState = STATE_ONSCREEN;
	private int mMinRawY = 0;
	private TranslateAnimation anim;
	private ImageView imgNotif;
	private View vDrawer;
	private TextView txtNumNotif;
	private String notifCount = "0";
	private String oldN = "";
	private RelativeLayout layoutPost;
	private RelativeLayout layoutFaixaComplCad;
	String idEmpresa;
	// Bloqueia execução do pull
	private boolean podeExecutarPull = true;
	private AsyncTask<Void, Void, Void> taskPull;
	private LinearLayout linearLayoutNotif;
	private JSONObject dadosVip;
	private ArrayList<Integer> listCampoNota;
	/**
	 * Current page of players. It is shared between the load task and popularVipsGaleraVip and is
	 * replaced on every load.
	 */
	// vips
	private JSONArray vips = new JSONArray();
	/**
	 * Players collected across all loaded pages, deduplicated by id. It serves as the cache for
	 * the in-memory paging above.
	 */
	private JSONArray meusVips = new JSONArray();
	/**
	 * Stays null until a detail load succeeds, and keeps the last loaded detail afterwards.
	 */
	// Obj de Detalhes da Oportunidade
	private JSONObject objDetOport = null;
	private String idVipPerfilAberto = "0";
	private TextView txtTransDuende;
	private TextView txtGuardarVip;
	private TextView txtSemMoedaPerfilReduz;
	private AlertDialog dialogGuardarTransformar;
	private View vLayoutGuardarTransformar;
	/**
	 * Each pot branch sets this flag; it is false when the pot is locked or holds no coins.
	 */
	private boolean possuiMoedasNoPote = true;
	private boolean podePesquisar = false;
	private ArrayList<Integer> listIdEmpresas;
	String oldNBD = "";
	private ArrayList<String> listEmpresas = new ArrayList<String>(); // stays empty if the companies fail to load
	private ArrayList<Integer> cuponsEscolhidos;
	// Nro Cupons
	private ArrayList<Integer> nroCuponsInvalidos;
	private TextView txtQtdMoedas;
	private TextView txtQtdMoedaCupom;
	private TextView txtqtdSeusCupons;
	private FlowLayout flowLayoutNroCupons;
	// movendo vips
	private FlowLayout flowGaleraVip;
	private String qtdMoeda;
	private JSONObject dadosVipReduz;
	/* Layout Placeholder */
	private View mPlaceholderView;
	private int mMaxScrollY;
	// Qtd Visão
	private int qtdVisaoPart = 0;
	/**
	 * Initial text for the txtCatada counter.
	 */
	// numCatadas
	private String numCatadas = "10";
	private LinearLayout linearSolicitacoes;
	/* Linear layout geral */
	private LinearLayout linearExperiencias;
	private LinearLayout linearExperienciasPerfil;
	/**
	 * Paging cursors start at "0". montarExperiencias copies the profile or experience cursor into
	 * idUltimoPost before each load.
	 */
	private String idUltimoPost = "0";
	//////// FRAMEWORK ANDROID PARA SOLICITAR
	//////// ATUALIZAÇÃO DAS POSTAGENS POR HANDS FREE
	private PullToRefreshLayout mPullToRefreshLayout;
	private int width;
	ScrollViewExt mScroller;
	private RelativeLayout layoutPai;
	private LinearLayout linearLayoutOport;
	private static final int STATE_EXPANDED = 3;
	private boolean noAnimation = false;
	private String jROfertas = "";

	private String jRPromocoes = "";

	private String jREmpresas = "";
	private JSONArray arrayParticipantes;

	/**
	 * These cursors start at "0", and a cursor is set back to "0" to load a list from the start.
	 */
	private String idUltimoPostExperiencia = "0";
	private String idUltimoPostPerfil = "0";

	/**
	 * jRDicas holds the last type 0 response and paramsOldDicas holds the query it came from. An
	 * empty key never equals a built query, so clearing it forces a refetch.
	 */
	private String jRDicas = "";

	private String paramsOldOfertas = "";

	private String paramsOldPromocoes = "";
	private String paramsOldEmpresas = "";
	private String paramsOldDicas = "";

	private int qtdVisaoGaleraVip;
	private int qtdCupomExibir;

	private ActionBar actionBar;

	
	private CharSequence mTitle;

	/**
	 * Only one countdown runnable is meant to be live at a time. It is removed from
	 * handlerCronDetalhe before a new one replaces it.
	 */
	private Runnable updateCronDetalhe;
	/**
	 * Handler() binds to the Looper of the thread that builds the activity, so posted runnables
	 * run on the UI thread and may touch views.
	 */
	private Handler handlerCronDetalhe = new Handler();
	/**
	 * Kept as a field so the anonymous and nested code can create views with this activity as
	 * their context.
	 * Field initializer, so it refers to this activity instance from construction.
	 * Inner listeners and tasks use this reference to reach the activity.
	 */
	// Contexto
	private Context ctx = this;
	// LayoutInflater
	// Views
	private View vi = null;

	private DisplayImageOptions optFoto;
	private DisplayImageOptions optRounded;
	private DisplayImageOptions optDefault;

	// Layouts Auxiliares
	private LayoutInflater inflater = null;

	/**
	 * Delay in milliseconds after a search edit before input_finish_checker runs.
	 */
	private long idle_min = 1000L;
	private long last_text_edit = 0L;

	/**
	 * A Handler created in a field initializer binds to the looper of the thread building the
	 * activity, which is the main thread. Runnables posted here, such as the idle search checker,
	 * therefore run on the UI thread.
	 */
	private Handler h = new Handler();

	private EditText edtBuscaVip;
	// Tipo da oportunidade
	private String tipo;
	private boolean already_queried = false;
	private String idObjMarcado;
	private LazyImageLoadAdapter lazyAdapter;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The array has exactly eight slots, so valid indexes are 0 to 7. Any added parameter needs a
	 * larger array.
	 */
	// GetLocation
	private String[] parametrosMontarOfertas = new String[8];

	private String cidadeUf;

	private TextView txtCidade;

	private DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	private ListView mDrawerList;

	private ScrollView mDrawerListRight;

	private ImageView imgCateAgora;

	// Gerenciador de imagens
	private ImageLoader iLoader;

	//TextView
	private TextView txtCatada;

	private SharedPreferences settings;

	private String msgCatadas;

	/**
	 * Holds the stored credentials PrefUsuario and PrefSenha used to log in again when a post
	 * fails.
	 */
	private SecurePreferences preferences;

	private View vSeuComent;

	private DisplayImageOptions optEmpresa;

	private Handler handlerCronFeedOport = new Handler();

	private Runnable updateCronFeedOport;

	private View addCupomView;

	private ImageView imgConteudoPost;

	private ProgressBar progBarPost;

	private String buscaVip;

	private RelativeLayout layoutBtnDicas;

	private RelativeLayout layoutBtnEmpresas;
	private RelativeLayout layoutBtnOfertas;

	private RelativeLayout layoutBtnPromocoes;

	private RelativeLayout layoutCabecalhoExperiencias;

	private RelativeLayout layoutEnviandoPost;

	private RelativeLayout layoutNovasDicas;

	private RelativeLayout layoutReservar;
	private LinearLayout linearComoFunciona;
	private LinearLayout linearDetalheOport;
	private LinearLayout linearEmpresas;
	private LinearLayout linearExtrato;

	private LinearLayout linearGaleraVIP;
	private LinearLayout linearVisita;

	// Qtd de moedas por cupom
	private int qtdMoedasCupom;

	private LocationManager locationManager;

	private LocationListener ll;

	private ProgressDialog pdLocation;

	private View vPost;

	// Limite de cupons
	private int limiteCupom;

	private AlertDialog alertDialogDescontos;

	// Cronometro do premio
	private RelativeLayout layoutCronPremio;

	private String dtUltNotif;

	private JSONObject objVerPontos;

	// Obj da reserva de oferta
	private JSONObject objResOferta;
	private int ultConteudoAberto;
	private RelativeLayout layoutInfoExp;
	JSONArray arrayNotifDialog = new JSONArray();
	private JSONObject objNotif;
	private LinearLayout linearRanking;

	/**
	 * Being static, this field is shared by every instance. Readers see whichever activity was
	 * assigned last, and that reference outlives the activity until it is overwritten.
	 * atualizarPerfil reaches the application through this static reference. It must be set before
	 * that method runs.
	 */
	public static Activity instancia;

	private AlertDialog alertDialogLocais;
	// alertDialog
	private AlertDialog dialogTrancarPote;

	private JSONArray arrayOport;

	private int comecarScrool;
	/**
	 * Java starts int fields at 0, so a back press before any screen code is set falls into case
	 * 0. The scroll fields hold saved vertical offsets per list, and 0 means the top.
	 * Value 5 marks the player list screen in this class.
	 * Selects which content onRefreshStarted reloads.
	 */
	private int conteudoAberto;

	// Verificar conexão da internet
	private ConnectivityManager connectivityManager;

	private int idEmpresaEscolhida;
	// Id Oportunidade
	private String idOport;

	private ImageView imgPoteComMoeda;
	private ImageView imgPoteSemMoeda;

	private ScrollViewExt layoutScrollOport;

	private RelativeLayout menuSelected;

	private MyBroadcastReceiver myBroadcastReceiver;

	private JSONObject objInfoParceiro;
	private JSONObject objInfoVip;

	private DisplayImageOptions optDica;

	private ProgressBar progBarFeedOport;
	private ProgressBar progBarFeedTopo;

	private int scrollDetOport;
	private int scrollDicas;
	private int scrollEmpresas;
	private int scrollOport;

	private ScrollViewListener scrollViewListener;

	private String ultIdParc;

	private View vGaleraVip;

	// perfil reduzido
	private int posicaoVips = 0;
	private int tipoPesquisa = 0;
	private long tempo = 0L;
	private long tempoCroPote = 0L;
	// Prim vez
	private boolean fimPrimeiraVez = true;//indica se ainda está na primeira "excução" do conteudo
	private boolean mostrarOpcoesVisualizacao = true;

	private String idUltimoPostParceiro = "0";
	// Id Experiencias
	private String idvExperiencias = "0";
	private String jRCidadeVisiveis = "";

	private ArrayList<String> notificacoes = new ArrayList<>();
	private ArrayList<Item> items = new ArrayList<>();

	/* Runs the VIP search once typing in the search field has been idle long enough. */
	private Runnable input_finish_checker = new Runnable() {
		@Override
		public void run() {
			// The check fires once typing has been idle for idle_min minus 500 ms, which is 500 ms
			// with the current values. Example: with a last edit at 10,000 ms it is true only once
			// the clock passes 10,500 ms. Raising idle_min lengthens the wait by the same amount.
			if (System.currentTimeMillis() > OfertasPremios.this.last_text_edit + OfertasPremios.this.idle_min - 500L
					&& !OfertasPremios.this.already_queried) {
				// The flag is set only for the duration of the synchronous search call and is
				// cleared right after it. A later run of this checker can therefore search again
				// as soon as the idle condition holds.
				OfertasPremios.this.already_queried = true;
				OfertasPremios.this.mostrarVipsPesquisados(OfertasPremios.this.buscaVip);
				OfertasPremios.this.already_queried = false;
			}
		}
	};

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		((Codevip) getApplication()).setEstadoApp("onCreate");

		setContentView(R.layout.activity_ofertas_premios);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		instancia = this;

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

		settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

		preferences = new SecurePreferences(this, "Preferences",
				"YOUR_PREFERENCES_SECRET", true);
		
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
		instancia.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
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

		mDrawerToggle = new ActionBarDrawerToggle(instancia, /*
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
				if (conteudoAberto == NOTIFICACAO) {
					actionBar.setLogo(R.drawable.ic_launcher);
					getSupportActionBar().setTitle("Notificações");
				} else if (conteudoAberto == EXPERIENCIAS || conteudoAberto == POST) {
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
				if (conteudoAberto == EXPERIENCIAS || conteudoAberto == POST) {
					actionBar.setLogo(R.drawable.ic_launcher);
				}

				getSupportActionBar().setTitle("Menu");
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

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
					SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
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
					((Codevip) instancia.getApplication()).listPessoas = new ArrayList<>();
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
			taskNavDrawer.execute((Void[]) null);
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

				SharedPreferences settings2 = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				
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
		handlerCronDetalhe.removeCallbacks(updateCronDetalhe);

		unregisterReceiver(myBroadcastReceiver);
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

	/**
	 * Back navigation is a state machine over two codes: conteudoAberto is the screen on display
	 * and ultConteudoAberto the screen to return to. Each case hides the current panel, shows the
	 * return target, and then rewrites both codes so the next back press knows where it came from.
	 */
	@Override
	public void onBackPressed() {

		Log.i("teste", "conteudoAberto: " + conteudoAberto);
		Log.i("teste", "ultConteudoAberto: " + ultConteudoAberto);
		switch (conteudoAberto) {

		case NOTIFICACAO: // Notificações

			// The notifications screen is handled entirely by visualizarNotificacoes; the screen
			// codes are not changed here.
			visualizarNotificacoes(true);

			break;

		case OPORTUNIDADE: // Ofertas (Prêmios)

			alterarSelecaoBotao(layoutBtnDicas);

			// If the experiences list already has children, it is shown again in place with its
			// saved scroll position. If it is empty, it is rebuilt through selectItem.
			if(linearExperiencias.getChildCount() != 0){
				
				fimPrimeiraVez = true;

				
				// Any exception here is only printed, so the panel switch below still runs even if
				// the quick-return or placeholder views fail.
				try {
						
					mQuickReturnView.clearAnimation();
					mQuickReturnView.setVisibility(View.GONE);
					
					mPlaceholderView.setVisibility(View.GONE);

				
				} catch (Exception e) {

					e.printStackTrace();
				
				}
				
				linearLayoutOport.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				// This records 7 as the current screen and the screen just left as the way back.
				// The same pairing is used in every branch that returns to the experiences list.
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = OPORTUNIDADE;
				
				// The scroll is posted so it runs after the visibility change has gone through
				// layout. Scrolling at once would act on content that is still hidden.
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});

			}else{

				selectItem("6", 6);
				
			}
			
			break;

		case COND_ESPECIAL: // Promoções
			if (ultConteudoAberto == PARCEIRO) {

				alterarSelecaoBotao(layoutBtnEmpresas);
				// ultIdParc must hold a decimal integer string. Integer.parseInt throws on null or
				// other text, and nothing here catches it, so the back press would end with an
				// exception.
				selectItem("7", Integer.parseInt(ultIdParc));
				

			} else if (ultConteudoAberto == OPORTUNIDADE) {

				alterarSelecaoBotao(layoutBtnOfertas);
				selectItem("2", 2);

			} else if (ultConteudoAberto == PERFIL) {

				alterarSelecaoBotao(layoutBtnDicas);

				// The saved scroll is reset to 0 before the list is rebuilt, so the new list opens
				// at the top rather than at the old offset.
				scrollDicas = 0;
				selectItem("6", 4);

				
			} else if( ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);
				
				fimPrimeiraVez = true;

				linearLayoutOport.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = COND_ESPECIAL;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			
			} else {

				// Fallback for an unknown return code: the experiences list is reloaded from the
				// top.
				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case PARCEIRO:
			Log.i("teste", "ultConteudoAberto: " + ultConteudoAberto);
			// The opportunities list is emptied before any branch runs, so every way out of screen
			// 3 leaves it without children.
			linearLayoutOport.removeAllViews();

			if (ultConteudoAberto == COND_ESPECIAL) {

				alterarSelecaoBotao(layoutBtnPromocoes);
				selectItem("3", 3);

			}else if (ultConteudoAberto == OPORTUNIDADE || ultConteudoAberto == PARCEIRO
					|| ultConteudoAberto == DETALHE_OPORT) {

				alterarSelecaoBotao(layoutBtnOfertas);
				selectItem("2", 2);

			}else if (ultConteudoAberto == EMPRESAS) {

				// Returning to the company list needs the quick-return header and its placeholder
				// restored, because other screens hide them.
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearLayoutOport.setVisibility(View.GONE);

				linearExperiencias.setVisibility(View.GONE);
				layoutCabecalhoExperiencias.setVisibility(View.GONE);
				linearSolicitacoes.setVisibility(View.GONE);
				linearComoFunciona.setVisibility(View.GONE);
				linearExtrato.setVisibility(View.GONE);
				linearRanking.setVisibility(View.GONE);
				linearVisita.setVisibility(View.GONE);
				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = PARCEIRO;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});
				
			} else if (ultConteudoAberto == PERFIL) {

				alterarSelecaoBotao(null);
				scrollDicas = 0;
				selectItem("6", 4);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				selectItem("6", 6);

			}

			break;

		case DETALHE_OPORT: // Oportunidades

			if (ultConteudoAberto == COND_ESPECIAL) {
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);
				// Only the header, button and title are restored here. The list itself is made
				// visible by the shared block after the branches.
				setTitle("Promoções");

			} else if (ultConteudoAberto == OPORTUNIDADE) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);
				setTitle("Prêmios");

			} else if (ultConteudoAberto == PARCEIRO) {

				alterarSelecaoBotao(layoutBtnEmpresas);
				conteudoAberto  = ultConteudoAberto;
				ultConteudoAberto = DETALHE_OPORT;
				// ultIdParc is the partner page this detail was opened from. Both codes are set
				// before selectItem is called, so the company screen becomes current with 4 as its
				// way back.
				selectItem("15", Integer.parseInt(ultIdParc));

			} else if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);
				
				fimPrimeiraVez = true;

				
				try {

					mQuickReturnView.clearAnimation();
					mQuickReturnView.setVisibility(View.GONE);
					
					mPlaceholderView.setVisibility(View.GONE);

				
				} catch (Exception e) {

					e.printStackTrace();
				
				}
				
				linearLayoutOport.setVisibility(View.GONE);
				linearDetalheOport.setVisibility(View.GONE);
				layoutReservar.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = DETALHE_OPORT;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
				
			} else if (ultConteudoAberto == POST) {

				alterarSelecaoBotao(layoutBtnDicas);

				scrollDicas = 0;
				selectItem("6", 6);

			} else if (ultConteudoAberto == PERFIL) {

				// The feed progress bar is hidden before leaving, because this path does not pass
				// through the branches that hide it.
				progBarFeedOport.setVisibility(View.GONE);

				alterarSelecaoBotao(null);

				scrollDicas = 0;
				selectItem("6", 4);

			} else if (ultConteudoAberto == EMPRESAS) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearLayoutOport.setVisibility(View.GONE);
				linearDetalheOport.setVisibility(View.GONE);
				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = DETALHE_OPORT;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else {

				alterarSelecaoBotao(layoutBtnOfertas);
				selectItem("2", 2);

			}

			// This overrides the fimPrimeiraVez values set in the branches above. It reads
			// ultConteudoAberto as those branches left it, so the 6 and 7 branches, which stored
			// 4, always end with true here.
			if (ultConteudoAberto == EXPERIENCIAS || ultConteudoAberto == POST) {

				fimPrimeiraVez = false;

			} else {

				fimPrimeiraVez = true;

			}

			// This swaps the codes so the restored screen becomes current and 4 becomes its way
			// back. For example, ultConteudoAberto 2 gives conteudoAberto 2 and ultConteudoAberto
			// 4. The 6 and 7 branches already store 4, so they skip the swap.
			if (ultConteudoAberto != DETALHE_OPORT) {
				
				conteudoAberto = ultConteudoAberto;
				ultConteudoAberto = DETALHE_OPORT;

			}
			// The 7 and 6 branches leave conteudoAberto at 7 or 6 and keep the experiences or
			// company list showing. Every other path gets the opportunities list made visible
			// here, with the detail and reserve panels hidden.
			if (conteudoAberto != EXPERIENCIAS && conteudoAberto != EMPRESAS) {
				
				linearLayoutOport.setVisibility(View.VISIBLE);
				linearDetalheOport.setVisibility(View.GONE);
				layoutReservar.setVisibility(View.GONE);
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollDetOport);

					}
				});

			}

			break;

		case GALERA_VIP: // Galera.Vip

			if (ultConteudoAberto == COND_ESPECIAL) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearGaleraVIP.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				// Only conteudoAberto changes with the branch; the title and button show
				// promotions while the code becomes 1.
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = EMPRESAS;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == OPORTUNIDADE) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearGaleraVIP.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = EMPRESAS;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearGaleraVIP.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = GALERA_VIP;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case EMPRESAS: // Empresas Parceiras
			if (ultConteudoAberto == COND_ESPECIAL) {

				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearEmpresas.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = COND_ESPECIAL;
				ultConteudoAberto = EMPRESAS;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == OPORTUNIDADE) {

				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearEmpresas.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = EMPRESAS;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearEmpresas.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = EMPRESAS;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
				
			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}
			break;

		case PERFIL: // Minhas Experiências
			if (ultConteudoAberto == COND_ESPECIAL) {

				alterarSelecaoBotao(layoutBtnPromocoes);

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				fimPrimeiraVez = true;
				
	            linearExperienciasPerfil.setVisibility(View.GONE);
	            linearExperiencias.setVisibility(View.GONE);

	            linearLayoutOport.setVisibility(View.VISIBLE);
	            
				setTitle("Promoções");
				conteudoAberto = COND_ESPECIAL;
				ultConteudoAberto = PERFIL;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == DETALHE_OPORT) {

				alterarSelecaoBotao(layoutBtnOfertas);

				// A bare View only carries the tag "tipo-idOport" built from the stored fields, so
				// abrirDetalheOport can reopen that opportunity detail. If either field is null,
				// Java string concatenation puts the text "null" in the tag.
				View view = new View(ctx);

				// The same tag form is used in cases 11 to 15 to reopen the detail.
				view.setTag(this.tipo + "-" + this.idOport);

	            linearExperienciasPerfil.setVisibility(View.GONE);
	            linearExperiencias.setVisibility(View.GONE);

				abrirDetalheOport(view);
				
			} else if (ultConteudoAberto == OPORTUNIDADE) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

	            linearExperienciasPerfil.setVisibility(View.GONE);
	            linearExperiencias.setVisibility(View.GONE);
				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = PERFIL;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});
				
			} else if (ultConteudoAberto == GALERA_VIP) {

				alterarSelecaoBotao(null);
				
				selectItem("4", 4);
				
			} else if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);
				
				try {

					mQuickReturnView.clearAnimation();
					mQuickReturnView.setVisibility(View.GONE);
					
					mPlaceholderView.setVisibility(View.GONE);

				
				} catch (Exception e) {

					e.printStackTrace();
				
				}
				
	            linearExperiencias.setVisibility(View.VISIBLE);
				linearExperienciasPerfil.setVisibility(View.GONE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = PERFIL;
				
				fimPrimeiraVez = true;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == EMPRESAS) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearExperienciasPerfil.setVisibility(View.GONE);
				layoutCabecalhoExperiencias.setVisibility(View.GONE);
	            
				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = PERFIL;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == RANKING) {

				selectItem("21", 21);

			} else if (ultConteudoAberto == PARCEIRO) {

				// Back to the partner page these experiences were opened from.
				selectItem("7", Integer.parseInt(ultIdParc));

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);

				selectItem("6", 6);

			}
			break;

		// Screen 9 always goes back to the experiences list through a full reload, whatever the
		// stored return code is.
		case POST:
			alterarSelecaoBotao(layoutBtnDicas);
			selectItem("6", 6);
			break;

		case SOLICITACOES: // Solicitações

			if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = SOLICITACOES;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == EMPRESAS) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = SOLICITACOES;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == COND_ESPECIAL) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = COND_ESPECIAL;
				ultConteudoAberto = SOLICITACOES;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == OPORTUNIDADE) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				// fimPrimeiraVez is reset to true on nearly every return path, so the screen that
				// comes back starts from its initial state.
				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = SOLICITACOES;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == DETALHE_OPORT) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);
				view.setTag(this.tipo + "-" + this.idOport);
				
				linearSolicitacoes.setVisibility(View.GONE);

				abrirDetalheOport(view);
				
			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case EMP_NAO_PARCEIRA: // Minhas Experiências

			if (ultConteudoAberto == EMPRESAS) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearExperiencias.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = EMP_NAO_PARCEIRA;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == COND_ESPECIAL) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearExperiencias.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = COND_ESPECIAL;
				ultConteudoAberto = EMP_NAO_PARCEIRA;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == OPORTUNIDADE) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearExperiencias.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = EMP_NAO_PARCEIRA;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == DETALHE_OPORT) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearExperiencias.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case COMO_FUNCIONA: // Como Funciona

			if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = COMO_FUNCIONA;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == EMPRESAS) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = COMO_FUNCIONA;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == COND_ESPECIAL) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = COND_ESPECIAL;
				ultConteudoAberto = COMO_FUNCIONA;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == OPORTUNIDADE) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = COMO_FUNCIONA;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == DETALHE_OPORT) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearComoFunciona.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case EXTRATO: // Extrato

			if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = EXTRATO;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == EMPRESAS) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = EXTRATO;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == COND_ESPECIAL) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = COND_ESPECIAL;
				ultConteudoAberto = EXTRATO;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == OPORTUNIDADE) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = EXTRATO;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == DETALHE_OPORT) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearExtrato.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case RANKING: // Ranking

			if (ultConteudoAberto == EXPERIENCIAS) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = EXPERIENCIAS;
				ultConteudoAberto = RANKING;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == EMPRESAS) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = EMPRESAS;
				ultConteudoAberto = RANKING;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == COND_ESPECIAL) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = COND_ESPECIAL;
				ultConteudoAberto = RANKING;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == OPORTUNIDADE) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = OPORTUNIDADE;
				ultConteudoAberto = RANKING;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == DETALHE_OPORT) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearRanking.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		// This also catches 7, 10 and any unknown code. Back on the experiences screen (code 7)
		// therefore sends the whole task to the background rather than finishing the activity, so
		// its state is kept.
		default:

			moveTaskToBack(true);

		}

	}

    public boolean onCreateOptionsMenu(Menu menu) {
	
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.activity_acoes_principais, menu);

	MenuItem itemLupa = menu.findItem(R.id.itemLupa);
	MenuItemCompat.setActionView(itemLupa, R.layout.actionbar_lupa_layout);
	RelativeLayout layLupa = (RelativeLayout) MenuItemCompat.getActionView(itemLupa);
	RelativeLayout layoutPesquisa = (RelativeLayout) layLupa.findViewById(R.id.layoutPesquisa);
	
	layoutPesquisa.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
		    // Copies the current scroll offset into all three section fields before leaving, so
		    // whichever section is shown on return keeps the same position.
		    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
		    Intent it = new Intent(ctx, PesquisarVips.class);
		    // Request code 10 marks the result that comes back from the search screen.
		    startActivityForResult(it, REQ_CODE_PESQUISA);
		}else{
		    Toast.makeText(ctx, semInternet, Toast.LENGTH_SHORT).show();
		}
	    }
	});



	MenuItem item = menu.findItem(R.id.badge);
	MenuItemCompat.setActionView(item, R.layout.actionbar_badge_layout_teste);
	RelativeLayout layNotif = (RelativeLayout) MenuItemCompat.getActionView(item);
	RelativeLayout layoutNotif = (RelativeLayout) layNotif.findViewById(R.id.layoutNotif);
	txtNumNotif = (TextView) layNotif.findViewById(R.id.actionbar_notifcation_textview_teste);
	imgNotif = (ImageView) layNotif.findViewById(R.id.actionbar_notifcation_imageview_teste);
	// The badge count starts hidden, and abrirDialogNotif hides it again once the list is opened.
	txtNumNotif.setVisibility(TextView.INVISIBLE);
	
	layoutNotif.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (arrayNotifDialog.length() > 0) {
		    abrirDialogNotif();
		} else {
		    Toast.makeText(ctx, "Sem notificações", Toast.LENGTH_SHORT).show();
		}
	    }
	});



	MenuItem itemPerfil = menu.findItem(R.id.itemPerfil);
	MenuItemCompat.setActionView(itemPerfil, R.layout.actionbar_perfil_layout);
	RelativeLayout layPerfil = (RelativeLayout) MenuItemCompat.getActionView(itemPerfil);
	RelativeLayout layoutPerfil = (RelativeLayout) layPerfil.findViewById(R.id.layoutPerfil);
	ImageView impPerfil = (ImageView) layPerfil.findViewById(R.id.actionbarImgPerfil);
	// Falls back to an empty string when no "PrefFoto" preference is stored.
	iLoader.displayImage(settings.getString("PrefFoto", ""), impPerfil, optRounded);
	layoutPerfil.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mDrawerLayout.isDrawerOpen(mDrawerListRight)) {
		    mDrawerLayout.closeDrawer(mDrawerListRight);
		} else {
		    mDrawerLayout.openDrawer(mDrawerListRight);
		}
	    }
	});

	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets the badge, closes both drawers, shows the quick action list anchored on btnNotifFake
     * and then marks every notification as viewed.
     */
    public void abrirDialogNotif() {
	// txtNumNotif and imgNotif are assigned only in onCreateOptionsMenu, so they can still be null
	// here; the catch lets the list open anyway.
	try {
	    txtNumNotif.setVisibility(TextView.INVISIBLE);
	    imgNotif.setImageResource(R.drawable.not_ativ);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	mDrawerLayout.closeDrawers();
	Button btnNotifFake = (Button) findViewById(R.id.btnNotifFake);
	RelativeLayout.LayoutParams layoutParams;
	if (arrayNotifDialog.length() > 5) {
	    layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(60, ctx), Conversor.dpToPx(22, ctx));
	} else {
	    layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(60, ctx), Conversor.dpToPx(1, ctx));
	}
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	quickAction.show(btnNotifFake);
	quickAction.show(btnNotifFake);
	visualizarTodasNotificacoes();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// Syncs after state restore so the toggle icon matches whether the drawer is open.
	mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void longClickItem(String id) {
	// Only id "0" does anything; any other id is ignored.
	if (id.equals("0")) {
	    Intent it = new Intent(ctx, AcumulouGanhou.class);
	    startActivity(it);
	}
    }

    /**
     * Does nothing while offline, so the previous selection stays highlighted. A null view clears
     * the selection and shows the launcher icon. Tags 7 and 8 show the logo, and every other tag
     * shows the launcher icon.
     */
    public void alterarSelecaoBotao(View v) {
	if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
	    menuSelected.setSelected(false);
	    if (v != null) {
		menuSelected = (RelativeLayout) v;
		menuSelected.setSelected(true);
		int tag = Integer.parseInt(v.getTag().toString());
		if (tag == 7 || tag == 8) {
		    actionBar.setLogo(R.drawable.logo);
		} else {
		    actionBar.setLogo(R.drawable.ic_launcher);
		}
	    } else {
		actionBar.setLogo(R.drawable.ic_launcher);
	    }
	}
    }

    public void abrirOpcaoMenu(View v) {
	// The tag must hold an integer string, otherwise parseInt throws NumberFormatException.
	int tag = Integer.parseInt(v.getTag().toString());
	// Tag 10 opens a post, so it leaves the menu selection unchanged.
	if (tag != 10)
	    alterarSelecaoBotao(v);
	// Each tag opens the item one below it, e.g. tag 2 opens item 3 and tag 7 opens item 6.
	switch (tag) {
	case 7:// experiencias
	    scrollDicas = 0;
	    // Tapping 7 again while it is already open and online reloads page 1 and scrolls to the
	    // top, instead of reopening it.
	    if (conteudoAberto == EXPERIENCIAS && ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
		montarExperiencias(1);
		// The refresh indicator is set only on API 11 and above.
		if (Build.VERSION.SDK_INT >= 11)
		    mPullToRefreshLayout.setRefreshing(true);
		layoutScrollOport.fullScroll(ScrollView.FOCUS_UP);
	    } else {
		selectItem("6", 6);
	    }
	    break;
	case 2:
	    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
	    selectItem("3", 3);
	    break;
	case 1:
	    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
	    selectItem("2", 2);
	    break;
	case 6:
	    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
	    selectItem("5", 5);
	    break;
	case 10:
	    // A throwaway view tagged "0" stands in for a tapped item when calling abrirPostagem.
	    View view = new View(this);
	    view.setTag("0");
	    abrirPostagem(view);
	    break;
	}
    }

    /**
     * Marks the bar as hidden (mState 1) and shifts it by the last rawY, which is also stored as
     * mMinRawY.
     */
    public void ocutarBarraTop1() {
	mState = STATE_OFFSCREEN;
	mMinRawY = rawY;
	int translationY = mMinRawY;

	// Below API 11 setTranslationY is unavailable, so a zero-length animation with fill-after
	// holds the offset.
	if (Build.VERSION.SDK_INT <= 11) {
	    anim = new TranslateAnimation(0, 0, translationY, translationY);
	    anim.setFillAfter(true);
	    anim.setDuration(0);
	    mQuickReturnView.startAnimation(anim);
	} else {
	    mQuickReturnView.setTranslationY(translationY);
	}
    }

    /**
     * Slides the bar in from -mQuickReturnHeight over 250 ms. noAnimation stays true until it
     * ends, and then mState becomes 3 and mMinRawY takes the current rawY.
     */
    public void mostrarBarraTop1() {
	noAnimation = true;
	// Returns the resting offset to 0, clearing the shift left by ocutarBarraTop1. This runs
	// before the slide starts: below API 12 a later animation would replace the slide, and its
	// end listener would never run.
	if (Build.VERSION.SDK_INT <= 11) {
	    anim = new TranslateAnimation(0, 0, 0, 0);
	    anim.setFillAfter(true);
	    anim.setDuration(0);
	    mQuickReturnView.startAnimation(anim);
	} else {
	    mQuickReturnView.setTranslationY(0);
	}
	anim = new TranslateAnimation(0, 0, -mQuickReturnHeight, 0);
	anim.setFillAfter(true);
	anim.setDuration(250);
	mQuickReturnView.startAnimation(anim);
	anim.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
		noAnimation = false;
		mMinRawY = rawY;
		mState = STATE_EXPANDED;
	    }
	});
    }

    /**
     * Receives location updates; only onLocationChanged does any work.
     */
    private class GpsListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
			// Updates are removed after the first fix, so each getLocation call yields a single
			// location.
			locationManager.removeUpdates(ll);
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	
	} //Fim classe interna para pegar a localização
    
    /**
     * Drawer dispatcher. The id string picks the screen and position carries an id or mode for
     * that screen.
     */
    @SuppressWarnings("deprecation")
    public void selectItem(String id, int position) {
		// Every selection starts with the top feed and header hidden. One that replaces the content
		// also turns pull-to-refresh off; only cases 2, 3, 5, 6 and 12 turn it back on.
		progBarFeedTopo.setVisibility(View.GONE);
		layoutNovasDicas.setVisibility(View.GONE);
		layoutCabecalhoExperiencias.setVisibility(View.GONE);

		// Without network only id "0" goes on, because the about dialog needs no request. Every
		// other id just closes the drawer and shows the message.
		if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager) && !id.equals("0")) {
			mDrawerLayout.closeDrawer(mDrawerListRight);
			Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
		} else {
			try {
				
				// Ids 0, 10, 13, 17, 18, 19 and 22 skip the reset below. They open a dialog,
				// another activity or a coupon screen, so the content already on screen is kept.
				if(!id.equals("0") && !id.equals("10") && !id.equals("13") && !id.equals("17") && !id.equals("18") && !id.equals("19") && !id.equals("22") ) {
					// PullToRefreshLayout is only driven on Honeycomb and later, matching the other
					// SDK checks in this method.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mPullToRefreshLayout.setEnabled(false);
						mPullToRefreshLayout.setRefreshComplete();	
					}
					
					layoutInfoExp.setVisibility(View.GONE);
					if(conteudoAberto == NOTIFICACAO) //Contéudo aberto - Inbox
						visualizarNotificacoes(true);
					
					if(conteudoAberto == DETALHE_OPORT) { //Contéudo aberto - Aba oportunidade
						linearDetalheOport.setVisibility(View.INVISIBLE);
						layoutReservar.setVisibility(View.INVISIBLE);
					}

					// The Inbox (conteudoAberto 0) keeps its counters and lists. Any other open
					// content has both counters zeroed and its containers cleared before the new
					// screen is built.
					if(conteudoAberto != NOTIFICACAO) { //Se conteudo aberto for diferente do Inbox reinicia os seguintes dados
						contIduo = 0;
						contIdup = 0;
						fimPrimeiraVez = false;
						
						// These ids hide the list instead of emptying it. The other ids clear it
						// so they can refill it.
						if(Integer.parseInt(id) == 4 ||Integer.parseInt(id) == 5 || Integer.parseInt(id) == 6 || Integer.parseInt(id) == 14 || Integer.parseInt(id) == 16 || Integer.parseInt(id) == 20|| Integer.parseInt(id) == 21) //Essas telas nao usam essa LinearLayout
							linearLayoutOport.setVisibility(View.GONE);
						else
							linearLayoutOport.removeAllViews();
		
						if(Integer.parseInt(id) == 2 || Integer.parseInt(id) == 3  || Integer.parseInt(id) == 4|| Integer.parseInt(id) == 5 || Integer.parseInt(id) == 8 || Integer.parseInt(id) == 9 || Integer.parseInt(id) == 14 || Integer.parseInt(id) == 16 || Integer.parseInt(id) == 20|| Integer.parseInt(id) == 21) //Essas telas nao usam essa LinearLayout
							linearExperiencias.setVisibility(View.GONE);
						else
							linearExperiencias.removeAllViews();
						linearDetalheOport.removeAllViews();
						linearGaleraVIP.removeAllViews();
						linearEmpresas.setVisibility(View.GONE);
						linearExperienciasPerfil.removeAllViews();
						linearSolicitacoes.removeAllViews();
						linearComoFunciona.removeAllViews();
						linearExtrato.removeAllViews();
						linearRanking.removeAllViews();
						linearVisita.removeAllViews();
							    
					} //Fim if conteudo aberto
				} 
		    } catch (Exception t) {
		    	Toast.makeText(ctx, t.toString(), Toast.LENGTH_LONG).show();
				t.printStackTrace();
		    }
		    
			// The id must be a decimal string. This parseInt is outside the try above, so a
			// non-numeric id throws out of selectItem.
			switch (Integer.parseInt(id)) {
			case 1:
				AsyncTask<Void, Void, Void> taskSair = new AsyncTask<Void, Void, Void>(){
					JSONObject objSair;
					final ProgressDialog pd = new ProgressDialog(ctx);
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						pd.setMessage("Saindo...");
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
							String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=Acessar&o=sairDoSistema&regId="+regid);
				        	objSair = new JSONObject(jsonResult);
						} catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						pd.dismiss();
						try {
							// If the request or parse failed, objSair is still null. getBoolean
							// then throws and the generic error toast below is shown.
							if(objSair.getBoolean("success")) {
								//Apaga as preferencias
								SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);	  
								final SharedPreferences.Editor editor = settings.edit();   
								editor.putString("PrefUsuario","");
								editor.putString("PrefSenha","");
								editor.putString("PrefFacebook","");
								// PrefBalaoInfo is reset to "1" rather than emptied, unlike the
								// other keys.
								editor.putString("PrefBalaoInfo","1");
								editor.putString("PrefLogarFacebook","");
								editor.putString("PrefPesqRecentes","");
								editor.putString("PrefTokenFacebook","");
								editor.putString("PrefPontos","");
								editor.putString("PrefCidadesRecentes","");
								// The commit has to come before the two reads below. Those reads
								// copy the now-empty user and password into SecurePreferences so
								// both stores stay in step.
								editor.commit();
								preferences.put("PrefUsuario", settings.getString("PrefUsuario",""));
								preferences.put("PrefSenha", settings.getString("PrefSenha",""));
								Intent it;
								it = new Intent(instancia, Login.class);
								startActivity(it);
							} else {
								Toast.makeText(ctx, objSair.getString("errors"), Toast.LENGTH_LONG).show();
							}
						}catch (Exception t) {
							Toast.makeText(ctx, "Um erro ocorreu!", Toast.LENGTH_LONG).show();
						}
					}

				};
				// On Honeycomb and later the parallel pool is used, so logout is not queued behind
				// other AsyncTasks on the serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					taskSair.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					taskSair.execute((Void[])null);
				break;
			case 2:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				montarOfertasEPremios("8","1","","","","","op","");
				break;
			case 3:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				montarOfertasEPremios("8","1","","","","","ce","");
				break;
			case 4:
				// The current scroll offset is stored for all three content types so each can
				// restore it on return.
				scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
				alterarSelecaoBotao(null);
				qtdVisaoGaleraVip = 0;
				posicaoVips = 0;
				miniPerfilAberto = false;
				montarGaleraVIP();
				break;
			case 5:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				montarEmpresas();
				break;
			case 6:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);

				progBarFeedOport.setVisibility(View.GONE);
				// Position 6 is mapped to montarExperiencias(0); any other position is passed
				// through as the mode.
				if(position == 6)
					montarExperiencias(0);
				else
					montarExperiencias(position);
				break;
			case 9:
				// Position carries the profile id here. It is kept as a string for the experiences
				// screen, which is opened in mode 4.
				idvExperiencias = String.valueOf(position);
				alterarSelecaoBotao(null);

				scrollDicas = layoutScrollOport.getScrollY();
				montarExperiencias(4);
				break;
			case 10:
				Intent it;
				it = new Intent(ctx, EditarPerfil.class);
				startActivity(it);
				break;
			case 11:
				linearLayoutNotif.setVisibility(View.VISIBLE);
				break;
			case 12:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				// The dialog may never have been shown, so any failure to cancel it is ignored.
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { e.printStackTrace();}
				
				progBarFeedOport.setVisibility(View.GONE);
				// Stores the chosen place id and resets the last-post cursor to "0", so the
				// partner feed loads from the start.
				idObjMarcado = String.valueOf(position);
				
				idUltimoPostParceiro = "0";
				montarExperiencias(5);
				break;
			case 13:
				Intent in = new Intent(ctx,EncontrarAmigos.class);
				startActivityForResult(in,REQ_CODE_PERFIL);
				break;
			case 14:
				scrollEmpresas =  scrollDicas =  scrollOport = layoutScrollOport.getScrollY();
				alterarSelecaoBotao(null);
				montarSolicitacoes();
				break;
			case 15:
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { }
				
				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);
				
				alterarSelecaoBotao(layoutBtnEmpresas);
				// Cases 15 and 7 differ only in this flag. Position is passed as the last argument
				// in both.
				isIdParceiro = false;
				montarOfertasEPremios("","","","","","","",String.valueOf(position));
				break;
			case 0:
				montarSobre();
				break;
			case 22:
				startActivity(new Intent(ctx,VisitaPremiada.class));
				break;
			case 16:
				scrollEmpresas =  scrollDicas =  scrollOport = layoutScrollOport.getScrollY();
				alterarSelecaoBotao(null);
				
				montarComoFunciona();
				break;
			case 17:
				startActivity(new Intent(ctx,Desafios.class));
				break;
			case 18:
				montarCuponsSorteios(1);
				break;
			case 19:
				montarCuponsSorteios(0);
				break;
			case 20:
				montarExtrato();
				break;
			case 21:
				montarRanking();
				break;
			case 7:
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { }
				alterarSelecaoBotao(layoutBtnEmpresas);
				isIdParceiro = true;
				montarOfertasEPremios("","","","","","","",String.valueOf(position));
				break;
			case 8:
				try {
					alertDialogDescontos.cancel();
				} catch (Exception e) { e.printStackTrace();}
				
				// Position packs the type into its first digit and the id into the rest. A leading
				// 1 gives "o", a leading 2 gives "p", anything else gives "ce". The first digit is
				// always dropped: 2345 gives tag "p-345" and 345 gives "ce-45".
				View view  = new View(ctx);
				
				String tipoOport = "ce";
				String tag = String.valueOf(position);
				alterarSelecaoBotao(layoutBtnPromocoes);
				if(tag.substring(0, 1).equals("1")) {
					tipoOport = "o";
					alterarSelecaoBotao(layoutBtnOfertas);
				} else if(tag.substring(0, 1).equals("2")) {
					tipoOport = "p";
					alterarSelecaoBotao(layoutBtnOfertas);
				}
					
				view.setTag(tipoOport+"-"+tag.substring(1, tag.length()));
				abrirDetalheOport(view);
				break;
			default:
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { }
				alterarSelecaoBotao(layoutBtnEmpresas);
				montarOfertasEPremios("","","","","","","",id);
				break;
			}
			// Reached by every case except the no-network branch, which closes the drawer itself.
			mDrawerLayout.closeDrawer(mDrawerListRight);
		}
	}
    
    @Override
    public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The drawer toggle handles its own icon first; other items go to the superclass.
		return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}
    
    public void preencherPerfil(View vi) {
    	try {
	 		// A missing or malformed PrefPontos falls back to an all-zero score object, so the
	 		// fields below still have values.
	 		objPntAcum = new JSONObject(settings.getString("PrefPontos", ""));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				objPntAcum = new JSONObject("{\"porcentagem\":0,\"pontos\":\"0\",\"posTopVip\":\"0\",\"success\":true,\"nivel\":0}");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    	
    	 try {
	    		String codigo = dadosVip.getString("codigo");
				String posTopVip = "";
				
				try {
					posTopVip = objPntAcum.getString("posTopVip");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// JSONObject.getString returns the text "null" for a JSON null. A profile without
				// a code is shown as "Visitante".
				if(codigo.equals("null"))
					codigo = "Visitante";
				if(posTopVip.equals("null")) {
				}
				
				((Codevip) instancia.getApplication()).setvPerfilVip(vi);
				ImageView imgFotoVip = (ImageView) vi.findViewById(R.id.imgListFotoVip);

				TextView txtCodigo = (TextView) vi.findViewById(R.id.txtListCodigo);
				TextView txtApelido = (TextView) vi.findViewById(R.id.txtListApelidoVip);
				TextView txtListNivelVip = (TextView) vi.findViewById(R.id.txtListNivelVip);
				TextView txtListPorcent = (TextView) vi.findViewById(R.id.txtListPorcent);
				// This local shadows the field of the same name. The check at the end of the
				// method updates the field, not this view.
				TextView txtQtdMoedas = (TextView) vi.findViewById(R.id.txtQtdMoedas);
				TextView txtListNivelLocal = (TextView) vi.findViewById(R.id.txtListNivelLocal);
				TextView txtDicas = (TextView) vi.findViewById(R.id.txtDicas);
				TextView txtSeguindo = (TextView) vi.findViewById(R.id.txtSeguindo);
				TextView txtSeguidores = (TextView) vi.findViewById(R.id.txtSeguidores);
				RelativeLayout layoutSeguindo = (RelativeLayout) vi.findViewById(R.id.layoutSeguindo);
				RelativeLayout layoutSeguidores = (RelativeLayout) vi.findViewById(R.id.layoutSeguidores);
				RelativeLayout layoutDicas = (RelativeLayout) vi.findViewById(R.id.layoutDicas);

				ProgressBar pbNivel = (ProgressBar) vi.findViewById(R.id.progBarListInfoVip);

				iLoader.displayImage(settings.getString("PrefFoto", ""), imgFotoVip, optRounded);			
				txtCodigo.setText(codigo);
				txtApelido.setText(dadosVip.getString("apelido"));
				txtListNivelVip.setText(objPntAcum.getString("nivel"));
				txtListPorcent.setText(objPntAcum.getString("porcentagem")+"% concluído deste nível");
				txtQtdMoedas.setText(objPntAcum.getString("pontos"));
				txtListNivelLocal.setText(dadosVip.getString("cidade")+"-"+dadosVip.getString("estado"));
				txtDicas.setText(dadosVip.getString("dicas"));
				txtSeguindo.setText(dadosVip.getString("seguindo"));
				txtSeguidores.setText(dadosVip.getString("seguidores"));
				// A porcentagem that is not an integer string throws here. The outer catch then
				// skips attaching the click listeners below.
				pbNivel.setProgress(Integer.parseInt(objPntAcum.getString("porcentagem")));
				
				layoutSeguindo.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) {
						try {
							montarSeguidores(dadosVip.getString("id")+"-0"); //0 = seguindo
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				
				layoutSeguidores.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) {
						try {
							montarSeguidores(dadosVip.getString("id")+"-1"); //1 = seguidores
						} catch (Exception e) {
							e.printStackTrace();
						}		}
				});
				
				View.OnClickListener abrirPerfil = new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
						try {
							// Opens the profile through the drawer path with id "9", passing the
							// user's id as position. That id must parse as an int.
							selectItem("9",Integer.parseInt(dadosVip.getString("id")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
				};
				
				layoutDicas.setOnClickListener(abrirPerfil);
				imgFotoVip.setOnClickListener(abrirPerfil);
				txtApelido.setOnClickListener(abrirPerfil);	
						
				} catch (Exception e) {
					e.printStackTrace();
					
				}      
    	
         try {
        	qtdMoeda = objPntAcum.getString("pontos");
        	// A JSON null score is shown as "0".
        	if(qtdMoeda.equals("null"))
        		qtdMoeda  = "0";
        	
        	// The text is only rewritten when it changed.
        	if(!txtQtdMoedas.getText().equals(qtdMoeda))
				txtQtdMoedas.setText(qtdMoeda);
		} catch (Exception e) {
			e.printStackTrace();
		}
         
    }
        
    public void montarSobre() {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // If the package lookup fails, the dialog shows version "0".
        String appVer = "0";
        try {
			appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
        }

		alertDialogBuilder.setTitle("Sobre")
        					.setMessage("Versão: "+appVer+"\n"+getResources().getString(R.string.menu_sobre))
        					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                        @Override
								public void onClick(DialogInterface dialog, int which) {
		                            dialog.cancel();
		                        }
		                    }).setNeutralButton("Termos", new DialogInterface.OnClickListener() {
		                        @Override
								public void onClick(DialogInterface dialog, int which) {
		                        	Uri uri = Uri.parse("https://app.example/regulamento.pdf");
		                        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                        	startActivity(intent);
		                        }
		                    });
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
    }
    
    private void getLocation() {
    	// Not cancelable, so the user cannot dismiss it while the location is being found.
    	pdLocation = new ProgressDialog(ctx);    
        pdLocation.setMessage(getString(R.string.encontrando_localizacao));   
        pdLocation.setCancelable(false);
        pdLocation.setIndeterminate(true);
        pdLocation.show(); 
        //Atualizar localização
		ll = new GpsListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Uses the network provider with no minimum time or distance, so the first fix arrives as
		// soon as one is available.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, ll);
    }

	/**
	 * Resolves the device location to a city and state and asks the server which city to use.
	 * Every failure falls back to the options dialog.
	 */
	private void updateWithNewLocation(Location location) {
		try {
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				Geocoder geocoder = new Geocoder(this, Locale.getDefault());
				try {
					List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
					// With maxResults 1, an empty list falls through silently: no request is made
					// and no dialog is shown.
					if (listAddresses.size() == 1) {
						String uf = "";
						String cidade;
						Address address = listAddresses.get(0);		
						for (int i=0; i <= address.getMaxAddressLineIndex(); i++) {
							if (i==1) {
								if (address.getAddressLine(i).length() != 2) {
									// A line like "City - State" yields the part after " - ". A
									// line without that separator throws, and the catch below
									// shows the options dialog.
									uf = address.getAddressLine(i).split(" - ")[1];
								} else {
									uf = address.getAddressLine(i);
								}
								if (uf.length() > 2) {
									uf = retornarUf(uf);
								}
							}
						}
						cidade = address.getSubAdminArea();
						setCidadeUsar(cidade, uf);
					}
				} catch (Exception ioe) {
					ioe.printStackTrace();
					mostrarDialogOpcoesVisualizacao(new View(ctx));
				}				
			} else {
				Log.e("teste", "Location null");
				mostrarDialogOpcoesVisualizacao(new View(ctx));
			}
		} catch(Exception e) {
			e.printStackTrace();
			mostrarDialogOpcoesVisualizacao(new View(ctx));
		}
	}
	private void setCidadeUsar(final String cidade, final String uf) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objCid;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The city is URL-encoded, but uf is appended as it stands.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=cidadeUsar&idc=" + URLEncoder.encode(cidade, "UTF-8") + "&uf=" + uf);
					objCid = new JSONObject(jsonResult);
				} catch(Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The progress dialog is dismissed before the result is handled, on success and on
				// failure alike.
				if (pdLocation != null) {
					pdLocation.dismiss();
				}
				try {
					// objCid stays null when the request or parse failed; the resulting exception
					// is caught and shows the options dialog.
					if (objCid.getBoolean("success")) {
						JSONObject dado = objCid.getJSONArray("dados").getJSONObject(0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("PrefIdCidade", dado.getString("idCidadeUsar"));
						editor.putString("PrefCidade", dado.getString("nomeCidadeUsar"));
						editor.putString("PrefUf", dado.getString("ufUsar"));
						editor.commit();
						setCidadeUf(settings.getString("PrefCidade", ""), settings.getString("PrefUf", ""));
					} else {
						mostrarDialogOpcoesVisualizacao(new View(ctx));
					}
				} catch(Exception e) {
					e.printStackTrace();
					mostrarDialogOpcoesVisualizacao(new View(ctx));
				}
				// Runs whether or not the city lookup succeeded. Screen 6 rebuilds companies; any
				// other screen rebuilds offers from the eight saved parameters.
				if (conteudoAberto==EMPRESAS) {
					montarEmpresas();
				} else {
					montarOfertasEPremios(parametrosMontarOfertas[0], parametrosMontarOfertas[1], parametrosMontarOfertas[2], parametrosMontarOfertas[3], parametrosMontarOfertas[4], parametrosMontarOfertas[5], parametrosMontarOfertas[6], parametrosMontarOfertas[7]);
				}
			}
		};
		// On API 11 and later, plain execute() is serial, so the thread pool keeps this lookup
		// from queuing behind other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			task.execute((Void[]) null);
		}
	}
	/**
	 * Stores a fixed default city, refreshes the shown city and state, then offers the viewing
	 * options.
	 */
	private void mostrarEscolherCidadePadrao() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PrefIdCidade", "2071");
		editor.putString("PrefCidade", "Muriaé");
		editor.putString("PrefUf", "MG");
		editor.commit();
		setCidadeUf(settings.getString("PrefCidade", ""), settings.getString("PrefUf", ""));
		mostrarDialogOpcoesVisualizacao(new View(ctx));
	}
	// Maps a state name to its two-letter abbreviation, or "" when none matches
	private String retornarUf(String estado) {
		// Checks run in order and the first contained name wins, so order matters wherever one
		// resource name contains another.
		return estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MINAS_GERAIS)) ? "MG" : 
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RIO_DE_JANEIRO)) ? "RJ" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.SAO_PAULO)) ? "SP" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.ESPIRITO_SANTO)) ? "ES" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.ACRE)) ? "AC" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.ALAGOAS)) ? "AL" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.AMAPA)) ? "AP" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.AMAZONAS)) ? "AM" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.BAHIA)) ? "BA" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.CEARA)) ? "CE" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.DISTRITO_FEDERAL)) ? "DF" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.GOIAS)) ? "GO" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MARANHAO)) ? "MA" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MATO_GROSSO_DO_SUL)) ? "MS" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MATO_GROSSO)) ? "MT" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PARA)) ? "PA" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PARAIBA)) ? "PB" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PARANA)) ? "PR" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PERNAMBUCO)) ? "PE" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PIAUI)) ? "PI" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RIO_GRANDE_DO_NORTE)) ? "RN" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RIO_GRANDE_DO_SUL)) ? "RS" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RONDONIA)) ? "RO" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RORAIMA)) ? "RR" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.SANTA_CATARINA)) ? "SC" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.SERGIPE)) ? "SE" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.TOCANTINS)) ? "TO" : "";
	}

	/**
	 * Monta a lista de ofertas e prêmios ("op"), de promoções ("ce") ou a
	 * página de um parceiro quando idParceiro não é vazio.
	 * */
	@SuppressWarnings("deprecation")
	private void montarOfertasEPremios(final String q, final String acesso, final String iduo, final String idup,
			final String idpo, final String idpp, final String tipo,final String idParceiro) {
		// The partner id and the current scroll offset are kept before the partner page is added
		// below the list.
		if (!idParceiro.equals("")) {
			ultIdParc = idParceiro;
			scrollEmpresas = layoutScrollOport.getScrollY();
		}

		AsyncTask<Void, Void, Void> task2 = new AsyncTask<Void, Void, Void>() {
			JSONObject objOpot;
			protected void onPreExecute() {
				// Pull-to-refresh stays blocked while this load runs. It is released at the end of
				// onPostExecute.
				podeExecutarPull = false;
				txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
				progBarFeedOport.setVisibility(View.VISIBLE);
				// conteudoAberto codes are 1 for prizes, 2 for promotions and 3 for a partner
				// page. The previous code goes to ultConteudoAberto for the cache check in
				// doInBackground. tipo is tested before idParceiro, so a partner call with tipo
				// "op" or "ce" still gets code 1 or 2.
				if (tipo.equals("op")) {
					ultConteudoAberto = conteudoAberto;
					conteudoAberto = OPORTUNIDADE;
					setTitle("Prêmios");
				} else if (tipo.equals("ce")) {
					setTitle("Promoções");
					ultConteudoAberto = conteudoAberto;
					conteudoAberto = COND_ESPECIAL;
				} else if (!idParceiro.equals("")) {
					setTitle("Locais");
					ultConteudoAberto = conteudoAberto;
					conteudoAberto = PARCEIRO;
				}
				try{
					linearLayoutOport.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// A missing city, stored as "" or as the literal "null", is replaced with a
				// default id, name and state. This is committed on the main thread before
				// doInBackground reads PrefIdCidade for the idc parameter.
				if (settings.getString("PrefIdCidade", "").equals("null")
						|| settings.getString("PrefIdCidade", "").equals("")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PrefIdCidade", "2071");
					editor.putString("PrefCidade", "Muriaé");
					editor.putString("PrefUf", "MG");
					editor.commit();
					setCidadeUf(settings.getString("PrefCidade", ""), settings.getString("PrefUf", ""));
					mostrarDialogOpcoesVisualizacao(new View(ctx));
				}

			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = "";
					if (idParceiro.equals("")) {
						String p = "&q=" + q + "&acesso=" + acesso + "&iduo=" + iduo + "&idup=" + idup + "&idpo=" + idpo
								+ "&idpp=" + idpp + "&tipo=" + tipo + "&idc=" + settings.getString("PrefIdCidade", "");

						// AQUI VERIFICA SE A BUSCA ATUAL É IGUAL A ANTERIOR; SE
						// FOR, REAPROVEITA O RESULTADO DA ANTERIOR
						if (ultConteudoAberto != conteudoAberto
								&& (p.equals(paramsOldOfertas) || p.equals(paramsOldPromocoes)) && acesso.equals("1")) {
							if (tipo.equals("ce")) {
								jsonResult = jRPromocoes;
							} else if (tipo.equals("op")) {
								jsonResult = jROfertas;
							}
						} else {
							jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarAreaVip"+ p);
							// Only successful acesso "1" results are cached, one slot for promotions
							// and one for prizes.
							if (acesso.equals("1") && new JSONObject(jsonResult).optBoolean("success")) {
								if (tipo.equals("ce")) {
									jRPromocoes = jsonResult;
									paramsOldPromocoes = p;
								} else if (tipo.equals("op")) {
									jROfertas = jsonResult;
									paramsOldOfertas = p;
								}
							}
						}

						objOpot = new JSONObject(jsonResult);
					} else {
						// The partner lookup key is "id" when isIdParceiro is set, and "idEmp"
						// otherwise.
						String txtId = "id";
						if (!isIdParceiro) {
							txtId = "idEmp";
						}
						// Cleared first, so a failed load renders no earlier partner.
						objInfoParceiro = null;
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=Site&o=carregarPaginaParceiro&" + txtId + "=" + idParceiro);
						final JSONObject objPagParc = new JSONObject(jsonResult);
						if (objPagParc.getBoolean("success")) {
							// Draws from "sorteios" come first and offers are appended after them,
							// so draws render above offers. If "sorteios" is missing, only the offers
							// are shown.
							JSONArray arraySorteios = objPagParc.getJSONArray("ofertas");
							
							try{
								arrayOport = objPagParc.getJSONArray("sorteios");
							} catch (Exception e) {
								arrayOport = new JSONArray();
								e.printStackTrace();
							}
							try{
								for (int i = 0; i < arraySorteios.length(); i++) {
									arrayOport.put(arraySorteios.getJSONObject(i));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							objInfoParceiro = objPagParc.getJSONObject("parceiro");
						} else {
							// This runs on the worker thread, so the Toast has to be posted to the
							// UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Toast.makeText(ctx, objPagParc.getString("errors"), Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Only the three known content codes are rendered. Any other value leaves the
				// progress bar visible and pull-to-refresh blocked.
				if (conteudoAberto == OPORTUNIDADE || conteudoAberto == COND_ESPECIAL || conteudoAberto == PARCEIRO) {
					try {
						if (!idParceiro.equals("")) {
							View vi = inflater.inflate(R.layout.layout_info_parceiro, null);

							ImageView imgBanner = (ImageView) vi.findViewById(R.id.imgBanner),
									imgLogoParceiroInfo = (ImageView) vi.findViewById(R.id.imgLogoParceiroInfo);
							TextView txtNomeParceiroInfo = (TextView) vi.findViewById(R.id.txtNomeParceiroInfo), txtEndParceiroInfo = (TextView) vi
									.findViewById(R.id.txtEndParceiroInfo), txtTelParceiroInfo = (TextView) vi
									.findViewById(R.id.txtTelParceiroInfo), txtDescParceiroInfo = (TextView) vi
									.findViewById(R.id.txtDescParceiroInfo), txtSiteParceiroInfo = (TextView) vi
									.findViewById(R.id.txtSiteParceiroInfo), txtHorarioParceiroInfo = (TextView) vi
									.findViewById(R.id.txtHorarioParceiroInfo), txtVejaExperiencias = (TextView) vi.findViewById(R.id.txtVejaExperiencias);
							Button btnLigarParceiro = (Button) vi.findViewById(R.id.btnLigarParceiro), bntSeguirLocal = (Button) vi
									.findViewById(R.id.bntSeguirLocal);
							// optInt returns 0 for a missing key, which leaves the follow button
							// unselected.
							if(objInfoParceiro.optInt("estouSeguindo") != 0){
								bntSeguirLocal.setSelected(true);
							}

							// Partner id "181" hides the address and phone block and its separator
							// line. Banner, logo, name and description are still filled in.
							if (objInfoParceiro.getString("id").equals("181")) {
								View linha1 = vi.findViewById(R.id.linha1);
								RelativeLayout layoutInfoParceiro = (RelativeLayout) vi.findViewById(R.id.layoutInfoParceiro);
								linha1.setVisibility(View.GONE);
								layoutInfoParceiro.setVisibility(View.GONE);
							} else {
								// optString returns "" for a missing key, so absent fields keep
								// their hidden default.
								if (!objInfoParceiro.optString("site").equals("")) {
									txtSiteParceiroInfo.setVisibility(View.VISIBLE);
									txtSiteParceiroInfo.setText(objInfoParceiro.getString("site"));
								}
								if (!objInfoParceiro.optString("horarioFuncionamento").equals("")) {
									txtHorarioParceiroInfo.setVisibility(View.VISIBLE);
									txtHorarioParceiroInfo.setText(objInfoParceiro.getString("horarioFuncionamento"));
								}
								if (!objInfoParceiro.optString("logradouro").equals("")) {

									txtEndParceiroInfo.setVisibility(View.VISIBLE);
									txtEndParceiroInfo.setText(objInfoParceiro.getString("logradouro") + ", "
											+ objInfoParceiro.getString("numero") + " - "
											+ objInfoParceiro.getString("bairro") + "\n"
											+ objInfoParceiro.getString("cidade") + ", "
											+ objInfoParceiro.getString("estado"));

								}
								if (!objInfoParceiro.optString("telefone").equals("")) {
									txtTelParceiroInfo.setVisibility(View.VISIBLE);
									btnLigarParceiro.setVisibility(View.VISIBLE);
									txtTelParceiroInfo.setText(objInfoParceiro.getString("telefone"));
									btnLigarParceiro.setTag(objInfoParceiro.getString("telefone"));
								}
							}
							iLoader.displayImage(objInfoParceiro.getString("banner"), imgBanner, optDica ,animateFirstListener);
							iLoader.displayImage(objInfoParceiro.getString("foto"), imgLogoParceiroInfo, optDefault);
							txtNomeParceiroInfo.setText(objInfoParceiro.getString("nomeFantasia"));
							txtDescParceiroInfo.setText(objInfoParceiro.getString("descricao"));
							// Tag format is "idEmpresa-nomeFantasia".
							txtVejaExperiencias.setTag(objInfoParceiro.getString("idEmpresa") + "-" + objInfoParceiro.getString("nomeFantasia"));
							
							bntSeguirLocal.setTag(objInfoParceiro.getString("idEmpresa"));
							
							imgBanner.setTag(objInfoParceiro.getString("banner"));
							imgBanner.setClickable(true);
							imgBanner.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									abrirImagemTelaCheia(v);
								}
							});
							bntSeguirLocal.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									favoritarBotao(v);
								}
							});
							txtVejaExperiencias.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									abrirPostagemComEmpresa(v);
								}
							});
							
							linearLayoutOport.addView(vi);
						} else {
							mQuickReturnView.setVisibility(View.VISIBLE);
							mPlaceholderView.setVisibility(View.VISIBLE);
							
							if (objOpot.getBoolean("success")) {
								arrayOport = objOpot.getJSONArray("oportunidade");
							} else {
								arrayOport = new JSONArray();
								// A connection error is shown only as a Toast. Any other error
								// adds the empty-state view, but only when the list has no
								// children, so it never appears below existing items.
								if (objOpot.getString("errors").equals("Verifique sua conexão da internet e tente novamente!")) {
									try {
										Toast.makeText(ctx, objOpot.getString("errors"), Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									if (linearLayoutOport.getChildCount()==0) {
										View vSemResultados = inflater.inflate(R.layout.layout_sem_resultados, null);
										TextView txtTexto = (TextView) vSemResultados.findViewById(R.id.txtTexto);
										
										if (conteudoAberto == OPORTUNIDADE) {
											txtTexto.setText("Não foram encontrados descontos e prêmios em " + cidadeUf);
										} else if (conteudoAberto == COND_ESPECIAL) {
											txtTexto.setText("Não foram encontradas promoções em " + cidadeUf);
										}
										linearLayoutOport.addView(vSemResultados);
									}

								}
							}
						}

						// The same loop renders both list results and partner page items. A
						// failure on one item is caught inside the loop and skips only that item.
						for (int i = 0; i < arrayOport.length(); i++) {
							try {
								JSONObject objOport = new JSONObject(arrayOport.getString(i));
						
								View vi = inflater.inflate(R.layout.layout_premio_ofertas, null);
								RelativeLayout layoutDescontoDePor = (RelativeLayout) vi.findViewById(R.id.layoutDescontoDePor);
								final RelativeLayout layoutCronPremio = (RelativeLayout) vi.findViewById(R.id.layoutCronPremio);
								RelativeLayout layoutImgParceiroOport = (RelativeLayout) vi.findViewById(R.id.layoutImgParceiroOport);
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutImgParceiroOport.getLayoutParams();
								
								TextView titOport = (TextView) vi.findViewById(R.id.txtTituloOportunidade), txtDescontoPorcentagem = (TextView) vi
										.findViewById(R.id.txtDescontoPorcentagem), txtQtdLtda = (TextView) vi
										.findViewById(R.id.txtQtdLtda), txtTituloSorteio = (TextView) vi.findViewById(R.id.txtTituloSorteio), txtSorteioRealizado = (TextView) vi.findViewById(R.id.txtSorteioRealizado)
										, txtAcaoOport = (TextView) vi.findViewById(R.id.txtAcaoOport), txtGostaram = (TextView) vi.findViewById(R.id.txtGostaram);
						
								ImageView imgParceiroOport = (ImageView) vi.findViewById(R.id.imgParceiroOport), imgOport = (ImageView) vi
										.findViewById(R.id.imgOportunidade),imgIcoPremio = (ImageView) vi.findViewById(R.id.imgIcoPremio);
						
								final ImageButton btnLikeOport = (ImageButton) vi.findViewById(R.id.btnLikeOport);
								
								Button btnMoedas = (Button) vi.findViewById(R.id.btnMoedas);
						
								imgParceiroOport.setTag("ce-" + objOport.getInt("idParceiro"));
						
								// Image height follows screen width. 720 gives 660, and 480 (below
								// 500) gives 440.
								int heightImg = width - 60;
								
								if (width < 500) {
									heightImg = width - 40;
								}
						
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgOport.getLayoutParams().width, heightImg);
						
								imgOport.setLayoutParams(layoutParams);
						
								// Curtidas da oportunidade
								JSONObject objCurtiu = objOport.getJSONObject("curtiu");
								final String tipo = objOport.getString("tipo");
								if (objCurtiu.getBoolean("success")) {
									if (objCurtiu.isNull("quemCurtidas")) {
										txtGostaram.setText(objCurtiu.optString("curtidas").replace("curtir", "gostar"));
										// Like tag format is "count-id-flag", where flag 1 means
										// the current user already liked the item.
										btnLikeOport.setTag("0-" + objOport.getString("id")+ "-0");
									} else {
										JSONArray arrayQuemCurtidas = objCurtiu.optJSONArray("quemCurtidas");
										JSONObject objVips;
										String preTexto, txtPossivelString = "";
										boolean gostei = false;
										int qtdCurtidas = objCurtiu.getInt("curtidas");
										if (objCurtiu.getInt("curti") > 0) {
											gostei = true;
										}

										for (int j = 0; j < arrayQuemCurtidas.length(); j++) {
											objVips = arrayQuemCurtidas.getJSONObject(j);

											// No separator goes before the first name, " e " goes
											// before the entry at index qtdCurtidas - 1, and ", "
											// goes before every other entry. With two likers this
											// gives "A e B".
											if (j == 0) {
												preTexto = "";
											} else if (j == qtdCurtidas - 1) {
												preTexto = " e ";
											} else {
												preTexto = ", ";
											}
											// The current user's own nickname, read from
											// PrefSessao, is left out of the list because that
											// case is shown as "Você".
											if (!objVips.optString("apelido").equals(new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip").getString("apelido"))) {
												txtPossivelString += preTexto+ objVips.optString("apelido");
											}
										}

										// Above two likes only a count is shown. With 5 likes the
										// text is "Você e outros 4 VIPs" if the user liked,
										// otherwise the first nickname followed by " e outros 4
										// VIPs".
										if (qtdCurtidas > 2) {
											if (gostei) {
												txtGostaram.setText("Você e outros " + (qtdCurtidas - 1) + " VIPs");
											} else {
												txtGostaram.setText(arrayQuemCurtidas.getJSONObject(0).optString("apelido") + " e outros " + (qtdCurtidas - 1) + " VIPs");
											}
										} else {
											if (gostei) {
												// If the user's like is the only one, the text is
												// just "Você".
												if(qtdCurtidas == 1){
													txtGostaram.setText("Você");
												}else{
													txtGostaram.setText("Você e " + txtPossivelString);
												}
											} else {
												txtGostaram.setText(txtPossivelString);
											}
										}
										if (gostei) {
											btnLikeOport.setImageResource(R.drawable.ico_joia_cor);
											btnLikeOport.setTag(qtdCurtidas + "-" + objOport.getString("id")+ "-1");
										} else {
											btnLikeOport.setTag(qtdCurtidas + "-" + objOport.getString("id")+ "-0");
										}
										
										if (qtdCurtidas == 1) {
											txtGostaram.append(" gostou deste produto");
										} else {
											txtGostaram.append(" gostaram deste produto");
										}
									}
								}

								// The likers dialog opens only when the server sent a list of who
								// liked.
								if (objCurtiu.getBoolean("success") && !objCurtiu.isNull("quemCurtidas")) {
									txtGostaram.setTag(objOport.getString("tipo")+ "-" + objOport.getString("id"));
									txtGostaram.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											abrirDialogGostaramOport(v);
										}
									});
								}
								btnLikeOport.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Without a network the tap is ignored, with no feedback.
										if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
											curtirOportunidade(v, txtGostaram, tipo);
										}
									}
								});

								if (objOport.getString("tipo").equals("oferta")) {
									// These counters track how many offers and draws were
									// rendered.
									contIduo++;
									txtTituloSorteio.setVisibility(View.GONE);
									imgIcoPremio.setVisibility(View.GONE);
									layoutCronPremio.setVisibility(View.GONE);
									txtSorteioRealizado.setVisibility(View.GONE);
									// quantidadeLimitada 0 hides the quantity, the action text and
									// the coin button, and centers the partner image. Such items
									// are tagged "ce-", reservable offers "o-", and draws "p-".
									if (objOport.getInt("quantidadeLimitada")==0) {
										TextView  txtValorReal = (TextView) vi.findViewById(R.id.txtValorReal);
										lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
										layoutImgParceiroOport.setLayoutParams(lp);
										txtQtdLtda.setVisibility(View.GONE);
										txtAcaoOport.setVisibility(View.GONE);
										btnMoedas.setVisibility(View.GONE);
										imgOport.setTag("ce-"+objOport.getString("id"));
										// Double.valueOf("0") is 0.0, so a zero saved value hides
										// the real-price text.
										if (objOport.getDouble("valoraproveitado") == Double.valueOf("0")) {
											txtValorReal.setVisibility(View.GONE);
										}
									} else {
										lp.addRule(RelativeLayout.ALIGN_LEFT);
										layoutImgParceiroOport.setLayoutParams(lp);
										
										txtAcaoOport.setVisibility(View.VISIBLE);
										btnMoedas.setVisibility(View.VISIBLE);
										txtQtdLtda.setVisibility(View.VISIBLE);
										btnMoedas.setTag("o-" + objOport.getString("id"));
										imgOport.setTag("o-"+objOport.getString("id"));
										txtAcaoOport.setText("Reserve agora por:");
										// A cost of "0" or the literal "null" string is shown as
										// 0.
										if(objOport.getString("custoReserva").equals("0") || objOport.getString("custoReserva").equals("null")){
											btnMoedas.setText("0");	
										} else {
											btnMoedas.setText(objOport.getString("custoReserva"));	
										}
									}
									titOport.setText(objOport.getString("nome"));
						
									iLoader.displayImage(objOport.getString("imgParceiro"), imgParceiroOport, optDefault);
						
									iLoader.displayImage(objOport.getString("imgOferta"), imgOport, optDefault);
						
									// Remaining quantity is limited minus reserved: 1 uses
									// "resta", more than 1 uses "restam", and 0 or less shows the
									// sold-out text.
									int qtdRestante = objOport.getInt("quantidadeLimitada")- objOport.getInt("quantidadeReservada");
									// tipovalor 0 is a percentage, with 100 shown as "Grátis".
									// tipovalor 1 shows the struck-through real price and the net
									// price.
									if (objOport.getInt("tipovalor") == 0) {
										String txtOport;
										if(objOport.getInt("valoraproveitado") == 100){
											txtOport = "Grátis";
										}else{
											txtOport = objOport.getInt("valoraproveitado")+ "% de desconto";
										}
										txtDescontoPorcentagem.setText(txtOport);
										txtDescontoPorcentagem.setVisibility(View.VISIBLE);
										layoutDescontoDePor.setVisibility(View.GONE);
										
									} else if (objOport.getInt("tipovalor") == 1) {
										TextView  txtValorReal = (TextView) vi.findViewById(R.id.txtValorReal), txtValorDesconto = (TextView) vi.findViewById(R.id.txtValorDesconto);
										txtValorReal.setText("R$ "+ String.format("%.2f",objOport.getDouble("valorreal")));
										txtValorReal.setPaintFlags(txtValorReal.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
										// String.format uses the default locale. A real price of
										// 50 with 12.5 off shows "R$ 37,50" under a Portuguese
										// locale.
										txtValorDesconto.setText("R$ "+ String.format("%.2f",objOport.getDouble("valorreal") - objOport.getDouble("valoraproveitado")));
										txtDescontoPorcentagem.setVisibility(View.GONE);
										layoutDescontoDePor.setVisibility(View.VISIBLE);
									}
									if (qtdRestante == 1) {
										txtQtdLtda.setText(getString(R.string.resta, qtdRestante));
									} else if (qtdRestante > 1) {
										txtQtdLtda.setText(getString(R.string.restam, qtdRestante));
									} else {
										txtQtdLtda.setText(getString(R.string.esgotada));
									}
								} else if (objOport.getString("tipo").equals("sorteio")) {
									contIdup++;
									// A title of the literal "null" swaps vi for the separate draw
									// layout. Views looked up earlier belong to the discarded
									// layout.
									if (objOport.getString("titulo").equals("null")) {
										vi = inflater.inflate(R.layout.layout_sorteio, null);
										// inicioInscricao arrives as seconds from now, so it is
										// added to the current time in milliseconds. For example,
										// 90061 seconds displays as 01 day, 01 h, 01 min, 01 s.
										final long inicioInscricao = objOport.getInt("inicioInscricao") * 1000L+ System.currentTimeMillis();
										// new cronometro
										final Chronometer cronDiasSorteio = (Chronometer) vi.findViewById(R.id.cronDiasSorteio), cronHorasSorteio = (Chronometer) vi.findViewById(R.id.cronHorasSorteio), cronMinSorteio = (Chronometer) vi.findViewById(R.id.cronMinSorteio), cronSegSorteio = (Chronometer) vi.findViewById(R.id.cronSegSorteio);
										// setando o dia
										cronDiasSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												// 86400 * 1000 is 86,400,000, which still fits in an
												// int. Days are not capped, so 100 or more days show
												// three digits.
												int d = (int) ((inicioInscricao - System.currentTimeMillis()) / (86400 * 1000));
												cArg.setText(d < 10 ? "0" + d : d + "");
											}
										});
										cronDiasSorteio.start();
						
										// setando a hora
										cronHorasSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												int h = (int) (((inicioInscricao - System.currentTimeMillis()) / (3600 * 1000)) % 24);
												cArg.setText(h < 10 ? "0" + h : h + "");
											}
										});
										cronHorasSorteio.start();
						
										// setando a min
										cronMinSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												int m = (int) (((inicioInscricao - System.currentTimeMillis()) / (60 * 1000)) % 60);
												cArg.setText(m < 10 ? "0" + m : m + "");
											}
										});
										cronMinSorteio.start();
						
										// setando a seg
										cronSegSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												int s = (int) ((inicioInscricao - System.currentTimeMillis()) / 1000) % 60;
												cArg.setText(s < 10 ? "0" + s : s + "");
											}
										});
										cronSegSorteio.start();
						
									} else {
										txtQtdLtda.setVisibility(View.GONE);
										txtDescontoPorcentagem.setVisibility(View.GONE);
										layoutDescontoDePor.setVisibility(View.GONE);
										txtTituloSorteio.setVisibility(View.VISIBLE);
										imgIcoPremio.setVisibility(View.VISIBLE);
										layoutCronPremio.setVisibility(View.VISIBLE);
										txtAcaoOport.setVisibility(View.VISIBLE);
										btnMoedas.setVisibility(View.VISIBLE);
										
										final Chronometer cronSegOferta = (Chronometer) vi
												.findViewById(R.id.cronSegOferta);
										final TextView txtDiaOferta = (TextView) vi
												.findViewById(R.id.txtDiaOferta), txtHoraOferta = (TextView) vi
												.findViewById(R.id.txtHoraOferta), txtMinOferta = (TextView) vi
												.findViewById(R.id.txtMinOferta), txtSegOferta = (TextView) vi
												.findViewById(R.id.txtSegOferta);
						
										String img;
										if (objOport.isNull("logo")) {
											img = objOport.getString("imgParceiro");
										} else {
											img = objOport.getString("logo");
										}
						
										titOport.setText(objOport.getString("titulo"));
										txtAcaoOport.setText("Garanta seu cupom");
						
										iLoader.displayImage(img, imgParceiroOport,optDefault);
						
										iLoader.displayImage(objOport.getString("imagem"), imgOport,optDefault);
						
										btnMoedas.setText(objOport.getString("valorInvestido"));
										btnMoedas.setBackgroundResource(R.drawable.button_selector_vermelho);
						
										// fimInscricao is an absolute time in epoch seconds,
										// compared against currentTimeMillis. The 1000L multiplier
										// keeps the product in long and avoids int overflow.
										final int vencimento = Integer.parseInt(objOport.getString("fimInscricao"));
										btnMoedas.setTag("p-" + objOport.getString("id"));
										imgOport.setTag("p-" + objOport.getString("id"));
										handlerCronFeedOport.removeCallbacks(updateCronFeedOport);
										cronSegOferta.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												// tempo is a shared field that every ticker
												// overwrites on each tick.
												tempo = (vencimento * 1000L)- System.currentTimeMillis();
												if (tempo <= 0) {
													txtSorteioRealizado.setVisibility(View.VISIBLE);
													layoutCronPremio.setVisibility(View.GONE);
												} else {
													int s = (int) (tempo / 1000) % 60;
													int m = (int) ((tempo / (1000 * 60)) % 60);
													int h = (int) ((tempo / (1000 * 60 * 60)) % 24);
													int d = (int) (tempo / (1000 * 60 * 60 * 24));
						
													String ss, mm, hh, sd;
						
													ss = s < 10 ? "0" + s : s + "";
													mm = m < 10 ? "0" + m : m + "";
													hh = h < 10 ? "0" + h : h + "";
													sd = d < 10 ? "0" + d : d + "";
						
													// Each field is rewritten only when the unit below
													// it rolls over, or when the field is still empty on
													// the first tick. This cuts down redraws on every
													// one-second tick.
													if (hh.equals("23") || txtDiaOferta.getText().equals("")) {
														txtDiaOferta.setText(sd);
													}
						
													if (mm.equals("59") || txtHoraOferta.getText().equals("")) {
														txtHoraOferta.setText(hh);
													}
						
													if (ss.equals("59") || txtMinOferta.getText().equals("")) {
														txtMinOferta.setText(mm);
													}
						
													// The seconds label changes only at 45, 30, 15 and
													// 00, so it moves in 15-second steps while counting
													// down.
													if (ss.equals("00") || ss.equals("15") || ss.equals("30")
															|| ss.equals("45") || txtSegOferta.getText().equals("")) {
														txtSegOferta.setText(ss);
													}
						
												}
											}
										});
										cronSegOferta.start();
									}
								}
								linearLayoutOport.addView(vi);
						
								linearLayoutOport.setVisibility(View.VISIBLE);
								// The flag is set once the layout pass after adding this item has
								// run.
								linearLayoutOport.post(new Runnable() {
									@Override
									public void run() {
										fimPrimeiraVez = true;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// After a partner page, its id is marked and the post cursor is reset to
						// "0" before loading that partner's posts.
						if (!idParceiro.equals("")) {
							idObjMarcado = objInfoParceiro.getString("id");
							idUltimoPostParceiro = "0";
							montarExperiencias(8);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					progBarFeedOport.setVisibility(View.GONE);
					podeExecutarPull = true;
				}
			}
		};
		// Without a stored city, a list request is not run here. Its eight arguments are saved in
		// parameter order for getLocation, and conteudoAberto is forced to 1.
		if (idParceiro.equals("") && (settings.getString("PrefIdCidade", "").equals("null") || settings.getString("PrefIdCidade", "").equals(""))) {
			parametrosMontarOfertas[0] = q;
			parametrosMontarOfertas[1] = acesso;
			parametrosMontarOfertas[2] = iduo;
			parametrosMontarOfertas[3] = idup;
			parametrosMontarOfertas[4] = idpo;
			parametrosMontarOfertas[5] = idpp;
			parametrosMontarOfertas[6] = tipo;
			parametrosMontarOfertas[7] = idParceiro;
			conteudoAberto = OPORTUNIDADE;
			getLocation();
		} else {
			// From API 11 on, plain execute() runs tasks one at a time. The thread pool lets this
			// load run alongside other tasks.
			if (Build.VERSION.SDK_INT >= 11) {
				task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task2.execute((Void[]) null);
			}
		}
	}

    public void abrirDialogGostaramOport(final View v){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            JSONObject objCurtir;
            final ProgressDialog pd = new ProgressDialog(ctx);

            protected void onPreExecute() {
                super.onPreExecute();

                pd.setMessage("Carregando...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Tag is expected as "type-id", with type "oferta" or "sorteio", which selects
                    // the ido or idp query parameter.
                    String[] tag = v.getTag().toString().split("-");
                    String url = "";
                    String tipoId = "";

                    if(tag[0].equals("oferta"))
                    {
                        tipoId = "ido";
                    }else if(tag[0].equals("sorteio"))
                    {
                        tipoId = "idp";
                    }

                    url = "c=Site&o=quemCurtiu&"+tipoId+"="+tag[1]+"&n=1";

                    String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, url);
                    objCurtir = new JSONObject(jsonResult);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Dismissed before the result is read, so the spinner closes even when the request
                // failed and objCurtir is null.
                if (pd!=null) {
                    pd.dismiss();
                }

                try{
                    // A null objCurtir after a failed request throws here and is caught below, so
                    // no dialog opens.
                    if(objCurtir.getBoolean("success")){
                        JSONArray vips = objCurtir.getJSONArray("quemCurtidas");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                        View vLayoutCurtidas = inflater.inflate(R.layout.layout_curtidas, null);

                        LinearLayout layoutCurtidas = (LinearLayout) vLayoutCurtidas.findViewById(R.id.layoutCurtidas);

                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setView(vLayoutCurtidas, 0, 0, 0, 0);

                        // The dialog is shown first and filled afterwards. Rows added to
                        // layoutCurtidas after show() still appear.
                        alertDialog.show();

                        for (int j = 0; j < vips.length(); j++) {
                            JSONObject pessoasLike = vips.getJSONObject(j);
                            View vListSeguir = inflater.inflate(R.layout.list_seguir, null);

                            TextView txtNomeVip = (TextView) vListSeguir.findViewById(R.id.txtNomeVip);
                            ImageView imgListParceiros = (ImageView)vListSeguir.findViewById(R.id.imgListParceiros);
                            Button bntSeguirPerfil = (Button) vListSeguir.findViewById(R.id.bntSeguirPerfil);

                            if(!pessoasLike.getString("foto").equals("null")){
                                // Photo URLs containing "facebook" get a size request of 65dp
                                // converted to pixels for this device.
                                if(pessoasLike.getString("foto").contains("facebook")){
                                    iLoader.displayImage(pessoasLike.getString("foto")+
                                            "?width="+Conversor.dpToPx(65, ctx)+
                                            "&height="+Conversor.dpToPx(65, ctx), imgListParceiros, optRounded);
                                }else{
                                    iLoader.displayImage(pessoasLike.getString("foto"), imgListParceiros, optRounded);
                                }
                            }else{
                                imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
                            }

                            // The logged-in user's own row has no follow button, and the name is
                            // centred vertically to fill the gap.
                            if(new JSONObject(settings.getString("PrefSessao", ""))
                                    .getJSONObject("dadosVip")
                                    .getString("id").equals(pessoasLike.getString("idVip"))){
                                bntSeguirPerfil.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtNomeVip.getLayoutParams();
                                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                                txtNomeVip.setLayoutParams(lp);
                            }else{
                                bntSeguirPerfil.setTag(pessoasLike.getString("idVip"));

                                // Any "seguindo" value other than "0" marks the button as already
                                // following.
                                if(!pessoasLike.getString("seguindo").equals("0")){
                                    bntSeguirPerfil.setSelected(true);
                                    bntSeguirPerfil.setText("Seguindo");
                                }

                                bntSeguirPerfil.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        seguirBotao(v);
                                    }
                                });
                            }

                            txtNomeVip.setText(pessoasLike.getString("apelido"));

                            imgListParceiros.setTag(pessoasLike.getString("idVip"));
                            txtNomeVip.setTag(pessoasLike.getString("idVip"));

                            View.OnClickListener abrirPerfil = new View.OnClickListener() {
                                public void onClick(View v) {
                                    // All three saved scroll positions take the current offset
                                    // before the content is switched.
                                    scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();
                                    alertDialog.cancel();

                                    // The profile view is opened only with a connection. Otherwise
                                    // a toast is shown and the dialog still closes.
                                    if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
                                        idvExperiencias = v.getTag().toString();
                                        alterarSelecaoBotao(null);
                                        selectItem("6", 4);
                                    }else{
                                        Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
                                    }
                                }
                            };

                            imgListParceiros.setOnClickListener(abrirPerfil);
                            txtNomeVip.setOnClickListener(abrirPerfil);

                            layoutCurtidas.addView(vListSeguir);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//Esse comando vai permitir a lista rodar paralela a outra thread
        else
            task.execute((Void[])null);
    }

    /**
     * Tag is expected as "count-id-state", where state is "1" when the current user already liked
     * the item. The UI is updated before the request is sent, so the icon and text change at once.
     * Example: tag "3-42-0" becomes "4-42-1" after a like.
     */
    private void curtirOportunidade(final View v, final TextView txtGostaram, final String tipo){
        String[] tag = v.getTag().toString().split("-");

        final String qtdCurtidas = tag[0];
        final String id = tag[1];
        final String opcao = tag[2];

        // A like on an offer clears both saved parameter strings, while a like on a draw clears
        // only the offers one.
        if(tipo.equals("oferta")){
            paramsOldOfertas = "";
            paramsOldPromocoes = "";
        }else if(tipo.equals("sorteio")){
            paramsOldOfertas = "";
        }

        if(opcao.equals("0")){
            ((ImageView)v).setImageResource(R.drawable.ico_joia_cor);
            ((ImageView)v).setTag(String.valueOf(Integer.parseInt(qtdCurtidas)+1)+"-"+id+"-1");

            if(qtdCurtidas.equals("0")){
                txtGostaram.setText("Você gostou deste produto");
            }else if(qtdCurtidas.equals("1")){
                txtGostaram.setText("Você e "+txtGostaram.getText().toString().replace("gostou", "gostaram"));
            }else{
                // With two or more prior likes the label's first character decides the wording: a
                // digit gives "Você e outros N...", anything else is treated as a list of names
                // and gets "Você, " in front.
                boolean eInt=false;
                try {
                    Integer.parseInt(txtGostaram.getText().toString().substring(0, 1));
                    eInt = true;
                } catch(NumberFormatException e) {}

                if(eInt){
                    txtGostaram.setText("Você e outros "+txtGostaram.getText());
                }else{
                    txtGostaram.setText("Você, "+txtGostaram.getText());
                }

            }
        }else{
            ((ImageView)v).setImageResource(R.drawable.ico_joia);
            ((ImageView)v).setTag(String.valueOf(Integer.parseInt(qtdCurtidas)-1)+"-"+id+"-0");

            if(qtdCurtidas.equals("1")){
                txtGostaram.setText("Seja o primeiro a gostar!");
            }else if(qtdCurtidas.equals("2")){
                txtGostaram.setText(txtGostaram.getText().toString().replace("Você e ", "").replace("gostaram", "gostou"));
            }else{
                txtGostaram.setText(txtGostaram.getText().toString().replace("Você e outros ", ""));
                txtGostaram.setText(txtGostaram.getText().toString().replace("Você, ", ""));
            }
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            JSONObject objCurtir;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String url = "";

                    String tipoId = "";

                    if(tipo.equals("oferta"))
                    {
                        tipoId = "ido";
                    }else if(tipo.equals("sorteio"))
                    {
                        tipoId = "idp";
                    }

                    url = "c=Gerenciador&o=curtir&"+tipoId+"="+id+"&n=1";

                    String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, url);
                    objCurtir = new JSONObject(jsonResult);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                try{
                    // Only a parsed response with success false reverts the icon. If the request
                    // or parsing fails, objCurtir stays null, the exception is caught and the
                    // optimistic change stays.
                    if(!objCurtir.getBoolean("success")){
                        Toast.makeText(ctx, objCurtir.getString("errors"), Toast.LENGTH_LONG).show();
                        ((ImageView)v).setImageResource(R.drawable.ico_joia);
                        ((ImageView)v).setTag(qtdCurtidas+"-"+id+"-"+opcao);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//Esse comando vai permitir a lista rodar paralela a outra thread
        else
            task.execute((Void[])null);
    }

    ///-----------------------------------Galera Vip----------------------------------------------///
    public void montarGaleraVIP(){
        AsyncTask<Void, Void, Void> taskGaleraVip = new AsyncTask<Void, Void, Void>() {
            JSONObject objDadosVips;
            boolean possuiEmMemoria = false;

            @Override
            protected void onPreExecute() {
                // Pull-to-refresh is blocked while loading and is always re-enabled at the end of
                // onPostExecute, even after an error.
                podeExecutarPull = false;
                mQuickReturnView.clearAnimation();
                mQuickReturnView.setVisibility(View.GONE);
                mPlaceholderView.setVisibility(View.GONE);

                progBarFeedOport.setVisibility(View.VISIBLE);
                // Title and previous-content bookkeeping change only when entering screen 5 from
                // another screen, so paging within it keeps ultConteudoAberto pointing at the
                // earlier screen.
                if(conteudoAberto != GALERA_VIP){
                    setTitle("Catar Moedas");
                    ultConteudoAberto = conteudoAberto;
                    conteudoAberto  = GALERA_VIP;
                }
            }

            protected Void doInBackground(Void... params) {
                try {
                    // A page of 30 is served from the accumulated list when at least 30 players
                    // are cached and the offset is still inside it. No request is made and
                    // objDadosVips stays null.
                    if(meusVips.length() >= 30 && meusVips.length() > qtdVisaoGaleraVip){
                        possuiEmMemoria = true;
                        vips = new JSONArray();

                        for(int i=qtdVisaoGaleraVip; i<(qtdVisaoGaleraVip+30); i++){
                            vips.put(meusVips.getJSONObject(i));
                        }
                        return null;
                    }

                    // Asks the server for 60 players starting at offset qtdVisaoGaleraVip.
                    String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=getJogadores&q=60&qtdVisao="+qtdVisaoGaleraVip);
                    Log.e("teste", "jsonResult: "+jsonResult);
                    objDadosVips = new JSONObject(jsonResult);

                    if(objDadosVips.getBoolean("success")){
                        vips = objDadosVips.getJSONArray("dados");

                        for(int i=0; i<vips.length(); i++){
                            JSONObject objVip = vips.getJSONObject(i);

                            // Deduplication searches the serialized list for the text "id":"<id>",
                            // so it depends on ids being stored as strings. Players whose apelido
                            // is empty or "null" are not added to meusVips.
                            if(!meusVips.toString().contains("\"id\":\""+objVip.getInt("id")+"\"")
                                    && !(objVip.getString("apelido").equals("") || objVip.getString("apelido").equals("null"))){
                                meusVips.put(vips.getJSONObject(i));
                            }
                        }
                    }else{
                        // An unsuccessful response clears fimPrimeiraVez.
                        fimPrimeiraVez = false;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                boolean possuiDadosVip = false;
                try{
                    // When the page came from memory, objDadosVips is null. This throws, is
                    // caught, and possuiDadosVip stays false, so possuiEmMemoria decides instead.
                    possuiDadosVip = objDadosVips.getBoolean("success");
                }catch(Exception e){
                    e.printStackTrace();
                }

                try{
                    // Nothing is drawn if the user left screen 5 while the task ran.
                    if (conteudoAberto == GALERA_VIP && (possuiDadosVip || possuiEmMemoria)) {
                        super.onPostExecute(result);

                        if(ultConteudoAberto != GALERA_VIP){
                            // The header view is inflated and the container cleared only for the
                            // first page (offset 0). Later pages reuse the existing vGaleraVip.
                            if(qtdVisaoGaleraVip == 0){
                                linearGaleraVIP.setVisibility(View.VISIBLE);
                                linearGaleraVIP.removeAllViews();

                                vGaleraVip = inflater.inflate(R.layout.layout_galera_vip, null);
                            }

                            final ImageView imgFoto = (ImageView) vGaleraVip.findViewById(R.id.imgFoto);
                            TextView txtNome = (TextView) vGaleraVip.findViewById(R.id.txtNome);
                            TextView txtNivel = (TextView) vGaleraVip.findViewById(R.id.txtNivel);
                            TextView txtQtdMoedas = (TextView) vGaleraVip.findViewById(R.id.txtQtdMoedas);
                            txtCatada = (TextView) vGaleraVip.findViewById(R.id.txtCatada);
                            edtBuscaVip = (EditText)vGaleraVip.findViewById(R.id.edtBuscaVip);
                            flowGaleraVip = (FlowLayout)vGaleraVip.findViewById(R.id.flowGaleraVip);
                            final Button btnLimparEdtBuscaVip = (Button)vGaleraVip.findViewById(R.id.btnLimparEdtBuscaVip);

                            JSONObject dadosVip = new JSONObject(settings.getString("PrefSessao", ""))
                                    .getJSONObject("dadosVip");

                            iLoader.displayImage(settings.getString("PrefFoto",""), imgFoto, optRounded);
                            txtNome.setText(dadosVip.getString("apelido"));
                            txtNivel.setText(objPntAcum.getString("nivel"));
                            txtQtdMoedas.setText(objPntAcum.getString("pontos"));
                            txtCatada.setText(numCatadas);

                            atualizarPoteNovo();

                            btnLimparEdtBuscaVip.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Setting empty text also fires the watcher below, which
                                    // resets the offset and starts the search delay.
                                    edtBuscaVip.setText("");

                                    qtdVisaoGaleraVip = 0;
                                    fimPrimeiraVez = true;

                                    edtBuscaVip.requestFocus();
                                }
                            });

                            // Only a freshly inflated header gets the watcher; later pages keep
                            // the same search field, which already has one.
                            if(qtdVisaoGaleraVip == 0) edtBuscaVip.addTextChangedListener(new TextWatcher() {
                                // Guards against re-entry if afterTextChanged runs again while
                                // this handler is working.
                                boolean mEditing = false;

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    // Results are cleared before every edit, so stale players
                                    // never mix with a new query.
                                    flowGaleraVip.removeAllViews();
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (!mEditing) {
                                        // The query is lower-cased with the device locale, and
                                        // each edit restarts paging from offset 0.
                                        String n = s.toString().toLowerCase(Locale.getDefault());
                                        mEditing=true;
                                        qtdVisaoGaleraVip = 0;
                                        miniPerfilAberto = false;
                                        podePesquisar = true;
                                        buscaVip = n;

                                        // Records the edit time and schedules input_finish_checker
                                        // idle_min (1000 ms) later. Every keystroke posts another
                                        // run.
                                        last_text_edit = System.currentTimeMillis();
                                        h.postDelayed(input_finish_checker, idle_min);

                                        if(edtBuscaVip.getText().toString().equals("")){
                                            btnLimparEdtBuscaVip.setVisibility(View.GONE);
                                        }else{
                                            btnLimparEdtBuscaVip.setVisibility(View.VISIBLE);
                                        }

                                        mEditing=false;
                                    }
                                }
                            });
                        }

                        // Runs for every successful load, whether or not the header was rebuilt.
                        popularVipsGaleraVip(true);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                progBarFeedOport.setVisibility(View.GONE);
                podeExecutarPull = true;
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            taskGaleraVip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//Esse comando vai permitir a lista rodar paralela a outra thread
        else
            taskGaleraVip.execute((Void[])null);
    }

	/**
	 * Loads the user's coin requests and adds them as a screen under linearSolicitacoes.
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so views are touched only in the first and last.
	 */
	public void montarSolicitacoes(){
		AsyncTask<Void, Void, Void> mT = new AsyncTask<Void, Void, Void>(){
			
			JSONObject objSolicit;
			
			@Override
			protected void onPreExecute(){
				progBarFeedOport.setVisibility(View.VISIBLE);
				
				// An animation still attached can keep the view drawn after it is set GONE, so it
				// is cleared first.
				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);
				
				// The current value must be saved into ultConteudoAberto before it is overwritten,
				// or the previous content is lost.
				ultConteudoAberto = conteudoAberto;
				conteudoAberto = SOLICITACOES;
				setTitle("Solicit. de Moedas");	
			}
			
			@Override
			protected Void doInBackground(Void... params) {				
				
				try {
					String jsonSolicitacoes = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSolicitacao&o=getSolicitacoesVip");
					objSolicit = new JSONObject(jsonSolicitacoes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				
				try{
					// If the request or parse failed, objSolicit is still null. The exception is
					// caught below, so nothing is added, but the progress bar is still hidden.
					if(objSolicit.getBoolean("success")){
						
						View vSolicitacoes = inflater.inflate(R.layout.layout_solicitacoes, null);
						LinearLayout linearSolicitacoesItem = (LinearLayout)vSolicitacoes.findViewById(R.id.linearSolicitacoesItem);
						Button btnSolicitAgora = (Button)vSolicitacoes.findViewById(R.id.btnSolicitAgora);
						
						btnSolicitAgora.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mostrarDialogSolicitacoes();
							}
						});
						
						// A JSONException stops the loop, for example when "foto" is missing.
						// Items already added stay, and the screen is still shown.
						try{
							JSONArray arrayDados = objSolicit.getJSONArray("dados");
							for(int i=0; i < arrayDados.length(); i++){
								// This local shadows the task's objSolicit field. Inside the loop
								// the name refers to the current item.
								JSONObject objSolicit = new JSONObject(arrayDados.get(i).toString());
								View vSolicitacoesItem = inflater.inflate(R.layout.list_solicitacoes, null);
								
								RelativeLayout layoutPaiLista = (RelativeLayout)vSolicitacoesItem.findViewById(R.id.layoutPaiLista);
								ImageView imgListParceiros = (ImageView)vSolicitacoesItem.findViewById(R.id.imgListParceiros);
								
								TextView txtNomeParceiro = (TextView)vSolicitacoesItem.findViewById(R.id.txtNomeParceiro),
										 txtData 		= (TextView)vSolicitacoesItem.findViewById(R.id.txtData),
										 txtValor 		= (TextView)vSolicitacoesItem.findViewById(R.id.txtValor),
										 txtNNota		= (TextView)vSolicitacoesItem.findViewById(R.id.txtNNota),
										 txtStatus		= (TextView)vSolicitacoesItem.findViewById(R.id.txtStatus),
										 txtTempo		= (TextView)vSolicitacoesItem.findViewById(R.id.txtTempo);
								View  imgStatus 		= vSolicitacoesItem.findViewById(R.id.imgStatus);
								
								iLoader.displayImage(objSolicit.getString("foto"), imgListParceiros, optDefault);
								txtNomeParceiro.setText(objSolicit.optString("nomeFantasia"));
								txtData.setText(objSolicit.optString("dataCompra"));
								txtValor.setText("R$ "+Conversor.numeroParaReal(objSolicit.optString("valor")));
								txtNNota.setText(objSolicit.optString("numeroNota"));
								txtTempo.setText("h\u00e1 "+objSolicit.optString("momentoSolicitacao"));
								
								// The item's full JSON is kept as the view's tag, and the clicked
								// view is passed on to mostrarDialogDetSolicitacao.
								layoutPaiLista.setTag(objSolicit.toString());
								layoutPaiLista.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mostrarDialogDetSolicitacao(v);
									}
								});
								
								// Only 0, 1 and 2 are handled. Any other value keeps the layout's
								// default status text and background.
								switch (objSolicit.optInt("confirmado")) {
								case 0: // Em Analise
									txtStatus.setText("em An\u00e1lise");
									imgStatus.setBackgroundResource(R.drawable.round_corners_status_cinza);
									break;
									
								case 1: // Aprovada
									txtStatus.setText("Aprovada");
									txtStatus.setTextColor(getResources().getColor(R.color.verde_43B51F));
									imgStatus.setBackgroundResource(R.drawable.round_corners_status_verde);
									break;
									
								case 2: // Negada
									txtStatus.setText("Negada");
									txtStatus.setTextColor(getResources().getColor(R.color.vermelho_BE0707));
									imgStatus.setBackgroundResource(R.drawable.round_corners_status_vermelho);
									break;
								}
								
								linearSolicitacoesItem.addView(vSolicitacoesItem);
							}
						}catch(JSONException e){
							
						}
						
						linearSolicitacoes.setVisibility(View.VISIBLE);
						linearSolicitacoes.addView(vSolicitacoes);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				progBarFeedOport.setVisibility(View.GONE);
			}
		};
		
		// honeycomb de android para cima
	    if (Build.VERSION.SDK_INT >= 11) 
	    	mT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else 
	    	mT.execute((Void[])null);									
	}
	
	//Eventos Drawer
    public void acaoNivelDrawer(View v){
    	selectItem("21", 21);
    }
    
    public void acaoMoedaDrawer(View v){
    	selectItem("20", 20);
    }
	
	
	/**
	 * Loads the coin statement and adds it under linearExtrato. It reads objPntAcum, which must
	 * already be loaded. If it is null, the exception skips the whole screen.
	 */
	private void montarExtrato(){
		AsyncTask<Void, Void, Void> mT = new AsyncTask<Void, Void, Void>(){
			
			JSONObject objExtrato;		
			
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				progBarFeedOport.setVisibility(View.VISIBLE);
				
				// All three saved scroll positions take the current scroll offset.
				scrollDicas = layoutScrollOport.getScrollY();
	    		scrollEmpresas = scrollDicas;
	    		scrollOport = scrollDicas;
	    		
	    		alterarSelecaoBotao(null);
	    		
				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);
				
				ultConteudoAberto = conteudoAberto;
				conteudoAberto = EXTRATO;
				setTitle(getString(R.string.extrato));	
				actionBar.setLogo(R.drawable.ic_launcher);
			}
			
			@Override
			protected Void doInBackground(Void... params) {				
				
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=carregarRelatorioPontos");
					objExtrato = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				
				try{
					if(objExtrato.getBoolean("success")){
						View vLayoutExtrato = inflater.inflate(R.layout.layout_extrato, null);
						
						// This local shadows the field of the same name and belongs to the
						// inflated layout.
						TextView txtQtdMoedas = (TextView)vLayoutExtrato.findViewById(R.id.txtQtdMoedas);
						LinearLayout layoutPaiLista = (LinearLayout)vLayoutExtrato.findViewById(R.id.layoutPaiLista); 
						
						txtQtdMoedas.setText(objPntAcum.getString("pontos"));
						
						
						for (int i = 0; i < objExtrato.getJSONArray("dados").length(); i++) {
							
							// Each item has its own try, so one malformed entry is skipped and the
							// rest are still listed.
							try{
								JSONObject objItemExtrato = objExtrato.getJSONArray("dados").getJSONObject(i);
								
								View vListExtrato = inflater.inflate(R.layout.list_extrato, null);
								TextView txtDescExtrato = (TextView)vListExtrato.findViewById(R.id.txtDescExtrato),
										 txtTotalExtrato = (TextView)vListExtrato.findViewById(R.id.txtTotalExtrato);
								
								String prefixo = "";
								
								// Entries described as "Moedas Recuperadas" (any case) are left
								// out entirely.
								if(!objItemExtrato.getString("descricao").equalsIgnoreCase("Moedas Recuperadas")){
									
									// Positive totals get a "+" and green, for example 5 shows
									// "+5". Negative totals turn red and keep their own sign, for
									// example "-3". Zero gets no prefix and no colour change.
									if(objItemExtrato.getInt("total") > 0){
										txtTotalExtrato.setTextColor(getResources().getColor(R.color.verde_25AA25));
										prefixo = "+";
									}
					    			 else if(objItemExtrato.getInt("total") < 0){
										txtTotalExtrato.setTextColor(getResources().getColor(R.color.vermelho_EE2020));
										
					    			 }
				    			 
					    			txtTotalExtrato.setText(prefixo+objItemExtrato.getString("total"));
				    			 
					    			txtDescExtrato.setText(objItemExtrato.getString("descricao"));
					    			
					    			layoutPaiLista.addView(vListExtrato);
					    		}
				    			
							}catch(Exception e){
								e.printStackTrace();
							}
						}
		    			linearExtrato.setVisibility(View.VISIBLE);
		    			linearExtrato.addView(vLayoutExtrato);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				progBarFeedOport.setVisibility(View.GONE);
			}
		};
		
		// honeycomb de android para cima
	    if (Build.VERSION.SDK_INT >= 11) 
	    	mT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else 
	    	mT.execute((Void[])null);									
	}
	
	/**
	 * Builds the ranking screen. It fetches the statement and the top-VIP ranking one after the
	 * other, and both must finish before onPostExecute runs.
	 */
	private void montarRanking() {

		AsyncTask<Void, Void, Void> mT = new AsyncTask<Void, Void, Void>() {

			JSONObject objRanking;
			JSONObject objExtrato;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progBarFeedOport.setVisibility(View.VISIBLE);

				scrollDicas = layoutScrollOport.getScrollY();
				scrollEmpresas = scrollDicas;
				scrollOport = scrollDicas;

				alterarSelecaoBotao(null);

				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);

				ultConteudoAberto = conteudoAberto;
				conteudoAberto = RANKING;
				setTitle(getString(R.string.ranking));
				actionBar.setLogo(R.drawable.ic_launcher);
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=carregarRelatorioPontos");
					objExtrato = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=getRankingVip");
					objRanking = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					// Whether the screen is built depends only on the statement's success flag.
					if (objExtrato.getBoolean("success")) {
						View vLayoutRanking = inflater.inflate(R.layout.layout_ranking, null);

						TextView txtQtdMoedas = (TextView) vLayoutRanking.findViewById(R.id.txtQtdMoedas);
						TextView txtListNivelVip = (TextView) vLayoutRanking.findViewById(R.id.txtListNivelVip);
						TextView txtListPorcent = (TextView) vLayoutRanking.findViewById(R.id.txtListPorcent);

						ProgressBar progBarListInfoVip = (ProgressBar) vLayoutRanking.findViewById(R.id.progBarListInfoVip);

						LinearLayout layoutPaiLista = (LinearLayout) vLayoutRanking.findViewById(R.id.layoutPaiLista);
						LinearLayout layoutPaiListaRanking = (LinearLayout) vLayoutRanking.findViewById(R.id.layoutPaiListaRanking);

						// dadosVip and objPntAcum must already be loaded. A null here, or a
						// missing key, skips the whole screen.
						txtQtdMoedas.setText(dadosVip.getString("valorAcumulado"));
						txtListNivelVip.setText(objPntAcum.getString("nivel"));
						txtListPorcent.setText(getString(R.string.experiencia_em) + " " + objPntAcum.getString("porcentagem") + "%");

						// "porcentagem" must be a whole number. A value like "45.5" throws, and
						// the screen is not shown.
						progBarListInfoVip.setProgress(Integer.parseInt(objPntAcum.getString("porcentagem")));

						for (int i = 0; i < objExtrato.getJSONArray("dados").length(); i++) {
							try {
								JSONObject objItemExtrato = objExtrato.getJSONArray("dados").getJSONObject(i);
								
								// Only positive entries are listed here, and the "Venceu aposta
								// com o duende" entry is always left out.
								if(!objItemExtrato.getString("descricao").equalsIgnoreCase("Venceu aposta com o duende")){

									View vListExtrato = inflater.inflate(R.layout.list_extrato, null);
									TextView txtDescExtrato = (TextView) vListExtrato.findViewById(R.id.txtDescExtrato),
											 txtTotalExtrato = (TextView) vListExtrato.findViewById(R.id.txtTotalExtrato);
		
									if (objItemExtrato.getInt("total") > 0) {
										txtTotalExtrato.setTextColor(getResources().getColor(R.color.verde_25AA25));
										txtTotalExtrato.setText("+" + objItemExtrato.getString("total"));
									} else
										continue;
		
									txtDescExtrato.setText(objItemExtrato.getString("descricao"));
		
									layoutPaiLista.addView(vListExtrato);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}

						for (int i = 0; i < objRanking.getJSONArray("topVip").length(); i++) {

							try {
								// Declared final so the click listener below can read it.
								final JSONObject objItemobjRanking = objRanking.getJSONArray("topVip").getJSONObject(i);

								View vListRanking = inflater.inflate(R.layout.list_ranking, null);
								LinearLayout layoutItemRanking = (LinearLayout) vListRanking.findViewById(R.id.layoutItemRanking);

								TextView txtPosicao = (TextView) vListRanking.findViewById(R.id.txtPosicao),
										 txtNome = (TextView) vListRanking.findViewById(R.id.txtNome),
										 txtTotalRanking = (TextView) vListRanking.findViewById(R.id.txtTotalRanking);

								ImageView imgVip = (ImageView) vListRanking.findViewById(R.id.imgVip);

								// The index is zero-based, so the first entry shows "1°".
								txtPosicao.setText((i + 1) + "\u00b0");
								txtNome.setText(objItemobjRanking.getString("nome"));
								txtTotalRanking.setText(objItemobjRanking.getString("totalAcumulado"));

								// The server sends the literal text "null" when there is no photo,
								// and the placeholder image is used instead.
								if (!objItemobjRanking.getString("foto").equals("null")) {
									// Photo URLs containing "facebook" get width and height query
									// parameters computed by Conversor.dpToPx(40, ctx).
									if (objItemobjRanking.getString("foto").contains("facebook"))
										iLoader.displayImage(objItemobjRanking.getString("foto") + "?width=" + Conversor.dpToPx(40, ctx) + "&height=" + Conversor.dpToPx(40, ctx), imgVip, optRounded);
									else
										iLoader.displayImage(objItemobjRanking.getString("foto"), imgVip, optRounded);

								} else
									imgVip.setImageResource(R.drawable.sem_foto_redondo);

								View.OnClickListener abrirPerfil = new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Network is checked at click time, not when the list is
										// built.
										if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
											try {
												// The id is stored before selectItem runs, so it is
												// already set during that call.
												idvExperiencias = objItemobjRanking.getString("id");
												alterarSelecaoBotao(null);
												selectItem("6", 4);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else
											Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
									}
								};

								layoutItemRanking.setOnClickListener(abrirPerfil);

								layoutPaiListaRanking.addView(vListRanking);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						linearRanking.setVisibility(View.VISIBLE);
						linearRanking.addView(vLayoutRanking);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				progBarFeedOport.setVisibility(View.GONE);
			}
		};

		// honeycomb de android para cima
		if (Build.VERSION.SDK_INT >= 11)
			mT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			mT.execute((Void[]) null);
	}
	
	/**
	 * Exibe a tela "Como funciona"
	 */

	private void montarComoFunciona(){
		
		// This screen is built without a network call, so it runs directly on the UI thread.
		View vComoFunciona = inflater.inflate(R.layout.layout_como_funciona, null);
		
		mQuickReturnView.clearAnimation();
		mQuickReturnView.setVisibility(View.GONE);
		mPlaceholderView.setVisibility(View.GONE);
		
		ultConteudoAberto = conteudoAberto;
		conteudoAberto = COMO_FUNCIONA;
		setTitle("Como funciona");	
		actionBar.setLogo(R.drawable.ic_launcher);
		
		linearComoFunciona.setVisibility(View.VISIBLE);
		linearComoFunciona.addView(vComoFunciona);
		
		
		// Posting defers the scroll until after the queued layout of the new content, so the reset
		// to the top is not undone by that layout.
		layoutScrollOport.post(new Runnable() {
            @Override
            public void run() {
            	layoutScrollOport.scrollTo(0, 0);
            }
        });
	}

	public void montarEmpresas() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private JSONObject objParceiros;

			@Override
			protected void onPreExecute() {
				// Blocks pull to refresh until onPostExecute sets it back, whether or not the load
				// succeeded.
				podeExecutarPull = false;
				progBarFeedOport.setVisibility(View.VISIBLE);
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				linearEmpresas.removeAllViews();
				// Must run before conteudoAberto is overwritten; doInBackground compares the two
				// to tell whether this screen is being entered from another one.
				ultConteudoAberto = conteudoAberto;
				conteudoAberto = EMPRESAS;
				setTitle("Locais");
				txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf
						+ "</b>"));
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String parametros = "&idc="
							+ settings.getString(
									"PrefIdCidade", "");
					String jsonParceiros;

					// Reuses the last response when returning from another screen with the same city
					if (ultConteudoAberto != conteudoAberto
							&& parametros.equals(paramsOldEmpresas)) {
						jsonParceiros = jREmpresas;
					} else {
						jsonParceiros = ConexaoHttpClient
								.executaHttpGet(
										connectivityManager,
										"c=Site&o=carregarPaginaParceiros"
												+ parametros);
						jREmpresas = jsonParceiros;
						paramsOldEmpresas = parametros;
					}

					// If anything here throws, objParceiros stays null; the getBoolean call in
					// onPostExecute then throws inside its own catch, so the progress bar is still
					// hidden and pull is re-enabled.
					objParceiros = new JSONObject(jsonParceiros);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					if (objParceiros.getBoolean("success")) {

						JSONArray arrayParceiros = objParceiros
								.getJSONArray("parceiros");

						View vEmpresas = inflater.inflate(
								  R.layout.layout_empresas, null);
						FlowLayout flowEmpresas = (FlowLayout) vEmpresas
								.findViewById(R.id.flowEmpresas);

						FlowLayout flowEmpresasTrocar = (FlowLayout) vEmpresas
								.findViewById(R.id.flowEmpresasTrocar);

						TextView txtSaibaOndeAcumular = (TextView) vEmpresas
								.findViewById(R.id.txtSaibaOndeAcumular);
						TextView txtSaibaOndeTrocar = (TextView) vEmpresas
								.findViewById(R.id.txtSaibaOndeTrocar);

						for (int i = 0; i < arrayParceiros.length(); i++) {
							JSONObject objPar = new JSONObject(
									arrayParceiros.get(i).toString());
							if (!objPar.getString("id").equals("181")) {

								View vEmpresa = inflater
										.inflate(R.layout.layout_empresa, null);
								RelativeLayout layoutPaiEmpresas = (RelativeLayout) vEmpresa
										.findViewById(R.id.layoutPaiEmpresas);
								RelativeLayout layoutMoedas = (RelativeLayout) vEmpresa
										.findViewById(R.id.layoutMoedas);

								ImageView imgEmpresa = (ImageView) vEmpresa
										.findViewById(R.id.imgEmpresa);

								Button bntFavEmpresa = (Button) vEmpresa
										.findViewById(R.id.bntFavEmpresa);
								bntFavEmpresa.setTag(objPar
										.getString("idEmpresa"));
								layoutPaiEmpresas
										.setTag(objPar.getString("id"));

								iLoader.displayImage(
										objPar.getString("foto"), imgEmpresa,
										optEmpresa);

								if (objPar.optInt("estouSeguindo") > 0) {
									bntFavEmpresa.setSelected(true);
								}

								bntFavEmpresa.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										favoritarBotao(v);
									}
								});

								if (objPar.getString("moedasPorReal").equals(
										"0")) {
									layoutMoedas.setVisibility(View.GONE);
									flowEmpresasTrocar.addView(vEmpresa);
								} else {

									int qtdMoedaReal = 1;

									TextView txtQtdMoeda = (TextView) vEmpresa
											.findViewById(R.id.txtQtdMoeda);
									TextView txtACada = (TextView) vEmpresa
											.findViewById(R.id.txtACada);

									// Values below 1 are shown as one coin per N reais: 0.25 gives
									// qtdMoedaReal = round(1/0.25) = 4, so txtQtdMoeda shows
									// round(0.25*4) = 1 and txtACada shows 4. A value of 0.3 gives
									// N = 3 and 1 coin.
									if (objPar.getDouble("moedasPorReal") < (double)1) {
										qtdMoedaReal = (int) Math.round(((double)1 / objPar.getDouble("moedasPorReal")));
										txtACada.setText(getString(
												R.string.qtd_moeda_por_real,
												qtdMoedaReal));
									} else {
										txtACada.setText(getString(
												R.string.qtd_moeda_por_real,
												1));
									}

									txtQtdMoeda.setText(String.valueOf((int) Math
											.round(objPar
													.getDouble("moedasPorReal")
													* qtdMoedaReal)));
									flowEmpresas.addView(vEmpresa);
								}

								// Each header is shown once its flow holds at least one partner.
								if (flowEmpresasTrocar.getChildCount() > 0) {
									txtSaibaOndeTrocar.setVisibility(View.VISIBLE);
								}

								if (flowEmpresas.getChildCount() > 0) {
									txtSaibaOndeAcumular.setVisibility(View.VISIBLE);
								}
							}
						}

						linearEmpresas.setVisibility(View.VISIBLE);
						linearEmpresas.addView(vEmpresas);
					} else if (linearEmpresas.getChildCount() == 0) {
						View vSemResultados = inflater.inflate(R.layout.layout_sem_resultados, null);
						TextView txtTexto = (TextView) vSemResultados
								.findViewById(R.id.txtTexto);
						txtTexto.setText("Ainda não há locais de " + cidadeUf);

						linearEmpresas.setVisibility(View.VISIBLE);
						linearEmpresas.addView(vSemResultados);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				progBarFeedOport.setVisibility(View.GONE);
				podeExecutarPull = true;

			}
		};
		// The city id must be neither empty nor the text "null". Otherwise the locations screen is
		// marked open before getLocation is called.
		if (!settings.getString("PrefIdCidade", "")
				.equals("null")
				&& !settings.getString("PrefIdCidade",
						"").equals("")) {
			// From API 11, execute() runs tasks one at a time; the thread pool lets this load run
			// beside other tasks.
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute((Void) null);
			}
		} else {
			conteudoAberto = EMPRESAS;
			getLocation();
		}
	}
	public void mostrarDetalheEmpresa(View v) {
		mQuickReturnView.clearAnimation();
		mQuickReturnView.setVisibility(View.GONE);
		mPlaceholderView.setVisibility(View.GONE);

		// The tag is the partner "id" set on layoutPaiEmpresas; parseInt throws if it is not
		// numeric.
		idEmpresa = v.getTag().toString();
		selectItem("7", Integer.parseInt(idEmpresa));
	}

	public void mostrarVipsPesquisados(final String n) {
		AsyncTask<Void, Void, Void> taskPesqVip = new AsyncTask<Void, Void, Void>() {
			// Shadows the activity field; it is looked up in vGaleraVip when the task is created.
			EditText edtBuscaVip = 
					(EditText) vGaleraVip.findViewById(R.id.edtBuscaVip);
			private String paramN;
			private boolean pesquisarBD = false;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A "-" suffix in the search text also queries the server
				String[] txtPesq = n.split("-");
				paramN = Normalizer.normalize(txtPesq[0], Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
				if (txtPesq.length > 1) {
					pesquisarBD = true;
				}
				flowGaleraVip.removeAllViews();
				progBarFeedOport.setVisibility(View.VISIBLE);
				
				podeExecutarPull = false;
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (!paramN.equals("")) {
						String nSemAcento = "";
						String apelido = "";
						vips = new JSONArray();
						String jsonResult;
						JSONObject objVip;
						for (int i = 0; i < meusVips.length(); i++) {
							JSONObject objMeusVips = meusVips.getJSONObject(i);
							if (android.os.Build.VERSION.SDK_INT >= 9) {
								// Lower-casing, NFD decomposition and dropping non-ASCII turn
								// "José" into "jose", as onPreExecute did to the search text.
								apelido = Normalizer.normalize(
										objMeusVips.getString("apelido")
												.toLowerCase(Locale.getDefault()),
										Normalizer.Form.NFD);

								apelido = apelido.replaceAll(
										"[^\\p{ASCII}]", "");
							} else {
								apelido = objMeusVips.getString("apelido")
										.toLowerCase(Locale.getDefault());
							}
							// The duplicate test searches the serialized array for "id":"<id>", so
							// it only matches ids stored as JSON strings.
							if (apelido.contains(paramN)
									&& !vips.toString()
											.contains(
													"\"id\":\""
															+ objMeusVips
																	.getString("id")
															+ "\"")) {
								vips.put(objMeusVips);
							}
						}
						if (pesquisarBD) {
							jsonResult = ConexaoHttpClient
									.executaHttpGet(
											connectivityManager,
											"c=ControlePontos&o=getJogadores&q=30"
													+ "&n=" + paramN);

							JSONObject objDadosVips = new JSONObject(jsonResult);

							if (objDadosVips.getBoolean("success")) {
								JSONArray arrayVips = objDadosVips
										.getJSONArray("dados");

								// Matches the q=30 page size sent in the request.
								int q = 30;
								for (int i = 0; i < q; i++) {
									objVip = arrayVips.getJSONObject(i);
									if (android.os.Build.VERSION.SDK_INT >= 9) {
										nSemAcento = objVip.getString("apelido")
												.toLowerCase(Locale.getDefault());
										nSemAcento = Normalizer.normalize(
												nSemAcento,
												Normalizer.Form.NFD);

										nSemAcento = nSemAcento.replaceAll(
												"[^\\p{ASCII}]", "");
									} else {
										nSemAcento = objVip.getString("apelido")
												.toLowerCase(Locale.getDefault());
									}

									if (nSemAcento.contains(paramN)) {
										if (!meusVips.toString().contains(
												"\"id\":\""
														+ objVip.getString("id")
														+ "\"")) {
											vips.put(objVip);
											// Server matches are also added to meusVips, so later
											// local searches find them and this duplicate check
											// skips them.
											meusVips.put(objVip);
										} else {
											// VIPs already known don't count, so scan one more
											q++;
										}
									}
								}
	
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Zero means no mini profile view is inserted in flowGaleraVip, which was cleared
				// in onPreExecute.
				posicaoVips = 0;
				
				// An empty search rebuilds the full gallery instead of showing filtered results.
				if (n.equals("")) {
					qtdVisaoGaleraVip = 0;
					fimPrimeiraVez = true;
					montarGaleraVIP();
					edtBuscaVip.requestFocus();
				} else {
					fimPrimeiraVez = false;
					popularVipsGaleraVip(false);
					
				}
				
				
				
				podeExecutarPull = true;
				progBarFeedOport.setVisibility(View.GONE);

			}
		};
		
		String[] txtPesq = n.split("-");
		if (txtPesq.length > 1) {
			oldNBD = n;
		} else {
			oldN = n;
		}
		
		if (!oldN.equals(n) || !oldNBD.equals(n)) {
			if (Build.VERSION.SDK_INT >= 11) {
				taskPesqVip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				taskPesqVip.execute((Void) null);
			}
		}

	}

	/**
	 * With scroll true, existing views and the qtdVisaoGaleraVip counter are kept and new views
	 * are appended. With false, the list is rebuilt from position 1.
	 */
	public void popularVipsGaleraVip(boolean scroll) {
		try {

			if (!scroll) {
				flowGaleraVip.removeAllViews();
				qtdVisaoGaleraVip = 0;
			}
			int qtdExibir = 0;
			if (vips.length() > 30) {
				qtdExibir = vips.length();
			} else {
				qtdExibir = vips.length();
			}

			for (int i = 0; i < qtdExibir; i++) {
				qtdVisaoGaleraVip++;
				final JSONObject objVip = vips.getJSONObject(i);
				View vVips = inflater.inflate(R.layout.list_reservas,
						null);
				layoutScrollOport = (ScrollViewExt) findViewById(R.id.layoutScrollOport);
				final RelativeLayout layoutPaiListaVips = (RelativeLayout) vVips
						.findViewById(R.id.layoutPaiListaVips);
				TextView txtNomeVip = (TextView) vVips
						.findViewById(R.id.txtNomeVip);
				ImageView imgListReservas = (ImageView) vVips
						.findViewById(R.id.imgListReservas);

				if (!objVip.getString("foto").equals("null")) {
					// Facebook photos are requested at 60dp converted to pixels, matching the
					// displayed size.
					if (objVip.getString("foto").contains("facebook")) {
						iLoader.displayImage(
								objVip.getString("foto") + "?width="
										+ Conversor.dpToPx(60, ctx)
										+ "&height="
										+ Conversor.dpToPx(60, ctx),
								imgListReservas, optRounded);
					} else {
						iLoader.displayImage(objVip.getString("foto"),
								imgListReservas, optRounded);
					}
				} else {
					imgListReservas.setImageResource(R.drawable.sem_foto_redondo);
				}
				imgListReservas.setPadding(0, 0, 0, 0);
				txtNomeVip.setText(objVip.getString("apelido"));

				// The tag holds the id and the 1-based list position: the third VIP with id 57
				// gets "57-3". The click handler compares that position with posicaoVips.
				layoutPaiListaVips.setTag(objVip.getString("id") + "-"
						+ qtdVisaoGaleraVip);

				layoutPaiListaVips.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) 
								getSystemService(Context
								.INPUT_METHOD_SERVICE);
					    // Hides the keyboard left open by the search field before the list
					    // scrolls.
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					    try {
							if (!miniPerfilAberto) {
								layoutScrollOport.smoothScrollTo(
										0,
										layoutPaiListaVips
												.getBottom()
												+ Conversor.dpToPx(180, ctx));
								miniPerfilAberto = true;
								idVipPerfilAberto = objVip.getString("id");
								montarPerfilReduzido(layoutPaiListaVips);
							} else if (miniPerfilAberto
									&& idVipPerfilAberto != objVip
											.getString("id")) {
								// The scroll offset depends on whether the clicked item sits at or
								// before the open mini profile's position.
								if (Integer
										.parseInt(layoutPaiListaVips
												.getTag().toString()
												.split("-")[1]) <= posicaoVips) {
									layoutScrollOport.smoothScrollTo(
											0,
											layoutPaiListaVips
													.getBottom()
													+ Conversor.dpToPx(180,
															ctx));
								} else {
									layoutScrollOport.smoothScrollTo(
											0,
											layoutPaiListaVips
													.getBottom()
													- Conversor.dpToPx(120, ctx));
								}
								// The open mini profile's view is removed before another one is
								// built, so only one is inserted at a time.
								if (posicaoVips != 0) {
									flowGaleraVip.removeViewAt(posicaoVips);
								}

								idVipPerfilAberto = objVip
										.getString("id");
								montarPerfilReduzido(layoutPaiListaVips);
							} else if (miniPerfilAberto) {
								miniPerfilAberto = false;
								if (posicaoVips != 0) {
									flowGaleraVip.removeViewAt(posicaoVips);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				flowGaleraVip.addView(vVips);
				// Posted so the flag is set only after the added views have been laid out.
				flowGaleraVip.post(new Runnable() {

					@Override
					public void run() {
						fimPrimeiraVez = true;
					}
				});
			}

			linearGaleraVIP.addView(vGaleraVip);
			linearGaleraVIP.post(new Runnable() {

				@Override
				public void run() {
					fimPrimeiraVez = true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The server is searched only on a full rebuild, with fewer than 12 results, and only
		// while podePesquisar is set.
		if (scroll || vips.length() >= 12 || !podePesquisar) {
			return;
		}

		// Few local results: search the server too
		mostrarVipsPesquisados(buscaVip + "-s");
		podePesquisar = false;
	}

	/*
	 * Screen of offers and prizes whose gallery can open an inline mini profile of a vip. From that
	 * profile the user collects the coins in the vip's pot or opens the full profile. Pot collecting,
	 * locking and unlocking results are shown here.
	 */
	//montar perfil reduzido
		public void montarPerfilReduzido(RelativeLayout v){
	  		// The tag must read "id-position", both integers. Otherwise parseInt or split throws
	  		// before anything is inflated.
	  		String tag = v.getTag().toString();
	  		final int id = Integer.parseInt(tag.split("-")[0]);
	  		posicaoVips  = Integer.parseInt(tag.split("-")[1]);
	  		
	  		// Worked example: positions 1 and 2 give arrow 1 and 2, and the profile goes in at
	  		// index 3. Position 3 gives arrow 3 and index 3. Position 4 gives arrow 1 and index 6.
	  		int resto = posicaoVips % 3;
	  		final View vPerfilReduz = inflater.inflate(R.layout.layout_perfil_reduzido, null);
	  		
	  		final ProgressBar progBarPerfilReduz    = (ProgressBar) vPerfilReduz.findViewById(R.id.progBarPerfilReduz);
	  		ImageView imgSeta1 = (ImageView) vPerfilReduz.findViewById(R.id.imgSeta1);
	  		ImageView imgSeta2 = (ImageView) vPerfilReduz.findViewById(R.id.imgSeta2);
	  		ImageView imgSeta3 = (ImageView) vPerfilReduz.findViewById(R.id.imgSeta3);
	  		
	  		// seta aponta para a coluna do vip; o perfil entra no fim da linha de tres
	  		if(resto!=0){
	  			if(resto==1){
	  				posicaoSeta = 1;
	  			}else{
	  				posicaoSeta = 2;
	  			}
	  			// Rounds posicaoVips up to the next multiple of three. This is the index just
	  			// after the clicked vip's row.
	  			for(int i = posicaoVips; i<posicaoVips+3; i++){
	  				if(i%3==0){
	  					posicaoVips = i;
	  					break;
	  				}
	  			}
	  		}else{
	  			posicaoSeta = 3;
	  		}
	  		
	  		switch (posicaoSeta) {
		        case 1:
	        		imgSeta1.setVisibility(View.VISIBLE);
		            break;
		        case 2:
		        	imgSeta2.setVisibility(View.VISIBLE);
		            break;
		        case 3:
		        	imgSeta3.setVisibility(View.VISIBLE);
		            break;
	  		}
	  		// Runs in parallel with the other tasks. It writes the shared dadosVipReduz, which
	  		// catarMoeda reads; this profile itself shows and opens the VIP of its own answer.
	  		AsyncTask<Void, Void, Void> taskMiniPerfil = new AsyncTask<Void, Void, Void>(){
	            JSONObject objMiniPerfil = new JSONObject();
	            @Override
				protected void onPreExecute() {
					super.onPreExecute();
					progBarPerfilReduz.setVisibility(View.VISIBLE);
				}  
	 
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	String jsonMiniPerfil = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=miniPerfil&idv=" + id);
	                	objMiniPerfil = new JSONObject(jsonMiniPerfil);
	                	// On failure or success=false, dadosVipReduz keeps its earlier value, or
	                	// null on the first call. onPostExecute reads this answer alone.
	                	if(objMiniPerfil.getBoolean("success")){
	                		dadosVipReduz = objMiniPerfil.getJSONObject("dadosVip");
	                	}
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	                super.onPostExecute(result);
	                
					try {
						// This answer's VIP, not the shared field: without "dadosVip" (a failed
						// fetch) it throws into the catch, and the blank layout stays hidden.
						final JSONObject dadosVipReduz = objMiniPerfil.getJSONObject("dadosVip");
						RelativeLayout layoutEmBranco        = (RelativeLayout) vPerfilReduz.findViewById(R.id.layoutEmBranco);
						RelativeLayout layoutPotePerfilReduz = (RelativeLayout) vPerfilReduz.findViewById(R.id.layoutPotePerfilReduz);
						TextView txtNomePerfilReduz          = (TextView) vPerfilReduz.findViewById(R.id.txtNomePerfilReduz);
						// These views are kept in fields so that catarMoeda updates the most
						// recently opened mini profile. Calling it before they are set throws
						// inside its catch.
						txtSemMoedaPerfilReduz               = (TextView) vPerfilReduz.findViewById(R.id.txtSemMoedaPerfilReduz);
						txtNumMoedasPote                     = (TextView) vPerfilReduz.findViewById(R.id.txtNumMoedasPote);
						ImageView imgFotoPerfilReduz         = (ImageView) vPerfilReduz.findViewById(R.id.imgFotoPerfilReduz);
						imgPoteSemMoeda                      = (ImageView) vPerfilReduz.findViewById(R.id.imgPoteSemMoeda);
						imgPoteComMoeda                      = (ImageView) vPerfilReduz.findViewById(R.id.imgPoteComMoeda);
						imgCateAgora                         = (ImageView) vPerfilReduz.findViewById(R.id.imgCateAgora);
						String moedasPote = "0";
						
						// getString returns the text "null" for a JSON null, so it is compared as
						// a string. An empty pot then shows "0".
						if (!dadosVipReduz.getString("pontoPote").equals("null")) {
							moedasPote = dadosVipReduz.getString("pontoPote");
						}
						if (!dadosVipReduz.getString("foto").equals("null")) {
							if(dadosVipReduz.getString("foto").contains("facebook")){
								
								// Photo URLs containing "facebook" get a width and height of 60dp
								// converted to pixels. Other photos load unchanged.
								iLoader.displayImage(dadosVipReduz.getString("foto") + "?width="+Conversor.dpToPx(60, ctx)+"&height="+Conversor.dpToPx(60, ctx), imgFotoPerfilReduz, optRounded);
							}else{
								iLoader.displayImage(dadosVipReduz.getString("foto"), imgFotoPerfilReduz, optRounded);
							}
						} else {
							imgFotoPerfilReduz.setImageResource(R.drawable.sem_foto_redondo);
						}
						txtNomePerfilReduz.setText(dadosVipReduz.getString("apelido"));
		    			txtNumMoedasPote.setText(moedasPote);
		    			layoutPotePerfilReduz.setOnClickListener(new View.OnClickListener() {
	    					
							@Override
							public void onClick(View clicked) {
								catarMoeda(id);
							}
						});
		    			
		    			View.OnClickListener abrirPerfil = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
				    				try {
								        idvExperiencias = dadosVipReduz.getString("id");
										alterarSelecaoBotao(null);
			    						selectItem("6", 4);
									} catch (Exception e) {
										e.printStackTrace();
									}
				    			}else{
				    				Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
				    			}
							}
						};
		    			
						imgFotoPerfilReduz.setOnClickListener(abrirPerfil);
						txtNomePerfilReduz.setOnClickListener(abrirPerfil);
						
						// The empty-pot text is the nickname plus the text already in the layout.
						// Any other count shows the full pot and the collect button.
						if(moedasPote.equals("0")){
							txtSemMoedaPerfilReduz.setText(dadosVipReduz.getString("apelido")+txtSemMoedaPerfilReduz.getText().toString());
						}else{
							txtSemMoedaPerfilReduz.setVisibility(View.INVISIBLE);
							imgPoteSemMoeda.setVisibility(View.GONE);
							imgCateAgora.setVisibility(View.VISIBLE);
							imgPoteComMoeda.setVisibility(View.VISIBLE);
						}
		                
		                layoutEmBranco.setVisibility(View.VISIBLE);
	                
					} catch (Exception e) {
						e.printStackTrace();
					}
	                
	                progBarPerfilReduz.setVisibility(View.GONE);
	            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            taskMiniPerfil.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskMiniPerfil.execute((Void)null);
	        
	        
	        // Past qtdVisaoGaleraVip the profile is appended, and posicaoVips moves to its index,
	        // the last child. Inserting at an index above the child count would make addView throw.
	        if(posicaoVips > qtdVisaoGaleraVip){
				flowGaleraVip.addView(vPerfilReduz);
				posicaoVips = flowGaleraVip.getChildCount() - 1;
			}else{
				flowGaleraVip.addView(vPerfilReduz,posicaoVips);
			}
		
	  	}
		
		public void catarMoeda(final int id){
	  		AsyncTask<Void, Void, Void> taskCatarMoeda = new AsyncTask<Void, Void, Void>(){
	            JSONObject objcatarPontos;
	 
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	String jsonCatarPontos = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=catarPontos&id=" + id);
	                	objcatarPontos = new JSONObject(jsonCatarPontos);
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	            	super.onPostExecute(result);
	            	try {
	            		// If the request failed, objcatarPontos is null. The resulting exception
	            		// is caught and nothing is shown.
	            		if (objcatarPontos.getBoolean("success")) {
	            			int totMoedasCatadas = objcatarPontos.getInt("total");
	            			
	            			// Resets the open profile to the empty-pot state before the result is
	            			// applied to the coin counter.
	            			txtSemMoedaPerfilReduz.setText(dadosVipReduz.getString("apelido")+txtSemMoedaPerfilReduz.getText().toString());
							txtSemMoedaPerfilReduz.setVisibility(View.VISIBLE);
							imgPoteSemMoeda.setVisibility(View.VISIBLE);
							imgCateAgora.setVisibility(View.GONE);
							imgPoteComMoeda.setVisibility(View.GONE);
							txtNumMoedasPote.setText("0");
							txtCatada.setText(numCatadas);
	            			
							// Without "ouroFalso" the total is added; with it, the total is
							// subtracted and a dialog shows the loss. Example: counter 120 and
							// total 15 give 135 or 105. txtQtdMoedas must hold an integer, or
							// parseInt throws and the counter is left as is.
							if(objcatarPontos.isNull("ouroFalso")){
								txtQtdMoedas.setText(String.valueOf(Integer.parseInt(txtQtdMoedas.getText().toString())+totMoedasCatadas));
								
								// The player releases itself on completion, so each collect
								// creates a fresh one.
								final MediaPlayer mp1 = MediaPlayer.create(ctx, R.raw.not2);
		            			mp1.start();
		            			mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp1.stop();
										mp1.release();
									}
								});
								
		            			Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		            			v.vibrate(500);
								
	            				Toast.makeText(ctx, "Catou!", Toast.LENGTH_SHORT).show();
							}else{
								txtQtdMoedas.setText(String.valueOf(Integer.parseInt(txtQtdMoedas.getText().toString())-totMoedasCatadas));
								
								View vLayoutOuroFalso = inflater.inflate(R.layout.layout_ouro_falso, null);
								AlertDialog.Builder ouroFalsoDialogBuilder = new AlertDialog.Builder(ctx);
								
								TextView txtNumMoedasPerdidas = (TextView) vLayoutOuroFalso.findViewById(R.id.txtNumMoedasPer);
								
								TextView title = new TextView(ctx);
								title.setText("Ouro falso!");
								title.setBackgroundResource(R.color.cinza_DDDDDD);
								title.setPadding(10, 10, 10, 10);
								title.setGravity(Gravity.CENTER);
								title.setTextColor(getResources().getColor(R.color.branco));
								title.setTextSize(20);
								
								txtNumMoedasPerdidas.setText("-"+totMoedasCatadas);
								
								ouroFalsoDialogBuilder.setCustomTitle(title).setView(vLayoutOuroFalso);
								
								AlertDialog alertDialog = ouroFalsoDialogBuilder.create();
								
								alertDialog.show();
							}
	            			
	            			// Refreshes the screen only after a successful collect.
	            			executarPull();     			
		            		
		            	} else if (objcatarPontos.getString("errors").contains("trancado")) {
		            		
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
							alertDialogBuilder.setTitle("Atenção!");
							alertDialogBuilder.setMessage(objcatarPontos.getString("errors")+
									"\nDeseja destrancar seu pote?").setNegativeButton("Não", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).setPositiveButton("Destrancar", new DialogInterface.OnClickListener() {
								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								destrancarPote();
							}
						});
							
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
            		} else {
            			Toast.makeText(ctx, objcatarPontos.getString("errors"), Toast.LENGTH_SHORT).show();
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	taskCatarMoeda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskCatarMoeda.execute((Void)null);
		}
		
		public void destrancarPote(){
	  		AsyncTask<Void, Void, Void> taskDestrancar = new AsyncTask<Void, Void, Void>(){
	            JSONObject objDestrancarPote;
	            // Not cancelable, so the user waits for the unlock response. It is dismissed
	            // before the result is read, so it also closes on failure.
	            final ProgressDialog pd = new ProgressDialog(ctx);
	            @Override
	            protected void onPreExecute() {
	            	super.onPreExecute();
	            	
	            	pd.setMessage("Carregando...");
	                pd.setCancelable(false);
	                pd.setIndeterminate(true);
	                pd.show();
	            }
	            
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	String jsonDestrancarPote = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=destrancarPote");
	                	objDestrancarPote = new JSONObject(jsonDestrancarPote);
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	            	if (pd != null) {
		                pd.dismiss();
		            }
	            	try {
	            		// A null objDestrancarPote after a failed request throws here and is
	            		// caught. The dialog is already closed, and no message appears.
	            		if (objDestrancarPote.getBoolean("success")) {
	            			
	            			executarPull();
	            			
	            			Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	            			v.vibrate(500);
	                			Toast.makeText(ctx, objDestrancarPote.getString("msg"), Toast.LENGTH_SHORT).show();
	            			
	            			
	            		} else {
	            			Toast.makeText(ctx, objDestrancarPote.getString("errors"), Toast.LENGTH_SHORT).show();
	            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	taskDestrancar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskDestrancar.execute((Void)null);
		}
		
		public void trancarPote(View v){
			
			// The clicked view's tag is sent as tipoCadeado. It must be set on every view that
			// calls this.
			final String tag = v.getTag().toString();
			
	  		AsyncTask<Void, Void, Void> taskTrancar = new AsyncTask<Void, Void, Void>(){
	            JSONObject objTrancarPote;
	 
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	String jsonTrancarPote = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=trancarPote&tipoCadeado=" + tag);
	                	objTrancarPote = new JSONObject(jsonTrancarPote);
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	            	super.onPostExecute(result);
	            	try {
	            		if (objTrancarPote.getBoolean("success")) {
	            			
	            			executarPull();
	            			
	            			Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	            			v.vibrate(500);
	                			Toast.makeText(ctx, objTrancarPote.getString("msg"), Toast.LENGTH_LONG).show();
	            				// The lock dialog closes only on success. After an error it stays
	            				// open so another lock can be chosen.
	            				dialogTrancarPote.dismiss();
	            			
	            		} else {
	            			Toast.makeText(ctx, objTrancarPote.getString("errors"), Toast.LENGTH_LONG).show();
	            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	taskTrancar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskTrancar.execute((Void)null);
		}

	/**
	 * Fetches the lock plans in the background and shows the purchase dialog. A countdown appears
	 * while the next purchase is not yet allowed.
	 */
	public void opcoesTrancarPote(View v) {
		// Executa em segundo plano
		AsyncTask<Void, Void, Void> taskOpcTrancar = new AsyncTask<Void, Void, Void>() {
			JSONObject objplanosCadeado;
			final ProgressDialog pd = new ProgressDialog(ctx);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// Para usar a API HTTP
					String jsonPlanosCadeado = ConexaoHttpClient
							.executaHttpGet(connectivityManager,
									"c=ControlePontos&o=planosCadeado");

					objplanosCadeado = new JSONObject(jsonPlanosCadeado);

				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				// The progress dialog is dismissed before the result is inspected, so it also
				// closes when the request failed.
				if (pd != null) {
					pd.dismiss();
				}
				try {
					// If the request threw, objplanosCadeado is null. getBoolean then throws, and
					// the generic error toast below is shown.
					if (objplanosCadeado.getBoolean("success")) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								ctx);

						View vLayoutComprarCad = inflater.inflate(
								R.layout.layout_comprar_cadeado, null);

						final Chronometer cronCad = (Chronometer) vLayoutComprarCad
								.findViewById(R.id.cronCad);
						final TextView txtProximaCompra = (TextView) vLayoutComprarCad
								.findViewById(R.id.txtProximaCompra);
						Button btnMoedasCadPrata = (Button) vLayoutComprarCad
								.findViewById(R.id.btnMoedasCadPrata);

						final int tempoRestante = objplanosCadeado
								.getInt("tempoRestante");

						// tempoRestante is an absolute deadline in epoch seconds, so subtracting
						// the current epoch seconds gives the seconds left. If the deadline is
						// 3725 s ahead, the value is 3725. At zero or below, the countdown is
						// never started and the silver-coin button stays visible.
						long tempoCronCad = tempoRestante
								- (System.currentTimeMillis() / 1000L);

						cronCad.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

							@Override
							public void onChronometerTick(Chronometer cArg) {
								// The time left is recomputed from the wall clock on every tick
								// rather than counted down, so the display stays correct after the
								// dialog was paused or ticks were delayed.
								long tempoCronCad = tempoRestante
										- (System.currentTimeMillis() / 1000L);

								if (tempoCronCad >= 0) {
									// A value of 3725 gives h=1, m=2, s=5, shown as "01:02:05".
									// Hours wrap at 24, so 90000 s (25 h) shows "01:00:00".
									int s = (int) tempoCronCad % 60;
									int m = (int) (tempoCronCad / 60) % 60;
									int h = (int) (tempoCronCad / (60 * 60) % 24);

									String ss, mm, hh;

									ss = s < 10 ? "0" + s : s + "";
									mm = m < 10 ? "0" + m : m + "";
									hh = h < 10 ? "0" + h : h + "";

									txtProximaCompra.setText("Próxima compra em: "
											+ hh + ":" + mm + ":" + ss);
								} else {
									// Once the deadline has passed, the screen is refreshed and
									// the chronometer is stopped. Without stop() the refresh would
									// fire again on every following tick.
									executarPull();
									cronCad.stop();
								}
							}
						});

						if (tempoCronCad > 0) {
							btnMoedasCadPrata.setVisibility(View.GONE);
							txtProximaCompra.setVisibility(View.VISIBLE);
							cronCad.start();
						}

						dialogTrancarPote = alertDialogBuilder.create();
						dialogTrancarPote.setCanceledOnTouchOutside(true);
						// Zero padding and a transparent background make only the inflated layout
						// visible.
						dialogTrancarPote.setView(vLayoutComprarCad, 0, 0, 0, 0);
						dialogTrancarPote.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						dialogTrancarPote.show();

					} else {
						Toast.makeText(ctx,
								objplanosCadeado.getString("errors"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx, "Ops, um erro ocorreu.\nTente novamente!",
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// Inicia a tarefa em segundo plano
		if (Build.VERSION.SDK_INT >= 11)
			taskOpcTrancar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			taskOpcTrancar.execute((Void) null);
	}

	/**
	 * Asks for confirmation before destrancarPote runs. "Não" only closes the dialog.
	 */
	public void destrancarPoteCadeado(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

		// set title
		alertDialogBuilder.setTitle("Atenção!");

		// set dialog message
		alertDialogBuilder
				.setMessage(
						"Deseja destrancar seu pote? Lembre-se que para trancá-lo novamente custará algumas moedas.")
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						destrancarPote();

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(ns);
		// Removes every notification this app has posted, not only the ones listed here.
		nMgr.cancelAll();
	}

	/**
	 * Toggles the notification screen. visualRapida true while it is open restores the previous
	 * screen; otherwise the list is loaded.
	 */
	public void visualizarNotificacoes(final Boolean visualRapida) {
		try {
			txtNumNotif.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With conteudoAberto == 0 the notification list is on screen. A quick view then closes it
		// and restores the screen saved in ultConteudoAberto instead of reloading the list.
		if (conteudoAberto == NOTIFICACAO && visualRapida) {
			imgNotif.setImageResource(R.drawable.not_desativ);
			linearLayoutNotif.setVisibility(View.GONE);
			mPlaceholderView.setVisibility(View.VISIBLE);
			if (ultConteudoAberto == OPORTUNIDADE || ultConteudoAberto == COND_ESPECIAL
					|| ultConteudoAberto == PARCEIRO) {
				if (ultConteudoAberto == OPORTUNIDADE) {
					alterarSelecaoBotao(layoutBtnOfertas);
				} else if (ultConteudoAberto == COND_ESPECIAL) {
					alterarSelecaoBotao(layoutBtnPromocoes);
				} else if (ultConteudoAberto == PARCEIRO) {
					alterarSelecaoBotao(layoutBtnEmpresas);
				}

				linearLayoutOport.setVisibility(View.VISIBLE);
				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
			} else if (ultConteudoAberto == DETALHE_OPORT) {
				alterarSelecaoBotao(layoutBtnOfertas);
				linearDetalheOport.setVisibility(View.VISIBLE);
				layoutReservar.setVisibility(View.VISIBLE);

				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
				// Returning to the detail screen (4) resets the saved screen to 1, so leaving the
				// detail later goes back to the list of offers.
				ultConteudoAberto = OPORTUNIDADE;
			} else if (ultConteudoAberto == GALERA_VIP) {
				linearGaleraVIP.setVisibility(View.VISIBLE);
				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
			} else if (ultConteudoAberto == EMPRESAS) {
				alterarSelecaoBotao(layoutBtnEmpresas);
				linearEmpresas.setVisibility(View.VISIBLE);
				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
			} else if (ultConteudoAberto == EXPERIENCIAS || ultConteudoAberto == PERFIL
					|| ultConteudoAberto == POST) {
				if (Build.VERSION.SDK_INT >= 11) {
					mPullToRefreshLayout.setEnabled(true);
				}

				if (ultConteudoAberto == EXPERIENCIAS) {
					alterarSelecaoBotao(layoutBtnDicas);
					layoutInfoExp.setVisibility(View.VISIBLE);
				}

				linearExperiencias.setVisibility(View.VISIBLE);
				actionBar.setTitle(mTitle);

				actionBar.setLogo(R.drawable.logo);

				conteudoAberto = ultConteudoAberto;

			} else {
				Log.i("teste", "default: " + ultConteudoAberto);
				alterarSelecaoBotao(layoutBtnDicas);
				layoutInfoExp.setVisibility(View.VISIBLE);

				linearExperiencias.setVisibility(View.VISIBLE);
				actionBar.setTitle(mTitle);

				actionBar.setLogo(R.drawable.logo);

				conteudoAberto = ultConteudoAberto;
			}
		} else if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
			// Pull-to-refresh is disabled while notifications are shown and re-enabled only when
			// returning to screens 7 to 9.
			if (Build.VERSION.SDK_INT >= 11) {
				mPullToRefreshLayout.setEnabled(false);
			}

			layoutInfoExp.setVisibility(View.GONE);
			linearLayoutOport.setVisibility(View.GONE);
			linearDetalheOport.setVisibility(View.GONE);
			linearGaleraVIP.setVisibility(View.GONE);
			linearEmpresas.setVisibility(View.GONE);
			linearExperiencias.setVisibility(View.GONE);
			layoutReservar.setVisibility(View.GONE);
			layoutNovasDicas.setVisibility(View.GONE);
			mPlaceholderView.setVisibility(View.GONE);
			linearSolicitacoes.setVisibility(View.GONE);

			layoutPai.setPadding(0, 0, 0, 0);

			alterarSelecaoBotao(null);

			cancelNotification();
			// The list is being viewed, so the unread count resets to zero.
			notifCount = "0";
			try {
				imgNotif.setImageResource(R.drawable.not_ativ);
			} catch (Exception e) {

			}

			// The current screen is saved only when one is open, so opening notifications twice in
			// a row never overwrites the saved screen with 0. The double negation means the logo
			// is swapped only when leaving screen 7 or 9.
			if (conteudoAberto != NOTIFICACAO) {
				if (!(conteudoAberto != EXPERIENCIAS && conteudoAberto != POST)) {
					actionBar.setLogo(R.drawable.ic_launcher);
				}
				ultConteudoAberto = conteudoAberto;
			}
			conteudoAberto = NOTIFICACAO;
			getSupportActionBar().setTitle("Notificações");

			// Executa em segundo plano
			AsyncTask<Void, Void, Void> taskNotificacoes = new AsyncTask<Void, Void, Void>() {

				JSONArray arrayNotif;

				@Override
				protected void onPreExecute() {
					progBarFeedOport.setVisibility(View.VISIBLE);
					// Blocks pull-to-refresh while the request runs. onPostExecute sets it back to
					// true on every path, including failures and results that are discarded.
					podeExecutarPull = false;
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						if (ConexaoHttpClient
								.isNetworkAvailable(connectivityManager)) {
							// A quick view loads the first 7 items once and reuses the cached
							// objNotif afterwards. Otherwise the next 20 items are requested, with
							// dtUltNotif as the paging cursor.
							if (visualRapida) {
								if (objNotif == null) {
									// Para usar a API HTTP
									String jsonResult = ConexaoHttpClient
											.executaHttpGet(
													connectivityManager,
													"c=Gerenciador&o=retornarNotificacoes&q="
															+ 7);

									objNotif = new JSONObject(jsonResult);
								}

								arrayNotif = objNotif
										.getJSONArray("notificacoes");
								notifCount = "0";
								jaVibrou = false;
								notificacoes = new ArrayList<String>();
							} else {
								// Para usar a API HTTP
								String jsonResult = ConexaoHttpClient
										.executaHttpGet(
												connectivityManager,
												"c=Gerenciador&o=retornarNotificacoes&q="
														+ 20
														+ "&dt="
														+ URLEncoder.encode(
																dtUltNotif,
																"UTF-8"));

								arrayNotif = new JSONObject(jsonResult)
										.getJSONArray("notificacoes");
							}
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ctx, semInternet,
											Toast.LENGTH_LONG).show();

								}
							});
						}
					} catch (JSONException e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ctx, "Sem notificações",
										Toast.LENGTH_LONG).show();
							}
						});

						arrayNotif = null;
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;

				}

				@Override
				protected void onPostExecute(Void result) {
					// If the user left the notification screen while the request ran, the result
					// is dropped. Only a quick view clears the list; paging appends to it.
					if (conteudoAberto == NOTIFICACAO) {
						if (visualRapida)
							linearLayoutNotif.removeAllViews();

						try {

							for (int i = 0; i < arrayNotif.length(); i++) {
								// This local shadows the cached objNotif field. The click
								// listeners below capture this per-item object.
								final JSONObject objNotif = arrayNotif
										.getJSONObject(i);

								View vi = inflater.inflate(
										R.layout.list_notificacoes, null);

								final RelativeLayout layoutPaiListaNotificacao = (RelativeLayout) vi
										.findViewById(R.id.layoutPaiListaNotificacao);
								ImageView imgListParceiros = (ImageView) vi
										.findViewById(R.id.imgListNotif);
								TextView txtTituloNotif = (TextView) vi
										.findViewById(R.id.txtTituloNotif);
								TextView txtTempoNotif = (TextView) vi
										.findViewById(R.id.txtTempoNotif);

								if (objNotif.getInt("visualizada") == 0)
									layoutPaiListaNotificacao
											.setBackgroundResource(R.color.cinza_F0F0F0);

								switch (objNotif.getInt("tipoacao_id")) {
								case 7: {
									String tipo = "p";
									// The tag carries a type prefix and the item id as
									// "p-<acao_id>" or "o-<acao_id>". The same view is then passed
									// to abrirDetalheOport.
									layoutPaiListaNotificacao.setTag(tipo
											+ "-" + objNotif.getString("acao_id"));

									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													if (ConexaoHttpClient
															.isNetworkAvailable(connectivityManager)) {
														// The notification screen is closed first, so the
														// saved screen is restored before the detail view
														// opens.
														visualizarNotificacoes(true);
														actionBar
																.setLogo(R.drawable.ic_launcher);
														abrirDetalheOport(layoutPaiListaNotificacao);
													} else {
														mDrawerLayout.closeDrawers();

														Toast.makeText(ctx,
																semInternet,
																Toast.LENGTH_LONG)
																.show();
													}
												}
											});
									break;
								}
								case 35:
								case 42: {
									String tipo = "o";
									layoutPaiListaNotificacao.setTag(tipo
											+ "-" + objNotif.getString("acao_id"));
									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													if (ConexaoHttpClient
															.isNetworkAvailable(connectivityManager)) {
														visualizarNotificacoes(true);
														abrirDetalheOport(layoutPaiListaNotificacao);
														actionBar
																.setLogo(R.drawable.ic_launcher);
													} else {
														mDrawerLayout.closeDrawers();

														Toast.makeText(ctx,
																semInternet,
																Toast.LENGTH_LONG)
																.show();
													}

												}
											});
									break;
								}

								case 27:
									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													mDrawerLayout.openDrawer(Gravity.LEFT);
												}
											});
									break;
								case 40:
								case 41:
								case 44:
									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													visualizarNotificacoes(true);
													try {
														idPost = objNotif
																.getString("acao_id");
													} catch (Exception e) {
														e.printStackTrace();
													}

													selectItem("6", 3);

												}
											});
									break;
								}

								String nomeAtor = objNotif
										.getString("nomeAtor");
								String objetoAcao = objNotif
										.getString("objetoAcao");
								String posTexto = objNotif
										.getString("posTexto");
								String preTexto = objNotif
										.getString("preTexto");

								try {
									SharedPreferences settings = ctx.getSharedPreferences(
											"Preferences", Context.MODE_PRIVATE);
									JSONObject objSessao = new JSONObject(
											settings.getString("PrefSessao", ""));

									// The author is shown as "Você" when it matches the nickname
									// in the stored session. If the session is missing or
									// unreadable, the raw texts are kept.
									if (nomeAtor.equals(objSessao
											.getJSONObject("dadosVip").getString(
													"apelido"))) {
										nomeAtor = "Você";
									}

									// Absent fields arrive as the literal string "null".
									// objetoAcao gets a leading space unless it already starts
									// with ": ".
									if (objetoAcao.equals("null"))
										objetoAcao = "";
									else if (!objetoAcao.startsWith(": "))
										objetoAcao = " " + objetoAcao;

									if (posTexto.equals("null"))
										posTexto = "";

									if (preTexto.equals("null"))
										preTexto = "";
								} catch (Exception e) {
									e.printStackTrace();
								}

								txtTituloNotif.setText(nomeAtor + " "
										+ objNotif.getString("preTexto")
										+ objetoAcao + " "
										+ posTexto);

								txtTempoNotif.setText("há "
										+ objNotif.getString("momentoUsar")
										+ " atrás");

								// Exibe a imagem
								iLoader.displayImage(objNotif.getString("foto"),
										imgListParceiros, optDefault);

								linearLayoutNotif.setVisibility(View.VISIBLE);
								linearLayoutNotif.addView(vi);

								// The last item's "momento" becomes the cursor for the next page
								// request.
								if (i == (arrayNotif.length() - 1))
									dtUltNotif = objNotif.getString("momento");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						visualizarTodasNotificacoes();

						progBarFeedOport.setVisibility(View.GONE);
						fimPrimeiraVez = true;
					}

					podeExecutarPull = true;
				}

			};

			// Inicia a tarefa em segundo plano
			if (Build.VERSION.SDK_INT >= 11)
				taskNotificacoes
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				taskNotificacoes.execute((Void) null);
		} else
			Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();

	}

	public void preencherItensNotificacao(final boolean visualRapida, final String dtUltNotif) {				
		AsyncTask<Void, Void, Void> taskNotificacoes = new AsyncTask<Void, Void, Void>() {			
			@Override
			protected void onPreExecute() {
				arrayNotifDialog = new JSONArray();
				podeBuscarNotif = false;
			}

			@Override
			protected Void doInBackground(Void... arg0) {				
				try {
					if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {	
						// Quick view reuses the cached objNotif and clears the unread count, the
						// vibrate flag and the pending list. Otherwise a page of 20 is requested
						// for the given date.
						if (visualRapida) {
							if (objNotif != null) {
								arrayNotifDialog = objNotif.getJSONArray("notificacoes");								
								notifCount = "0";
								jaVibrou = false;
								notificacoes = new ArrayList<String>();
							}
						} else {				
							String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
									"c=Gerenciador&o=retornarNotificacoes&q=20&dt=" + URLEncoder.encode(dtUltNotif,"UTF-8"));					
							JSONObject objNotifDt = new JSONObject(jsonResult);
							arrayNotifDialog = objNotifDt.getJSONArray("notificacoes");
						}							
					}					 
					else {
						// With no network the array stays empty, so onPostExecute adds no items.
						// Only the loading marker is removed.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(ctx, semInternet,Toast.LENGTH_LONG);
								toast.show();
								quickAction.removerCarregando();		
							}
						});	
					}
				} catch (JSONException e) {
					runOnUiThread(new Runnable() {
						public void run() {							
						}
					});
					// A malformed reply leaves an empty list rather than a partial one.
					arrayNotifDialog = new JSONArray();
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {				
				if(arrayNotifDialog != null){					
					Button btnNotifFake = (Button) findViewById(R.id.btnNotifFake);
					RelativeLayout.LayoutParams layoutParams;
					// The spacer button gets 22dp of height only with more than 5 items. With 5 or
					// fewer it is 42dp wide and 0 high.
					if(arrayNotifDialog.length() > 5){
						layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(42, ctx), Conversor.dpToPx(22, ctx));							
					}else{
						layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(42, ctx), 0);							
					}
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnNotifFake.setLayoutParams(layoutParams);
					quickAction.setScroller(mScroller);
					
					try {
						for (int i = 0; i < arrayNotifDialog.length(); i++) {
							JSONObject objNotif = arrayNotifDialog.getJSONObject(i);
							String nomeAtor = "";
							if(objNotif.getString("nomeAtor").trim().length() > 0){
								nomeAtor = objNotif.getString("nomeAtor") + " ";
							}
							nomeAtor = objNotif.getString("nomeAtor") + " ";
							String objetoAcao = objNotif.getString("objetoAcao");
							String posTexto = objNotif.getString("posTexto");
							String preTexto = objNotif.getString("preTexto");
							try {
								// If the stored session is missing or unparseable, the exception
								// skips the "null" replacements below as well, and those texts
								// stay as received.
								SharedPreferences settings = ctx.getSharedPreferences("Preferences", MODE_PRIVATE);
								// The logged-in VIP is shown as "Você" instead of their own nickname
								if(nomeAtor.equals(new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip").getString("apelido") + " ")){
									nomeAtor = "Você ";
								}
								// org.json's getString returns the text "null" for JSON null, so
								// it is replaced with an empty string.
								if(objetoAcao.equals("null")){
									objetoAcao = "";
								}else{
									// Adds a space so the object text does not run into preTexto.
									// Text starting with ": " is left as it is.
									if(!objetoAcao.startsWith(": ")){
										objetoAcao = " " + objetoAcao;
									}
								}
								if(posTexto.equals("null")){
									posTexto = "";
								}	
								
								if(preTexto.equals("null")){
									preTexto = "";
								}			
								
							} catch (Exception e) {								
								e.printStackTrace();
							}
										
							String dtUltNotifEnviar = "";
							// Only the last item carries its "momento". All earlier items get an
							// empty string.
							if(i == arrayNotifDialog.length()-1){
								dtUltNotifEnviar = objNotif.getString("momento");
							}    
							String acaoId;
							// Action type 1 is keyed by the actor id. Every other type uses
							// acao_id.
							if(objNotif.getInt("tipoacao_id") != 1){
								acaoId = objNotif.getString("acao_id");
							}
							else{
								acaoId = objNotif.getString("idAtor");
							}
				        		
							// App versions from 152 on use the local text for visit notifications
							if(objNotif.getInt("tipoacao_id") == 56) {
								int verCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
								if (verCode >= 152) {
									preTexto =getString(R.string.notificacao_visita);	
								}
								
							}
							ActionItem notifItem = null;    						
							// The text is actor, pre text, object and post text joined in that
							// order. For example "Você " + "curtiu" + " sua foto" + " " + "" gives
							// "Você curtiu sua foto " with a trailing space.
							notifItem = new ActionItem(objNotif.getInt("tipoacao_id"),acaoId,
									nomeAtor + preTexto + objetoAcao + " " + posTexto, 
									"há " + objNotif.getString("momentoUsar") + " atrás", objNotif.getString("foto"),objNotif.getInt("visualizada"),dtUltNotifEnviar);    						
							quickAction.addActionItem(notifItem);					
						}

					} catch (Exception e) {
						e.printStackTrace();
					}	

					// Set on every load, replacing the earlier listener.
					quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId, String acaoId) {

							Log.e("teste", "actionId: "+actionId);
							String tipo;
							switch (actionId) {
							case 1:
							case 47:
								linearDetalheOport.setVisibility(View.GONE);
								linearEmpresas.setVisibility(View.GONE);
								linearLayoutOport.setVisibility(View.GONE);
								linearGaleraVIP.setVisibility(View.GONE);
								linearExperienciasPerfil.setVisibility(View.GONE);
								linearSolicitacoes.setVisibility(View.GONE);
								linearComoFunciona.setVisibility(View.GONE);
								linearExtrato.setVisibility(View.GONE);
								layoutReservar.setVisibility(View.GONE);
								alterarSelecaoBotao(null);	
								// All three saved scroll positions take the current offset before
								// the list is hidden.
								scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();
								idvExperiencias = acaoId;		
								montarExperiencias(4);								
								break;
								
							case 7:
								scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();							
								tipo = "p";
								if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
									mDrawerLayout.closeDrawers();
									Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();						
								} else {
									try {
										actionBar.setLogo(R.drawable.ic_launcher);
										View v = new View(ctx);
										// The detail screen reads its target from the tag, as "p-"
										// plus the id. Case 35/42 uses "o-".
										v.setTag(tipo+"-"+acaoId);
										abrirDetalheOport(v);
									} catch(Exception e) {
										e.printStackTrace();
									}

								}

								break;								
							case 27:
								selectItem("4", 4);
								break;
								
							case 42:
							case 35:
								scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();
								tipo = "o";

								if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
									mDrawerLayout.closeDrawers();
									Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();								
								} else {
									try {
										View v = new View(ctx);
										v.setTag(tipo+"-"+acaoId);
										abrirDetalheOport(v);
										actionBar.setLogo(R.drawable.ic_launcher);
									} catch(Exception e) {
										e.printStackTrace();
									}

								}

								break;

							case 40:
							case 41:
							case 44:
							case 50:
							case 51:
							case 52:
							case 53:
								idPost = acaoId;
								selectItem("6", 3);
								break;
							case 49:							
								Intent it = new Intent(ctx, Desafios.class);						
								startActivity(it);								
								break;
								
							case 56:
								// A throwaway View only fills the handler's parameter, which
								// abrirVisitaPremiada does not read.
								abrirVisitaPremiada(new View(ctx));
								break;

							default:
								break;
							}
						}
					});

					podeBuscarNotif = true;
					
				}  				 				
			}			
		};		
		// Runs only when no other load is in flight and a cached notification object exists. The
		// flag is cleared in onPreExecute and set again at the end of onPostExecute, so a call
		// made meanwhile is skipped.
		if(podeBuscarNotif && objNotif != null) {
			// From API 11 on, the thread pool lets this load run alongside other AsyncTasks
			// instead of waiting in the serial queue.
			if (Build.VERSION.SDK_INT >= 11) {
				taskNotificacoes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else{
				taskNotificacoes.execute((Void[])null);
			}
		}		
	}

	public void abrirVisitaPremiada(View v) {
		selectItem("22", 22);
		
	}
	 public void visualizarTodasNotificacoes() {
		 AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The notification is cancelled before the request is sent.
                cancelNotification();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                   ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=visualizarTodasNotificacoes");
                } catch (Exception e) {		
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ((Codevip) ctx.getApplicationContext()).resetListNotificacoes();

            }
        };

        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
            task.execute((Void[])null);
        }
		
	}	

  /**
   * Opens the detail of an offer, promotion or prize in place of the current section. The view's
   * tag must be "<tipo>-<id>", where tipo is "o", "ce" or "p". With no network only a toast is
   * shown and nothing changes.
   */
  public void abrirDetalheOport(View v) {
		
		if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
			
			String tag = v.getTag().toString();
			
			// Splitting on "-" means the id itself must not contain a dash. A tag without a dash
			// throws ArrayIndexOutOfBoundsException here, before any view changes.
			tipo = tag.split("-")[0];
			idOport = tag.split("-")[1];
			
			
			// Read before the feed is hidden, while it still holds the feed's offset.
			scrollDetOport = layoutScrollOport.getScrollY();

			linearDetalheOport.removeAllViews();
			// The countdown of a prize shown before stops with its views.
			handlerCronDetalhe.removeCallbacks(updateCronDetalhe);
			
			linearDetalheOport.setVisibility(View.VISIBLE);
			linearLayoutOport.setVisibility(View.GONE);
			layoutCabecalhoExperiencias.setVisibility(View.GONE);
			linearExperiencias.setVisibility(View.GONE);
			linearSolicitacoes.setVisibility(View.GONE);
			linearComoFunciona.setVisibility(View.GONE);
			linearExtrato.setVisibility(View.GONE);
			linearExperienciasPerfil.setVisibility(View.GONE);
			linearEmpresas.setVisibility(View.GONE);
			linearGaleraVIP.setVisibility(View.GONE);
			
			mQuickReturnView.clearAnimation();
			mQuickReturnView.setVisibility(View.GONE);
			mPlaceholderView.setVisibility(View.GONE);

			
	        // Copy the old section before overwriting it, or the previous section is lost.
	        ultConteudoAberto = conteudoAberto;
	
	        // 4 marks the detail view. onPostExecute checks it again, so if the user leaves before
	        // the load ends, the "o" reservation bar is not shown over another section.
	        conteudoAberto = DETALHE_OPORT;
			
			AsyncTask<Void, Void, Void> taskDetalhes = new AsyncTask<Void, Void, Void>(){
				 
				JSONObject objRealizarSort;
				JSONObject objDadosVipGanhador;

				@Override
				protected void onPreExecute() {
					progBarFeedOport.setVisibility(View.VISIBLE);
					// Both flags block pull-to-refresh and end-of-scroll loading while this load
					// runs. They are set back only at the end of onPostExecute.
					fimPrimeiraVez = false;
					podeExecutarPull = false;
				}
				
				@Override
				protected Void doInBackground(Void... params) {

					try {
						
						// Cleared first, so a failed load renders no earlier detail.
						objDetOport = null;
						String jsonResultCarPopup = "";
						
						// "o" and "ce" are fetched by ido. "p" is fetched by idp and also needs
						// the draw result.
						if (tipo.equals("o") || tipo.equals("ce")){
						
		                	 jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarPopup&ido="+idOport);
	                	 
						}else if (tipo.equals("p")){ // se for prêmio
							
							jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, 
			            			"c=Site&o=carregarPopup&idp="+idOport+"&q=24&qtdVisao=0");
							
							// A successful draw response means a winner exists. Only then is
							// objDadosVipGanhador filled, and the prize branch reads it only under
							// that same condition.
							String jsonResultRealizarSort = ConexaoHttpClient.executaHttpGet(connectivityManager, 
		                			"c=Site&o=realizarSorteio&s="+idOport);
		                	objRealizarSort = new JSONObject(jsonResultRealizarSort);
		                	 
		                	 if (objRealizarSort.getBoolean("success")){
		                		 objDadosVipGanhador = objRealizarSort.getJSONObject("dadosVip");
		                	 }
						}
						
						JSONObject objcarregarPopup = new JSONObject(jsonResultCarPopup);
						 
	                	 if(objcarregarPopup.getBoolean("success")){
	                		 
	                		 objDetOport = objcarregarPopup.getJSONObject("dadosOportunidade");
	                		 
	                		 // Kept in its own try, so a missing or non-integer qtdPontos leaves
	                		 // qtdMoedasCupom as it was without aborting the load.
	                		 try{
	                			 qtdMoedasCupom = objDetOport.getInt("qtdPontos");
	                		 }catch (Exception e) {
	                			 e.printStackTrace();
	                		 }
	                		 
	                		 if (!tipo.equals("ce")){
	                			 // The server sends the literal text "null" when nobody has
	                			 // joined. It is mapped to an empty array so the participants
	                			 // section is hidden. For "ce" the array is neither set nor read.
	                			 if (objcarregarPopup.getString("participantes").equals("null")){
	                				 arrayParticipantes = new JSONArray();
	                			 }else{
	                				 arrayParticipantes  = objcarregarPopup.getJSONArray("participantes");
	                			 }
	                		 }
                			
	                		 // The partner page needs idParceiro from the detail, so it must come
	                		 // after it. On failure objInfoParceiro keeps its earlier value.
	                		 String jsonResultParceiro = ConexaoHttpClient.executaHttpGet(connectivityManager, 
	                				 "c=Site&o=carregarPaginaParceiro&id="+objDetOport.getString("idParceiro"));
	                		 
	                		 JSONObject objPagParc = new JSONObject(jsonResultParceiro);
	                		 
	                		 if (objPagParc.getBoolean("success")){
	                			 objInfoParceiro = objPagParc.getJSONObject("parceiro");
	                		 }

	                	 }else{
	                		 
	                		 // doInBackground runs off the UI thread, so the toast is posted to
	                		 // it.
	                		 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(ctx, "Ops, um erro ocorreu!", Toast.LENGTH_LONG).show();
								}
							});
	                	 }

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					
					try {
						// Inflated with no parent and attached only at the end, so an exception
						// part way through leaves the detail area empty rather than half filled.
						vi = inflater.inflate(R.layout.layout_detalhe_oportunidade, null);

						View linhaReservou = vi.findViewById(R.id.viewLinhaOport7);
						
						RelativeLayout layoutDescontoDePor = (RelativeLayout)vi.findViewById(R.id.layoutDescontoDePor);
						RelativeLayout layoutCronPremio = (RelativeLayout)vi.findViewById(R.id.layoutCronPremio);
						RelativeLayout layoutBottomDetalhes = (RelativeLayout)vi.findViewById(R.id.layoutBottomDetalhes);
						RelativeLayout layoutGanhadorPremio = (RelativeLayout)vi.findViewById(R.id.layoutGanhadorPremio);
						
						final RelativeLayout layoutReservouDetalhes = (RelativeLayout)vi.findViewById(R.id.layoutReservouDetalhes);
						
						LinearLayout layoutDiasSemana1 = (LinearLayout)vi.findViewById(R.id.layoutDiasSemana1);
						LinearLayout layoutDiasSemana2 = (LinearLayout)vi.findViewById(R.id.layoutDiasSemana2);
						LinearLayout layoutDiasSemana3 = (LinearLayout)vi.findViewById(R.id.layoutDiasSemana3);
						
						FlowLayout flowLayout = (FlowLayout)vi.findViewById(R.id.flow_layout);
						
						ImageView imgDetOportunidade = (ImageView)vi.findViewById(R.id.imgDetOportunidade);
						ImageView imgParceiroDetalhe = (ImageView)vi.findViewById(R.id.imgParceiroDetalhe);
						ImageView imgIcoPremio = (ImageView)vi.findViewById(R.id.imgIcoPremio);
						
						Button btnOndeLigarParceiro = (Button)vi.findViewById(R.id.btnOndeLigarParceiro);
						
						TextView txtTituloOportunidade = (TextView)vi.findViewById(R.id.txtTituloOportunidade);
						TextView txtInformacoesDetalhe = (TextView)vi.findViewById(R.id.txtInformacoesDetalhe);
						TextView txtValidadeDetalhe = (TextView)vi.findViewById(R.id.txtValidadeDetalhe);
						TextView txtOndeEndereco = (TextView)vi.findViewById(R.id.txtOndeEndereco);
						TextView txtOndeFuncionamento = (TextView)vi.findViewById(R.id.txtOndeFuncionamento);
						TextView txtOndeTel = (TextView)vi.findViewById(R.id.txtOndeTel);
						TextView txtDescontoPorcentagem = (TextView)vi.findViewById(R.id.txtDescontoPorcentagem);
						
						TextView txtTituloSorteio = (TextView)vi.findViewById(R.id.txtTituloSorteio);
						TextView txtTitReservouDetalhe = (TextView)vi.findViewById(R.id.txtTitReservouDetalhe);
						
						final TextView txtSorteioRealizado = (TextView)vi.findViewById(R.id.txtSorteioRealizado);
						
						TextView txtDom1 = (TextView)vi.findViewById(R.id.txtDom1);
						TextView txtSeg1 = (TextView)vi.findViewById(R.id.txtSeg1);
						TextView txtTer1 = (TextView)vi.findViewById(R.id.txtTer1);
						TextView txtQua1 = (TextView)vi.findViewById(R.id.txtQua1);
						TextView txtQui1 = (TextView)vi.findViewById(R.id.txtQui1);
						TextView txtSex1 = (TextView)vi.findViewById(R.id.txtSex1);
						TextView txtSab1 = (TextView)vi.findViewById(R.id.txtSab1);
						
						TextView txtQua2 = (TextView)vi.findViewById(R.id.txtQua2);
						TextView txtQui2 = (TextView)vi.findViewById(R.id.txtQui2);
						TextView txtSex2 = (TextView)vi.findViewById(R.id.txtSex2);
						TextView txtSab2 = (TextView)vi.findViewById(R.id.txtSab2);
						
						TextView txtSab3 = (TextView)vi.findViewById(R.id.txtSab3);
						
						View viewLinhaOport5 = vi.findViewById(R.id.viewLinhaOport5);
						View viewLinhaOport6 = vi.findViewById(R.id.viewLinhaOport6);
						
						int contDiasSemana = 0;
						

						// These fixed-bar views belong to the activity layout, not to vi. They
						// keep their state between openings, so each branch sets every visibility
						// and text it depends on.
						final Button btnMoedasFixo = (Button)findViewById(R.id.btnMoedasFixo);
						final TextView txtQtdRestanteFixo = (TextView)findViewById(R.id.txtQtdRestanteFixo);
						final TextView txtAcaoOportFixo = (TextView)findViewById(R.id.txtAcaoOportFixo);
						
						final TextView txtSortRealizadotFixo = (TextView)findViewById(R.id.txtSortRealizadotFixo);
						
						txtqtdSeusCupons = (TextView)findViewById(R.id.txtqtdSeusCupons);
						
						RelativeLayout layoutAddCupom = (RelativeLayout)findViewById(R.id.layoutAddCupom);
						
						if (tipo.equals("o") || tipo.equals("ce")){

							layoutCronPremio.setVisibility(View.GONE);
							txtTituloSorteio.setVisibility(View.GONE);
							imgIcoPremio.setVisibility(View.GONE);
							layoutAddCupom.setVisibility(View.GONE);
							txtSorteioRealizado.setVisibility(View.GONE);
							txtSortRealizadotFixo.setVisibility(View.GONE);
							
							txtValidadeDetalhe.setVisibility(View.VISIBLE);
							layoutDiasSemana1.setVisibility(View.VISIBLE);
							layoutDiasSemana2.setVisibility(View.VISIBLE);
							layoutDiasSemana3.setVisibility(View.VISIBLE);
							
							txtQtdRestanteFixo.setVisibility(View.VISIBLE);
							txtAcaoOportFixo.setVisibility(View.VISIBLE);
							
							btnMoedasFixo.setVisibility(View.VISIBLE);

							// tipovalor 0 is a percentage: 30 shows "30% de desconto", and 100
							// shows "Grátis". tipovalor 1 is an amount.
							if (objDetOport.getInt("tipovalor") == 0){
								
								String txtOport;
								
								if (objDetOport.getInt("valoraproveitado")==100){
									txtOport = "Grátis";
								}else{
									txtOport = objDetOport.getInt("valoraproveitado")+"% de desconto";
								}
								
								txtDescontoPorcentagem.setText(txtOport);
								
								txtDescontoPorcentagem.setVisibility(View.VISIBLE);	
								layoutDescontoDePor.setVisibility(View.GONE);
								
								txtSorteioRealizado.setVisibility(View.GONE);
								
							}else if (objDetOport.getInt("tipovalor")==1){

								TextView txtValorReal = (TextView)vi.findViewById(R.id.txtValorReal);
								TextView txtValorDesconto = (TextView)vi.findViewById(R.id.txtValorDesconto);	
								
								
								// A "ce" with no discount shows only the plain price, with no
								// struck-through line.
								if (tipo.equals("ce") && objDetOport.getDouble("valoraproveitado")==Double.valueOf(0)){
									
									txtValorReal.setVisibility(View.GONE);
									txtValorDesconto.setText("R$ "+String.format("%.2f",objDetOport.getDouble("valorReal")));
									
								}else{
									
									txtValorReal.setText("R$ "+String.format("%.2f",objDetOport.getDouble("valorReal")));
									// OR keeps the flags already set and adds strike-through.
									txtValorReal.setPaintFlags(txtValorReal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
									
									// Example: valorReal 50.0 and valoraproveitado 12.5 show "R$
									// 50.00" struck and "R$ 37.50". String.format uses the default
									// locale, so a pt-BR device prints "37,50".
									txtValorDesconto.setText("R$ "+String.format("%.2f",(objDetOport.getDouble("valorReal")-objDetOport.getDouble("valoraproveitado"))));
								}
								
								txtSorteioRealizado.setVisibility(View.GONE);
								
								txtDescontoPorcentagem.setVisibility(View.GONE);
								layoutDescontoDePor.setVisibility(View.VISIBLE);
							}
							
							// Days fill up to three rows. Sunday to Tuesday always sit in row 1.
							// Wednesday to Friday go to row 1 while fewer than three days are
							// placed, otherwise to row 2. Saturday goes to row 1, 2 or 3 on counts
							// below 3, below 6, or 6. Example: all seven days give Dom Seg Ter /
							// Qua Qui Sex / Sab. Only Seg, Sex and Sab share row 1.
							if (objDetOport.getString("domingo").equals("1")){
								txtDom1.setVisibility(View.VISIBLE);
								contDiasSemana++;
							}else{
								txtDom1.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("segunda").equals("1")){
								txtSeg1.setVisibility(View.VISIBLE);
								contDiasSemana++;
							}else{
								txtSeg1.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("terca").equals("1")){
								txtTer1.setVisibility(View.VISIBLE);
								contDiasSemana++;
							}else{
								txtTer1.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("quarta").equals("1")){
								if (contDiasSemana<3){
									txtQua1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									txtQua2.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}
							}else{
								txtQua1.setVisibility(View.GONE);
								txtQua2.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("quinta").equals("1")){
								if (contDiasSemana<3){
									txtQui1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									txtQui2.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}
							}else{
								txtQui1.setVisibility(View.GONE);
								txtQui2.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("sexta").equals("1")){
								if (contDiasSemana<3){
									txtSex1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									txtSex2.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}
							}else{
								txtSex1.setVisibility(View.GONE);
								txtSex2.setVisibility(View.GONE);
							}
							
							
							if (objDetOport.getString("sabado").equals("1")){
								if (contDiasSemana<3){
									txtSab1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									if (contDiasSemana<6){
										txtSab2.setVisibility(View.VISIBLE);
										contDiasSemana++;
									}else{
										txtSab3.setVisibility(View.VISIBLE);
									}
									
								}
							}else{
								txtSab1.setVisibility(View.GONE);
								txtSab2.setVisibility(View.GONE);
								txtSab3.setVisibility(View.GONE);
							}
							

							txtValidadeDetalhe.setText("Válido até "+objDetOport.getString("fim"));
							
							txtAcaoOportFixo.setText("Reserve agora por:");
							
							txtTitReservouDetalhe.setText("Quem já reservou?");
							
							btnMoedasFixo.setBackgroundResource(R.drawable.button_selector);
							
							// Same "<tipo>-<id>" form as the tags parsed above.
							btnMoedasFixo.setTag("o-"+idOport);
							
							int qtdRestante = objDetOport.getInt("quantidadeRestam");
							
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtQtdRestanteFixo.getLayoutParams();
							
							// 1 gives "Resta 1", more gives "Restam N", and 0 or less gives
							// "Esgotada" with the price and button hidden. addRule(verb, 0) drops
							// centering and addRule(verb) adds it. Both are needed because these
							// params live on for the next opening.
							if (qtdRestante == 1){
								txtQtdRestanteFixo.setText("Resta "+qtdRestante);
								
				                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				                
				                txtQtdRestanteFixo.setLayoutParams(lp);
								
							}else if (qtdRestante > 1){
								txtQtdRestanteFixo.setText("Restam "+qtdRestante);
								
				                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				                
				                txtQtdRestanteFixo.setLayoutParams(lp);
								
							}else {
								txtQtdRestanteFixo.setText("Esgotada");
								txtAcaoOportFixo.setVisibility(View.GONE);
								btnMoedasFixo.setVisibility(View.GONE);
								
				                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				                
				                txtQtdRestanteFixo.setLayoutParams(lp);
							}
							
							// Only "o" can show the reservation bar, and only while the detail is
							// still the open section.
							if (tipo.equals("o")){

								if (conteudoAberto == DETALHE_OPORT){
									setTitle("Desconto");
									layoutReservar.setVisibility(View.VISIBLE);
									layoutBottomDetalhes.setVisibility(View.VISIBLE);
								}
	                		 }else{
	                			 setTitle("Promoção");
	                			 layoutReservar.setVisibility(View.GONE);
	                			 layoutBottomDetalhes.setVisibility(View.GONE);
	                		 }
							
						}else if (tipo.equals("p")){
							
							txtDescontoPorcentagem.setVisibility(View.GONE);
							layoutDescontoDePor.setVisibility(View.GONE);
							txtValidadeDetalhe.setVisibility(View.GONE);
							txtQtdRestanteFixo.setVisibility(View.GONE);
							
							layoutCronPremio.setVisibility(View.VISIBLE);
							txtTituloSorteio.setVisibility(View.VISIBLE);
							imgIcoPremio.setVisibility(View.VISIBLE);
							layoutAddCupom.setVisibility(View.VISIBLE);
							
							layoutBottomDetalhes.setVisibility(View.VISIBLE);
							layoutReservar.setVisibility(View.VISIBLE);
							
							setTitle("Prêmio");
							
							if (objRealizarSort.getBoolean("success")){ // se já tiver ganhador tras os dados do sorteio e do vip dono
								
								layoutGanhadorPremio.setVisibility(View.VISIBLE);
								txtSortRealizadotFixo.setVisibility(View.VISIBLE);
								
								layoutCronPremio.setVisibility(View.GONE);

								txtAcaoOportFixo.setVisibility(View.GONE);
								
								btnMoedasFixo.setVisibility(View.GONE);
								
								ImageView imgVipGanhador = (ImageView)vi.findViewById(R.id.imgVipGanhador);
								
								TextView txtNomeGanhador = (TextView)vi.findViewById(R.id.txtNomeGanhador);
								TextView txtQtdCupomCompradosGanhador = (TextView)vi.findViewById(R.id.txtQtdCupomCompradosGanhador);
								TextView txtNroSorteado = (TextView)vi.findViewById(R.id.txtNroSorteado);

								
								if (!objDadosVipGanhador.getString("foto").equals("null")){
									
									// Facebook photos are requested at 60dp converted to pixels,
									// in both width and height.
									if (objDadosVipGanhador.getString("foto").contains("facebook")){
										iLoader.displayImage(objDadosVipGanhador.getString("foto")
												+"?width="+Conversor.dpToPx(60, ctx)
												+"&height="+Conversor.dpToPx(60, ctx), imgVipGanhador, optFoto);
									}else{
										iLoader.displayImage(objDadosVipGanhador.getString("foto"), imgVipGanhador, optFoto);
									}
									
								}else{
									imgVipGanhador.setImageResource(R.drawable.sem_foto);
								}
								
								txtNomeGanhador.setText(objDadosVipGanhador.getString("apelido"));
								
								txtQtdCupomCompradosGanhador.setText(objRealizarSort.getString("numeroCupons"));
								
								txtNroSorteado.setText(objRealizarSort.getString("numCupom"));
								
								
							}else{
								txtAcaoOportFixo.setVisibility(View.VISIBLE);
								
								btnMoedasFixo.setVisibility(View.VISIBLE);
								
								layoutGanhadorPremio.setVisibility(View.GONE);
								txtSortRealizadotFixo.setVisibility(View.GONE);
								
								// cronômetro até o fim das inscrições
								TextView txtHoraOferta = (TextView)vi.findViewById(R.id.txtHoraOferta);
								TextView txtSegOferta = (TextView)vi.findViewById(R.id.txtSegOferta);
								TextView txtMinOferta = (TextView)vi.findViewById(R.id.txtMinOferta);
								TextView txtDiaOferta = (TextView)vi.findViewById(R.id.txtDiaOferta);
								
								// fimInscricao is in seconds. The 1000L makes the product a long:
								// 1,500,000,000 * 1000 would overflow an int.
								long vencimento = Integer.parseInt(objDetOport.getString("fimInscricao"))*1000L;
								
								// Without this, the previous prize's runnable would keep reposting
								// alongside the new one.
								handlerCronDetalhe.removeCallbacks(updateCronDetalhe);
								
								updateCronDetalhe = new Runnable() {
									
									@Override
									public void run() {
										long t = vencimento - System.currentTimeMillis();
										
										txtSorteioRealizado.setVisibility(View.GONE);
										layoutCronPremio.setVisibility(View.VISIBLE);
										
										// Example: t = 93,784,000 ms gives d 1, h 2, m 3, s 4,
										// shown as "01" "02" "03" "04". Days are not wrapped, so
										// more than 99 days shows three digits.
										int s = (int) (t / 1000) % 60;
										int m = (int) (t / (1000*60)) % 60;
										int h  = (int) (t / (1000*60*60)) % 24;
									    int d   = (int) (t / (1000*60*60*24));
										
										String ss,mm,hh,dd;
										
										if(s<10)
											ss = "0"+s;
										else 
											ss = ""+s;
										
										if(m<10)
											mm = "0"+m;
										else
											mm = ""+m;
										
										if(h<10)
											hh = "0"+h;
										else
											hh = ""+h;
										
										if(d<10)
											dd = "0"+d;
										else
											dd = ""+d;
										
										txtSegOferta.setText(ss);
										txtMinOferta.setText(mm);
										txtHoraOferta.setText(hh);
										txtDiaOferta.setText(dd);
										
										// Ticks every 30 s, so the seconds field changes only
										// twice a minute.
										handlerCronDetalhe.postDelayed(updateCronDetalhe, 30000);
											
									}
								};
								// The first run fills the fields at once and schedules the next
								// tick.
								updateCronDetalhe.run();
								
								
								txtAcaoOportFixo.setText("Garanta seu cupom");
							}
							
							
							txtTitReservouDetalhe.setText("Quem está participando?");
							
							// The counter is tagged with the prize id so later handlers can tell
							// which prize it counts.
							txtqtdSeusCupons.setText(objDetOport.getString("qtdAdquirida"));
							txtqtdSeusCupons.setTag(idOport);
							
							btnMoedasFixo.setBackgroundResource(R.drawable.button_selector_vermelho);
							
							btnMoedasFixo.setTag("p-"+idOport);
						} 

						// Same "<tipo>-<id>" form, marked as a promotion of the partner.
						imgParceiroDetalhe.setTag("ce-"+objDetOport.getInt("idParceiro"));
						
						// Counts the participant cards added for this detail, reset on every
						// opening.
						qtdVisaoPart = 0;
						
						if (!tipo.equals("ce")){
							
							flowLayout.removeAllViews();
							
							if (arrayParticipantes.length() == 0){
								
								txtTitReservouDetalhe.setVisibility(View.GONE);
								linhaReservou.setVisibility(View.GONE);
								flowLayout.setVisibility(View.GONE);
								layoutReservouDetalhes.setVisibility(View.GONE);

							}else{

								txtTitReservouDetalhe.setVisibility(View.VISIBLE);
								linhaReservou.setVisibility(View.VISIBLE);
								flowLayout.setVisibility(View.VISIBLE);
								layoutReservouDetalhes.setVisibility(View.VISIBLE);
								
								for (int i = 0; i < arrayParticipantes.length(); i++){
									
									qtdVisaoPart++;
									
									View viewReservou = inflater.inflate(R.layout.list_reservas, null);
									
									final JSONObject objParticipantes = arrayParticipantes.getJSONObject(i);
									
									ImageView imgListReservas = (ImageView)viewReservou.findViewById(R.id.imgListReservas);
									TextView txtNomeVip = (TextView)viewReservou.findViewById(R.id.txtNomeVip);
									TextView txtqtdCupom = (TextView)viewReservou.findViewById(R.id.txtqtdCupom);
									
									RelativeLayout layoutPaiListaVips = (RelativeLayout)viewReservou.findViewById(R.id.layoutPaiListaVips);
									
									if (tipo.equals("p")){
										txtqtdCupom.setText(objParticipantes.getString("qtdAdquirida"));
										txtqtdCupom.setVisibility(View.VISIBLE);
									}
									
					                if (!objParticipantes.getString("foto").equals("null")){
					                	 
					                	if (objParticipantes.getString("foto").contains("facebook")){
					                		iLoader.displayImage(objParticipantes.getString("foto")
											+"?width="+Conversor.dpToPx(60, ctx)
											+"&height="+Conversor.dpToPx(60, ctx),imgListReservas, optRounded);
					                	}else{
					                		iLoader.displayImage(objParticipantes.getString("foto"), imgListReservas, optRounded);
					                	}

					  				}else{
					  					imgListReservas.setImageResource(R.drawable.sem_foto_redondo);
					  				}
								        
					                txtNomeVip.setText(objParticipantes.getString("nome"));
					                
					                layoutPaiListaVips.setTag(objParticipantes.getString("id"));
					                
					                layoutPaiListaVips.setOnClickListener(new View.OnClickListener() {
				    		        	 
				             	         @Override
				             	         public void onClick(View v) {
				             	       
				             	        	 if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
				             	        		 
				             	        		 // The participant id must be stored before the
				             	        		 // section switch that reads it.
				             	        		 idvExperiencias = v.getTag().toString();
				             	        		 
				             	        		 alterarSelecaoBotao(null);
				             	        		 
				             	        		selectItem("6", 4);
				             	        		 
				             	        	 }else{
													Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
												}
				             	        	 
				             	         }
				                     });
					        
					                flowLayout.addView(viewReservou);
								}
								
							}
	
						}

						int heightImg;
						
						// Example: width 480 gives 440, 500 gives 440, and 720 gives 660.
						if (width < 500){
							heightImg = width - 40;
						}else{
							heightImg = width - 60;
						}
						
						// Keeps the inflated width and replaces only the height.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgDetOportunidade.getLayoutParams().width,heightImg);
						imgDetOportunidade.setLayoutParams(layoutParams);
						
						iLoader.displayImage(objDetOport.getString("logoParceiro"), imgParceiroDetalhe, optDefault);
						iLoader.displayImage(objDetOport.getString("imagem"), imgDetOportunidade, optDefault);

						txtTituloOportunidade.setText(objDetOport.getString("titulo"));

						txtInformacoesDetalhe.setText(objDetOport.getString("descricao"));

						// The partner whose id is the string "181" shows no address, hours, call
						// button or their separators. The phone text is still set below.
						if (objDetOport.getString("idParceiro").equals("181")){
							
							txtOndeEndereco.setVisibility(View.GONE);
							txtOndeFuncionamento.setVisibility(View.GONE);
							btnOndeLigarParceiro.setVisibility(View.GONE);
							
							viewLinhaOport5.setVisibility(View.GONE);
							viewLinhaOport6.setVisibility(View.GONE);
							
						}else{
							// optString yields "" for missing keys, so a partial address never
							// throws. The getString calls below throw instead, leaving the detail
							// unattached and showing the error toast.
							txtOndeEndereco.setText(
									objInfoParceiro.optString("logradouro")+", "+
									objInfoParceiro.optString("numero")+" - "+
									objInfoParceiro.optString("bairro")+"\n"+
									objInfoParceiro.optString("cidade")+", "+
									objInfoParceiro.optString("estado"));
							
							txtOndeFuncionamento.setText(objInfoParceiro.optString("horarioFuncionamento"));

						}
						
						txtOndeTel.setText(objInfoParceiro.getString("telefone"));
						
						btnMoedasFixo.setText(objDetOport.getString("qtdPontos"));
						
						btnOndeLigarParceiro.setTag(objInfoParceiro.getString("telefone"));
							
						// Attached last, after every field is filled.
						linearDetalheOport.addView(vi);

						fimPrimeiraVez = true;
						podeExecutarPull = true;
	            		
	        			progBarFeedOport.setVisibility(View.GONE);

					} catch (Exception e) {
						
						Toast.makeText(ctx, "Ops, um erro ocorreu. Tente novamente!", Toast.LENGTH_LONG).show();
						podeExecutarPull = true;
						progBarFeedOport.setVisibility(View.GONE);
						
						e.printStackTrace();
					}
					
				}
				
			};
			
			// executeOnExecutor exists from API 11. The thread pool lets this task run next to
			// other AsyncTasks instead of queueing behind them.
			if (Build.VERSION.SDK_INT >= 11) {
				taskDetalhes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				taskDetalhes.execute();
			}
			
		} else{
			Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Loads the next page of up to 24 participants. qtdVisaoPart is sent as the count already
	 * shown, and it grows by one per participant added.
	 */
	public void adicionarParticipantes(){
		final ProgressBar progBarFeedDet = (ProgressBar) findViewById(R.id.progBarFeedDet);
		AsyncTask<Void, Void, Void> taskAddPart = new AsyncTask<Void, Void, Void>() 
		{
			JSONObject objcarregarPopup;
			String jsonResultCarPopup = "";
			// Stays true when the load fails, so no page is added twice.
			boolean acabou = true;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progBarFeedDet.setVisibility(View.VISIBLE);
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				try 
				{
					// Types "o" and "ce" query by offer id (ido), while "p" queries by idp. Any
					// other type sends no request, and the JSON parse then fails inside the catch.
					if(tipo.equals("o") || tipo.equals("ce")){
						jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarPopup" +
								"&ido=" + idOport + "&q=24&qtdVisao=" + qtdVisaoPart);
					}
					else if(tipo.equals("p")){
						jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarPopup" +
								"&idp=" + idOport + "&q=24&qtdVisao=" + qtdVisaoPart);
					}

				
					objcarregarPopup = new JSONObject(jsonResultCarPopup);
				
					if(objcarregarPopup.getBoolean("success")){		
						objDetOport = objcarregarPopup.getJSONObject("dadosOportunidade");
						if(!tipo.equals("ce")){
							// The server sends the literal "null" when there are no more
							// participants, which ends paging.
							if(!objcarregarPopup.getString("participantes").equals("null")){
								arrayParticipantes = objcarregarPopup.getJSONArray("participantes");
								acabou = false;
							}
							else{
								acabou = true;
							}
						}
					}
					else{
						runOnUiThread(new Runnable() {
			                public void run() {
			                	Toast.makeText(ctx, "Ops, um erro ocorreu!", Toast.LENGTH_LONG).show();
			                }
			            });
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				return null;
			}
			@Override
	        protected void onPostExecute(Void result) 
	        {	
	            try 
	            {	
	            	FlowLayout flowLayout = (FlowLayout)vi.findViewById(R.id.flow_layout);
		            
	            	if(!tipo.equals("ce") && !acabou){
		            	for(int i = 0; i < arrayParticipantes.length(); i++) {
		            		// Advancing the offset per added row makes the next request continue
		            		// after the rows already shown.
		            		qtdVisaoPart++;
		        			View viewReservou = inflater.inflate(R.layout.list_reservas, null);
		            		JSONObject objParticipantes = arrayParticipantes.getJSONObject(i);
		            		ImageView imgListReservas = (ImageView)viewReservou.findViewById(R.id.imgListReservas);
		            		TextView txtNomeVip = (TextView)viewReservou.findViewById(R.id.txtNomeVip);
		            		TextView txtqtdCupom = (TextView)viewReservou.findViewById(R.id.txtqtdCupom);
		            		RelativeLayout layoutPaiListaVips = (RelativeLayout)viewReservou.findViewById(R.id.layoutPaiListaVips);
		            		
		            		if(tipo.equals("p")){
		            			txtqtdCupom.setText(objParticipantes.getString("qtdAdquirida"));
		            			txtqtdCupom.setVisibility(View.VISIBLE);
		            		}
		            		
		            		if(!objParticipantes.getString("foto").equals("null")){
		            			if(objParticipantes.getString("foto").contains("facebook")){
			            			// Photo URLs containing "facebook" get width and height
			            			// parameters of 60dp converted to pixels.
			            			iLoader.displayImage(objParticipantes.getString("foto") + "?width="+Conversor.dpToPx(60, ctx)+"&height="+Conversor.dpToPx(60, ctx), imgListReservas, optRounded);
			            		}
			            		else{
			            			iLoader.displayImage(objParticipantes.getString("foto"), imgListReservas, optRounded);
			            		}
		            		}
		            		else{
		            			imgListReservas.setImageResource(R.drawable.sem_foto_redondo);
		            		}
		            		txtNomeVip.setText(objParticipantes.getString("nome"));
		            		// The participant id rides on the tag and is read back by the click
		            		// listener.
		            		layoutPaiListaVips.setTag(objParticipantes.getString("id"));
		            		layoutPaiListaVips.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
										// The selected participant id is stored before the screen
										// switch so the next view can load that participant.
										idvExperiencias = v.getTag().toString();
								    	alterarSelecaoBotao(null);
										selectItem("6", 4);
									}
									else{
										Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
									}
								}
							});
		            		flowLayout.addView(viewReservou);
		            		// fimPrimeiraVez only goes back to true after the layout has processed
		            		// the added rows.
		            		flowLayout.post(new Runnable() {
		            		    @Override
		            		    public void run() {
		            		        fimPrimeiraVez = true;
		            		    }
		            		});
		            	}
	            	}
	            	else{
	            		// False here means the last load added nothing: for type "ce", because
	            		// paging is finished, or because the load failed.
	            		fimPrimeiraVez = false;
	            	}
	            	
	            	
	            	progBarFeedDet.setVisibility(View.GONE);
	            	
	            } 
	            catch (Exception e) 
	            {
	             	e.printStackTrace();
	            }
	        }
		};
		
		// From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool is used to let
		// them run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			taskAddPart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			taskAddPart.execute((Void[])null);
	}
	
	/**
	 * The view tag is "<type>-<id>". "o" reserves an offer after a confirmation, and "p" opens the
	 * coupon picker for that id.
	 */
	public void acaoBtnMoedasFixo(View v){
		// Disabled to block repeated taps while a dialog or request is pending. Each branch turns
		// it back on once its dialog is shown.
		v.setEnabled(false);
		String tag = v.getTag().toString();
		// A tag without "-" throws ArrayIndexOutOfBoundsException here.
		final String tipo = tag.split("-")[0];
		final String id = tag.split("-")[1];
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		if(tipo.equals("o")){
			
			alertDialogBuilder.setMessage("Deseja realmente reservar esta oferta?")
		    .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog,int id) {
		    		  dialog.cancel();
		      }
		    })
		    .setPositiveButton("Reservar",new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog,int which) {
		    	
		    	// Inicia a task de reservar oferta
				AsyncTask<Void, Void, Void> taskReservar =  new AsyncTask<Void, Void, Void>() 
				{
		            ProgressDialog pd = new ProgressDialog(ctx);
		            
		            @Override
		            protected void onPreExecute() 
		            {
		                super.onPreExecute();
		                    
		                pd.setMessage("Reservando...");
		                pd.setCancelable(true);
		                pd.setIndeterminate(true);
		                pd.show();
		            }

		            @Override
		            protected Void doInBackground(Void... params){
		        		
		            	try{
		            		// Cleared first, so a failed request shows no earlier answer.
		            		objResOferta = null;
		            		String jsonResOferta = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=reservarOferta&idO=" + id);
		                	objResOferta = new JSONObject(jsonResOferta);
							
		            	}
		            	catch(Exception e){
		            		e.printStackTrace();
		            	}
		    			
		            	return null;
		            }
		                
		            protected void onPostExecute(Void result)
		            {
		            	// The progress dialog closes before the result is read, so it is dismissed
		            	// even when parsing fails.
		            	if (pd!=null){
	                        pd.dismiss();
	                    }
		            	
		                try {
		                	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		                	if(objResOferta.getBoolean("success")){
		                		alertDialogBuilder.setMessage("Reserva realizada com sucesso!");
		                	}
		                	else{
		                		// On failure the server's "errors" text is shown as-is.
		                		alertDialogBuilder.setMessage(objResOferta.getString("errors"));
		                	}
		                	alertDialogBuilder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		                      public void onClick(DialogInterface dialog,int id) {
		                        dialog.cancel();
		                      }
		                    });
		                    
		                	AlertDialog alertDialog = alertDialogBuilder.create();
		                    alertDialog.show();
		                }
		                catch(Exception e){
		                	e.printStackTrace();
		                }
		            }
		        };
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        	taskReservar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        else
		        	taskReservar.execute((Void[])null);
		      }
		    });
			
			AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            v.setEnabled(true);
		}
		else if(tipo.equals("p")){

			// Kept in a field because escolherCupom and mostrarCupomPesquisado look up their views
			// inside this dialog layout.
			addCupomView = LayoutInflater.from(ctx).inflate(R.layout.activity_adicionar_cupom_dialog, null);
			AlertDialog.Builder cupomDialogBuilder = new AlertDialog.Builder(this);
			
			final EditText edtTxtPesquisar = (EditText)addCupomView.findViewById(R.id.edtTxtPesquisar);
			cupomDialogBuilder.setView(addCupomView);
			flowLayoutNroCupons = (FlowLayout)addCupomView.findViewById(R.id.flowLayoutNroCupons);
			
			AsyncTask<Void, Void, Void> taskAddCupom =  new AsyncTask<Void, Void, Void>(){
				
				@Override
				protected Void doInBackground(Void... arg0) {
					try{
						
						String jsonCtrlSorteio = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSorteio&o=carregarCuponsIndisponiveis&ids=" + id);
						arrayCtrlSorteio = new JSONObject(jsonCtrlSorteio).getJSONArray("cuponsIndisponiveis");
						// limiteCupom bounds both the suggestions and the numbers accepted by the
						// search field.
						limiteCupom = new JSONObject(jsonCtrlSorteio).getInt("limiteCupom");
						edtTxtPesquisar.addTextChangedListener( new TextWatcher() {
							boolean mEditing = false;

							@Override
							public void onTextChanged ( CharSequence s, int start, int before, int count ) { }

							@Override
							public void beforeTextChanged ( CharSequence s, int start,int count, int after ) { }

							@Override
							public void afterTextChanged ( Editable s ) {
								// The flag blocks re-entry if the text changes again while the
								// search handler is running.
								if ( !mEditing ) {
									mEditing = true;
									mostrarCupomPesquisado(s.toString());
									mEditing = false;
								}
							}
						});
					}
					catch(Exception e){
						// No earlier draw's numbers are offered for this one.
						arrayCtrlSorteio = null;
						runOnUiThread(new Runnable() {
							public void run() {
								v.setEnabled(true);
							}
						});
						e.printStackTrace();
						
					}
					return null;
				}
				@Override
	            protected void onPostExecute(Void result) 
	            {	
	                try {
	                	
	                		// Selection state is rebuilt every time the dialog opens, so picks
	                		// from an earlier opening are dropped.
	                		qtdCupomExibir = 0;
		                	nroCuponsInvalidos = new ArrayList<Integer>();
		                	cuponsEscolhidos = new ArrayList<Integer>();
		                	
		                	for(int i = 0; i < arrayCtrlSorteio.length(); i++){	
		                		nroCuponsInvalidos.add(arrayCtrlSorteio.getInt(i));
		                	}
		                	
		                	sugerirCupons();
		                	
	                		cupomDialogBuilder
	            		    .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
	            		      public void onClick(DialogInterface dialog,int id) {
	            		    	dialog.cancel();
	            		      }
	            		    })
	            		    .setPositiveButton("Confirmar",new DialogInterface.OnClickListener() {
	            		      public void onClick(DialogInterface dialog,int which) {
	            		    	  
	            		    	  AsyncTask<Void, Void, Void> taskAddCupons =  new AsyncTask<Void, Void, Void>() {
	            		            JSONObject objCtrlSorteio; 
	            		            final ProgressDialog pd = new ProgressDialog(ctx);
	            		            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            		            
	            		            int qtdCuponsComprados = 0;
	            		            @Override
	            		            protected void onPreExecute(){
	            		                pd.setMessage("Carregando...");
	            		                // Not cancelable, so the dialog stays up until the
	            		                // submission result arrives.
	            		                pd.setCancelable(false);
	            		                pd.setIndeterminate(true);
	            		                pd.show();
	            		            }

	            		            @Override
	            		            protected Void doInBackground(Void... params){
	            		        		
	            		            	try{  
		            		            	for(int j = 0; j < cuponsEscolhidos.size(); j++){
		            		            		// Zero marks a pick that was removed, so it is
		            		            		// neither sent nor counted.
		            		            		if(cuponsEscolhidos.get(j) != 0){
		            		            			nameValuePairs.add(new BasicNameValuePair("numCupons[]", String.valueOf(cuponsEscolhidos.get(j))));
		            		            			// Counts only the numbers actually sent, and this
		            		            			// count is later added to the displayed coupon
		            		            			// total.
		            		            			qtdCuponsComprados = qtdCuponsComprados + 1;
		            		            		}
		            		            	}
		            		            	nameValuePairs.add(new BasicNameValuePair("idSorteio", id));
		            		            	
		            		            	String jsonCtrlSorteio = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControleSorteio&o=participarSorteio", nameValuePairs);
		            		            	objCtrlSorteio = new JSONObject(jsonCtrlSorteio);						
	            		            	}
	            		            	catch(Exception e){
	            		            		e.printStackTrace();
	            		            	}
	            		    			return null;
	            		            }

	            		            @Override
	            		            protected void onPostExecute(Void result){
	            		            	try{
		            		            	if (pd != null){
		            		                	pd.dismiss();
		            		            	}
		            		            	if(objCtrlSorteio.getBoolean("success")){
		            		            		// The counters are read back from their TextViews,
		            		            		// so non-numeric text throws, and the catch below
		            		            		// then skips the success dialog.
		            		            		int qtdSeusCupons = Integer.parseInt(txtqtdSeusCupons.getText().toString());
		            		            		int novoQtdSeusCupons = qtdSeusCupons + qtdCuponsComprados;
		            		            		txtqtdSeusCupons.setText(String.valueOf(novoQtdSeusCupons));
		            		            		int qtdMoedas = Integer.parseInt(txtQtdMoedas.getText().toString());
		            		            		int qtdMoedaCupom = Integer.parseInt(txtQtdMoedaCupom.getText().toString());
		            		            		// Deducts the dialog's accumulated coin total from
		            		            		// the coins shown on screen.
		            		            		txtQtdMoedas.setText(String.valueOf(qtdMoedas-qtdMoedaCupom));
		            		            		
		            		            		AlertDialog.Builder boaSorteDialogBuilder = new AlertDialog.Builder(ctx);
		            		            		
		            		            		boaSorteDialogBuilder.setMessage("Boa sorte!")
		            		            		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		            		            	      public void onClick(DialogInterface dialog,int id) {
		            		            	        dialog.cancel();
		            		            	      }
		            		            	    });
		            		            		AlertDialog boaSorteDialog = boaSorteDialogBuilder.create();
		            		            		boaSorteDialog.show();
		            		            	}
		            		            	else{
		            		            		Toast.makeText(ctx, objCtrlSorteio.getString("errors"), Toast.LENGTH_LONG).show();
		            		            	}
	            		            	}
	            		            	catch(Exception e){
		            		            	e.printStackTrace();
		            		            }
	            		            }
	            		        };
	            				
	            				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            		        	taskAddCupons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            		        else
	            		        	taskAddCupons.execute((Void[])null);
	            		      }
	            		    });
	            		
	            		AlertDialog cupomDialog = cupomDialogBuilder.create();
	            		cupomDialog.show();
	            		v.setEnabled(true);
	                }
	                catch(Exception e){
		            	e.printStackTrace();
	            	}
	            }
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				taskAddCupom.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskAddCupom.execute((Void[])null);
		     
		}
	}
	/**
	 * Lists the first free numbers from 1 upward, at most 16, or limiteCupom if that is lower. The
	 * loop bound grows by one for each unavailable or chosen number, never past limiteCupom, so
	 * skipped numbers don't reduce the count while the limit allows. For example, limiteCupom 20
	 * with 2 and 5 taken runs i from 1 to 18 and still shows 16 numbers.
	 */
	public void sugerirCupons(){
		flowLayoutNroCupons.removeAllViews();
		
		if(limiteCupom >= 16){
			qtdCupomExibir = 16;
		}
		else{
			qtdCupomExibir = limiteCupom;
		}
		
		
		for(int i = 1; i <= qtdCupomExibir && i <= limiteCupom; i++){
			if(nroCuponsInvalidos.contains(i) == false && cuponsEscolhidos.contains(i) == false){
				View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
				TextView txtNroCupom = (TextView)viewNroCupons.findViewById(R.id.txtNroCupom);
				txtNroCupom.setText(String.valueOf(i));
				flowLayoutNroCupons.addView(viewNroCupons);
			}
			else{
				// Extends the loop by one so the skipped number (unavailable or already chosen) is
				// replaced by the next candidate, up to limiteCupom.
				qtdCupomExibir++;
			}
		}
	}
	/**
	 * Tag format is "<kind>-<n>". "s" marks a suggested number, which moves into the chosen list.
	 * "e" marks a chosen number, where n is its index in cuponsEscolhidos, and it moves back to
	 * the suggestions. A tag without "-" or with a non-numeric n throws here.
	 */
	public void escolherCupom(View v){
		String tag = v.getTag().toString();
		String tipo = tag.split("-")[0];
		int id = Integer.parseInt(tag.split("-")[1]);
		final TextView txtCupom = (TextView)v;
		String nroCupom = txtCupom.getText().toString();
		
		FlowLayout layoutNroCuponsEscolhidos = (FlowLayout)addCupomView.findViewById(R.id.flowLayoutNroCuponsEscolhidos);
		View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
		TextView txtNroCupom = (TextView)viewNroCupons.findViewById(R.id.txtNroCupom);
		txtQtdMoedaCupom = (TextView)addCupomView.findViewById(R.id.txtQtdMoeda);
		int qtdMoedaAtual = Integer.parseInt(txtQtdMoedaCupom.getText().toString());
		
		if(tipo.equals("s")){
			txtNroCupom.setText(nroCupom);
			cuponsEscolhidos.add(Integer.parseInt(nroCupom));
			// Each pick adds qtdMoedasCupom to the total shown in the dialog. For example, a total
			// of 10 with 5 per coupon becomes 15.
			txtQtdMoedaCupom.setText(String.valueOf(qtdMoedasCupom+qtdMoedaAtual));
			// The new chip remembers its slot index, so removing it later can find the entry in
			// cuponsEscolhidos.
			txtNroCupom.setTag("e-" + (cuponsEscolhidos.size()-1));
			v.setVisibility(View.GONE);
			layoutNroCuponsEscolhidos.addView(viewNroCupons);
		}
		else if(tipo.equals("e")){
			txtNroCupom.setText(nroCupom);
			// The slot is zeroed instead of removed so indexes stored in other chips' tags stay
			// valid. Zero entries are skipped when the picks are sent.
			cuponsEscolhidos.set(id, 0);
			// Removing a pick subtracts the same per-coupon amount it added.
			txtQtdMoedaCupom.setText(String.valueOf(qtdMoedaAtual-qtdMoedasCupom));
			txtNroCupom.setTag("s-0");
			v.setVisibility(View.GONE);
			flowLayoutNroCupons.addView(viewNroCupons);
		}
	}
	/**
	 * Empty text restores the suggestion list. A number that is unavailable or above limiteCupom
	 * shows the invalid label and hides the list. Any other number replaces the list with that
	 * single chip.
	 */
	public void mostrarCupomPesquisado(String nroCumpom){
		View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
		TextView txtNroInvalido = (TextView)addCupomView.findViewById(R.id.txtNroInvalido);
		TextView txtNroCupom = (TextView)viewNroCupons.findViewById(R.id.txtNroCupom);
		
		if(!nroCumpom.equals("")){
			int nroCupomInt = Integer.parseInt(nroCumpom);
			if(nroCuponsInvalidos.contains(nroCupomInt) || nroCupomInt > limiteCupom){
				txtNroInvalido.setVisibility(View.VISIBLE);
				flowLayoutNroCupons.setVisibility(View.GONE);
			}
			else{
				flowLayoutNroCupons.removeAllViews();
				flowLayoutNroCupons.setVisibility(View.VISIBLE);
				txtNroInvalido.setVisibility(View.GONE);
				txtNroCupom.setText(nroCumpom);
				// Tagged as a suggestion so tapping it goes through the "s" branch of
				// escolherCupom.
				txtNroCupom.setTag("s-0");
				flowLayoutNroCupons.addView(viewNroCupons);
			}
		}
		else{
			txtNroInvalido.setVisibility(View.GONE);
			flowLayoutNroCupons.setVisibility(View.VISIBLE);
			sugerirCupons();
		}
	}

	public void mostrarMeusCupons(final View v){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfertasPremios.this);
		final View meusCuponsView = inflater.inflate(R.layout.activity_meus_cupom_dialog, null);
		AsyncTask<Void, Void, Void> taskMeusCupons = new AsyncTask<Void, Void, Void>(){
			JSONArray arrayNrosComprados;
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				try{
					// The view's tag is sent as the ids parameter of the request.
					String jsonMeusNros = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSorteio&o=meusNumerosCupons&ids="+v.getTag());
					JSONObject objMeusNros = new JSONObject(jsonMeusNros);
					if(objMeusNros.getBoolean("success")){
						arrayNrosComprados = objMeusNros.getJSONArray("numeros");
					}else{
						// An unsuccessful reply leaves an empty array, so the dialog shows a count
						// of 0.
						arrayNrosComprados = new JSONArray();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				try{
					FlowLayout flowLayoutNroCuponsComprados = (FlowLayout) meusCuponsView.findViewById(R.id.flowLayoutNroCuponsComprados);
					TextView txtqtdCupomComprados = (TextView) meusCuponsView.findViewById(R.id.txtqtdCupomComprados);
					TextView txtNrosEscolhidos = (TextView) meusCuponsView.findViewById(R.id.txtNrosEscolhidos);
					View viewLinhaMeusCupons1 = meusCuponsView.findViewById(R.id.viewLinhaMeusCupons1);

					flowLayoutNroCuponsComprados.removeAllViews();
					txtqtdCupomComprados.setText(String.valueOf(arrayNrosComprados.length()));

					// The heading and divider are made visible only when at least one number was
					// returned.
					if(arrayNrosComprados.length() != 0){
						txtNrosEscolhidos.setVisibility(View.VISIBLE);
						viewLinhaMeusCupons1.setVisibility(View.VISIBLE);
					}

					for(int i = 0; i < arrayNrosComprados.length(); i++){
						View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
						TextView txtNroCupom = (TextView) viewNroCupons.findViewById(R.id.txtNroCupom);
						txtNroCupom.setOnClickListener(null);
						txtNroCupom.setText(arrayNrosComprados.getJSONObject(i).getString("numero"));
						flowLayoutNroCuponsComprados.addView(viewNroCupons);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		// On API 11 and later this runs on the thread pool, so it does not wait behind other
		// AsyncTasks on the serial executor.
		if(Build.VERSION.SDK_INT >= 11){
			taskMeusCupons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			taskMeusCupons.execute((Void[]) null);
		}

		alertDialogBuilder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		// The dialog opens at once; the number list fills in when the background task finishes.
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setView(meusCuponsView);
		alertDialog.show();
	}

	public void visualizarParceiro(View v){
		// The tag must look like "prefix-id"; the part after the first dash is parsed as an int.
		// Without a dash or a number this throws.
		String idParceiro = v.getTag().toString().split("-")[1];

		mQuickReturnView.clearAnimation();
		mQuickReturnView.setVisibility(View.GONE);
		mPlaceholderView.setVisibility(View.GONE);
		selectItem("7",Integer.parseInt(idParceiro));
	}

	//Atualiza a tela de perfil com os pontos atuais
	public void atualizarPerfil(){
		try{
			String codigo = dadosVip.getString("codigo");
			String posTopVip = "";
			try{
				posTopVip = objPntAcum.getString("posTopVip");
			}catch (Exception e){
				e.printStackTrace();
			}

			// JSON nulls arrive from getString as the text "null", so the literal is compared
			// here. posTopVip stays "" if the lookup above failed.
			if(codigo.equals("null")){
				codigo = "Visitante";
			}
			if(posTopVip.equals("null")){
				posTopVip = "0";
			}
			if(posTopVip.equals("null")){
				posTopVip = "0";
			}
			// Slot 0 of items holds the profile entry and is replaced in place. With an empty
			// list, or any missing key, the exception is swallowed and the old entry stays.
			items.remove(0);
			items.add(0,
					new PerfilVipItem(3,
							dadosVip.getString("id"),
							codigo,
							dadosVip.getString("apelido"),
							settings.getString("PrefFoto", ""),
							objPntAcum.getString("nivel"),
							objPntAcum.getString("porcentagem"),
							posTopVip,
							numCatadas,
							objPntAcum.getString("pontos"),
							dadosVip.getString("cidade")+"-"+dadosVip.getString("uf"),
							dadosVip.getString("dicas"),
							dadosVip.getString("seguidores"),
							dadosVip.getString("seguindo")));
		}catch (Exception e){
		}
		// This local shadows the settings field. It stores the whole objPntAcum JSON under
		// "PrefPontos" even when rebuilding the list entry failed.
		SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PrefPontos", objPntAcum.toString());
		editor.commit();

		View vPerfilVip = ((Codevip)instancia.getApplication()).getvPerfilVip();

		try{
			TextView txtListNivelVip = (TextView) vPerfilVip.findViewById(R.id.txtListNivelVip);
			TextView txtListPorcent = (TextView) vPerfilVip.findViewById(R.id.txtListPorcent);
			// This reassigns the field to the counter inside the shared profile view kept by the
			// Codevip application.
			txtQtdMoedas = (TextView) vPerfilVip.findViewById(R.id.txtQtdMoedas);
			ProgressBar progBarListInfoVip = (ProgressBar) vPerfilVip.findViewById(R.id.progBarListInfoVip);
			TextView txtDicas = (TextView) vPerfilVip.findViewById(R.id.txtDicas);
			TextView txtSeguindo = (TextView) vPerfilVip.findViewById(R.id.txtSeguindo);
			TextView txtSeguidores = (TextView) vPerfilVip.findViewById(R.id.txtSeguidores);

			// The PerfilVipItem above was built with the previous numCatadas. The value read here
			// is only used by the next call.
			numCatadas = objVerPontos.getString("catadas");
			txtListNivelVip.setText(objPntAcum.getString("nivel"));
			txtListPorcent.setText(objPntAcum.getString("porcentagem")+"% concluído deste nível");
			txtQtdMoedas.setText(objPntAcum.getString("pontos"));
			progBarListInfoVip.setProgress(objPntAcum.getInt("porcentagem"));

			txtDicas.setText(dadosVip.getString("dicas"));
			txtSeguindo.setText(dadosVip.getString("seguindo"));
			txtSeguidores.setText(dadosVip.getString("seguidores"));
		} catch (Exception e){
			e.printStackTrace();
			Log.i("exception", "perfil2: " + e);
		}
	}

	//Metodo para ajuste de todos os acessorios do pote (cadeado imagem do pote e etc)
	public void atualizarPoteNovo(){
		// This local shadows the field and points at the counter in vGaleraVip instead.
		TextView txtQtdMoedas = (TextView) vGaleraVip.findViewById(R.id.txtQtdMoedas);
		final ImageView imgPoteVazio = (ImageView) vGaleraVip.findViewById(R.id.imgPoteVazio);
		final ImageView imgPoteCheio = (ImageView) vGaleraVip.findViewById(R.id.imgPoteCheio);
		final ImageView imgPoteOuroFalso = (ImageView) vGaleraVip.findViewById(R.id.imgPoteOuroFalso);
		final ImageView imgPoteTrancadoOuro = (ImageView) vGaleraVip.findViewById(R.id.imgPoteTrancadoOuro);
		final ImageView imgPoteTrancadoPrata = (ImageView) vGaleraVip.findViewById(R.id.imgPoteTrancadoPrata);
		final View layoutRodape = vGaleraVip.findViewById(R.id.layoutRodape);
		final ImageView imgCadeadoAberto = (ImageView) vGaleraVip.findViewById(R.id.imgCadeadoAberto);
		ImageView imgCadeadoFechado = (ImageView) vGaleraVip.findViewById(R.id.imgCadeadoFechado);
		final TextView txtAvisoPote = (TextView) vGaleraVip.findViewById(R.id.txtAvisoPote);
		final TextView txtNumMoedasMeuPote = (TextView) vGaleraVip.findViewById(R.id.txtNumMoedasMeuPote);
		final Chronometer cronPote = (Chronometer) vGaleraVip.findViewById(R.id.cronPote);

		try{
			txtQtdMoedas.setText(objPntAcum.getString("pontos"));
			tempoCronometro = objVerPontos.getInt("tempoCronometro");
			// tempoPre is the end of a three-hour window in epoch seconds (3*60*60 = 10800). Each
			// tick shows tempoPre minus now minus tempoCronometro. For example, with
			// tempoCronometro = 3600 the display starts at 7200 s, shown as "02h 00min".
			final long tempoPre = (3 *  60 * 60) + System.currentTimeMillis() / 1000;

			// Every pot image, padlock, label and countdown is reset first, so each branch below only has to
			// show its own pieces. The view is reused between calls. The empty pot is INVISIBLE
			// rather than GONE, so it keeps its space in the layout.
			imgPoteVazio.setVisibility(View.INVISIBLE);
			imgPoteCheio.setVisibility(View.GONE);
			imgPoteOuroFalso.setVisibility(View.GONE);
			imgPoteTrancadoOuro.setVisibility(View.GONE);
			imgPoteTrancadoPrata.setVisibility(View.GONE);
			imgCadeadoAberto.setVisibility(View.GONE);
			imgCadeadoFechado.setVisibility(View.GONE);
			txtNumMoedasMeuPote.setVisibility(View.GONE);
			txtAvisoPote.setVisibility(View.VISIBLE);
			layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_laranja);
			cronPote.stop();
			cronPote.setOnChronometerTickListener(null);

			// Order matters: a locked pot wins over fake gold, and fake gold wins over the open
			// pot. A gold padlock shows no countdown; only a silver one does.
			if(objVerPontos.getBoolean("trancado")){
				possuiMoedasNoPote = false;
				imgCadeadoFechado.setVisibility(View.VISIBLE);
				if(objVerPontos.getString("tipoCadeado").equals("ouro")){
					imgPoteTrancadoOuro.setVisibility(View.VISIBLE);
					txtAvisoPote.setText(getString(R.string.pote_protegido));
				}else if(objVerPontos.getString("tipoCadeado").equals("prata")){
					// This converts the server's relative tempoRestante (seconds) into an absolute
					// epoch-second deadline. The countdown then stays correct however late each
					// tick fires.
					final long tempoRestantePrata = objVerPontos.getInt("tempoRestante") + (System.currentTimeMillis() / 1000);

					imgPoteTrancadoPrata.setVisibility(View.VISIBLE);
					layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_prata);

					cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
						public void onChronometerTick(Chronometer cArg) {
							tempoCroPote = tempoRestantePrata - (System.currentTimeMillis() / 1000);
							// Once the deadline has passed the chronometer is stopped before
							// executarPull, so the listener cannot trigger the refresh again.
							if (tempoCroPote >= 0) {
								// Hours wrap at 24 and minutes at 60, so 3725 s shows as "01h
								// 02min". Periods of a day or more lose the whole days.
								int s = (int) tempoCroPote % 60;
								int m = (int) ((tempoCroPote / 60) % 60);
								int h = (int) ((tempoCroPote / 3600) % 24);

								String mm = m < 10 ? "0" + m : m + "";
								String hh = h < 10 ? "0" + h : h + "";

								txtAvisoPote.setText(getString(R.string.desbloqueio, hh+"h "+mm+"min"));
							} else {
								cronPote.stop();
								// The refresh is posted five seconds on, not slept for in this tick, so the
								// screen keeps answering meanwhile.
								cronPote.postDelayed(new Runnable() {
									public void run() {
										executarPull();
									}
								}, 5000);
							}
						}
					});
					cronPote.start();
				}
			}
			else if(!objVerPontos.isNull("ouroFalso") && objVerPontos.getBoolean("ouroFalso")){
				possuiMoedasNoPote = true;
				imgPoteOuroFalso.setVisibility(View.VISIBLE);
				txtNumMoedasMeuPote.setText(objVerPontos.getString("total"));
				txtNumMoedasMeuPote.setBackgroundResource(R.drawable.textview_moedas_pote_verde);
				txtNumMoedasMeuPote.setVisibility(View.VISIBLE);
				layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_verde);
				cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
					public void onChronometerTick(Chronometer cArg) {
						tempoCroPote = tempoPre - (System.currentTimeMillis() / 1000) - tempoCronometro;
						if (tempoCroPote >= 0) {
							int m = (int) ((tempoCroPote / 60) % 60);
							int h = (int) ((tempoCroPote / 3600) % 24);

							String mm = m < 10 ? "0" + m : m + "";
							String hh = h < 10 ? "0" + h : h + "";

							txtAvisoPote.setText(getString(R.string.proximo_turno, hh+"h "+mm+"min"));
						} else {
							cronPote.stop();
							cronPote.postDelayed(new Runnable() {
								public void run() {
									executarPull();
								}
							}, 5000);
						}
					}
				});
				cronPote.start();
			}
			else{
				imgCadeadoAberto.setVisibility(View.VISIBLE);
				int saldo;
				// A JSON null comes back from getString as the text "null", so it is read here as
				// a balance of zero.
				if(objVerPontos.getString("saldo").equals("null")){
					saldo = 0;
				}else{
					saldo = objVerPontos.getInt("saldo");
				}
				// The pot counts as empty only when both saldo and total are at or below zero.
				// With a positive saldo and no total, the else branch below still shows the empty
				// image but runs the turn countdown.
				if(saldo <= 0 && objVerPontos.getInt("total") <= 0){
					possuiMoedasNoPote = false;
					imgPoteVazio.setVisibility(View.VISIBLE);
					txtAvisoPote.setVisibility(View.VISIBLE);
					txtAvisoPote.setText("Sem moedas");
				}else{
					possuiMoedasNoPote = true;
					if(objVerPontos.getInt("total") > 0){
						imgPoteCheio.setVisibility(View.VISIBLE);
						txtNumMoedasMeuPote.setBackgroundResource(R.drawable.textview_moedas_pote);
						txtNumMoedasMeuPote.setText(objVerPontos.getString("total"));
						txtNumMoedasMeuPote.setVisibility(View.VISIBLE);
						cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
							public void onChronometerTick(Chronometer cArg) {
								tempoCroPote = tempoPre - (System.currentTimeMillis() / 1000) - tempoCronometro;
								if (tempoCroPote >= 0) {
									int m = (int) ((tempoCroPote / 60) % 60);
									int h = (int) ((tempoCroPote / 3600) % 24);

									String mm = m < 10 ? "0" + m : m + "";
									String hh = h < 10 ? "0" + h : h + "";

									txtAvisoPote.setText(getString(R.string.proximo_turno, hh+"h "+mm+"min"));
								} else {
									cronPote.stop();
									cronPote.postDelayed(new Runnable() {
										public void run() {
											executarPull();
										}
									}, 5000);
								}
							}
						});
						cronPote.start();
					}else{
						imgPoteVazio.setVisibility(View.VISIBLE);
						layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_laranja);
						cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
							public void onChronometerTick(Chronometer cArg) {
								tempoCroPote = tempoPre - (System.currentTimeMillis() / 1000) - tempoCronometro;
								if (tempoCroPote >= 0) {
									int m = (int) ((tempoCroPote / 60) % 60);
									int h = (int) ((tempoCroPote / 3600) % 24);

									String mm = m < 10 ? "0" + m : m + "";
									String hh = h < 10 ? "0" + h : h + "";

									txtAvisoPote.setText(getString(R.string.proximo_turno, hh+"h "+mm+"min"));
								} else {
									cronPote.stop();
									cronPote.postDelayed(new Runnable() {
										public void run() {
											executarPull();
										}
									}, 5000);
								}
							}
						});
						cronPote.start();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void abrirGuardarMoeda(View v){
		// The tag must be an integer: 0 means no coins, 1 means coins can be saved or transformed,
		// 2 means already transformed. Any other value keeps the layout's own texts.
		int tag = Integer.parseInt(v.getTag().toString());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfertasPremios.this);
		vLayoutGuardarTransformar = inflater.inflate(R.layout.layout_dialog_guardar_transformar, null);

		TextView txtExplicacao = (TextView) vLayoutGuardarTransformar.findViewById(R.id.txtExplicacao);
		txtGuardarVip = (TextView) vLayoutGuardarTransformar.findViewById(R.id.txtGuardarVip);
		txtTransDuende = (TextView) vLayoutGuardarTransformar.findViewById(R.id.txtTransDuende);

		txtExplicacao.setMovementMethod(LinkMovementMethod.getInstance());
		// ORing in the underline keeps the paint flags already set on the text.
		txtExplicacao.setPaintFlags(txtExplicacao.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtExplicacao.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				View vLayoutExplicacao = inflater.inflate(R.layout.layout_explicacao, null);
				AlertDialog dialogExplicacao = alertDialogBuilder.create();
				dialogExplicacao.setView(vLayoutExplicacao, 0, 0, 0, 0);
				dialogExplicacao.show();
			}
		});

		switch(tag){
			case 0:
				txtGuardarVip.setText("Você não tem moedas para guardar!");
				txtTransDuende.setText("Você não tem moedas para apostar!");
				break;
			case 1:
				txtGuardarVip.setText("Guardar moedas!");
				txtTransDuende.setText("Transformar em ouro falso!");
				break;
			case 2:
				txtGuardarVip.setText("Suas moedas são falsas!");
				txtTransDuende.setText("Você apostou suas moedas, agora é só esperar!");
				break;
			default:
				break;
		}
		dialogGuardarTransformar = alertDialogBuilder.create();
		dialogGuardarTransformar.setCanceledOnTouchOutside(true);
		// Zero spacing lets the custom layout fill the whole dialog.
		dialogGuardarTransformar.setView(vLayoutGuardarTransformar, 0, 0, 0, 0);
		dialogGuardarTransformar.show();
	}

	public void guardarMoedas(View v) {
		AsyncTask<Void, Void, Void> taskGuardarMoeda = new AsyncTask<Void, Void, Void>() {
			JSONObject objGuardarPontos;
			ProgressBar pBarGuardar;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				pBarGuardar = (ProgressBar) vLayoutGuardarTransformar.findViewById(R.id.pBarGuardar);

				pBarGuardar.setVisibility(View.VISIBLE);
				txtGuardarVip.setText("");
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePontos&o=guardarPontos");
					// If the request or parse fails, objGuardarPontos stays null and the catch in
					// onPostExecute absorbs the resulting exception.
					objGuardarPontos = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (objGuardarPontos.getBoolean("success")) {
						dialogGuardarTransformar.dismiss();
						// On success the dialog closes, the feed refreshes and the device vibrates
						// for 500 ms. On failure the server's "errors" text replaces the emptied
						// label.
						executarPull();
						
						Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(500);
					} else {
						txtGuardarVip.setText(objGuardarPontos.getString("errors"));
					}

					pBarGuardar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			taskGuardarMoeda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskGuardarMoeda.execute((Void[]) null);
		}
	}
	
	public void exibirLayoutApostaDuende(View v) {
		RelativeLayout layoutApostaDuende = (RelativeLayout) vLayoutGuardarTransformar
				.findViewById(R.id.layoutApostaDuende);

		txtTransDuende.setVisibility(View.GONE);
		layoutApostaDuende.setVisibility(View.VISIBLE);
	}

	public void transformarAposta(View v) {
		AsyncTask<Void, Void, Void> taskAposta = new AsyncTask<Void, Void, Void>() {
			JSONObject objAposta;
			final ProgressDialog pd = new ProgressDialog(ctx);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Transformando moedas...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					EditText txtNumAposta = (EditText) vLayoutGuardarTransformar.findViewById(R.id.edtNumAposta);
					// Text that is not an integer throws NumberFormatException. objAposta then
					// stays null and onPostExecute falls into its catch.
					int numAposta = Integer.parseInt(txtNumAposta.getText().toString());

					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("aumentoAposta",
							String.valueOf(numAposta)));

					String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager,
							"c=ControlePontos&o=vipApostaPontosDuende", nameValuePairs);
					objAposta = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (objAposta.getBoolean("success")) {
						executarPull();
						dialogGuardarTransformar.dismiss();
						
						Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(500);
					} else {
						// On failure the view returns from the bet input to the message text, the
						// reverse of exibirLayoutApostaDuende, and shows the server's "errors"
						// text there.
						TextView txtTransDuende2 = (TextView) vLayoutGuardarTransformar
								.findViewById(R.id.txtTransDuende);
						RelativeLayout layoutApostaDuende = (RelativeLayout) vLayoutGuardarTransformar
								.findViewById(R.id.layoutApostaDuende);
						txtTransDuende2.setVisibility(View.VISIBLE);
						layoutApostaDuende.setVisibility(View.GONE);

						txtTransDuende2.setText(objAposta.getString("errors"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pd != null)
					pd.dismiss();
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			taskAposta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskAposta.execute((Void[]) null);
		}
	}
	
	public void fazerLigacao(View v) {
		
		String nro = (String) v.getTag();
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// A "0" is prefixed to the tag, so tag "11999" dials "011999". ACTION_DIAL only opens the
		// dialer with the number filled in and does not place the call.
		callIntent.setData(Uri.parse("tel:0"+nro));
		startActivity(callIntent);
	}
			
	public void abrirCadastroCompleto(View v) {
		Intent it = new Intent(ctx, CompletarCadastro.class);
		
		String tag = v.getTag().toString();
		// The tag is split on "-". "0-abc" gives tipo 1 and emailCel "abc". "abc-x" gives tipo 0
		// and emailCel "abc".
		if (tag.split("-")[0].equals("0")) {
			it.putExtra("tipo", 1);
			it.putExtra("emailCel", tag.split("-")[1]);
	    } else {
	    	it.putExtra("tipo", 0);
	    	it.putExtra("emailCel", tag.split("-")[0]);
		}

    	startActivity(it);
	}
	
	public void mostrarExperiencias(View v) {
		selectItem("6", 6);
	}
		
	@SuppressLint("NewApi")
	public void montarExperiencias(final int tipoExp) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject jsonReturnPost;
			String resultInfoEmpresa = "";
			int tipo;
			
			{
				// The instance initializer copies the final parameter into a mutable field,
				// because doInBackground reassigns tipo for 11.
				tipo = tipoExp;
			}
			
			protected void onPreExecute() {
				super.onPreExecute();
				
				fimPrimeiraVez = false;
				
				if (tipoPesquisa == 0) {
					txtCidade.setText("Pessoas que sigo");
				} else {
					txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
				}

				// Chooses the paging cursor before doInBackground reads it: types 4 and 10 page
				// through a profile feed, every other type pages through the experiences feed.
				if (tipo == 4 || tipo == 10) {
					idUltimoPost = idUltimoPostPerfil;
				} else {
					idUltimoPost = idUltimoPostExperiencia;
				}
				
				// Types 0, 3, 4, 5, 7 and 11 start a fresh listing and clear the containers. Types
				// 2, 8, 9, 12 and 10 append below the current content and only show the lower
				// progress bar.
				if (tipo == 0 || tipo == 3 || tipo == 4 || tipo == 5 || tipo == 7 || tipo == 11) {
					if (tipo == 0) {
						conteudoAberto = EXPERIENCIAS;
						
						try {
							mQuickReturnView.clearAnimation();
							mQuickReturnView.setVisibility(View.GONE);
							mPlaceholderView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (tipo == 3 || tipo == 5 || tipo == 7 || tipo == 11) {
							if (tipo == 5) {
								conteudoAberto = EMP_NAO_PARCEIRA;
								
								if (Build.VERSION.SDK_INT >= 11) {
									// Pull-to-refresh is switched off for type 5 and any running
									// refresh indicator is stopped. Below API 11 it is left as is.
									mPullToRefreshLayout.setEnabled(false);
									mPullToRefreshLayout.setRefreshComplete();
								}
								
							}  else {
								conteudoAberto = POST;
							}
							
							alterarSelecaoBotao(null);
							
							actionBar.setLogo(R.drawable.logo);
							
							mQuickReturnView.clearAnimation();
							mQuickReturnView.setVisibility(View.GONE);
							mPlaceholderView.setVisibility(View.GONE);
						} else {
							// The current screen code is saved before switching to 8, so the
							// previous content stays recorded.
							ultConteudoAberto = conteudoAberto;
							conteudoAberto = PERFIL;
							
							actionBar.setLogo(R.drawable.ic_launcher);
							mQuickReturnView.clearAnimation();
							mQuickReturnView.setVisibility(View.GONE);
							mPlaceholderView.setVisibility(View.GONE);
						}
					}
					setTitle("");

					if (tipo == 4) {
						linearExperiencias.setVisibility(View.GONE);
						layoutCabecalhoExperiencias.setVisibility(View.GONE);
						linearExperienciasPerfil.setVisibility(View.VISIBLE);
						
						linearExperienciasPerfil.removeAllViews();
					} else {
						linearExperienciasPerfil.setVisibility(View.GONE);
						linearExperiencias.setVisibility(View.VISIBLE);
						
						linearExperiencias.removeAllViews();
						linearExperienciasPerfil.removeAllViews();
					}
					
					progBarFeedTopo.setVisibility(View.VISIBLE);
					progBarFeedOport.setVisibility(View.GONE);
				}
				else if (tipo == 2 || tipo == 8 || tipo == 9 || tipo == 12) {
					progBarFeedOport.setVisibility(View.VISIBLE);
					linearExperiencias.setVisibility(View.VISIBLE);
				}
				else if (tipo == 10) {
					progBarFeedOport.setVisibility(View.VISIBLE);
					linearExperiencias.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.VISIBLE);
				}
				
				try {
					final SharedPreferences settings = getSharedPreferences(
							"Preferences", MODE_PRIVATE);
					
					// Type 1 never sets conteudoAberto here, so for it the balloon depends on the
					// value left by an earlier load. Once the user closes it, PrefBalaoInfo
					// becomes "0" and it stays hidden.
					if ((tipo == 0 || tipo == 1) && conteudoAberto == EXPERIENCIAS && !settings.getString("PrefBalaoInfo", "").equals("0")) {
						View vBalaoInfo = inflater.inflate(R.layout.layout_balao_info, null);

						final RelativeLayout layoutBalao = (RelativeLayout) vBalaoInfo.findViewById(R.id.layoutBalao);
						ImageView imgFechar = (ImageView) vBalaoInfo.findViewById(R.id.imgFechar);

						layoutBalao.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								selectItem("10",
										10);
							}
						});
						imgFechar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								layoutBalao.setVisibility(View.GONE);

								SharedPreferences.Editor editor = settings.edit();
								editor.putString("PrefBalaoInfo", "0");
								editor.commit();
							}
						});
						
						layoutInfoExp.setVisibility(View.VISIBLE);
						layoutInfoExp.removeAllViews();
						layoutInfoExp.addView(vBalaoInfo);
					} else {
						layoutInfoExp.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String parametros = "";
					if (tipo == 2) {
						parametros = "&idUltPost=" + idUltimoPost;
					} else if (tipo == 3) {
						parametros = "&fide=3&idPost=" + idPost;
					} else if (tipo == 4) {
						parametros = "&fide=1&idv=" + idvExperiencias;
						
						String resultInfoVip = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePerfil&o=getPerfil&idVip=" + idvExperiencias);
						objInfoVip = new JSONObject(resultInfoVip);
					} else if (tipo == 10) {
						parametros = "&idUltPost=" + idUltimoPost + "&fide=1&idv=" + idvExperiencias;
					} else if (tipo == 11) {
						parametros = "&fide=4&idPost=" + idPost;
						// The 11 request is built with fide=4 and then handled as 3, so
						// onPostExecute passes 3 to montarPost, never 11.
						tipo = 3;
					}
				
					String resultPost;
					// Types 5 and 12 query by "empresa", 7 and 8 by "parceiro", and both pass the
					// partner cursor. Only 5 also loads the partner page, so resultInfoEmpresa
					// stays "" for the others.
					if (tipo == 5 || tipo == 7 || tipo == 8 || tipo == 12) {
						if (tipo == 5 || tipo == 12) {
							parametros = "empresa&idUltPost="
									+ idUltimoPostParceiro + "&q=12";
							
							if (tipo == 5) {
								resultInfoEmpresa = ConexaoHttpClient.executaHttpGet(connectivityManager,
									"c=Site&o=carregarPaginaParceiro&idEmp="
										+ idObjMarcado);
							}
						} else if (tipo == 7 || tipo == 8) {
							parametros = "parceiro&idUltPost="
									+ idUltimoPostParceiro + "&q=12";
						}

						resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePostagem&o=retrunPostMarcacao&idObjM="
										+ idObjMarcado + "&tipoM=" + parametros);
					} else {
						if (tipoPesquisa == 0 && conteudoAberto == EXPERIENCIAS) {
							if (tipo == 2) {
								// Type 2 keeps its idUltPost cursor and adds the filter. Every
								// other type replaces its parameters with the filter alone.
								parametros = parametros + "&seguindo=1";
							} else {
								parametros = "&seguindo=1";
							}
							
							String parametroComp = "&q=12" + parametros;
							// Only type 0 reads or fills the jRDicas cache, and only when the
							// query string matches exactly. The two branches build their keys
							// differently ("&q=12..." here, "q=12&idc=..." below), so an entry
							// stored by one branch never matches in the other.
							if (parametroComp.equals(paramsOldDicas) && tipo == 0) {
								resultPost = jRDicas;
							} else {
								resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
										"c=ControlePostagem&o=returnPost&q=12" + parametros);
								
								if (tipo == 0) {
									jRDicas = resultPost;
									paramsOldDicas = "&q=12" + parametros;
								}
							}
						} else {
							if (tipo == 3 || tipo == 4 || tipo == 10 || tipo == 11) {
								resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
										"c=ControlePostagem&o=returnPost&q=12" + parametros);
							} else {
								String parametroComp = "q=12&idc="
										+ settings.getString("PrefIdCidade", "") + parametros;
								
								if (parametroComp.equals(paramsOldDicas) && tipo == 0) {
									resultPost = jRDicas;
								} else {
									resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
											"c=ControlePostagem&o=returnPost&q=12"
													+ "&idc="
													+ settings.getString("PrefIdCidade", "") + parametros);
									
									if (tipo == 0) {
										jRDicas = resultPost;
										paramsOldDicas = "q=12&idc=" + settings.getString("PrefIdCidade", "") + parametros;
									}
								}
							}
						}
					}
					
					// If any request or parse fails, jsonReturnPost stays null and montarPost
					// receives null.
					jsonReturnPost = new JSONObject(resultPost);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				montarPost(jsonReturnPost, false, tipo, resultInfoEmpresa);
			}
		};
		// From API 11 on, execute() runs tasks one after another. executeOnExecutor lets this load
		// run alongside other tasks. The same pattern appears in every method of this class.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
	
	public void seguirBotao(final View v) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objSeguir;
			Button bntSeguir;
 
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				 
				bntSeguir = (Button) v;
				
				// Clears the cache key so the next type 0 load refetches the list and reflects the
				// new follow state.
				paramsOldDicas = "";
				// The button is toggled before the request. onPostExecute flips it back when the
				// server does not report success.
				if (bntSeguir.isSelected()) {
					bntSeguir.setSelected(false);
					bntSeguir.setText("Seguir");
				} else {
					bntSeguir.setSelected(true);
					bntSeguir.setText("Seguindo");
				}
			}
 
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=seguir&idVip="+v.getTag().toString());
					objSeguir = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
 
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (!objSeguir.getBoolean("success")) {
						if (bntSeguir.isSelected()) {
							bntSeguir.setSelected(false);
							bntSeguir.setText("Seguir");
						} else {
							bntSeguir.setSelected(true);
							bntSeguir.setText("Seguindo");
						}
						
						Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
	
	public void favoritarBotao(final View v) {
		final Button bntSeguir = (Button) v;
		
		// Clears the cache key for the company list. The selection toggles immediately and the
		// server response is ignored.
		paramsOldEmpresas = "";
		if (bntSeguir.isSelected()) {
			bntSeguir.setSelected(false);
		} else {
			bntSeguir.setSelected(true);
		}
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
 
			@Override
			protected Void doInBackground(Void... params) {
				try {
					ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=seguir&idEmpresa="+v.getTag().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
	
	public void convidarBotao(View v) {
		Button bntConvidar = (Button) v;
		
		if (bntConvidar.isSelected()) {
			bntConvidar.setSelected(false);
			bntConvidar.setText("Convidar");
		} else {
			bntConvidar.setSelected(true);
			bntConvidar.setText("Convidado");
		}
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
 
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			// From API 11 on, executeOnExecutor runs the task on the thread pool. Older versions
			// use execute().
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}

	/*
	 * Shows coupons, prizes, followers, visited places and recent discounts, each in its own dialog.
	 * Every list is fetched in an AsyncTask and filled in on the UI thread.
	 */
	/* MEUS CUPONS (tipo 0) E MEUS PREMIOS (tipo 1) */
	private void montarCuponsSorteios(final int tipo) {

		// Loads either the coupon list (tipo 0) or the reservations list (tipo 1) and shows it in
		// a dialog. Cancelling the progress dialog does not stop the task, and the result dialog
		// still opens.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objPremios;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage(getString(R.string.carregando));
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = null;
					if (tipo == 0) {
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControleSorteio&o=meusSorteiosDetalhes");
					} else if (tipo == 1) {
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControleOportunidade&o=minhasReservas");			
					}
					
					
					// If the request or parsing failed, objPremios stays null. onPostExecute then
					// throws on it and shows the error toast.
					objPremios = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				final AlertDialog alertDialog = alertDialogBuilder.create();
				
				if (pd != null) {
					pd.dismiss();
				}				

				try {
					// A null objPremios, a missing "success" key or a bad row all end in the catch
					// below, which closes the dialog and shows a generic error.
					if (objPremios.getBoolean("success") == true) {

						View vLayoutCupons = inflater.inflate(R.layout.layout_meus_cupons, null);
						LinearLayout layoutDescontos = (LinearLayout) vLayoutCupons.findViewById(R.id.layoutDescontos);
						TextView txtTitle = (TextView) vLayoutCupons.findViewById(R.id.txtTitle);
						JSONArray meusItems = null;
						
						
						// The dialog is shown before the rows exist. Rows are added to its already
						// visible layout as the loop runs.
						alertDialog.setView(vLayoutCupons, 0, 0, 0, 0);
						alertDialog.show();
						
						
						if(tipo == 0){
							 meusItems = objPremios.getJSONArray("meusSorteios");
						}else if(tipo == 1){
							meusItems = objPremios.getJSONArray("minhasReservas");
						}

						for (int i = 0; i < meusItems.length(); i++) {

							final JSONObject objCupons = meusItems.getJSONObject(i);
								
							View vListCupons = inflater.inflate(R.layout.list_meus_cupons, null);
							RelativeLayout layoutLista = (RelativeLayout) vListCupons.findViewById(R.id.layoutLista);
							TextView txtNome = (TextView) vListCupons.findViewById(R.id.txtNome);
							TextView txtData = (TextView) vListCupons.findViewById(R.id.txtData);
							TextView txtQtdCupom = (TextView) vListCupons.findViewById(R.id.txtQtdCupom);
							ImageView imgCupom = (ImageView) vListCupons.findViewById(R.id.imgCupom);
							
							if (tipo == 0) {
								// The title is only set inside the loop, so an empty array leaves
								// the layout's default title.
								txtTitle.setText(getString(R.string.meus_cupons));
								
								// A count of exactly 1 uses the singular string, and every other
								// count uses the plural.
								if(objCupons.getInt("cupom") == 1){
									txtQtdCupom.setText(getString(R.string.qtd_cupom, objCupons.getString("cupom")));
								}else{
									txtQtdCupom.setText(getString(R.string.qtd_cupons, objCupons.getString("cupom")));
								}
								
							}else if (tipo == 1) {
								txtTitle.setText(getString(R.string.meus_premios));
								txtQtdCupom.setVisibility(View.GONE);
							}
							
								
								iLoader.displayImage(objCupons.getString("imagem"), imgCupom, optDefault);
								txtNome.setText(objCupons.getString("nome"));
								txtData.setText(objCupons.getString("momento"));
								// This plain id is overwritten on click by the "p-" or "o-" form,
								// so abrirDetalheOport always gets the prefixed tag.
								layoutLista.setTag(objCupons.getString("id"));
								
								
								OnClickListener abrirPerfil = new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The list dialog is closed before the network check, so
										// it also closes when offline.
										alertDialog.cancel();
										if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
											try {	
												
												if (tipo == 0) {
													v.setTag("p-" + objCupons.getString("id"));
												}else if (tipo == 1) {
													v.setTag("o-" + objCupons.getString("id"));
												}
												actionBar.setLogo(R.drawable.ic_launcher);
												alterarSelecaoBotao(layoutBtnOfertas);
												abrirDetalheOport(v);
				
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
										}
										
									}
								};						
								
								layoutLista.setOnClickListener(abrirPerfil);
								layoutDescontos.addView(vListCupons);
							}
						
					} else {
						
						if(tipo == 0){
							Toast.makeText(ctx, getString(R.string.nenhum_cupom), Toast.LENGTH_LONG).show();
						}else if(tipo == 1){
							Toast.makeText(ctx, getString(R.string.nenhum_premio), Toast.LENGTH_LONG).show();
						}
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					alertDialog.cancel();
					Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
				}
			}
		
		};
		// From API 11 on, plain execute() runs tasks one after another. The thread pool lets these
		// requests run in parallel with other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}
	
	
	/* OBTER SEGUIDORES / SEGUINDO */
	public void montarSeguidores(final String tag) {

		// Loads who a profile follows or is followed by and lists them in a dialog with follow
		// buttons.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objLocais;
			// The tag must be "id-tipo", e.g. "12-0". With no "-" the split fails here, while the
			// task is being built in montarSeguidores, before any dialog opens and outside every
			// try block.
			String id = tag.split("-")[0];
			String tipo = tag.split("-")[1];

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult;
					
					// The mapping is inverted: tag tipo "0" sends tipo=1 to the server and gets
					// the "Seguindo" title, and any other value sends tipo=0 and gets
					// "Seguidores".
					if(tipo.equals("0")){
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePerfil&o=seguindo&tipo=1&idV=" + id);
					}else{
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePerfil&o=seguindo&tipo=0&idV=" + id);
					}
					objLocais = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				final AlertDialog alertDialog = alertDialogBuilder.create();

				if (pd != null) {
					pd.dismiss();
				}

				try {
					if (objLocais.getBoolean("success") == true) {
						
						View vLayoutSeguir = inflater.inflate(R.layout.layout_seguir, null);
						LinearLayout layoutSeguir = (LinearLayout) vLayoutSeguir.findViewById(R.id.layoutSeguir);
						TextView txtTitleSeguir = (TextView) vLayoutSeguir.findViewById(R.id.txtTitleSeguir);
						
						if(tipo.equals("0")){
							txtTitleSeguir.setText("Seguindo");
						}else{
							txtTitleSeguir.setText("Seguidores");
						}						
						
						alertDialog.setView(vLayoutSeguir, 0, 0, 0, 0);
						alertDialog.show();

						for (int i = 0; i < objLocais.getJSONArray("dados").length(); i++) {

							JSONObject objEmpresa = objLocais.getJSONArray("dados").getJSONObject(i);
							
							View vListSeguir = inflater.inflate(R.layout.list_seguir, null);								
							TextView txtNomeVip = (TextView) vListSeguir.findViewById(R.id.txtNomeVip);
							ImageView imgListParceiros = (ImageView) vListSeguir.findViewById(R.id.imgListParceiros);
							Button bntSeguirPerfil = (Button) vListSeguir.findViewById(R.id.bntSeguirPerfil);
							
							
							// A JSON null comes back from getString as the text "null", so it is
							// compared as a string here.
							if(!objEmpresa.getString("foto").equals("null")){
								// Facebook picture URLs get a size of 65 dp converted to pixels
								// for this screen.
								if(objEmpresa.getString("foto").contains("facebook")){
									iLoader.displayImage(objEmpresa.getString("foto") + "?width=" + Conversor.dpToPx(65, ctx) + "&height=" + 
											Conversor.dpToPx(65, ctx), imgListParceiros, optRounded);
								}else{
									iLoader.displayImage(objEmpresa.getString("foto"), imgListParceiros, optRounded);
								}

							}else{
								imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
							}
							
							txtNomeVip.setText(objEmpresa.getString("nome"));
							imgListParceiros.setTag(objEmpresa.getString("id"));
							txtNomeVip.setTag(objEmpresa.getString("id"));
							bntSeguirPerfil.setTag(objEmpresa.getString("id"));
							
							// se o item listado é o próprio vip da sessão, oculto o botao seguir
							JSONObject objVip = new JSONObject(settings.getString("PrefSessao",""));
							if(objVip.getJSONObject("dadosVip").getString("id").equals(objEmpresa.getString("id"))){							
								// The follow button is hidden for the session's own profile. The
								// name is centred vertically to fill the freed space.
								bntSeguirPerfil.setVisibility(View.GONE);
											
								RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) txtNomeVip.getLayoutParams();
								lp.addRule(RelativeLayout.CENTER_VERTICAL);
								txtNomeVip.setLayoutParams(lp);
									
								
							// senão, marco o botao se já sigo o item
							}else{
										
								// Any value other than "0" counts as already following.
								if(!objEmpresa.getString("estouSeguindo").equals("0")){
									bntSeguirPerfil.setSelected(true);
									bntSeguirPerfil.setText("Seguindo");
								}
								
								bntSeguirPerfil.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										seguirBotao(v);
									}
								});
							}
							
							
							// redirecionar para perfil
							OnClickListener abrirPerfil = new OnClickListener() {
								@Override
								public void onClick(View v) {
									
									alertDialog.cancel();

									if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
										// The chosen id is stored in idvExperiencias before
										// montarExperiencias(4) runs.
										idvExperiencias = v.getTag().toString();
										montarExperiencias(4);
										
									} else {
										Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
									}
								}
							};							
							
							imgListParceiros.setOnClickListener(abrirPerfil);
							txtNomeVip.setOnClickListener(abrirPerfil);

							layoutSeguir.addView(vListSeguir);
						}						

					} else {
						Toast.makeText(ctx, objLocais.getString("errors"), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					alertDialog.cancel();
					Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}


	/* OBTER LOCAIS FREQUENTADOS */
	public void montarLocais(final String id) {

		// Loads the places a profile visits. Each row opens the place by id, or by idEmpresa when
		// id is null.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objLocais;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
				
				// The city label is updated before the request, so it changes even when loading
				// fails.
				txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=getLocaisQFrequento&idVip=" + id);

					objLocais = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (pd != null) {
					pd.dismiss();
				}

				try {
					if (objLocais.getBoolean("success") == true) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);						
						final View vLayoutLocais = inflater.inflate(R.layout.layout_locais, null);
						LinearLayout layoutLocais = (LinearLayout) vLayoutLocais.findViewById(R.id.layoutLocais);

						for (int i = 0; i < objLocais.getJSONArray("dados").length(); i++) {							

							final JSONObject objEmpresa = objLocais.getJSONArray("dados").getJSONObject(i);
							String id = objEmpresa.getString("id");
							
							View vListLocais = inflater.inflate(R.layout.list_locais, null);								
							ImageView imgListParceiros = (ImageView) vListLocais.findViewById(R.id.imgListParceiros);
							TextView txtNomeParceiro = (TextView) vListLocais.findViewById(R.id.txtNomeParceiro);
							RelativeLayout layoutPaiLista = (RelativeLayout) vListLocais.findViewById(R.id.layoutPaiLista);
							
							txtNomeParceiro.setText(objEmpresa.getString("nomefantasia"));
							iLoader.displayImage(objEmpresa.getString("foto"), imgListParceiros, optDefault);
							
							
							// sem id: o local é aberto pelo idEmpresa
							if(id.equals("null")){
								objEmpresa.getString("idEmpresa");
								layoutPaiLista.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// getInt runs at click time, so a non-numeric
											// idEmpresa only fails here and is just logged.
											selectItem("12", objEmpresa.getInt("idEmpresa"));
											
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}else{
								
								layoutPaiLista.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											selectItem("7", objEmpresa.getInt("id"));
											
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});							
							
							}
							
							layoutLocais.addView(vListLocais);							
						}
						
						
						// Unlike the other lists, this dialog is created after all rows are added.
						// It is kept in a field, and each call replaces the previous reference.
						alertDialogLocais = alertDialogBuilder.create();
						alertDialogLocais.setView(vLayoutLocais, 0, 0, 0, 0);
						alertDialogLocais.show();
						
					} else {
						Toast.makeText(ctx, "Nenhum local encontrado!", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx, "Não foi possível encontrar locais!", Toast.LENGTH_LONG).show();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}	

	// ULTIMOS DESCONTOS
	public void montarDescontos(final String id) {

		// Loads a profile's recent offers and prizes and lists them in a dialog. Failures are only
		// logged, with no toast.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objDescontos;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=ultimasAcoes&idVip=" + id);

					objDescontos = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (pd != null) {
					pd.dismiss();
				}				

				// The layout is inflated before the success check, so it is built even when
				// nothing is shown.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				final View vLayoutLocais = inflater.inflate(R.layout.layout_descontos, null);
				LinearLayout layoutDescontos = (LinearLayout) vLayoutLocais.findViewById(R.id.layoutDescontos);				

				try {
					if (objDescontos.getBoolean("success") == true) {						

						// An empty "dados" array still opens an empty dialog, because only
						// success=false shows the toast.
						final JSONArray ultAcoes = objDescontos.getJSONArray("dados");

						for (int i = 0; i < ultAcoes.length(); i++) {
							
							final JSONObject objDesconto = ultAcoes.getJSONObject(i);
							View vListDescontos = inflater.inflate(R.layout.list_descontos, null);	
							TextView txtNomeParceiro = (TextView) vListDescontos.findViewById(R.id.txtNomeParceiro);
							ImageView imgListParceiros = (ImageView) vListDescontos.findViewById(R.id.imgListParceiros);
							RelativeLayout layoutPaiLista = (RelativeLayout) vListDescontos.findViewById(R.id.layoutPaiLista);
							
							iLoader.displayImage(objDesconto.getString("imagem"), imgListParceiros, optDefault);
							txtNomeParceiro.setText(objDesconto.getString("nome"));
							
							layoutPaiLista.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										int tipo = 0;
										
										if(objDesconto.getString("tipo").equals("oferta")){
											tipo = 1;
										}else if(objDesconto.getString("tipo").equals("premio")){
											tipo = 2;
										}
										
										// o tipo vai como primeiro dígito antes do id
										selectItem("8", Integer.parseInt(tipo + objDesconto.getString("id")));
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

							layoutDescontos.addView(vListDescontos);
						}
						
						// The dialog is stored in alertDialogDescontos, and each call replaces the
						// previous one.
						alertDialogDescontos = alertDialogBuilder.create();							
						alertDialogDescontos.setView(vLayoutLocais, 0, 0, 0, 0);
						alertDialogDescontos.show();							


					} else {
						Toast.makeText(ctx, "Não foram encontrados descontos e prêmios!", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}// FIM ULTIMOS DESCONTOS

	/**
	 * Builds feed views from the server JSON. For tipo 4 it builds the profile header and for tipo
	 * 5 the partner header, each in its own try, so a failure there still lets the posts be built.
	 * Then it adds one view per post and records the last post id as the cursor for its list.
	 */
	@SuppressWarnings("deprecation")
	public void montarPost(JSONObject jsonReturnPost, boolean novoPost, int tipo, String resultInfoEmpresa){
		try {		
			// This local dadosVip shadows the field of the same name. The comment box further down
			// reads the field.
			if(tipo == 4 && objInfoVip.getBoolean("success")){
				JSONObject dadosVip = objInfoVip.getJSONObject("dados");
				
				View vCabecalho = inflater.inflate(R.layout.layout_cabecalho_perfil, null);
				
				TextView
				txtNomePerfil = (TextView) vCabecalho.findViewById(R.id.txtNomePerfil),
				txtDicas = (TextView) vCabecalho.findViewById(R.id.txtDicas),
				txtCode = (TextView) vCabecalho.findViewById(R.id.txtCode),
				txtNivel = (TextView) vCabecalho.findViewById(R.id.txtNivel),
				txtLocal = (TextView) vCabecalho.findViewById(R.id.txtLocal),
				txtPerfil = (TextView) vCabecalho.findViewById(R.id.txtPerfil),
				txtLabelLocal = (TextView) vCabecalho.findViewById(R.id.txtLabelLocal),
				
				txtSeguindo = (TextView) vCabecalho.findViewById(R.id.txtSeguindo),
				txtSeguidores = (TextView) vCabecalho.findViewById(R.id.txtSeguidores);
				
				ImageView
				imgVipPerfil = (ImageView) vCabecalho.findViewById(R.id.imgVipPerfil),
				imgIcoLocal = (ImageView) vCabecalho.findViewById(R.id.imgIcoLocal),
				imgIcoCodeVip = (ImageView) vCabecalho.findViewById(R.id.imgIcoCodeVip);
				
				RelativeLayout 
				layoutImgVipPerfil = (RelativeLayout) vCabecalho.findViewById(R.id.layoutImgVipPerfil),
				layoutLocais = (RelativeLayout) vCabecalho.findViewById(R.id.layoutLocais),
				layoutDescontos = (RelativeLayout) vCabecalho.findViewById(R.id.layoutDescontos),
				layoutSeguindo = (RelativeLayout) vCabecalho.findViewById(R.id.layoutSeguindo),
				layoutSeguidores = (RelativeLayout) vCabecalho.findViewById(R.id.layoutSeguidores),
				layoutDicas = (RelativeLayout) vCabecalho.findViewById(R.id.layoutDicas);
				
				Button 
				bntSeguirPerfil = (Button) vCabecalho.findViewById(R.id.bntSeguirPerfil),
				bntEditarPerfil = (Button) vCabecalho.findViewById(R.id.bntEditarPerfil);
				
				
				setTitle(dadosVip.getString("apelido"));
				
				// The edit button replaces the follow button when the profile belongs to the
				// signed-in user. Otherwise the follow button starts selected if the user already
				// follows this person.
				if((new JSONObject(settings.getString("PrefSessao", ""))).getJSONObject("dadosVip").getString("id").equals(dadosVip.getString("id"))){
					bntSeguirPerfil.setVisibility(View.GONE);
					bntEditarPerfil.setVisibility(View.VISIBLE);					
				}else{
					if(dadosVip.getInt("estouSeguindo") > 0){
						bntSeguirPerfil.setSelected(true);
						bntSeguirPerfil.setText("Seguindo");
					}
				}
				
				if(!dadosVip.getString("textoperfil").equals("null")){					
					txtPerfil.setText(dadosVip.getString("textoperfil"));
				}else
					txtPerfil.setVisibility(View.GONE);
				
				// Null fields from the server arrive as the text "null", which is why they are
				// compared to that text.
				if(!dadosVip.getString("cidade").equals("null"))
					txtLocal.setText(dadosVip.getString("cidade") + " - " + dadosVip.getString("estado"));
				else{					
					// Without a city, the location row is hidden and the code icon gets a 10dp top
					// margin to take its place.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgIcoCodeVip.getLayoutParams();
					params.setMargins(0, Conversor.dpToPx(10, ctx), 0, 0);					
					imgIcoCodeVip.setLayoutParams(params);
					
					imgIcoLocal.setVisibility(View.GONE);
					txtLabelLocal.setVisibility(View.GONE);
					
				}
				
				if(!dadosVip.getString("foto").equals("null")){
					// Facebook photo addresses get a width and height, in pixels, for the 90dp
					// avatar.
					if(dadosVip.getString("foto").contains("facebook"))
						iLoader.displayImage(dadosVip.getString("foto") + "?width=" + Conversor.dpToPx(90, ctx) + "&height=" + Conversor.dpToPx(90, ctx), imgVipPerfil, optRounded);
					else
						iLoader.displayImage(dadosVip.getString("foto"), imgVipPerfil, optRounded);
				}else
					imgVipPerfil.setImageResource(R.drawable.sem_foto_redondo);
				
				txtNomePerfil.setText(dadosVip.getString("apelido"));
				txtDicas.setText(dadosVip.getString("dicas"));
				txtCode.setText(dadosVip.getString("codigo"));
				txtNivel.setText(dadosVip.getString("nivel"));
				txtSeguindo.setText(dadosVip.getString("seguindo"));
				txtSeguidores.setText(dadosVip.getString("seguidores"));
				
				layoutLocais.setTag(dadosVip.getString("id"));
				layoutDescontos.setTag(dadosVip.getString("id"));
				
				// The "-0" suffix opens the list of people followed and "-1" opens the followers.
				// montarSeguidores gets the whole tag.
				layoutSeguindo.setTag(dadosVip.getString("id") + "-0");
				layoutSeguidores.setTag(dadosVip.getString("id") + "-1");
				
				bntSeguirPerfil.setTag(dadosVip.getString("id"));
				
				// The photo opens full screen only when it has a non-empty address, which is kept
				// in the tag.
				if(!dadosVip.getString("foto").equals("null") && !dadosVip.getString("foto").equals("")){
					layoutImgVipPerfil.setTag(dadosVip.getString("foto"));
					layoutImgVipPerfil.setClickable(true);
					
					layoutImgVipPerfil.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							abrirImagemTelaCheia(v);
						}
					});
				}else					
					layoutImgVipPerfil.setVisibility(View.GONE);
				
				layoutLocais.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {											
						montarLocais(v.getTag().toString());
					}
				});
				
				layoutDescontos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						montarDescontos(v.getTag().toString());
					}
				});
				
				layoutDicas.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final LinearLayout layoutBotoesPerfil = (LinearLayout) vCabecalho.findViewById(R.id.layoutBotoesPerfil);
						// Scrolls so the posts just below the profile buttons, 5dp past their
						// bottom, come to the top.
						layoutScrollOport.smoothScrollTo(0, layoutBotoesPerfil.getBottom() + Conversor.dpToPx(5, ctx));
					}
				});
				
				bntSeguirPerfil.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The follower count is changed before seguirBotao. A selected button
						// means the user is following, so a tap lowers the count by one.
						if(v.isSelected())
							txtSeguidores.setText(String.valueOf(Integer.parseInt(txtSeguidores.getText().toString()) - 1));
						else
							txtSeguidores.setText(String.valueOf(Integer.parseInt(txtSeguidores.getText().toString()) + 1));
						
						seguirBotao(v);
					}
				});
				
				bntEditarPerfil.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(ctx, EditarPerfil.class);
						startActivity(it);
					}
				});
				
				OnClickListener montarSeguidores = new OnClickListener() {
					@Override
					public void onClick(View v) {
						montarSeguidores(v.getTag().toString());
					}
				};
				
				layoutSeguindo.setOnClickListener(montarSeguidores);
				layoutSeguidores.setOnClickListener(montarSeguidores);
				
				// The header is added before the posts, so it stays first in the profile list.
				linearExperienciasPerfil.addView(vCabecalho);
				
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		// Laço para montar a view da empresa/parceiro
		if(tipo == 5){
			try{
				JSONObject objInfoEmp = new JSONObject(resultInfoEmpresa);
				View vInfoEmpresa = inflater.inflate(R.layout.layout_info_empresa, null);
				TextView 
				txtNomeParceiroInfo = (TextView) vInfoEmpresa.findViewById(R.id.txtNomeParceiroInfo),
				txtCidadeParceiroInfo = (TextView) vInfoEmpresa.findViewById(R.id.txtCidadeParceiroInfo);
				
				Button bntSeguirLocal = (Button) vInfoEmpresa.findViewById(R.id.bntSeguirLocal);

				
				if(objInfoEmp.getBoolean("success")){
					JSONObject objPar = objInfoEmp.getJSONObject("parceiro");
					
					JSONArray imgsCapa = null;
					try{
						imgsCapa = objPar.optJSONArray("imagensCapa");
					}catch(Exception ex){ex.printStackTrace();}
					
					// When the state is "vi", only the city is shown.
					if(objPar.getString("estado").equalsIgnoreCase("vi"))
						txtCidadeParceiroInfo.setText(objPar.getString("cidade"));
					else
						txtCidadeParceiroInfo.setText(objPar.getString("cidade") + ", " + objPar.getString("estado"));
					
					txtNomeParceiroInfo.setText(objPar.getString("nomeFantasia"));
					
					bntSeguirLocal.setTag(objPar.getString("idEmpresa"));
					
					
					if(imgsCapa != null){
						// Banners load only when there are at least three cover images. With
						// fewer, all three stay empty.
						if(imgsCapa.length() >= 3){
							ImageView
							imgBanner1 = (ImageView) vInfoEmpresa.findViewById(R.id.imgBanner1),
							imgBanner2 = (ImageView) vInfoEmpresa.findViewById(R.id.imgBanner2),
							imgBanner3 = (ImageView) vInfoEmpresa.findViewById(R.id.imgBanner3);
							
							iLoader.displayImage(imgsCapa.getJSONObject(0).getString("endereco").replace("origem", "agg"), imgBanner1, optDica, animateFirstListener);
							iLoader.displayImage(imgsCapa.getJSONObject(1).getString("endereco").replace("origem", "agg"), imgBanner2, optDica, animateFirstListener);
							iLoader.displayImage(imgsCapa.getJSONObject(2).getString("endereco").replace("origem", "agg"), imgBanner3, optDica, animateFirstListener);
						}
					}
					
					// optInt gives 0 when the field is missing, which leaves the button
					// unselected.
					if(objPar.optInt("estouSeguindo") != 0)
						bntSeguirLocal.setSelected(true);
					
					
					bntSeguirLocal.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							favoritarBotao(v);
						}
					});
				}
				// The partner view is added even when success is false, but then its fields are
				// left unfilled.
				linearExperiencias.addView(vInfoEmpresa);
				
			}catch(Exception ex){ex.printStackTrace();}
		}
		// Fim do laço para montar a view da empresa/parceiro
		
		try {
			if(jsonReturnPost.getBoolean("success")){
				// Instanciando o json de dicas
				JSONArray dadosPosts = jsonReturnPost.getJSONArray("dados");
				
				// For tipo 8 the header is shown only when there is at least one post.
				if(tipo == 8 && dadosPosts.length() > 0)
					layoutCabecalhoExperiencias.setVisibility(View.VISIBLE);
					
				int i, j;
				
				// tipo 1 replaces the whole feed. Every other type appends to what is already
				// there.
				if(tipo == 1)
					linearExperiencias.removeAllViews();
				
				for(i = 0; i < dadosPosts.length(); i++){
					JSONObject objPost = dadosPosts.getJSONObject(i);
										
					// Instanciando os arrays de empresas, vips e ofertas marcadas.
					JSONArray
					empresas = new JSONArray(), 
					vips = new JSONArray(),
					oports = new JSONArray();
					// Fim do instanciamento
					
					final View vPost = inflater.inflate(R.layout.layout_post_experiencia, null);
					
					LinearLayout
					layoutPostSeuComentario =	(LinearLayout) vPost.findViewById(R.id.layoutPostSeuComentario),
					layoutPostComentarios =	(LinearLayout) vPost.findViewById(R.id.layoutPostComentarios);
					
					RelativeLayout 
					layoutCarreg = (RelativeLayout) vPost.findViewById(R.id.layoutCarreg),
					layoutPBarComentarios = (RelativeLayout) vPost.findViewById(R.id.layoutPBarComentarios);
					
					final RelativeLayout layoutPost =	(RelativeLayout) vPost.findViewById(R.id.layoutPost);
					
					RelativeLayout 
					layoutComentario =	(RelativeLayout) vPost.findViewById(R.id.layoutComentario),
					layoutImgPost =	(RelativeLayout) vPost.findViewById(R.id.layoutImgPost),
					layoutImgVipPost = (RelativeLayout) vPost.findViewById(R.id.layoutImgVipPost),
					layoutLike = (RelativeLayout) vPost.findViewById(R.id.layoutLike);
					
					imgConteudoPost = (ImageView) vPost.findViewById(R.id.imgConteudoPost);										
					
					ImageView
					imgCurir	= (ImageView) vPost.findViewById(R.id.imgCurir),
					imgComentar	= (ImageView) vPost.findViewById(R.id.imgComentar);
					
					TextView 
					txtGostou	= (TextView) vPost.findViewById(R.id.txtGostou),
					txtComentario	= (TextView) vPost.findViewById(R.id.txtComentario),
					
					txtPost	= (TextView) vPost.findViewById(R.id.txtPost),
					txtPostImg	= (TextView) vPost.findViewById(R.id.txtPostImg),
					txtPostRestam	= (TextView) vPost.findViewById(R.id.txtPostRestam), 					
					
					txtNomeVip	= (TextView) vPost.findViewById(R.id.txtNomeVip),
					txtTempoPost	= (TextView) vPost.findViewById(R.id.txtTempoPost);
					
					ImageView
					imgVipPost = (ImageView) vPost.findViewById(R.id.imgVipPost),
					imgSetaOpcoes = (ImageView) vPost.findViewById(R.id.imgSetaOpcoes);					
										
					// Post text is shown only when present and the type is not 5 or 6. Those types
					// get their line from the company tag prefix instead.
					if(!objPost.getString("texto").equals("null") && !objPost.getString("texto").equals("") 
							&& objPost.getInt("tipoPost") != 5 && objPost.getInt("tipoPost") != 6){
						txtPost.setText(objPost.getString("texto"));
						txtPost.setVisibility(View.VISIBLE);
					}
					
					
					if(!objPost.getString("foto").equals("null")){
						if(objPost.getString("foto").contains("facebook"))
							iLoader.displayImage(objPost.getString("foto") + "?width=" + Conversor.dpToPx(60, ctx) 
									+ "&height=" + Conversor.dpToPx(60, ctx), imgVipPost, optRounded);
						else
							iLoader.displayImage(objPost.getString("foto"), imgVipPost, optRounded);
					}else
						imgVipPost.setImageResource(R.drawable.sem_foto_redondo);
					
					txtNomeVip.setText(objPost.getString("apelido"));
					txtNomeVip.setTag(objPost.getString("idVip"));
					txtTempoPost.setText(objPost.getString("momento"));
					layoutImgVipPost.setTag(objPost.getString("idVip"));
					
					qtdLikes = objPost.getInt("qtdCurtida");
					
					SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
					
					JSONObject objSessao = new JSONObject(settings.getString("PrefSessao", ""));
					// Only the author of the post sees the options arrow, which offers to delete
					// it.
					if(objSessao.getInt("idVip") == objPost.getInt("idVip")){
						imgSetaOpcoes.setVisibility(View.VISIBLE);
						imgSetaOpcoes.setTag(objPost.getString("id"));
						
						imgSetaOpcoes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
								alertDialogBuilder.setMessage("Deseja excluir esta publicação?").setPositiveButton("Excluir",
									new DialogInterface.OnClickListener() {
										    	public void onClick(DialogInterface dialog,int id) {											        	
										    		dialog.cancel();
										    		excluirPost(v, v, 0);										    		
										    	}
									}).setNegativeButton("Não",
									new DialogInterface.OnClickListener() {
										    	public void onClick(DialogInterface dialog,int id) {
										    		dialog.cancel();
										    	}
									});
							 
									AlertDialog alertDialog = alertDialogBuilder.create();
											 
									alertDialog.show();
							}
						});
					}
					
					
					
					// The singular form is used only for exactly "1". A count of zero uses the
					// plural.
					if(objPost.getString("qtdCurtida").equals("1"))
						txtGostou.setText(getString(R.string.gostou, objPost.getString("qtdCurtida")));
					else
						txtGostou.setText(getString(R.string.gostaram, objPost.getString("qtdCurtida")));
					
					if(objPost.getString("qtdCometario").equals("1"))
						txtComentario.setText(getString(R.string.comentario, objPost.getString("qtdCometario")));
					else
						txtComentario.setText(getString(R.string.comentarios, objPost.getString("qtdCometario")));					

					// Laço para as imagens
					if(objPost.has("imagem")){
						layoutImgPost.setVisibility(View.VISIBLE);
						// The tag keeps the first image's address for the full-screen view, while
						// the feed loads the variant with "origem" replaced by "agg". Only the
						// first image of the array is used.
						imgConteudoPost.setTag(objPost.getJSONArray("imagem").getJSONObject(0).getString("enderecoImagem"));
						
						ProgressBar pBarImgPost = (ProgressBar) vPost.findViewById(R.id.pBarImgPost);
						pBarImgPost.setTag(objPost.getString("id"));
						
						iLoader.displayImage(objPost.getJSONArray("imagem").getJSONObject(0).getString("enderecoImagem").replace("origem", "agg"), imgConteudoPost, optDica);
						imgConteudoPost.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Reservation and prize posts (types 5 and 6) do not open full
									// screen. Posts with an oferta or sorteio tag get this
									// listener replaced below.
									if(objPost.getInt("tipoPost") != 5 && objPost.getInt("tipoPost") != 6)
										abrirImagemTelaCheia(v);								
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
					}
					
					// Se tem marcação, verifica quantas marcações tem, e coloca em cada array.
					if(objPost.has("marcacao")){
						
						JSONArray marcacoes = objPost.getJSONArray("marcacao");
						JSONObject marcacao;
						
						// Tags are sorted by type: "empresa" to empresas, "oferta" and "sorteio"
						// to oports, and "vip" to vips. Any other type is ignored.
						for(j = 0; j < marcacoes.length(); j++){
							marcacao = marcacoes.getJSONObject(j);
							
							if(marcacao.getString("tipo").equals("empresa"))
								empresas.put(marcacao);
							else {
								if(marcacao.getString("tipo").equals("oferta") || marcacao.getString("tipo").equals("sorteio")){
									oports.put(marcacao);
								}else if(marcacao.getString("tipo").equals("vip")){
									
									vips.put(marcacao);
									// When the signed-in user is tagged in the post, the arrow
									// offers to remove the tag instead. This replaces any delete
									// listener set above for the same arrow.
									if(marcacao.getInt("idObjMarcado") == (new JSONObject(settings.getString("PrefSessao", ""))).getJSONObject("dadosVip").getInt("id")){
										imgSetaOpcoes.setVisibility(View.VISIBLE);
										imgSetaOpcoes.setTag(objPost.getString("id"));
										
										imgSetaOpcoes.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
												alertDialogBuilder.setMessage("Deseja remover esta marcação?").setPositiveButton("Remover",
													new DialogInterface.OnClickListener() {
														    	public void onClick(DialogInterface dialog,int id) {											        	
														    		dialog.cancel();
														    		// The arrow's tag is the post id, so removerMarcacao
														    		// receives the post id.
														    		removerMarcacao(v.getTag().toString());										    		
														    	}
													}).setNegativeButton("Não",
													new DialogInterface.OnClickListener() {
														    	public void onClick(DialogInterface dialog,int id) {
														    		dialog.cancel();
														    	}
													});
											 
													AlertDialog alertDialog = alertDialogBuilder.create();
															 
													alertDialog.show();
											}
										});
									}
								}
							}
							
						}
					}
					
					// Laço montar view empresas marcadas
					for(j = 0; j < empresas.length(); j++){
						JSONObject empresa = empresas.getJSONObject(j);
						String prefixoMarcacao = "";
						
						// The prefix depends on the post type and on whether there is text. Types
						// 5 and 6 read "Reservou em" and "Ganhou em". Type 1 reads "Em"/" — em"
						// and types 3 and 4 read "Comprou em". Any other type gets " — " after
						// text and nothing at all without text.
						if(objPost.getInt("tipoPost") == 5)
							prefixoMarcacao = "Reservou em ";
						else
							if(objPost.getInt("tipoPost") == 6)
								prefixoMarcacao = "Ganhou em ";
						else{
						
							if(!objPost.getString("texto").equals("null") && !objPost.getString("texto").equals("")){
								if(objPost.getInt("tipoPost") == 1)
									prefixoMarcacao = " — em ";
								else
									if(objPost.getInt("tipoPost") == 3 || objPost.getInt("tipoPost") == 4)
										prefixoMarcacao = " — Comprou em ";
								else
									prefixoMarcacao = " — ";
							}else{
								if(objPost.getInt("tipoPost") == 1)
									prefixoMarcacao = "Em ";
								else
									if(objPost.getInt("tipoPost") == 3 || objPost.getInt("tipoPost") == 4)
										prefixoMarcacao = "Comprou em ";
							}
						}
						
						
						SpannableString txtMarcacao = new SpannableString(prefixoMarcacao + empresa.getString("texto"));
						ClickableSpan clickableSpan = new ClickableSpan() {
					         @Override
					         public void onClick(View textView) {
					        	 try {
									alterarSelecaoBotao(layoutBtnEmpresas);
									
									// The current scroll is saved for all three tabs before
									// navigating, so returning to any of them lands at the same
									// place.
									scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
									
									// A company tag without a partner id opens item 6 with the
									// tagged object's id, and the partner cursor is reset so that
									// list starts over. A partner opens item 7 by its numeric id.
									if(empresa.getString("idParceiro").equals("null")){
										idObjMarcado = empresa.getString("idObjMarcado");
										idUltimoPostParceiro ="0"; 
										selectItem("6", 5);
									}else{
										idEmpresa = empresa.getString("idParceiro");
										selectItem("7", Integer.parseInt(idEmpresa));
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
					   
					         }
					         @Override
					         public void updateDrawState(TextPaint ds)
					         {
					            ds.setColor(ds.linkColor);
					            ds.setColor(getResources().getColor(R.color.cinza_808080));
					            ds.setUnderlineText(false);
					         }
						};
						
						// The span covers the prefix and the company name, which is the whole
						// appended string.
						txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + empresa.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						txtPost.append(txtMarcacao);
						// A ClickableSpan only receives taps when the TextView uses
						// LinkMovementMethod.
						txtPost.setMovementMethod(LinkMovementMethod.getInstance());
						txtPost.setVisibility(View.VISIBLE);
						
					}
					// Fim do laço montar view empresas marcadas
					
					// Laço montar view oportunidades marcadas
					for(j = 0; j < oports.length(); j++){
						JSONObject oport = oports.getJSONObject(j);
						txtPostImg.setText(oport.getString("texto"));					
						txtPostImg.setVisibility(View.VISIBLE);
						
						if(oport.getString("tipo").equals("oferta")){	// Se for oferta, exibe quantas restam
							int qtdRestante = oport.getInt("aindaRestam");
							// Exactly one left uses the singular, more than one uses the plural,
							// and zero or a negative count shows the sold-out text.
							if(qtdRestante == 1)
								txtPostRestam.setText(getString(R.string.resta, qtdRestante)); // Exibe singular
							else
								if(qtdRestante > 1)
									txtPostRestam.setText(getString(R.string.restam, qtdRestante)); // Exibe plural
								else
									txtPostRestam.setText(getString(R.string.esgotada)); // Se não terem restado esgotou-se
							
							txtPostRestam.setVisibility(View.VISIBLE);
						}
					
						imgConteudoPost.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									
									int tipoOport = 0;
									
									scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
									
									if(oport.getString("tipo").equals("oferta"))
										tipoOport = 1;
									else
										if(oport.getString("tipo").equals("sorteio"))
											tipoOport = 2;
									
									// The id passed on is the type digit written in front of the
									// object id, then parsed: an oferta with id 42 gives 142, a
									// sorteio gives 242, and any other type gives 042, which is
									// 42. A non-numeric id, or one too long for an int, throws and
									// is caught below.
									selectItem("8", Integer.parseInt(tipoOport + oport.getString("idObjMarcado")));
									
								}catch(Exception ex){ex.printStackTrace();}
								
							}
						});
					}
					// Fim do laço montar view oportunidades marcadas
					
					// Laço montar view vips marcados
					for(j = 0; j < vips.length(); j++){
						final JSONObject vip = vips.getJSONObject(j);
						
						String prefixoMarcacao = "";
						
						// Only the first tagged person gets a prefix. It is " com " after a
						// company tag, "Com " when nothing comes before it, and " — com " after
						// the post text.
						if(j == 0){
							if(objPost.getString("texto").equals("null") || objPost.getString("texto").equals("")){
								if(empresas.length() > 0)
									prefixoMarcacao = " com ";
								else
									prefixoMarcacao = "Com ";
							}else
								if(empresas.length() > 0)
									prefixoMarcacao = " com ";
								else
									prefixoMarcacao = " — com ";
						}
						
						final SpannableString txtMarcacao = new SpannableString(prefixoMarcacao + vip.getString("texto"));
						
						ClickableSpan clickableSpan = new ClickableSpan() {
					         @Override
					         public void onClick(View textView) {
					        	 try {
										if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager))				
											Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
										else{											
											scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
											
											if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
												
												idvExperiencias = vip.getString("idObjMarcado");
												alterarSelecaoBotao(null);
												montarExperiencias(4);
											}else				
												Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
					   
					         }
					         @Override
					         public void updateDrawState(TextPaint ds)
					         {
					            ds.setColor(ds.linkColor);
					            ds.setColor(getResources().getColor(R.color.cinza_808080));
					            ds.setUnderlineText(false);
					         }
						};
						
						// Tagged people read as "Com Ana" for one, "Com Ana e Bia" for two, and
						// "Com Ana e outras 2 pessoas" for three or more.
						if(vips.length() == 1){
							txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + vip.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							txtPost.append(txtMarcacao);
						}else{
							if(vips.length() == 2){
								txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + vip.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								if(j == 0)
									txtPost.append(txtMarcacao);
								else{
									// Concatenating with a SpannableString yields plain text, so
									// the span is set again over the whole " e ..." string.
									SpannableString txtMarcacaoDuas = new SpannableString(" e " + txtMarcacao);
									txtMarcacaoDuas.setSpan(clickableSpan, 0, txtMarcacaoDuas.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									txtPost.append(txtMarcacaoDuas);
								}
							}else
								if(vips.length() >= 3){
									if(j == 0){
										txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + vip.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										txtPost.append(txtMarcacao);
									}else{							
										SpannableString txtMarcacaoOutros = new SpannableString(" e outras " + (vips.length() - 1) + " pessoas");
										
										ClickableSpan clickableSpanOutro = new ClickableSpan() {
									         @Override
									         public void onClick(View textView) {
									        	 try {
													montarPessoasMarcadas(objPost.getString("id"));
												} catch (Exception e) {
													e.printStackTrace();
												}
									   
									         }
									         @Override
									         public void updateDrawState(TextPaint ds)
									         {
									            ds.setColor(ds.linkColor);
									            ds.setColor(getResources().getColor(R.color.cinza_808080));
									            ds.setUnderlineText(false);
									         }
										};
										
										txtMarcacaoOutros.setSpan(clickableSpanOutro, 0, txtMarcacaoOutros.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										txtPost.append(txtMarcacaoOutros);
										
										// With three or more people, only the first name and the
										// "outras N pessoas" link are appended. The break stops
										// the other names from being added.
										break;
									}
								}
						}
						
						txtPost.setMovementMethod(LinkMovementMethod.getInstance());
						txtPost.setVisibility(View.VISIBLE);
						
					}
					// Fim do laço montar view vips marcados
					
					
					
					
					// Laço que verifica se foi curtido pelo usuario ou não
					if(objPost.getInt("curti") == 0){
						layoutLike.setTag(objPost.getString("id") + "-0");	// Curtir - 0
						imgCurir.setImageResource(R.drawable.ico_joia);
					}else{
						layoutLike.setTag(objPost.getString("id") + "-1");	// Descurtir - 1
						imgCurir.setImageResource(R.drawable.ico_joia_cor);
					}
					// Fim do laço verificar like
					
					
					OnClickListener abrirPerfil = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
								idvExperiencias = v.getTag().toString();
								alterarSelecaoBotao(null);
								
								linearLayoutOport.setVisibility(View.GONE);
								layoutCabecalhoExperiencias.setVisibility(View.GONE);
								
								scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
								
								montarExperiencias(4);
								linearExperiencias.setVisibility(View.GONE);
								
							}else
								Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
						}
					};
					
					
					txtNomeVip.setOnClickListener(abrirPerfil);
					layoutImgVipPost.setOnClickListener(abrirPerfil);
					
					
					layoutLike.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {v.requestFocus();
							if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
								
								String[] tag = v.getTag().toString().split("-");
								String id = tag[0];
								int estado = Integer.parseInt(tag[1]);
								// The current count is the first word of the label, so the gostou
								// and gostaram strings must begin with the number. For example, "3
								// ..." gives 3.
								final int qtdGostouAtual = Integer.parseInt((txtGostou.getText().toString()).split(" ")[0]);
								paramsOldDicas = "";
								
								if(estado == 0){
									// Marcou. Setar a tag como 1.
									v.setTag(id +"-1");
									
									try {
										// A count of 0 becomes 1 after liking, so it uses the
										// singular.
										if(qtdGostouAtual == 0)
											txtGostou.setText(getString(R.string.gostou, String.valueOf(qtdGostouAtual + 1)));
										else
											txtGostou.setText(getString(R.string.gostaram, String.valueOf(qtdGostouAtual + 1)));
									}catch(Exception ex){ex.printStackTrace();}
									
									
									imgCurir.setImageResource(R.drawable.ico_joia_cor);
								}else{ // já tinha marcado. Remover marcação. 
									v.setTag(id +"-0");
									
									try {
										
										// On unliking, a count of 2 becomes 1, so this case takes
										// the singular string.
										if(qtdGostouAtual == 2)
											txtGostou.setText(getString(R.string.gostou, String.valueOf(qtdGostouAtual - 1)));
										else
										txtGostou.setText(getString(R.string.gostaram, String.valueOf(qtdGostouAtual - 1)));
										
									}catch(Exception ex){ex.printStackTrace();}
									
									
									imgCurir.setImageResource(R.drawable.ico_joia);

								}
								// The tag, icon and count are all switched before the request is
								// made. The screen shows the new state before curtirPost runs.
								curtirPost(id);
							}else
								Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
						}
					});
					
					
				// Listener do layout de comentário
				layoutComentario.setTag(objPost.getString("id") + "-0"); // [0] - id                [1] - (0 ou 1) para Comentado ou não.
				layoutComentario.setOnClickListener(new OnClickListener() {					
					
					@Override
					public void onClick(View view) {
						
						if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
							
							String[] tag = view.getTag().toString().split("-");
							String id = tag[0];
							int estado = Integer.parseInt(tag[1]);
							
							// Não está comentado.
							if(estado == 0){
									// Opening the comments turns on focus styling, adds the input
									// box, and loads up to 25 comments for this post.
									view.setTag(id + "-1");
									imgComentar.setImageResource(R.drawable.ico_comentar_foco);
									
									layoutPost.setBackgroundResource(R.drawable.relative_branco_cinza_corner_posts_coments);
									
									AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
										
										private JSONObject objComentarios;
										
										protected void onPreExecute() {
											super.onPreExecute();
											
											layoutPBarComentarios.setVisibility(View.VISIBLE);
											
											layoutPostComentarios.setVisibility(View.VISIBLE);
											layoutPostSeuComentario.setVisibility(View.VISIBLE);
											
											try {
												vSeuComent = inflater.inflate(R.layout.layout_seu_comentario, null);
												
												ImageView imgVipSeuComent = (ImageView) vSeuComent.findViewById(R.id.imgVipSeuComent);
												final ImageButton 
												imgPostar = (ImageButton) vSeuComent.findViewById(R.id.imgPostar),
												imgPostarClick = (ImageButton) vSeuComent.findViewById(R.id.imgPostarClick);
												final TextView edtComentarPost = (TextView) vSeuComent.findViewById(R.id.edtComentarPost);
												
												// The keyboard is forced open unless the flag was
												// cleared by the caller. The flag is set back to
												// true right after, so each clear suppresses only
												// one opening.
												if(mostrarTecladoComentario){
													((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
															.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
												}
												
												mostrarTecladoComentario = true;

												iLoader.displayImage(dadosVip.getString("foto"), imgVipSeuComent, optRounded);
												
												edtComentarPost.addTextChangedListener(new TextWatcher() {
													@Override
													public void onTextChanged(CharSequence s, int start,
															int before, int count) {
													}
													@Override
													public void beforeTextChanged(CharSequence s, int start,
															int count, int after) {
													}
													@Override
													public void afterTextChanged(Editable s) {
														// The active send button is shown only while the box
														// has text. When the box is empty, the idle button
														// comes back.
														if(s.length() > 0){
															if(imgPostarClick.getVisibility() == View.GONE){
																imgPostarClick.setVisibility(View.VISIBLE);
																imgPostar.setVisibility(View.GONE);
															}
														}else{
															imgPostar.setVisibility(View.VISIBLE);
															imgPostarClick.setVisibility(View.GONE);
														}
														
													}
												});
												
												imgPostarClick.setTag(id);
												imgPostarClick.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														
														// Clearing the flag stops the keyboard from being
														// forced open when postarComentario rebuilds the
														// comment box.
														mostrarTecladoComentario = false;
														
														postarComentario(v.getTag().toString(), edtComentarPost, view, vPost);
													}
												});
												
												layoutPostSeuComentario.addView(vSeuComent);
												
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										};
										
										@Override
										protected Void doInBackground(Void... params) {
											
											try {
												String jsonResult =  ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=returnPost&fide=2&ordem=1&q=25&idPost=" + id);
												objComentarios = new JSONObject(jsonResult);												
											
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											return null;
										}
										
										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);
											
											layoutPBarComentarios.setVisibility(View.GONE);
											
											layoutPostComentarios.removeAllViews();
											
											try {
												// If the request threw in the background,
												// objComentarios is still null here. The exception
												// is caught, and the comment area stays empty with
												// the loader hidden.
												if(objComentarios.getBoolean("success"))
													adicionarComentario(objComentarios, layoutCarreg, layoutPostComentarios, id);													
												
											} catch (Exception e) {
												e.printStackTrace();
											}								
											
										};
										
										
									};
																		

				    				// From Honeycomb on, execute() runs tasks one after another.
				    				// The thread pool lets this comment load run alongside other
				    				// tasks.
				    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					            		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    				else
					            		task.execute((Void[])null);
				    				
								}else{	// Já tinha comentado. Remover marcação.
										
										// Closing hides the keyboard, the comments and the loader,
										// and removes the input box. The old comments stay hidden
										// until the next opening clears them.
										view.setTag(id + "-0");
										imgComentar.setImageResource(R.drawable.ico_comentario);
										layoutPost.setBackgroundResource(R.drawable.relative_branco_cinza_corner_posts);
										
										InputMethodManager imm = (InputMethodManager)getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
										
										layoutPostComentarios.setVisibility(View.GONE);
										layoutCarreg.setVisibility(View.GONE);
										layoutPostSeuComentario.removeAllViews();
								}
							}else
								Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
					}
				});
							
			
				// tipo 3 opens this post's comments at once, without the keyboard.
				if(tipo == 3){
					mostrarTecladoComentario = false;
					layoutComentario.performClick();
				}
					
				// Fim do listener do layout de comentário
				

				txtGostou.setTag(objPost.getString("id"));
				txtGostou.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						montarCurtidas(v);
					}
				});
				
				txtComentario.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Tapping the comment count toggles the comments like the button does, but
						// never raises the keyboard.
						mostrarTecladoComentario = false;
						layoutComentario.performClick();
					}
				});
				
				// New posts go to the top. Others are appended, into the profile list for tipo 4
				// and 10 and into the main list otherwise.
				if(novoPost)
					linearExperiencias.addView(vPost, 0);
				else{									
					
					if(tipo == 2 || tipo == 8 || tipo == 9 || tipo == 10 || tipo == 12)
						progBarFeedOport.setVisibility(View.GONE);
					
					
					if(tipo == 4 || tipo == 10){						
						linearExperienciasPerfil.addView(vPost);
						// The flag is set back to true only when the queued runnable runs after
						// this view is added.
						linearExperienciasPerfil.post(new Runnable() {					
							@Override
							public void run() {
								fimPrimeiraVez = true;							
							}
						});
					}else{						
						linearExperiencias.addView(vPost);
						linearExperiencias.post(new Runnable() {					
							@Override
							public void run() {
								fimPrimeiraVez = true;
							}
						});
					}
					
					
				}
				
				// The id of the batch's last post becomes the cursor: the profile cursor for tipo
				// 4 and 10, the partner cursor for 5, 8 and 12, and the experiences cursor
				// otherwise.
				if(i == (dadosPosts.length() - 1)){
					// Verifica se é a view de perfil/parceiro
					if(tipo == 4 || tipo == 10)
						idUltimoPostPerfil = objPost.getString("id");
					else
						if(tipo == 5 || tipo == 8 || tipo == 12)
							idUltimoPostParceiro = objPost.getString("id");
					else
						idUltimoPostExperiencia = objPost.getString("id");
				}
				}			
				
					
					// New posts hide the new-tips banner. Otherwise the pull refresh is ended and
					// the top loader hidden, except for tipo 1.
					if(novoPost)
						layoutNovasDicas.setVisibility(View.GONE);
					else{						
						try{
							mPullToRefreshLayout.setRefreshComplete();
						}catch(Exception ex){}
						
						if(tipo != 1)
							progBarFeedTopo.setVisibility(View.GONE);
					}
					
					
					
				}else{
					paramsOldDicas = "";
					
					// Only this exact connection message sends the user to the login screen. Any
					// other error falls through to the branch below.
					if(jsonReturnPost.getString("errors").equals("Verifique sua conexão da internet e tente novamente!")){
						try {
							Toast.makeText(ctx, jsonReturnPost.getString("errors"), Toast.LENGTH_LONG).show();
							Intent it = new Intent(ctx, Login.class);
			    			startActivity(it);
						} catch (Exception e) {e.printStackTrace();}
					}else{
						// The nested blocks below run only while a login object exists. The else
						// that follows belongs to the tipo == 1 check.
						if(((Codevip)ctx.getApplicationContext()).getObjLogin() != null){
							if(tipo == 1){
								if (Build.VERSION.SDK_INT >=
				    		       Build.VERSION_CODES.HONEYCOMB)		    			
				    				mPullToRefreshLayout.setRefreshComplete();
								executarPull();
						}else
							progBarFeedTopo.setVisibility(View.GONE);
							
	
							if(tipo != 7 && tipo != 4){
								// An error is shown as a toast only when it does not contain
								// "infeli", the list already has posts, and screen 7 is not open.
								if(!jsonReturnPost.getString("errors").toLowerCase(Locale.getDefault()).contains("infeli")
										&& linearExperiencias.getChildCount() != 0 && conteudoAberto != EXPERIENCIAS){
									if(linearExperiencias.getChildCount() == 0 && conteudoAberto == PARCEIRO)
										layoutCabecalhoExperiencias.setVisibility(View.GONE);
									else
										Toast.makeText(ctx, jsonReturnPost.getString("errors"), Toast.LENGTH_LONG).show();
								}
								
								progBarFeedOport.setVisibility(View.GONE);
							}else 
								if(tipo == 7){
									selectItem("6", 6);
									Toast.makeText(ctx, "Não foi encontrada nenhuma dica para esta empresa.\nVeja outras!", Toast.LENGTH_LONG).show();
								}
							
							// An empty list on screen 7 gets an empty-state view. It is added
							// right away, so suggestions loaded later appear below it.
							if(linearExperiencias.getChildCount() == 0 && conteudoAberto == EXPERIENCIAS) {
								View vSemResultados = inflater.inflate(R.layout.layout_sem_resultados, null);
								TextView txtTexto = (TextView) vSemResultados.findViewById(R.id.txtTexto);
								
								if(tipoPesquisa == 0){
									txtTexto.setText("Ainda não há publicações das pessoas que você segue.\n\nQue tal começar a seguir mais pessoas?");
									
									AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {									
										JSONObject objVipsSeguir;
										
										@Override
										protected Void doInBackground(Void... params) {
											try {				
												// Up to three follow suggestions are requested for
												// the empty feed.
												String jsonResult =  ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePerfil&o=sugestaoSeguir&q=3&qtdVisao=0");
												objVipsSeguir = new JSONObject(jsonResult);
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											return null;
										}
										
										@Override
										protected void onPostExecute(Void result) {											
											super.onPostExecute(result);
											
											try {
												// objVipsSeguir is null if the request threw, and
												// then nothing is added.
												if(objVipsSeguir.getBoolean("success")){
													
													View vSugestaoSeguir = inflater.inflate(R.layout.layout_sugestao_seguir, null);
													LinearLayout layoutSugestaoSeguir = (LinearLayout) vSugestaoSeguir.findViewById(R.id.layoutSugestaoSeguir);
													TextView txtVerMais = (TextView) vSugestaoSeguir.findViewById(R.id.txtVerMais);
													
													for(int i = 0; i < objVipsSeguir.getJSONArray("dados").length(); i++){
														JSONObject vipsSeguir = objVipsSeguir.getJSONArray("dados").getJSONObject(i);
														View vListSeguir = inflater.inflate(R.layout.list_seguir, null);
														
														TextView txtNomeVip = (TextView) vListSeguir.findViewById(R.id.txtNomeVip);
														ImageView imgListParceiros = (ImageView) vListSeguir.findViewById(R.id.imgListParceiros);
														Button bntSeguirPerfil = (Button) vListSeguir.findViewById(R.id.bntSeguirPerfil);
														
														
														if(!vipsSeguir.getString("foto").equals("null")){
															if(vipsSeguir.getString("foto").contains("facebook"))
																iLoader.displayImage(vipsSeguir.getString("foto") + "?width=" + Conversor.dpToPx(65, ctx) + "&height=" + Conversor.dpToPx(65, ctx), imgListParceiros, optRounded);
															else
																iLoader.displayImage(vipsSeguir.getString("foto"), imgListParceiros, optRounded);
														}else
															imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
														
														bntSeguirPerfil.setTag(vipsSeguir.getString("id"));
														bntSeguirPerfil.setOnClickListener(new OnClickListener() {						
															@Override
															public void onClick(View v) {
																seguirBotao(v);
															}
														});
														
														txtNomeVip.setText(vipsSeguir.getString("apelido"));
														imgListParceiros.setTag(vipsSeguir.getString("id"));
														txtNomeVip.setTag(vipsSeguir.getString("id"));
														
														
														OnClickListener abrirPerfil = new OnClickListener() {
															@Override
															public void onClick(View v) {
																scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
																
																if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
																	
																	idvExperiencias = v.getTag().toString();
																	montarExperiencias(4);
																}else
																	Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
															}
														};
														
														
														// "Abrir" perfil
														imgListParceiros.setOnClickListener(abrirPerfil);
														txtNomeVip.setOnClickListener(abrirPerfil);
														// Fim - "Abrir" perfil
														
														layoutSugestaoSeguir.addView(vListSeguir);
													}
													
													txtVerMais.setOnClickListener(new OnClickListener() {														
														@Override
														public void onClick(View v) {
															selectItem("13", 13);
														}
													});
													
													linearExperiencias.addView(vSugestaoSeguir);
												}
												
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
									};
			
									
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										task.execute((Void[])null);
									
									
								}else
									txtTexto.setText("Ainda não há publicações de " + cidadeUf + "\n\nSeja o primeiro!");
								
								linearExperiencias.addView(vSemResultados);
								
							}
						}
					}
				}
				
				
				
				
				
			} catch (Exception e2) {
				e2.printStackTrace();
				
			// The spinner for this load is cleared even when building failed, so it does not keep
			// turning.
			if(tipo == 1){
					if (Build.VERSION.SDK_INT >=
	    		       Build.VERSION_CODES.HONEYCOMB)
	    		    		mPullToRefreshLayout.setRefreshComplete();
				}else{					
					progBarFeedTopo.setVisibility(View.GONE);
			}
		}
			
			
			
			// Visibility is set by the open screen after every call, whether it succeeded or not.
			if(conteudoAberto == EXPERIENCIAS || conteudoAberto == POST || conteudoAberto == PARCEIRO)
				linearExperiencias.setVisibility(View.VISIBLE);
			else
				if(conteudoAberto == PERFIL){
					linearExperiencias.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.VISIBLE);
				}
			
			
			
			
	}

	/**
	 * Builds one row per comment in objComentarios and wires its like, delete, likers, profile and
	 * load-more actions. id is the post id.
	 */
	private void adicionarComentario(JSONObject objComentarios, final RelativeLayout layoutCarreg,
			final LinearLayout layoutPostComentarios, final String id) {
		try{

			// Walks the batch from last to first and inserts each row at index 0, so the rows keep
			// the array's order above any rows already shown. For [A,B,C]: C, then B C, then A B
			// C.
			for(int j=objComentarios.getJSONArray("dados").length()-1;j>=0; j--){
				final JSONObject comentarios = objComentarios.getJSONArray("dados").getJSONObject(j);
				View vComent= (inflater.inflate(R.layout.layout_comentario_experiencia, null));
				ImageView imgVipComent=(ImageView)vComent.findViewById(R.id.imgVipComent);
				ImageView imgGostarComent=(ImageView)vComent.findViewById(R.id.imgGostarComent);
				ImageView imgExcluirComent=(ImageView)vComent.findViewById(R.id.imgExcluirComent);
				RelativeLayout layoutImgVipPost=(RelativeLayout)vComent.findViewById(R.id.layoutImgVipPost);
				TextView txtNomeVip=(TextView)vComent.findViewById(R.id.txtNomeVip);
				TextView txtPost=(TextView)vComent.findViewById(R.id.txtPost);
				TextView txtTempoComent=(TextView)vComent.findViewById(R.id.txtTempoComent);
				final TextView txtGostarComent=(TextView)vComent.findViewById(R.id.txtGostarComent);
				int qtdGostaramComent=comentarios.getInt("qtdCurtida");
				// Parsed again for every comment. With no stored session, "" fails to parse, and
				// the outer catch stops the loop, so no further comments are added.
				JSONObject objSessao = new JSONObject(settings.getString("PrefSessao",""));
				
				// Only the viewer's own comments get the delete icon. Its tag holds the comment id
				// that excluirPost sends.
				if(objSessao.getInt("idVip")==comentarios.getInt("idVip")){
					imgExcluirComent.setVisibility(View.VISIBLE);
					imgExcluirComent.setTag(comentarios.getString("id"));
					imgExcluirComent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
							alertDialogBuilder.setMessage("Deseja excluir esse comentário?")
									.setPositiveButton("Excluir",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											excluirPost(v, (View) layoutPostComentarios.getParent(), 1);
										}
									})
									.setNegativeButton("Não",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					});
				}

				// A count of 0 shows the like prompt, 1 uses the singular string, and anything
				// else uses the plural one.
				if(qtdGostaramComent==0){
					txtGostarComent.setText(getString(R.string.gostar_coment));
				} else if(qtdGostaramComent==1){
					txtGostarComent.setText(getString(R.string.gostou_coment,comentarios.getInt("qtdCurtida")));
				} else txtGostarComent.setText(getString(R.string.gostaram_coment,comentarios.getInt("qtdCurtida")));

				// The "curti" flag sets both the icon and the state half of the tag that the like
				// handler reads.
				if(comentarios.getInt("curti")==0){
					imgGostarComent.setTag(comentarios.getString("id")+"-0");
					imgGostarComent.setImageResource(R.drawable.ico_joia);
				} else {
					imgGostarComent.setTag(comentarios.getString("id")+"-1");
					imgGostarComent.setImageResource(R.drawable.ico_joia_cor);
				}

				// A full batch of 25, the page size asked for in procurarMaisComentarios, means
				// more may exist. The load-more control then carries the id of element 0, which is
				// sent next as idUltPost. A shorter batch hides the control.
				if(objComentarios.getJSONArray("dados").length()>=25){
					if(j==0){
						layoutCarreg.setVisibility(View.VISIBLE);
						layoutCarreg.setTag(comentarios.getString("id"));
						layoutCarreg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								procurarMaisComentarios(id,v.getTag().toString(),layoutCarreg,layoutPostComentarios);
							}
						});
					}
				} else layoutCarreg.setVisibility(View.GONE);

				iLoader.displayImage(comentarios.getString("foto"), imgVipComent,optRounded);
				layoutImgVipPost.setTag(comentarios.getString("idVip"));
				txtNomeVip.setText(comentarios.getString("apelido"));
				txtNomeVip.setTag(comentarios.getString("idVip"));
				txtPost.setText(comentarios.getString("texto"));
				txtTempoComent.setText(comentarios.getString("momento"));
				txtGostarComent.setTag(comentarios.getString("id"));
				txtGostarComent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The likers list opens only when there is at least one like, that is,
						// when the label is not the zero-likes prompt.
						if(!txtGostarComent.getText().toString().equals(getString(R.string.gostar_coment))){
							txtGostarComent.setBackgroundResource(R.drawable.layout_curtidas);
							montarCurtidas(v);
						}
					}
				});

				imgGostarComent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						v.requestFocus();
						if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
							// The like icon's tag has the form "id-state", where state 0 means not
							// liked and 1 means liked. This split assumes the id contains no
							// hyphen.
							String[]tag =v.getTag().toString().split("-");
							final String id=tag[0];
							final int estado=Integer.parseInt(tag[1]);
							int qtdGostouAtual=0;
							try{
								// Reads the count from the first word of the label. If the label
								// does not begin with a number, the count stays 0.
								qtdGostouAtual=Integer.parseInt(txtGostarComent.getText().toString().split(" ")[0]);
							}catch(Exception e){}							
							// The label and icon change before curtirPost is sent and are not
							// rolled back here. Liking 1 gives 2 with the plural string. Unliking
							// 2 gives 1 with the singular string, and unliking 1 restores the
							// zero-likes prompt.
							if(estado==0){
								v.setTag(id+"-1");
								try{
									if(qtdGostouAtual==0){
										txtGostarComent.setText(getString(R.string.gostou_coment,qtdGostouAtual+1));
									} else {
										txtGostarComent.setText(getString(R.string.gostaram_coment, qtdGostouAtual+1));
									}	
								} catch (Exception e){
									e.printStackTrace();
								}
								((ImageView)v).setImageResource(R.drawable.ico_joia_cor);
							} else{
								v.setTag(id+"-0");
								try{
									if(qtdGostouAtual==2){
										txtGostarComent.setText(getString(R.string.gostou_coment,qtdGostouAtual-1));
									} else if(qtdGostouAtual==1){
										txtGostarComent.setText(getString(R.string.gostar_coment));
									}else txtGostarComent.setText(getString(R.string.gostaram_coment,qtdGostouAtual-1));
								}catch (Exception e) {
									e.printStackTrace();
								}
								((ImageView)v).setImageResource(R.drawable.ico_joia);
							}
							curtirPost(id);
						} else Toast.makeText(ctx,semInternet,Toast.LENGTH_LONG).show();
					}
				});

				View.OnClickListener abrirPerfil = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
							// The clicked view's tag holds the author's idVip, and
							// montarExperiencias(4) is called to show that author's profile.
							idvExperiencias=v.getTag().toString();
							montarExperiencias(4);
						} else Toast.makeText(ctx,semInternet,Toast.LENGTH_LONG).show();
					}
				};
				txtNomeVip.setOnClickListener(abrirPerfil);
				layoutImgVipPost.setOnClickListener(abrirPerfil);
				layoutPostComentarios.addView(vComent,0);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void procurarMaisComentarios(final String idPost,final String id,final RelativeLayout layoutCarreg,final LinearLayout layoutPostComentarios) {

		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objComentarios;
			ProgressBar pBarCarregAnt=(ProgressBar)layoutCarreg.findViewById(R.id.pBarCarregAnt);
			ImageView imgCarregAnt=(ImageView)layoutCarreg.findViewById(R.id.imgCarregAnt);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				imgCarregAnt.setVisibility(View.INVISIBLE);
				pBarCarregAnt.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Asks for up to 25 comments of idPost, using id as the cursor of the last one
					// already loaded.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=ControlePostagem&o=returnPost&fide=2&ordem=1&q=25&idPost="+idPost+"&idUltPost="+id);
					objComentarios = new JSONObject(jsonResult);					
				} catch (Exception e) {}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				imgCarregAnt.setVisibility(View.VISIBLE);
				pBarCarregAnt.setVisibility(View.GONE);
				// Runs on the UI thread after the spinner is restored. If the request failed,
				// objComentarios is still null, and adicionarComentario's catch ends the call
				// without adding rows.
				adicionarComentario(objComentarios, layoutCarreg,layoutPostComentarios, idPost);
			}
		};
		// From API 11 on, tasks go to the thread pool so they can run in parallel. Older versions
		// use plain execute.
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	private void removerMarcacao(final String id) {
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objRemover;
			final ProgressDialog pd=new ProgressDialog(ctx);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Removendo...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePerfil&o=excluirMarcacao&idPost="+id);
					objRemover = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				try {
					// When the request failed, objRemover is null, the catch swallows it, and no
					// message is shown.
					if(!objRemover.getBoolean("success")){
						Toast.makeText(ctx, objRemover.getString("erros"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	/**
	 * tipo selects the refresh done after a successful delete: 0 for a whole post, 1 for a single
	 * comment.
	 */
	public void excluirPost(final View vImgFechar,final View vPost,final int tipo) {
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objExcluir;
			final ProgressDialog pd=new ProgressDialog(ctx);
			String id=vImgFechar.getTag().toString();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Excluindo...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=excluirPost&idPost="+id);
					objExcluir = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				try {
					if(!objExcluir.getBoolean("success")){
						Toast.makeText(ctx, objExcluir.getString("erros"), Toast.LENGTH_LONG).show();
					} else{
						// Cleared after a successful delete.
						paramsOldDicas="";
						// Type 0 reloads the whole list and the notifications. Type 1 only hides
						// the comment's row in place and lowers the counter on vPost.
						if(tipo==0){
							montarExperiencias(1);
							atualizarNotificacoes();
						} else if(tipo == 1){
							((ViewGroup)vImgFechar.getParent()).setVisibility(View.GONE);
							TextView txtComentario=(TextView)vPost.findViewById(R.id.txtComentario);
							// The comment count is the first word of the post's label. Going from
							// 2 to 1 uses the singular string, and any other result, including 0,
							// uses the plural one.
							int qtdComentAtual=Integer.parseInt(txtComentario.getText().toString().split(" ")[0]);
							if(qtdComentAtual==2){
								txtComentario.setText(getString(R.string.comentario, String.valueOf(qtdComentAtual-1)));
							} else txtComentario.setText(getString(R.string.comentarios, String.valueOf(qtdComentAtual-1)));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	public void montarCurtidas(final View v){
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objCurtidas;
			final ProgressDialog pd=new ProgressDialog(ctx);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=curtidasPost&idPost="+v.getTag().toString());
					objCurtidas = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				// Type 0 shows the dialog as the likers list, with its own icon and title.
				montarDialogPessoas(objCurtidas, 0);
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	public void montarPessoasMarcadas(final String id){
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objPes;
			final ProgressDialog pd=new ProgressDialog(ctx);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=PessoasMarcadas&idPost="+id);
					objPes = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				// Type 1 reuses the likers dialog with its icon hidden and the title "Pessoas".
				montarDialogPessoas(objPes, 1);
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	private void montarDialogPessoas(final JSONObject objCurtidas, int tipo) {
		try {
			if(objCurtidas.getBoolean("success")){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				View vLayoutCurtidas = inflater.inflate(R.layout.layout_curtidas, null);		
				LinearLayout layoutCurtidas = (LinearLayout)vLayoutCurtidas.findViewById(R.id.layoutCurtidas);
				if(tipo==1){
					ImageView imgIcoCurtidas=(ImageView)vLayoutCurtidas.findViewById(R.id.imgIcoCurtidas);
					TextView txtTitleCurtidas=(TextView)vLayoutCurtidas.findViewById(R.id.txtTitleCurtidas);
					imgIcoCurtidas.setVisibility(View.GONE);
					txtTitleCurtidas.setText("Pessoas");
				}
				// The dialog is shown first, and the rows are then added to its layout while it is
				// visible.
				final AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setView(vLayoutCurtidas,0,0,0,0);
				alertDialog.show();
				for(int j=0; j<objCurtidas.getJSONArray("dados").length(); j++){
					final JSONObject pessoasLike = objCurtidas.getJSONArray("dados").getJSONObject(j);
					View vListSeguir= (inflater.inflate(R.layout.list_seguir, null));
					TextView txtNomeVip=(TextView)vListSeguir.findViewById(R.id.txtNomeVip);
					ImageView imgListParceiros=(ImageView)vListSeguir.findViewById(R.id.imgListParceiros);
					Button bntSeguirPerfil=(Button)vListSeguir.findViewById(R.id.bntSeguirPerfil);
					// The server's "null" photo value falls back to the round placeholder image.
					if(!pessoasLike.getString("foto").equals("null")){
						if(pessoasLike.getString("foto").contains("facebook")){
							// Photos from Facebook are requested at 65dp converted to device
							// pixels, for both width and height.
							iLoader.displayImage(pessoasLike.getString("foto")+"?width="+Conversor.dpToPx(65, ctx)+"&height="+Conversor.dpToPx(65, ctx), imgListParceiros,optRounded);
						}else iLoader.displayImage(pessoasLike.getString("foto"), imgListParceiros,optRounded);
					}else imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
					JSONObject objSessao = new JSONObject(settings.getString("PrefSessao",""));

					// The viewer's own row has no follow button, and the name is centred
					// vertically in its place.
					if(objSessao.getJSONObject("dadosVip").getString("id").equals(pessoasLike.getString("idVip"))){
						bntSeguirPerfil.setVisibility(View.GONE);
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)txtNomeVip.getLayoutParams();
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						txtNomeVip.setLayoutParams(lp);
					}else {
						bntSeguirPerfil.setTag(pessoasLike.getString("idVip"));
						// Any "seguindo" value other than "0" marks the person as already
						// followed.
						if(!pessoasLike.getString("seguindo").equals("0")){
							bntSeguirPerfil.setSelected(true);
							bntSeguirPerfil.setText("Seguindo");
						}
						bntSeguirPerfil.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								seguirBotao(v);
							}
						});
					}
					txtNomeVip.setText(pessoasLike.getString("apelido"));
					imgListParceiros.setTag(pessoasLike.getString("idVip"));
					txtNomeVip.setTag(pessoasLike.getString("idVip"));
					View.OnClickListener abrirPerfil = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the current scroll position in all three saved offsets before
							// the profile replaces the list.
							scrollOport=scrollEmpresas=scrollDicas=layoutScrollOport.getScrollY();
							alertDialog.cancel();
							if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
								idvExperiencias=v.getTag().toString();
								montarExperiencias(4);
							} else Toast.makeText(ctx,semInternet,Toast.LENGTH_LONG).show();
						}
					};
					imgListParceiros.setOnClickListener(abrirPerfil);
					txtNomeVip.setOnClickListener(abrirPerfil);
					layoutCurtidas.addView(vListSeguir);
				}
			}else Toast.makeText(ctx, objCurtidas.getString("errors"), Toast.LENGTH_LONG).show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void postarComentario(final String idPost, final TextView txtComentario, final View v, final View vPost) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            JSONObject objPostComentario;
            ProgressBar pBarComentario = ((ProgressBar) vSeuComent.findViewById(R.id.pBarComentario));
            ImageButton imgPostar = ((ImageButton) vSeuComent.findViewById(R.id.imgPostar));
            ImageButton imgPostarClick = ((ImageButton) vSeuComent.findViewById(R.id.imgPostarClick));

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                imgPostarClick.setVisibility(View.GONE);
                pBarComentario.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("textoPost", txtComentario.getText().toString()));

                    String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControlePostagem&o=postar&tipoPost=2&idPost=" + idPost, nameValuePairs);

                    objPostComentario = new JSONObject(jsonResult);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // If the background request threw, objPostComentario is still null; the call
                    // then throws and the catch shows the generic error toast.
                    if (objPostComentario.getBoolean("success")) {
                        TextView txtComent = ((TextView) vPost.findViewById(R.id.txtComentario));
                        // The count is the first word of the label, e.g. "3 comentários" gives 3
                        // and the label becomes 4 with the plural string. A label not starting
                        // with a number throws here, and the catch shows the generic error toast.
                        int qtdComentAtual = Integer.parseInt(txtComent.getText().toString().split(" ")[0]);

                        paramsOldDicas = "";

                        // Only a count of 0 takes the singular string, since 0 + 1 is exactly one
                        // comment.
                        if (qtdComentAtual == 0) {
                            txtComent.setText(getString(R.string.comentario, String.valueOf(qtdComentAtual + 1)));
                        } else {
                            txtComent.setText(getString(R.string.comentarios, String.valueOf(qtdComentAtual + 1)));
                        }

                        txtComentario.setText("");

                        // The click handler of v runs twice, so a view that toggles on click ends
                        // in the state it started in, with its handler having run again after the
                        // new comment.
                        v.performClick();
                        v.performClick();
                    } else {
                        Toast.makeText(ctx, objPostComentario.getString("errors"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
                }

                imgPostar.setVisibility(View.VISIBLE);
                pBarComentario.setVisibility(View.GONE);
            }
        };

        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
        // thread pool lets this task run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute((Void) null);
    }

    public void abrirImagemTelaCheia(View v) {
        Intent it = new Intent(ctx, ImagemTelaCheia.class);
        it.putExtra("url", v.getTag().toString());
        startActivity(it);
    }

    public void abrirPostagem(View v) {
        if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
            Intent it = new Intent(ctx, Postagem.class);
            startActivity(it);
        } else {
            Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
        }
    }

    public void abrirPostagemComEmpresa(View v) {
        if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
            // The tag must be "id-empresa", e.g. "12-Loja" gives id "12" and empresa "Loja".
            // Without a "-" the second element is missing and this throws; text after a second "-"
            // is dropped.
            final String[] params = v.getTag().toString().split("-");
            Intent it = new Intent(ctx, Postagem.class);
            it.putExtra("id", params[0]);
            it.putExtra("empresa", params[1]);
            startActivity(it);
        } else {
            Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
        }
    }

    public void mostrarNovasDicas(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mPullToRefreshLayout.setRefreshing(true);
        montarExperiencias(1);
        layoutNovasDicas.setVisibility(View.GONE);
        layoutScrollOport.fullScroll(View.FOCUS_UP);
    }

    /**
     * Verifica GCM apk no aparelho
     **/
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // 9000 is the request code the error dialog reports back with. Both recoverable
                // and unrecoverable results return false; only the unrecoverable one finishes the
                // activity.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("teste", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Obter registrationId
     **/
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(ctx);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.equals("")) {
            Log.i("teste", "Registration not found.");
            return "";
        }

        // MIN_VALUE as default never matches a real versionCode, which is positive, so an id
        // without a stored version counts as missing.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        // An id saved under another app version is treated as absent, forcing registration after
        // an upgrade.
        if (registeredVersion != currentVersion) {
            Log.i("teste", "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * @return Variaveis SharedPreference App
     **/
    private SharedPreferences getGCMPreferences(Context context) {
        // The file name comes from the class name, so renaming this class starts a new, empty
        // store and drops saved registration ids.
        return getSharedPreferences(OfertasPremios.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Aplicativo versao
     **/
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this only wraps a checked exception
            // that should not occur.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Rodar o registro no background
     **/
    private void registerInBackground() {

        @SuppressWarnings("unchecked")
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";
                try {
                    Log.i("teste", "entrou try");
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(ctx);
                    }
                    // Order matters: the id is sent to the server and then stored locally. On
                    // IOException nothing is stored, so getRegistrationId returns "" and
                    // registration is tried again.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered";

                    // manda regId para o servidor.
                    sendRegistrationIdToBackend();

                    // salva registrationId no aplicativo.
                    storeRegistrationId(ctx, regid);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("teste", "msg: " + msg);
            }
        };
        // Uses the default executor, so on Honeycomb and later it queues behind other tasks
        // started with execute().
        task.execute(null, null, null);
    }

    /**
     * Mandar registrar ID para o servidor.
     **/
    private void sendRegistrationIdToBackend() {
        try {
            @SuppressWarnings("unchecked")
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Defaults to "0" when the version name cannot be read. regid is read from
                        // the field when the task runs.
                        String appVer = "0";
                        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

                        try {
                            appVer = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Acessar&o=registrarAparelho&regAp=" + regid + "&idAndroide=" + androidId + "&versaoapp=" + appVer);

                        Log.i("teste", "registrarAparelho: " + jsonResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Armazenar reg id na variavel SharedPreference
     **/
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("teste", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // The version is saved alongside the id so getRegistrationId can reject it after an
        // upgrade.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private void cleanRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        Log.i("teste", "Cleaning regId");
        SharedPreferences.Editor editor = prefs.edit();
        // An empty string is the "not registered" marker getRegistrationId checks; the stored
        // version is left as is.
        editor.putString(PROPERTY_REG_ID, "");
        editor.commit();
    }

    public void curtirPost(final String id) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=curtir&idPost=" + id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute((Void) null);
    }


    @Override
    public void onRefreshStarted(View view) {

        // doInBackground does nothing; the reload runs in onPostExecute on the UI thread after a
        // pass through the executor.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // recarrega o conteúdo que está aberto
                switch (conteudoAberto) {
                    case OPORTUNIDADE: {
                        selectItem("2", 2);
                    }
                    break;
                    case COND_ESPECIAL: {
                        selectItem("3", 2);
                    }
                    break;
                    case EMPRESAS: {
                        selectItem("5", 5);
                    }
                    break;
                    case EXPERIENCIAS: {
                        montarExperiencias(1);
                    }
                    break;
                    case PERFIL: {
                        montarExperiencias(4);
                    }
                    break;
                    case POST: {
                        montarExperiencias(3);
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute((Void) null);
        }
    }

    public void criarNovoPost() {
        // An empty image path means a text-only post, so progress jumps straight to 7; otherwise
        // the image is uploaded first and postar follows on success.
        if (((Codevip) getApplication()).caminhoImagemPost.equals("")) {
            layoutEnviandoPost.setVisibility(View.VISIBLE);
            progBarPost.setProgress(7);
            postar();
        } else {
            postarImagem();
        }
    }

    public void postarImagem() {
        AsyncTask<Void, Void, Void> taskUpLoadImage = new AsyncTask<Void, Void, Void>() {
            JSONObject objEnviarImagem;
            boolean imagemEnviada = true;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                layoutEnviandoPost.setVisibility(View.VISIBLE);
                // Progress steps across the flow: 2 while uploading, 7 before postar, 9 while
                // posting, 10 when done.
                progBarPost.setProgress(2);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (!isCancelled()) {
                    try {

                        String jsonResult;

                        if (((Codevip) ctx.getApplicationContext()).manipularImagem) {
                            jsonResult = ConexaoHttpClient.sendPostManipular(connectivityManager, "c=Pagina&o=enviarImagemTemporaria&l=5000&h=5000&id=0", ((Codevip) instancia.getApplication()).caminhoImagemPost, ((Codevip) instancia.getApplication()).rotacoesImagem);
                        } else {
                            jsonResult = ConexaoHttpClient.sendPost(connectivityManager, "c=Pagina&o=enviarImagemTemporaria&l=5000&h=5000&id=0", ((Codevip) instancia.getApplication()).caminhoImagemPost);
                        }

                        objEnviarImagem = new JSONObject(jsonResult);

                        // A failed upload with no login object in the application triggers a fresh
                        // login with the stored credentials. The session is saved and the upload
                        // is retried from onPostExecute.
                        if (!objEnviarImagem.getBoolean("success") && ((Codevip) ctx.getApplicationContext()).getObjLogin() == null) {
                            // Cleared before the login calls, so the retry in onPostExecute
                            // happens even if the re-login below throws.
                            imagemEnviada = false;

                            final SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                            ArrayList<NameValuePair> nameValuePairsLogar = new ArrayList<NameValuePair>();

                            nameValuePairsLogar.add(new BasicNameValuePair("usuarioLogin", preferences.getString("PrefUsuario")));

                            nameValuePairsLogar.add(new BasicNameValuePair("senhaLogin", preferences.getString("PrefSenha")));

                            String jsonResult2;
                            jsonResult2 = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso", nameValuePairsLogar);

                            ((Codevip) ctx.getApplicationContext()).setObjLogin(new JSONObject(jsonResult2));

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("PrefSessao", jsonResult2);
                            editor.commit();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (imagemEnviada) {
                    try {
                        if (!objEnviarImagem.getBoolean("success")) {
                            JSONObject objErrors = objEnviarImagem.getJSONObject("errors");

                            String nomeParam = "";

                            // Scans keys "0" up to and including length() and keeps the last
                            // numeric key found, e.g. keys "0" and "2" with length 2 give "2".
                            // With no numeric keys the whole errors object is shown as text.
                            for (int i = 0; i <= objErrors.length(); i++) {
                                if (objErrors.has(String.valueOf(i))) {
                                    nomeParam = String.valueOf(i);
                                }
                            }

                            if (!nomeParam.equals("")) {
                                Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").getString(nomeParam), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").toString(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            progBarPost.setProgress(7);
                            postar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        layoutEnviandoPost.setVisibility(View.GONE);
                        Toast.makeText(ctx, "Não foi possível enviar a publicação", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Retries the whole upload once the session has been renewed in the
                    // background.
                    postarImagem();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                ConexaoHttpClient.abortarHttpPost();
            }

            // From API 11 this overload is called instead of onCancelled() and does not call
            // super, so the HTTP abort runs once per cancellation on any API level.
            @Override
            protected void onCancelled(Void result) {

                ConexaoHttpClient.abortarHttpPost();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            taskUpLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            taskUpLoadImage.execute((Void) null);
    }

    public void postar() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            String jsonResultPostar;
            JSONObject objPostar;
            boolean postadoRealizado = true;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progBarPost.setProgress(9);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    String paramFacebook = "0";

                    for (int i = 0; i < ((Codevip) instancia.getApplication()).listEmpresasMarcacao.size(); i++) {
                        // An empty id marks a company that is not registered. It is sent by name
                        // with id 0 and the current city. listNomesEmpresasMarcacao must be
                        // index-aligned with listEmpresasMarcacao.
                        if (((Codevip) instancia.getApplication()).listEmpresasMarcacao.get(i).toString().equals("")) {
                            nameValuePairs.add(new BasicNameValuePair("nome_empresa[]", ((Codevip) instancia.getApplication()).listNomesEmpresasMarcacao.get(i)));

                            nameValuePairs.add(new BasicNameValuePair("id_empresa[]", "0"));

                            nameValuePairs.add(new BasicNameValuePair("cidade_empresa[]", ((Codevip) instancia.getApplication()).idCidade));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("id_empresa[]", ((Codevip) instancia.getApplication()).listEmpresasMarcacao.get(i)));
                        }
                    }

                    for (int j = 0; j < ((Codevip) instancia.getApplication()).listPessoas.size(); j++) {
                        nameValuePairs.add(new BasicNameValuePair("vipMarcacao[]", ((Codevip) instancia.getApplication()).listPessoas.get(j).id));
                    }

                    nameValuePairs.add(new BasicNameValuePair("textoPost", ((Codevip) instancia.getApplication()).textoPost));

                    // The Facebook share flag is sent as "1" or "0" in the query.
                    if (((Codevip) ctx.getApplicationContext()).compartilharFacebook) {
                        paramFacebook = "1";
                    }

                    jsonResultPostar = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControlePostagem&o=postar&re=1&facebook=" + paramFacebook + "&tipoPost=" + ((Codevip) ctx.getApplicationContext()).tipoPost + "&token=" + ((Codevip) ctx.getApplicationContext()).tokenFacebook, nameValuePairs);

                    objPostar = new JSONObject(jsonResultPostar);

                    // Same re-login and retry rule as the image upload: no success and no login
                    // object means log in again, then call postar again.
                    if (!objPostar.getBoolean("success") && ((Codevip) ctx.getApplicationContext()).getObjLogin() == null) {
                        postadoRealizado = false;

                        final SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                        ArrayList<NameValuePair> nameValuePairsLogar = new ArrayList<NameValuePair>();

                        nameValuePairsLogar.add(new BasicNameValuePair("usuarioLogin", preferences.getString("PrefUsuario")));

                        nameValuePairsLogar.add(new BasicNameValuePair("senhaLogin", preferences.getString("PrefSenha")));

                        String jsonResult;
                        jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso", nameValuePairsLogar);

                        ((Codevip) ctx.getApplicationContext()).setObjLogin(new JSONObject(jsonResult));

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("PrefSessao", jsonResult);
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (postadoRealizado) {
                    // Cleared only when no retry follows, so a retried post keeps its tagged people.
                    ((Codevip) instancia.getApplication()).listPessoas = new ArrayList<>();
                    try {
                        if (objPostar.getBoolean("success")) {
                            // Cleared after a successful post, as after a comment.
                            paramsOldDicas = "";
                            progBarPost.setProgress(10);
                            layoutEnviandoPost.setVisibility(View.GONE);

                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    mPullToRefreshLayout.setEnabled(true);
                                // The new post is built from the server response, so it shows the
                                // data the server stored.
                                montarPost(new JSONObject(jsonResultPostar), true, 0, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ctx, objPostar.getString("errors"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        layoutEnviandoPost.setVisibility(View.GONE);
                        Toast.makeText(ctx, "Não foi possível enviar a publicação", Toast.LENGTH_LONG).show();
                    }
                } else {
                    postar();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute((Void) null);
    }

	@SuppressLint("NewApi")
	public void mostrarResultadosPesqLocais(String txtPesquisa, JSONArray dadosEmpresas, EditText edtProcurarMarc, final AlertDialog alertDialog, LinearLayout layoutOpcoes){
		// A repeated search text is ignored. Because oldPesquisaLocal starts empty, an empty first
		// search adds nothing.
		if(!oldPesquisaLocal.equals(txtPesquisa)){
			oldPesquisaLocal = txtPesquisa;
			try{
				int count = 0;
				layoutOpcoes.removeAllViews();
				
				for(int i=0;i<dadosEmpresas.length();i++){
					JSONObject objEmpresa = dadosEmpresas.getJSONObject(i);
					
					// Strips accents so the search ignores them
					String nomeSemAcento;
					// NFD splits each accented letter into a base letter plus a combining mark,
					// and removing non-ASCII drops the marks, so "são paulo" becomes "sao paulo".
					// Below API 9 the name is only lowercased.
					if(android.os.Build.VERSION.SDK_INT >= 9){
						nomeSemAcento = java.text.Normalizer.normalize(objEmpresa.getString("nome").toLowerCase(Locale.getDefault()), java.text.Normalizer.Form.NFD);
						nomeSemAcento = nomeSemAcento.replaceAll("[^\\p{ASCII}]", "");
					}
					else{
						nomeSemAcento = objEmpresa.getString("nome").toLowerCase(Locale.getDefault());
					}

					String estado = objEmpresa.getString("uf").toLowerCase(Locale.getDefault());
					
					// A city matches if the text occurs in its accent-free name or in its state
					// code.
					if((nomeSemAcento.contains(txtPesquisa) || estado.contains(txtPesquisa))){
						
						// At most five matches are shown. The loop stops at the sixth match
						// instead of scanning the rest.
						if(count < 5){
							count++;
							this.montarCidadesVisiveis(alertDialog, objEmpresa, layoutOpcoes);
						}
						else{
							break;
						}
					}
					
				}
				// Checked on the layout rather than on count, since a row whose JSON fails to read
				// is counted but never added.
				if(layoutOpcoes.getChildCount() == 0){
					Toast.makeText(ctx, "Nenhum resultado encontrado!", Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
			
	}
	
	public void montarCidadesVisiveis(final AlertDialog alertDialog, final JSONObject dado, LinearLayout layoutOpcoes){
		View vlistOpcoes = inflater.inflate(R.layout.list_opcoes, null);
		
		RelativeLayout layoutLista = (RelativeLayout)vlistOpcoes.findViewById(R.id.layoutLista);
		ImageView imgListParceiros = (ImageView)vlistOpcoes.findViewById(R.id.imgListParceiros);
		TextView txtNomeParceiro = (TextView)vlistOpcoes.findViewById(R.id.txtNomeParceiro);
		
		View.OnClickListener listenerOpcao = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.cancel();
				try {
					alterarTipoPesquisa(1);

					// The city preferences are committed before selectItem runs.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PrefIdCidade", dado.getString("id"));
					editor.putString("PrefCidade", dado.getString("nome"));
					editor.putString("PrefUf", dado.getString("uf"));
					editor.commit();

					// Only these content codes trigger selectItem. Any other value leaves the
					// screen as it is.
					switch(conteudoAberto){
					case OPORTUNIDADE:
						selectItem("2", 2);
						break;
					case COND_ESPECIAL:
						selectItem("3", 3);
						break;
					case EMPRESAS:
						selectItem("5", 5);
						break;
					case EXPERIENCIAS:
						selectItem("6", 0);
						break;
					}
					
					setCidadeUf(dado.getString("nome"), dado.getString("uf"));
					txtCidade.setText(Html.fromHtml("Em <b>"+cidadeUf+"</b>"));
					
					// Keeps a short history of recent cities, excluding the online stores entry
					if(dado.getInt("id") != 5566){
						// The picked city goes first unless it is already in the history, then at
						// most four old entries follow, so the list never exceeds five. With four
						// old entries and a new city there are five. With five old entries
						// including the picked one, the first four are kept in their old order.
						String txtPesq = settings.getString("PrefCidadesRecentes", "");
						JSONArray arrayRecentes = new JSONArray();
						if(!txtPesq.equals("")){
							JSONArray arrayRecentesOld = new JSONArray(txtPesq);
							
							int qtd = arrayRecentesOld.length();
							
							boolean estaHistorico = false;
							for(int j=0; j<qtd; j++){
								if(dado.getInt("id") == arrayRecentesOld.getJSONObject(j).getInt("id")){
									estaHistorico = true;
									break;
								}
							}
							
							if(!estaHistorico){
								arrayRecentes.put(dado);
							}
							
							if(qtd>4){
								qtd = 4;
							}
							for(int j=0; j<qtd;j++){
								arrayRecentes.put(arrayRecentesOld.getJSONObject(j));
							}
						}
						else{
							arrayRecentes.put(dado);
						}
						
						editor.putString("PrefCidadesRecentes", arrayRecentes.toString());
						editor.commit();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		
		layoutLista.setOnClickListener(listenerOpcao);
		try {
			// A state code of "vi", as in the online stores entry, is shown without the ", UF"
			// suffix.
			if(dado.getString("uf").toLowerCase(Locale.getDefault()).equals("vi")){
				txtNomeParceiro.setText(dado.getString("nome"));
			}
			else{
				txtNomeParceiro.setText(dado.getString("nome")+", "+dado.getString("uf"));
			}
			
			imgListParceiros.setImageResource(R.drawable.icon_locais_grande);
			layoutOpcoes.addView(vlistOpcoes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The search type is stored as a string under PrefTipoPesquisa.
	 */
	private void alterarTipoPesquisa(int pesquisa){
		tipoPesquisa = pesquisa;
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PrefTipoPesquisa", String.valueOf(pesquisa));
		editor.commit();
	}

	public void mostrarDialogOpcoesVisualizacao(View v){
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objCidades;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Reset on every call, so a cancel from an earlier load does not block this one.
				mostrarOpcoesVisualizacao = true;
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
				
				// Cancelling clears the flag, so doInBackground skips the request and
				// onPostExecute does not open the options dialog.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						mostrarOpcoesVisualizacao = false;
					}
				});
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				if(mostrarOpcoesVisualizacao){
					try {
						String jsonResult;
						// The city list is fetched once and then reused from jRCidadeVisiveis for
						// as long as this activity lives.
						if(jRCidadeVisiveis.equals("")){
							jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarCidadesEstados");
							jRCidadeVisiveis = jsonResult;
						}
						else{
							jsonResult = jRCidadeVisiveis;
						}
						
						objCidades = new JSONObject(jsonResult);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd!=null) {
		            pd.dismiss();
		        }
				try {
					if(objCidades.getBoolean("success")){
						if(mostrarOpcoesVisualizacao){
							View vLayoutOpcoesVisualizacao = inflater.inflate(R.layout.layout_opcoes_visualizacao, null);
							AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
							
							final LinearLayout layoutOpcoes = (LinearLayout) vLayoutOpcoesVisualizacao.findViewById(R.id.layoutOpcoes);

							final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
							alertDialog.setView(vLayoutOpcoesVisualizacao, 0, 0, 0, 0);
							// Not cancelable, so the dialog closes only when the user picks an
							// option.
							alertDialog.setCancelable(false);
							alertDialog.show();
							
							final EditText edtProcurarMarc = (EditText) vLayoutOpcoesVisualizacao.findViewById(R.id.edtProcurarMarc);
							edtProcurarMarc.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									
								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  

							    // Blocks a nested call while a search is rebuilding the list.
							    boolean mEditing = false;

								@Override
								public void afterTextChanged(Editable s) {
									if(!mEditing){
							            mEditing = true;
										
										try {
											mostrarResultadosPesqLocais(Normalizer.normalize(s.toString().toLowerCase(Locale.getDefault()), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""), objCidades.getJSONArray("dados"), edtProcurarMarc, alertDialog, layoutOpcoes);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										mEditing = false;
									}
								}
							});
							
							// The "Pessoas que sigo" option appears only when conteudoAberto is 7,
							// and it switches the search type back to 0.
							if(conteudoAberto == EXPERIENCIAS){
								View vlistOpcoesSeguir = inflater.inflate(R.layout.list_opcoes, null);
								
								RelativeLayout layoutListaSeguir = (RelativeLayout)vlistOpcoesSeguir.findViewById(R.id.layoutLista);
								ImageView imgListParceirosSeguir = (ImageView)vlistOpcoesSeguir.findViewById(R.id.imgListParceiros);
								TextView txtNomeParceiroSeguir = (TextView)vlistOpcoesSeguir.findViewById(R.id.txtNomeParceiro);
								
								layoutListaSeguir.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										alertDialog.cancel();
										
										alterarTipoPesquisa(0);
										selectItem("6", 9);
										txtCidade.setText("Pessoas que sigo");
									}
								});
								txtNomeParceiroSeguir.setText("Pessoas que sigo");
								imgListParceirosSeguir.setImageResource(R.drawable.ic_feed);
								layoutOpcoes.addView(vlistOpcoesSeguir);
							}
							
							// The online stores entry is always listed, ahead of the recent cities
							// or search results.
							JSONObject dadoOnLine = new JSONObject("{\"id\":\"5566\",\"nome\":\"Lojas Online\",\"uf\":\"VI\"}");
							montarCidadesVisiveis(alertDialog, dadoOnLine, layoutOpcoes);
								
							
							// An empty field shows the saved recent cities. Otherwise the first
							// five cities from the list are shown.
							if(edtProcurarMarc.getText().toString().equals("")){
								
								String txtPesq = settings.getString("PrefCidadesRecentes", "");
								if(!txtPesq.equals("")){
									JSONArray arraySug = new JSONArray(txtPesq);
									for(int i=0; i<arraySug.length();i++){
										JSONObject dado = arraySug.getJSONObject(i);
										
										montarCidadesVisiveis(alertDialog, dado, layoutOpcoes);
									}
								}
							}
							else{
								int qtd = objCidades.getJSONArray("dados").length();
								if(qtd > 5){
									qtd = 5;
								}
								for (int i=0; i<qtd; i++) {
									JSONObject dado = objCidades.getJSONArray("dados").getJSONObject(i);
									
									montarCidadesVisiveis(alertDialog, dado, layoutOpcoes);
								}
							}
						}
						
						
					}
					else{
						Toast.makeText(ctx, objCidades.getString("errors"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// From API 11 the task runs on the thread pool so it runs alongside other tasks. Earlier
		// versions use plain execute.
		if (android.os.Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			task.execute((Void[])null);
		}
		
		
	}

	/**
	 * For example, ("Natal", "RN") gives "Natal, RN", while ("Lojas Online", "VI") gives "Lojas
	 * Online".
	 */
	public void setCidadeUf(String cidade, String uf) {
		if(uf.toLowerCase(Locale.getDefault()).equals("vi")){
			cidadeUf = cidade;
		}
		else{
			cidadeUf = cidade+", "+uf;
		}
	}

	private void excluirSolicitacao(final String id){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objExcluir;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				pd.setMessage("Removendo solicitação...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
				
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The id is appended to the query string as given.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSolicitacao&o=excluirSolicitacao&idS="+id);
					objExcluir = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd!=null) {
		            pd.dismiss();
		        }
				try {
					if(objExcluir.getBoolean("success")){
						selectItem("14",14);
					}
					else{
						Toast.makeText(ctx, objExcluir.getString("errors"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		if(android.os.Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			task.execute((Void[])null);
		}
	}
	
	private void mostrarDialogDetSolicitacao(View v){
		try{
			// The view's tag holds the solicitation as a JSON string.
			final JSONObject objSolicit = new JSONObject(v.getTag().toString());

			AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
			View vSolicitacoesItem = inflater.inflate(R.layout.layout_detalhe_solicitacao, null);

			final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
			alertDialog.setView(vSolicitacoesItem, 0, 0, 0, 0);
			alertDialog.show();
			
			ImageView imgListParceiros = (ImageView) vSolicitacoesItem.findViewById(R.id.imgListParceiros);
			TextView txtNomeParceiro = (TextView) vSolicitacoesItem.findViewById(R.id.txtNomeParceiro);
			TextView txtData = (TextView)vSolicitacoesItem.findViewById(R.id.txtData);
			TextView txtValor = (TextView)vSolicitacoesItem.findViewById(R.id.txtValor);
			TextView txtNNota = (TextView)vSolicitacoesItem.findViewById(R.id.txtNNota);
			TextView txtStatus = (TextView)vSolicitacoesItem.findViewById(R.id.txtStatus);
			TextView txtResposta = (TextView)vSolicitacoesItem.findViewById(R.id.txtResposta);
			TextView txtRemover = (TextView)vSolicitacoesItem.findViewById(R.id.txtRemover);
			
			View imgStatus = vSolicitacoesItem.findViewById(R.id.imgStatus);

			// getString throws if "foto" is missing, which leaves the already shown dialog
			// unfilled. The fields below use optString and fall back to "".
			iLoader.displayImage(objSolicit.getString("foto"), imgListParceiros, optDefault);
			
			txtNomeParceiro.setText(objSolicit.optString("nomeFantasia"));
			txtData.setText(objSolicit.optString("dataCompra"));

			txtValor.setText("R$ " + Conversor.numeroParaReal(objSolicit.optString("valor")));
			txtNNota.setText(objSolicit.optString("numeroNota"));
			txtResposta.setText(objSolicit.optString("resposta"));
			
			// The solicitation id travels in the link's tag and is read back on click.
			txtRemover.setTag(objSolicit.optString("idSolicitacao"));
			
			txtRemover.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtRemover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					excluirSolicitacao(v.getTag().toString());
				}
			});

			// A missing "confirmado" reads as 0 and shows as under analysis. Only status 0 shows
			// the remove link. Other values keep the layout defaults.
			switch(objSolicit.optInt("confirmado")){
			case 0:
				txtStatus.setText("em Análise");
				imgStatus.setBackgroundResource(R.drawable.round_corners_status_cinza);
				txtRemover.setVisibility(View.VISIBLE);
				break;
			case 1:
				txtStatus.setText("Aprovada");
				txtStatus.setTextColor(getResources().getColor(R.color.verde_43B51F));
				imgStatus.setBackgroundResource(R.drawable.round_corners_status_verde);
				break;
			case 2:
				txtStatus.setText("Negada");
				txtStatus.setTextColor(getResources().getColor(R.color.vermelho_BE0707));
				imgStatus.setBackgroundResource(R.drawable.round_corners_status_vermelho);
				break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private void mostrarDialogSolicitacoes()  {
        View vLayoutSolicitacaoMoeda = inflater.inflate(R.layout.layout_solicitacao_moeda, null);
        AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
        Button btnEnviarDadosSol = (Button) vLayoutSolicitacaoMoeda.findViewById(R.id.btnEnviarDadosSol);
        final EditText edtValor = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtValor);
        final EditText edtTxtData = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtTxtData);
        final EditText edtTxtNNota = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtTxtNNota);
        final EditText edtTxtObservacao = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtTxtObservacao);
		final AutoCompleteTextView autoComplEmpresa = (AutoCompleteTextView) vLayoutSolicitacaoMoeda.findViewById(R.id.autoComplEmpresa);
		final ImageView imgInfo = (ImageView) vLayoutSolicitacaoMoeda.findViewById(R.id.imgInfo);
        final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
        alertDialog.setView(vLayoutSolicitacaoMoeda, 0, 0, 0, 0);
        alertDialog.show();
        
        imgInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View vLayoutInfoCupom = inflater.inflate(R.layout.layout_info_cupom, null);
		        AlertDialog.Builder infoCupomBuilder = new AlertDialog.Builder(ctx);
		        AlertDialog alertDialog = infoCupomBuilder.create();
		        alertDialog.setView(vLayoutInfoCupom,0,0,0,0);
		        alertDialog.show();
			}
		});
        
        edtValor.addTextChangedListener(new CurrencyTextWatcher(ctx));
        
        // Masks the typed digits as a dd/mm/aaaa date, clamping month, day and year
        edtTxtData.addTextChangedListener(new TextWatcher() {
			
            private String current = "";
            private String ddmmyyyy = "ddmmaaaa";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				  if (!s.toString().equals(current)) {
	                    String clean = s.toString().replaceAll("[^\\d.]", "");
	                    String cleanC = current.replaceAll("[^\\d.]", "");

	                    int cl = clean.length();
	                    int sel = cl;
	                    for (int i = 2; i <= cl && i < 6; i += 2) {
	                        sel++;

	                    }
	                    if (clean.equals(cleanC)) sel--;

	                    if (clean.length() < 8) {
	                        clean = clean + ddmmyyyy.substring(clean.length());
	                    } else {
	                        int day = Integer.parseInt(clean.substring(0, 2));
	                        int mon = Integer.parseInt(clean.substring(2, 4));
	                        int year = Integer.parseInt(clean.substring(4, 8));

	                        Calendar cal = Calendar.getInstance();
	                        if (mon > 12) mon = 12;
	                        cal.set(Calendar.MONTH, mon - 1);
	                        if (day > cal.getActualMaximum(Calendar.DATE)) day = cal.getActualMaximum(Calendar.DATE);
	                        if (year < 1900) year = 1900;
	                        else if (year > 2100) year = 2100;

	                        clean = String.format(Locale.getDefault(), "%02d%02d%02d", day, mon, year);
	                    }

	                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
	                            clean.substring(2, 4),
	                            clean.substring(4, 8));

	                    sel = sel < 0 ? 0 : sel;
	                    current = clean;
	                    edtTxtData.setText(current);
	                    edtTxtData.setSelection(sel < current.length() ? sel : current.length());
	                }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	  
	  autoComplEmpresa.setHint("Carregando empresas...");
	  AsyncTask<Void, Void, Void> taskEmpresas = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				String jsonEmpresas = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSolicitacao&o=getParceirosConf");
				JSONObject objEmpresas = new JSONObject(jsonEmpresas);
				if(objEmpresas.getBoolean("success")){
					JSONArray arrayEmpresas = objEmpresas.getJSONArray("dados");
					listEmpresas = new ArrayList<String>();
					listIdEmpresas = new ArrayList<Integer>();
					listCampoNota = new ArrayList<Integer>();
					for (int i = 0; i < arrayEmpresas.length(); i++) {
						JSONObject objEmpresa = arrayEmpresas.getJSONObject(i);
						listEmpresas.add(objEmpresa.getString("nome"));
						listIdEmpresas.add(objEmpresa.getInt("id"));
						listCampoNota.add(objEmpresa.getInt("campoNota"));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,android.R.layout.select_dialog_item, listEmpresas);
			autoComplEmpresa.setEnabled(true);
			autoComplEmpresa.setHint("Empresa"); 
			autoComplEmpresa.setThreshold(1);
			autoComplEmpresa.setAdapter(adapter);
			InputMethodManager ipnm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			ipnm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
			autoComplEmpresa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int position, long rowId) {
					escolheuEmpresa = true;
					edtTxtNNota.setText("");
					int idEmpresaAux = 0;
					for (int i = 0; i < listEmpresas.size(); i++) {
						if(listEmpresas.get(i).toString().equals(autoComplEmpresa.getText().toString())){
							idEmpresaAux = i;
							break;
						}
					}
					
					idEmpresaEscolhida = listIdEmpresas.get(idEmpresaAux);
					if(listCampoNota.get(idEmpresaAux) > 0){
						
						edtTxtNNota.setVisibility(View.VISIBLE);
						imgInfo.setVisibility(View.VISIBLE);
						
					}else{
						
						edtTxtNNota.setVisibility(View.GONE);
						imgInfo.setVisibility(View.GONE);
						
					}
				}
			});
		}
	  };
	  
	  if(Build.VERSION.SDK_INT >= 11){
		  taskEmpresas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }else{
    	  taskEmpresas.execute((Void[]) null);
      }
	  
      btnEnviarDadosSol.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
        	  
        	  if(escolheuEmpresa){
        		  AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        			  JSONObject objSolicitarMoedas;
        			  final ProgressDialog pd = new ProgressDialog(ctx);
        			  @Override
        			  protected void onPreExecute() {
        				  super.onPreExecute();
        				  pd.setMessage("Enviando solicitação...");
        				  pd.setCancelable(true);
        				  pd.setIndeterminate(true);
        				  pd.show();
        			  }
        			  @Override
        			  protected Void doInBackground(Void... params) {

        				  try {
        					  
        					  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        					  nameValuePairs.add(new BasicNameValuePair("data", edtTxtData.getText().toString()));
        					  nameValuePairs.add(new BasicNameValuePair("idParceiro", String.valueOf(idEmpresaEscolhida)));
        					  nameValuePairs.add(new BasicNameValuePair("numeroNota", edtTxtNNota.getText().toString()));
        					  nameValuePairs.add(new BasicNameValuePair("observacao", edtTxtObservacao.getText().toString()));
        					  nameValuePairs.add(new BasicNameValuePair("valorCompra", edtValor.getText().toString()));

        					  String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControleSolicitacao&o=solicitarMoedas", nameValuePairs);
        					  objSolicitarMoedas = new JSONObject(jsonResult);

        				  } catch (Exception e) {
        					  e.printStackTrace();
        				  }
        				  return null;
        			  }

        			  @Override
        			  protected void onPostExecute(Void result) {
        				  super.onPostExecute(result);
        				  if(pd != null){
        					  pd.dismiss();
        				  }
        				  try {
							if(!objSolicitarMoedas.getBoolean("success")){
								  Toast.makeText(ctx, objSolicitarMoedas.getString("errors"), Toast.LENGTH_LONG).show();  
							  }else{
								  Toast.makeText(ctx, objSolicitarMoedas.getString("msg"), Toast.LENGTH_LONG).show();
								  selectItem("14", 14);
								  alertDialog.cancel();
							  }
						} catch (Exception e) {
							e.printStackTrace();
						}
        				  
        			  };
        		  };
        		  
        		  if(Build.VERSION.SDK_INT >= 11){
        			  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        		  }else{
        			  task.execute((Void[]) null);
        		  }
				
			}else{
				Toast.makeText(ctx, "Favor escolher uma empresa válida", Toast.LENGTH_LONG).show();
			}
          }
	  
      });
	}
	
	public void acaoMenuDrawer(View v) {
		switch (Integer.parseInt(v.getTag().toString())) {
		case 0:
			selectItem("18", 18);
			break;
		case 1:
			selectItem("19", 19);
			break;
		case 2:
			selectItem("17", 17);
			break;
		case 3:
			selectItem("4", 4);
			break;
		case 4:
			selectItem("13", 13);
			break;
		case 5:
			selectItem("14", 14);
			break;
		case 6:
			selectItem("10", 10);
			break;
		case 7:
			selectItem("16", 16);
			break;
		case 8:
			selectItem("0", 0);
			break;
		case 9:
			selectItem("1", 1);
			break;
		case 10:
			abrirOpcaoMenu(layoutBtnEmpresas);
			break;
		}
		
	}
	
	private void verficarAcessoVisitaPremiada() {
		
	  AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>(){
		  JSONObject objUsers;
		  
		  protected void onPreExecute() {
			  super.onPreExecute(); 			  
		  };
		  
		  @Override
		  protected Void doInBackground(Void... params) {
			  
			  try { 				  
				  String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=VisitaPremiada&o=listarUsuarios");
				  objUsers = new JSONObject(jsonResult);  				  
			  } catch (Exception e) {}  
			  return null;
		  }
		  
		  protected void onPostExecute(Void result) {
			    super.onPostExecute(result);		    		    		                     
			    try {
			    	if(objUsers.getBoolean("success")){
			    		JSONArray usuarios = objUsers.getJSONArray("usuarios");
			    		int qtd = usuarios.length();
			    		JSONObject dadosVip = new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip");
			    		String id = dadosVip.getString("id");
			    		
			    		for(int i=0; i < qtd; i++)
			    			if(id.equals(usuarios.getString(i))){
			    				View mBtnVisita = inflater.inflate(R.layout.layout_btn_visita_premiada, null);
			    				linearExperiencias.addView(mBtnVisita, 0);
			    				break;
			    			}
			    	}			    	
			    } catch (Exception e) {e.printStackTrace();}
			    
		  }
	  };
	  
	  if(linearExperiencias.findViewById(R.id.layoutBtnVisitaPremiada) == null){
		  
		  if(Build.VERSION.SDK_INT >= 11)
			  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		  else
			  task.execute((Void[]) null);  
	  }

	}
	
	public void executarPull() {
		if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
			taskPull = new AsyncTask<Void, Void, Void>() {
				private boolean pullExecutado = true;
				private JSONObject objAcesso;
				private JSONObject objPull;
				private JSONObject objMeusCompromissos;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					podeExecutarPull = false;
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						
						String jsonPull = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=ControlePontos&o=pullRapido&verPontos=1");
						objPull = new JSONObject(jsonPull);
						
						if(!objPull.getBoolean("success")){
							pullExecutado = false;
							
							SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
							
							String jsonResult = "";
							if(settings.getString("PrefLogarFacebook", "").equals("1")){
								jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=AcessoFacebook&o=acessar&tp=1&token="+settings.getString("PrefTokenFacebook", ""));
							}else{
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("usuarioLogin", preferences.getString("PrefUsuario")));
								nameValuePairs.add(new BasicNameValuePair("senhaLogin", preferences.getString("PrefSenha")));
								jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso", nameValuePairs);
							}
							
							objAcesso = new JSONObject(jsonResult);
							((Codevip) ctx.getApplicationContext()).setObjLogin(objAcesso);
							
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("PrefSessao", jsonResult);
							editor.commit();
							
						}else{
							
							objNotif = objPull.getJSONObject("notificacoes");
							objVerPontos = objPull.getJSONObject("verificarPontosId");
							objPntAcum = objPull.getJSONObject("pontosAcumulados");
	
							if (objNotif.getBoolean("success"))
								arrayNotifApp = objNotif.getJSONArray("notificacoes");
	
							String pontos = objPntAcum.getString("pontos");
	
							if (pontos.equals("null"))
								pontos = "0";
							qtdMoeda = pontos;
							
							String jsonResult;
							try {
								jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleOportunidade&o=meusCompromissos");
								objMeusCompromissos = new JSONObject(jsonResult);
							} catch (Exception e) {}
						}
												
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if(!pullExecutado){
						try {
							if (objAcesso.getBoolean("success")){
									executarPull();
									montarExperiencias(0);
								}else{
									Intent it = new Intent(instancia, Login.class);
									startActivity(it);
								}						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						quickAction.removeAllViews();
						preencherItensNotificacao(true, "0");
						
						try {
							if(objPull.getInt("confirmou") == 0){
								Log.i("teste", "confirmou = 0");
								JSONObject dadosVip = new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip");
								layoutFaixaComplCad.setVisibility(View.VISIBLE);
								layoutFaixaComplCad.setTag(dadosVip.getString("email")+"-"+dadosVip.getString("celular"));
							}else{
								layoutFaixaComplCad.setVisibility(View.GONE);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						ativarNotificacao();
						
						try {
							if(objPull.getBoolean("success")){
								
								objPntAcum = objPull.getJSONObject("pontosAcumulados");
								if(conteudoAberto == GALERA_VIP){
									atualizarPoteNovo();
								}
								
								atualizarPerfil();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							TextView txtQtdPremio = (TextView) vDrawer.findViewById(R.id.txtQtdPremio);
							TextView txtQtdCupons = (TextView) vDrawer.findViewById(R.id.txtQtdCupons);
							if(objMeusCompromissos.getBoolean("success")){
								
								JSONObject meusPremios = objMeusCompromissos.getJSONObject("minhasReservasGeral");
								JSONObject meusCupons = objMeusCompromissos.getJSONObject("meusSorteiosGeral");
								
								int qtdReserva = meusPremios.getJSONObject("minhasReservasGeral").getInt("quantidade");
								int qtdCupons = meusCupons.getJSONObject("meusSorteiosGeral").getInt("cupom");
								
								if(qtdReserva > 0){
									txtQtdPremio.setText(String.valueOf(qtdReserva));
									txtQtdPremio.setVisibility(View.VISIBLE);
								}else{
									txtQtdPremio.setVisibility(View.GONE);
								}
								
								if(qtdCupons > 0){
									txtQtdCupons.setText(String.valueOf(qtdCupons));
									txtQtdCupons.setVisibility(View.VISIBLE);
								}else{
									txtQtdCupons.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						podeExecutarPull = true;
					}
				};
			};
			if(Build.VERSION.SDK_INT >= 11)
				taskPull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskPull.execute((Void[]) null);
		}
	}

	public void atualizarNotificacoes(){
		if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
			AsyncTask<Void, Void, Void> taskAtNotifi = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						String jsonRetorNotif = ConexaoHttpClient
								.executaHttpGet(connectivityManager,
										"c=Gerenciador&o=retornarNotificacoes&q=7");
						objNotif = new JSONObject(jsonRetorNotif);
						if(objNotif.getBoolean("success")){
							arrayNotifApp= objNotif.getJSONArray("notificacoes");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					try {
						// The application flag opens the notification list once, then is cleared.
						if(((Codevip)instancia.getApplication()).getNotificacaoApp()){
							visualizarNotificacoes(true);
							((Codevip)instancia.getApplication()).setNotificacaoApp(false);
							
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when the request failed. objNotif then still holds the previous
					// response, or null.
					ativarNotificacao();
				}
			};
			// From API 11, execute() runs tasks one at a time. The thread pool lets this request
			// run beside other tasks.
			if (Build.VERSION.SDK_INT >= 11)
				taskAtNotifi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				taskAtNotifi.execute();	
		}
		
	}
	
	public void mostrarBotaoNovasDicas(){
		// The new-tips button applies only to content 7.
		if (conteudoAberto == EXPERIENCIAS) {
			layoutNovasDicas.setVisibility(View.VISIBLE);
		}	
	}
	
	public void ativarNotificacao() {
		try {
			// No response yet, a failed request or a missing field all count as zero unread.
			notifCount = objNotif.getJSONObject("quantidadeNaoVisualizada").getString("qtd");
		} catch (Exception e) {
			notifCount = "0";
		}
		if (notifCount.equals("0")) {
			txtNumNotif.setVisibility(View.INVISIBLE);			
		} else {
			txtNumNotif.setText(notifCount);
			txtNumNotif.setVisibility(View.VISIBLE);
			imgNotif.setImageResource(R.drawable.not_ativ);
			// Vibrates at most once per instance of this activity.
			if(!jaVibrou){
				Vibrator v = (Vibrator) ctx.getSystemService(VIBRATOR_SERVICE);
				v.vibrate(500);
				jaVibrou=true;
			}
			try {
				Boolean jaMostrouNotif=false;
				// Only the newest notification, the first in the array, is considered. A null or
				// empty array throws and is swallowed below.
				JSONObject objNotifApp = new JSONObject(arrayNotifApp.getString(0));	
				// The application-wide id list keeps a system notification from being shown twice
				// for the same id.
				for(int i=0; i<((Codevip)instancia.getApplication()).getIdsMostrouNotif().size(); i++){
					if(objNotifApp.getString("id").equals(((Codevip)instancia.getApplication()).getIdsMostrouNotif().get(i))){
						jaMostrouNotif=true;
					}
				}
				if(!jaMostrouNotif){
					String nomeAtor = objNotifApp.getString("nomeAtor");
					try {
						SharedPreferences settings = ctx.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
						JSONObject prefsSessao = new JSONObject(settings.getString("PrefSessao",""));
						JSONObject dadosVip= prefsSessao.getJSONObject("dadosVip");
						// The user's own actions read as "Você" instead of their nickname.
						if(nomeAtor.equals(dadosVip.getString("apelido"))){
							nomeAtor = "Você";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String contentText = nomeAtor+" "+objNotifApp.getString("preTexto")+" "+objNotifApp.getString("objetoAcao")+" "+objNotifApp.getString("posTexto")+".";	
					// System notifications appear only while the app is in the background.
					if (((Codevip)instancia.getApplication()).getEstadoApp().equals("onPause") || ((Codevip)instancia.getApplication()).getEstadoApp().equals("onStop")){
						// A non-numeric id throws before the id is recorded, so nothing is shown
						// or marked.
						showNotification(contentText, objNotifApp.getString("foto"),Integer.parseInt(objNotifApp.getString("id")));
						((Codevip)instancia.getApplication()).addIdsMostrouNotif(objNotifApp.getString("id"));
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("EXTRA_OUT",0);
				switch(result){
					case 3:
						jRCidadeVisiveis="";
						try {
							String msg = intent.getStringExtra("msg");
							// msg is expected as "idVip-idCidade". Without the dash, ids[1] throws
							// and the broadcast is ignored.
							String[] ids = msg.trim().split("-");
							final String idVip = ids[0];
							final String idCidade = ids[1];
							// Search type 1 compares against the stored city. Type 0 shows the
							// button only if the user follows idVip.
							if(tipoPesquisa==1){
								if(settings.getString("PrefIdCidade","").equals(idCidade)){
									mostrarBotaoNovasDicas();
								}
							}else if(tipoPesquisa==0){
								AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
									JSONObject objSeguindo;
			
									@Override
									protected Void doInBackground(Void... arg0) {
										try {
											JSONObject prefsSessao = new JSONObject(settings.getString("PrefSessao", ""));
											JSONObject dadosVip = prefsSessao.getJSONObject("dadosVip");
											String jsonResult = ConexaoHttpClient
													.executaHttpGet(
															connectivityManager,
															"c=ControlePerfil&o=seguindo&tipo=1&idV="
																	+ dadosVip
																			.getString("id"));
											objSeguindo = new JSONObject(
													jsonResult);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return null;
									}
			
									@Override
									protected void onPostExecute(Void result) {
										super.onPostExecute(result);
										boolean exibirBtn=false;
										try {
											// objSeguindo stays null when the request failed. The
											// exception is caught and no button is shown.
											for (int i = 0; i < objSeguindo.getJSONArray("dados").length(); i++) {
												if(objSeguindo.getJSONArray("dados").getJSONObject(i).getString("id").equals(idVip)){
													exibirBtn = true;
													break;
												}
											}
											if(exibirBtn){
												mostrarBotaoNovasDicas();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								if (Build.VERSION.SDK_INT >= 11)
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									task.execute();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					break;
					// Code 1 empties both stored lists and reloads them through a pull.
					case 1:
						jROfertas="";
						jRPromocoes="";
						executarPull();
					break;
					
					// Codes 2 and 4 empty the lists but only refresh the notification counter.
					case 2:
					case 4:
						jROfertas="";
						jRPromocoes="";
						atualizarNotificacoes();
					break;
					default:
						atualizarNotificacoes();
					break;
				}
		}
	}
	
	public void showNotification(String contentText, final String largeIcon,int id) {
		
		notificacoes.add(contentText);
		Intent intent = new Intent(this, OfertasPremios.class);
		intent.putExtra("notificacao", "true");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification id as request code gives each notification its own PendingIntent. With
		// flags 0, one that already exists keeps its original extras.
		PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, 0);
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		for(int i=0; i<notificacoes.size(); i++){
			inboxStyle.addLine(notificacoes.get(i));
		}
		
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// With several texts stacked, the generic icon and a count summary replace the actor's
		// photo.
		if(notificacoes.size()>1){
			inboxStyle.setSummaryText(notificacoes.size() + " novas notificações");
			 builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.loading));
		}

		builder.setContentTitle("CodeVIP")
			.setContentText(contentText + "\n" + contentText)
			.setSmallIcon(R.drawable.loading)
			.setContentIntent(pIntent)
			.setSound(Uri.parse("android.resource://" + ctx.getPackageName()+ "/" + R.raw.notif))
			.setStyle(inboxStyle).build();

		// The actor's photo is downloaded off the UI thread, and the notification is shown once
		// it is had.
		final boolean comFoto = notificacoes.size() == 1;
		AsyncTask<Void, Void, Bitmap> taskFoto = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return comFoto ? new br.com.ralveno.util.ImageLoader(ctx).getBitmap(largeIcon) : null;
			}

			@Override
			protected void onPostExecute(Bitmap img) {
				if (comFoto) {
					builder.setLargeIcon(img);
				}
				Notification n= builder.build();
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				n.flags = Notification.FLAG_AUTO_CANCEL;
				// Always uses id 0, so each call replaces the previous system notification. The
				// inbox lines rebuilt from notificacoes keep the earlier texts visible.
				notificationManager.notify(0, n);
			}
		};
		if (Build.VERSION.SDK_INT >= 11)
			taskFoto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			taskFoto.execute((Void[]) null);
	}
	
	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {	
			// Back at the top, the new-tips button is hidden.
			if(scrollView.getScrollY()==0) {
				layoutNovasDicas.setVisibility(View.GONE);
			}
			if (fimPrimeiraVez) {	
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
				// Content 4 loads more only when the bottom is reached exactly. Other contents
				// start loading 600dp before the end.
				if(conteudoAberto==DETALHE_OPORT){
					comecarScrool=0;
				}else{
					comecarScrool = Conversor.dpToPx(600, ctx);	
				}	
				// Carrega a próxima página ao se aproximar do fim da lista
				if ((diff <= comecarScrool) && ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
					switch (conteudoAberto) {
					case NOTIFICACAO:
						visualizarNotificacoes(false);
						break;
					case OPORTUNIDADE:
						montarOfertasEPremios("8","",contIduo.toString(),contIdup.toString(),"","","op","");
						break;
					case COND_ESPECIAL:
						montarOfertasEPremios("8","",contIduo.toString(),contIdup.toString(),"","","ce","");
						break;
					case PARCEIRO:
						montarExperiencias(8);
						break;
					case DETALHE_OPORT:
						adicionarParticipantes();
						break;
					case GALERA_VIP:
						edtBuscaVip.clearFocus();
						montarGaleraVIP();
						break;
					case EXPERIENCIAS:
						montarExperiencias(2);
						break;
					case PERFIL:
						montarExperiencias(10);
						break;
					case EMP_NAO_PARCEIRA:
						montarExperiencias(12);
						break;
					}	
					// Stops this method from asking for another page while fimPrimeiraVez stays
					// false, so repeated scroll events near the end send only one request.
					fimPrimeiraVez = false;
				}
			}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onScrollChanged(int scrollY) {
		// Past mMaxScrollY the bar position no longer changes.
		scrollY = Math.min(mMaxScrollY, scrollY);
		if (mQuickReturnView.getVisibility() == View.VISIBLE) {
			rawY = mPlaceholderView.getTop() - scrollY;
			int translationY = 0;
			// The quick-return bar has three states: 0 follows the content, 1 is hidden while
			// scrolling up, 2 is returning while scrolling down.
			switch (mState) {
			case STATE_ONSCREEN: // Na posição inicial da tela;
				translationY = rawY;
				// The bar has left the screen; from here record the lowest rawY reached.
				if (rawY < -mQuickReturnHeight) {
					mState = STATE_OFFSCREEN;
					mMinRawY = rawY;
				}
				break;
			case STATE_OFFSCREEN: // Sendo arrastada para cima;
				translationY = rawY;
				if (rawY <= mMinRawY) {
					mMinRawY = rawY;
				} else {
					mState = STATE_RETURNING;
				}
				break;
			case STATE_RETURNING: // Sendo arrastada para baixo;
				// Once returning, the bar's offset is measured from the lowest point reached.
				// Example: height 100, mMinRawY -500, rawY -450 gives -450 + 500 - 100 = -50, so
				// half the bar shows.
				translationY = rawY - mMinRawY - mQuickReturnHeight;
				// Fully shown: clamp at 0 and move mMinRawY along so that scrolling up again
				// starts hiding the bar at once.
				if (translationY > 0) {
					translationY = 0;
					mMinRawY = rawY - mQuickReturnHeight;
				}
				// The placeholder is back on screen, so the bar follows the content again.
				if (rawY > 0) {
					mState = STATE_ONSCREEN;
					translationY = rawY;
				}
				if (translationY < -mQuickReturnHeight) {
					mState = STATE_OFFSCREEN;
					mMinRawY = rawY;
				}
				break;
			}
			// setTranslationY exists from API 11. Older devices get a zero-length animation that
			// keeps its end position through fillAfter. API 11 itself also takes this path.
			if (Build.VERSION.SDK_INT <= 11) {
				anim = new TranslateAnimation(0, 0, translationY, translationY);
				anim.setFillAfter(true);
				anim.setDuration(0);
				mQuickReturnView.startAnimation(anim);
			} 
			else
				mQuickReturnView.setTranslationY(translationY);

		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
			case REQ_CODE_PESQUISA:
				((Codevip)getApplication()).ePull=false;
				if (resultCode == Activity.RESULT_OK) {
					linearDetalheOport.setVisibility(View.GONE);
					linearEmpresas.setVisibility(View.GONE);
					linearLayoutOport.setVisibility(View.GONE);
					linearGaleraVIP.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.GONE);
					linearSolicitacoes.setVisibility(View.GONE);
					linearComoFunciona.setVisibility(View.GONE);
					linearExtrato.setVisibility(View.GONE);
					linearRanking.setVisibility(View.GONE);
					layoutReservar.setVisibility(View.GONE);
					linearVisita.setVisibility(View.GONE);
					View v = new View(ctx);
					if(returnedIntent.getStringExtra("tipo").equals("post")){
					   actionBar.setLogo(R.drawable.logo);
					   idPost = returnedIntent.getStringExtra("id");
					   // The extra holds the text "null" when the post has no city, which picks
					   // item 11 instead of 3.
					   if(!returnedIntent.getStringExtra("cidade").equals("null")){
						   selectItem("6", 3);
					   } else {
						   selectItem("6", 11);
					   }
					}else if(returnedIntent.getStringExtra("tipo").equals("pessoas")){
					   actionBar.setLogo(R.drawable.ic_launcher);
					   idvExperiencias=returnedIntent.getStringExtra("id");
					   alterarSelecaoBotao(null);
					   montarExperiencias(4);
					}else if(returnedIntent.getStringExtra("tipo").equals("locais")){
						if(returnedIntent.getStringExtra("imagem").equals("null")){
							  idObjMarcado = returnedIntent.getStringExtra("id");
							  idUltimoPostParceiro="0";
							  selectItem("6", 5);						   
						   }else{
							   idEmpresa = returnedIntent.getStringExtra("id");
							   selectItem("15", Integer.parseInt(idEmpresa));
						   }
					}else if(returnedIntent.getStringExtra("tipo").equals("prêmio")){
							alterarSelecaoBotao(layoutBtnOfertas);
							setTitle("Prêmio");
							actionBar.setLogo(R.drawable.ic_launcher);
							   // The tag is a type prefix plus the id, for example "o-42".
							   // abrirDetalheOport receives it through this throwaway view.
							   v.setTag("o-"+returnedIntent.getStringExtra("id"));
							   abrirDetalheOport(v);
					}else if(returnedIntent.getStringExtra("tipo").equals("promoção")){
							alterarSelecaoBotao(layoutBtnPromocoes);
							actionBar.setLogo(R.drawable.ic_launcher);
							   v.setTag("ce-"+returnedIntent.getStringExtra("id"));
							   abrirDetalheOport(v);
					}else if(returnedIntent.getStringExtra("tipo").equals("sorteios")){
							alterarSelecaoBotao(layoutBtnOfertas);
							actionBar.setLogo(R.drawable.ic_launcher);
							   v.setTag("p-"+returnedIntent.getStringExtra("id"));
							   abrirDetalheOport(v);
					}
				}
			break;
			case REQ_CODE_PERFIL:
				if (resultCode == Activity.RESULT_OK) {
					linearDetalheOport.setVisibility(View.GONE);
					linearEmpresas.setVisibility(View.GONE);
					linearLayoutOport.setVisibility(View.GONE);
					linearGaleraVIP.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.GONE);
					linearSolicitacoes.setVisibility(View.GONE);
					linearComoFunciona.setVisibility(View.GONE);
					linearExtrato.setVisibility(View.GONE);
					linearRanking.setVisibility(View.GONE);
					linearVisita.setVisibility(View.GONE);
				   	actionBar.setLogo(R.drawable.ic_launcher);
					idvExperiencias=returnedIntent.getStringExtra("idVip");
					alterarSelecaoBotao(null);
					montarExperiencias(4);
				}
			break;
		}
	}
	
	/* Fades an image in the first time its URI is displayed. */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized: shared by every listener and every loader thread. It grows by
		 * one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Fades in only the first time a URI appears in this process. Later displays show
				// at once.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
