package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import br.com.ralveno.util.Item;
import br.com.ralveno.util.LazyImageLoadAdapter;
import br.com.ralveno.util.QuickAction;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import br.com.ralveno.util.SecurePreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * This suppresses API-level lint warnings for the whole class, so calls to newer platform APIs
 * anywhere in it are not flagged.
 */
@SuppressLint("NewApi")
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
	private boolean isIdParceiro;
	private static final int RANKING = 15;
	
	/**
	 * These request codes overlap the screen codes: 10 equals POSTAR and 11 equals SOLICITACOES.
	 * Keep activity-result checks separate from screen-code checks.
	 */
	public static final int REQ_CODE_PESQUISA = 10;
	public static final int REQ_CODE_PERFIL = 11;

	private boolean miniPerfilAberto = false;

	private boolean escolheuEmpresa = false;
	private boolean mostrarTecladoComentario = true;

	private TextView txtNumMoedasPote;
	private JSONArray arrayCtrlSorteio;

	private Integer contIduo = 0;

	private Integer contIdup = 0;

	QuickAction quickAction;
	private String oldPesquisaLocal = "";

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
	private boolean podeExecutarPull = true;
	private AsyncTask<Void, Void, Void> taskPull;
	private LinearLayout linearLayoutNotif;
	private JSONObject dadosVip;
	private ArrayList<Integer> listCampoNota;
	private JSONArray vips = new JSONArray();
	private JSONArray meusVips = new JSONArray();
	private JSONObject objDetOport = null;
	private String idVipPerfilAberto = "0";
	private TextView txtTransDuende;
	private TextView txtGuardarVip;
	private TextView txtSemMoedaPerfilReduz;
	private AlertDialog dialogGuardarTransformar;
	private View vLayoutGuardarTransformar;
	private boolean possuiMoedasNoPote = true;
	private boolean podePesquisar = false;
	private ArrayList<Integer> listIdEmpresas;
	String oldNBD = "";
	private ArrayList<String> listEmpresas;
	private ArrayList<Integer> cuponsEscolhidos;
	private ArrayList<Integer> nroCuponsInvalidos;
	private TextView txtQtdMoedas;
	private TextView txtQtdMoedaCupom;
	private TextView txtqtdSeusCupons;
	private FlowLayout flowLayoutNroCupons;
	private FlowLayout flowGaleraVip;
	private String qtdMoeda;
	private JSONObject dadosVipReduz;
	private View mPlaceholderView;
	private int mMaxScrollY;
	private int qtdVisaoPart = 0;
	private String numCatadas = "10";
	private LinearLayout linearSolicitacoes;
	private LinearLayout linearExperiencias;
	private LinearLayout linearExperienciasPerfil;
	private String idUltimoPost = "0";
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

	private String idUltimoPostExperiencia = "0";
	private String idUltimoPostPerfil = "0";

	private String jRDicas = "";

	private String paramsOldOfertas = "";

	private String paramsOldPromocoes = "";
	private String paramsOldEmpresas = "";
	private String paramsOldDicas = "";

	private int qtdVisaoGaleraVip;
	private int qtdCupomExibir;

	private ActionBar actionBar;

	
	private CharSequence mTitle;

	/* Fades an image in the first time its URI is displayed. */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * This list is static, so an image URI faded once is never faded again for the rest of the
		 * process, including in a new instance of this activity. The list is synchronized because
		 * load callbacks and UI code may reach it from different listener instances.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load records nothing. A later successful load of the same URI
			// still gets the 500 ms fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The contains check scans the list linearly, so its cost grows with each distinct
				// URI shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private Runnable updateCronDetalhe;
	private Handler handlerCronDetalhe = new Handler();
	private Context ctx = this;
	private View vi = null;

	private DisplayImageOptions optFoto;
	private DisplayImageOptions optRounded;
	private DisplayImageOptions optDefault;

	private LayoutInflater inflater = null;

	private long idle_min = 1000L;
	private long last_text_edit = 0L;

	/**
	 * A Handler created in a field initializer binds to the looper of the thread building the
	 * activity, which is the main thread. Runnables posted here, such as the idle search checker,
	 * therefore run on the UI thread.
	 */
	private Handler h = new Handler();

	private EditText edtBuscaVip;
	private String tipo;
	private boolean already_queried = false;
	private String idObjMarcado;
	private LazyImageLoadAdapter lazyAdapter;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The array has exactly eight slots, so valid indexes are 0 to 7. Any added parameter needs a
	 * larger array.
	 */
	private String[] parametrosMontarOfertas = new String[8];

	private String cidadeUf;

	private TextView txtCidade;

	private DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	private ListView mDrawerList;

	private ScrollView mDrawerListRight;

	private ImageView imgCateAgora;

	private ImageLoader iLoader;

	private TextView txtCatada;

	private SharedPreferences settings;

	private String msgCatadas;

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

	private int qtdMoedasCupom;

	private LocationManager locationManager;

	private LocationListener ll;

	private ProgressDialog pdLocation;

	private View vPost;

	private int limiteCupom;

	private AlertDialog alertDialogDescontos;

	private RelativeLayout layoutCronPremio;

	private String dtUltNotif;

	private JSONObject objVerPontos;

	private JSONObject objResOferta;
	private int ultConteudoAberto;
	private RelativeLayout layoutInfoExp;
	JSONArray arrayNotifDialog = new JSONArray();
	private JSONObject objNotif;
	private LinearLayout linearRanking;

	/**
	 * Being static, this field is shared by every instance. Readers see whichever activity was
	 * assigned last, and that reference outlives the activity until it is overwritten.
	 */
	public static Activity a;

	private AlertDialog alertDialogLocais;
	private AlertDialog dialogTrancarPote;

	private JSONArray arrayOport;

	private int comecarScrool;
	private int conteudoAberto;

	private ConnectivityManager connectivityManager;

	private int idEmpresaEscolhida;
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

	private int posicaoVips = 0;
	private int tipoPesquisa = 0;
	private long tempo = 0L;
	private long tempoCroPote = 0L;
	private boolean fimPrimeiraVez = true;
	private boolean mostrarOpcoesVisualizacao = true;

	private String idUltimoPostParceiro = "0";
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

}
