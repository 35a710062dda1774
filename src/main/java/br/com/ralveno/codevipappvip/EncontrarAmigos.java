/*
 * Screen for finding people to follow. It opens a Facebook session, sends that session's access
 * token to the app server, and then loads batches of suggested profiles, one when the login step
 * ends and another each time the scroll view reaches its bottom. Each suggestion becomes an
 * inflated row with a follow toggle, and tapping its picture or name returns that profile id to
 * the caller with RESULT_OK. An invite dialog offers a Facebook requests dialog, a contact picker
 * whose phone and email are posted to the server, or a share intent. The fields tokenFacebook,
 * qtdVisaoGaleraVip and carregarMais carry paging state between loads, and fecharActivity decides
 * whether onStop finishes the screen.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveno.util.AsyncTask;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ImageHelper;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EncontrarAmigos extends ActionBarActivity implements ScrollViewListener{
	
	/**
	 * Request code for the social search screen opened by abrirEncontrarAmigosSociais;
	 * onActivityResult forwards the profile id that screen returns.
	 */
	public static final int REQ_CODE_PESQUISA = 10;
	/**
	 * Request code for the system contact picker, handled in onActivityResult.
	 */
	private static final int PICK_CONTACT = 200;
	private ConnectivityManager connectivityManager;
	private ProgressBar pBarPesquisar;
	/**
	 * Number of suggestion rows built so far, sent as qtdVisao with each suggestion request; it
	 * grows by one per row in preencherVips and is never reset.
	 */
	private int qtdVisaoGaleraVip;
	private LayoutInflater inflater;
	private LinearLayout linearPesquisaPessoas;
	/**
	 * carregarMais gates scroll-triggered loads: it is cleared when a load starts and set again
	 * only when a response reports success. fecharActivity is set once suggestions are shown and
	 * cleared before other screens are launched, so onStop leaves this activity alive while they
	 * are in front.
	 */
	private boolean carregarMais = true, fecharActivity = false;
	/**
	 * Set on the worker thread in acessarFacebookServidor, then reused by carregarSugestoes and
	 * passed to the social search screen.
	 */
	private String tokenFacebook = "";
	private DisplayImageOptions optRounded;
	private ImageLoader iLoader;
	private Context ctx;
	/**
	 * Phone and email of the last picked contact, read by the invite task's background thread.
	 */
	private String numero = "", email = "";
	private UiLifecycleHelper uiHelper;
	private GraphUser user;
	/**
	 * Status changes reported through the UiLifecycleHelper end up in onSessionStateChange, which
	 * only refreshes the cached user.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encontrar_amigos);
		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Encontre seus amigos");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The helper needs each lifecycle call forwarded, which the onResume, onPause, onStop and
		// onDestroy overrides below do.
		uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		ctx = this;
		
		//Configuracao da imagem do parceiro
		iLoader = ImageLoader.getInstance();	
		// Rounded avatar options: a placeholder for loading, empty and failed images, disk cache
		// only, and a corner radius of 45 dp converted to pixels for this device.
		optRounded = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.sem_foto_redondo)
			.showImageForEmptyUri(R.drawable.sem_foto_redondo).showImageOnFail(R.drawable.sem_foto_redondo)
			.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new RoundedBitmapDisplayer(Conversor.dpToPx(45, ctx)))
			.preProcessor(new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bmp) {
					Bitmap bitmap = bmp;
					// Square bitmaps pass through unchanged; others go through CROP scaling to a
					// square whose side is the longer edge, so a 200x300 image is scaled to
					// 300x300 before rounding.
					if (bmp.getWidth() != bmp.getHeight()) {
						int tamanho;
						
						if(bmp.getWidth() < bmp.getHeight()){
							tamanho = bmp.getHeight();
						}else{
							tamanho = bmp.getWidth();
						}
						
					    bitmap = ImageHelper.createScaledBitmap(bmp, tamanho, tamanho, ImageHelper.ScalingLogic.CROP);
					}
					return bitmap;
				}

			}).build();
		
		// The custom scroll view reports movement to onScrollChanged, which triggers the next
		// batch.
		ScrollViewExt layoutSrollVips = (ScrollViewExt)findViewById(R.id.layoutSrollVips);
		layoutSrollVips.setScrollViewListener(this);
		
		pBarPesquisar = (ProgressBar)findViewById(R.id.pBarPesquisar);
		linearPesquisaPessoas = (LinearLayout)findViewById(R.id.linearPesquisaPessoas);
		
		//Conecta ao servidor Facebook para acessar os amigos que tem no servidor
		conectarFacebook();
	}

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Call the 'activateApp' method to log an app event for use in analytics and advertising reporting.
		AppEventsLogger.activateApp(this);
		// Refreshes the cached user on every resume; ePull on the application object is cleared
		// here and on both paths that return a profile.
		updateUI();
		((Codevip)getApplication()).ePull = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHelper.onStop();
        
        // Once suggestions are loaded, leaving the screen ends it as cancelled.
        if(fecharActivity){
			// Create intent to deliver some kind of result data
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // The state and exception are ignored; only the user refresh runs.
        updateUI();
    }
    
    /**
     * While user is null, each call sends an asynchronous "me" request whose callback stores the
     * user, so the log below only sees a user fetched by an earlier call.
     */
    private void updateUI() {
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());
        if(user == null){
        	Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
        		@Override
        		public void onCompleted(GraphUser user, Response response) {
        			EncontrarAmigos.this.user = user;
        		}
        	});
        	Request.executeBatchAsync(request);
        }
        
        if (enableButtons && user != null) {
            Log.e("teste","Olá " + user.getFirstName());
        } else {
        	Log.e("teste","Não");
        }
    }
	
	/**
	 * Decides whether conectarFacebook reopens the session plainly or builds one with the full
	 * permission list.
	 */
	private boolean hasFriendListsPermission() {
        Session session = Session.getActiveSession();
        return (session != null && session.getPermissions().contains("read_friendlists"));
    }
	
	public void conectarFacebook(){
		List<String> permissions = new ArrayList<String>();
		// Replaces the empty list created on the previous line.
		permissions = Arrays.asList("email","friends_online_presence","public_profile","read_friendlists","share_item","user_birthday","user_friends","user_hometown","user_location","user_online_presence","user_photos","user_status");
		Session.StatusCallback callbackStatus = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				
				// Only callbacks with an opened session refresh the user and start the server
				// login, which in turn starts the first suggestions load.
				if(session.isOpened()) {
					updateUI();
					acessarFacebookServidor();
					
				}
			}
		};
		
		fecharActivity = false;
		
		// If read_friendlists is already granted on the active session, it is reopened with
		// default settings; otherwise a new session requests every permission in the list.
		if(hasFriendListsPermission())
			Session.openActiveSession(EncontrarAmigos.this, true, callbackStatus);
		else
			openActiveSession(EncontrarAmigos.this, true, callbackStatus, permissions);

	}
	
	/**
	 * Builds a new Session and, when a cached token was loaded or login UI is allowed, makes it
	 * active and opens it for read. Callers here pass true, so it always opens; the null return is
	 * ignored by conectarFacebook.
	 */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {
        Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForRead(openRequest);
            return session;
        }
        return null;
    }
	
	public void acessarFacebookServidor(){
		Log.i("teste","acessarFacebookServidor");
		// Logs in to the app server with the Facebook token, then starts the first suggestions
		// load whatever the server answered.
		@SuppressLint("NewApi") AsyncTask<Void,Void,Void> task  = new AsyncTask<Void,Void,Void>(){
			// A manager of its own for the HTTP helper, fetched when the task is created.
			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objAcessarApp;
			// Captured on the UI thread when the task is built, so the token read in the
			// background comes from that session.
			final Session session = Session.getActiveSession();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando Facebook...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try{
					// Kept in the field so later suggestion requests and the social search screen
					// reuse it.
					tokenFacebook = session.getAccessToken();
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=AcessoFacebook&o=acessarApp&tp=1&cd=&app=1&token=" + session.getAccessToken());
					Log.i("teste","acessarApp: " + jsonResult);
					objAcessarApp = new JSONObject(jsonResult);
				}catch(Exception ex){}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd!=null)
					pd.dismiss();
				try{
					
					// A successful answer only logs and refreshes the user; carregarSugestoes
					// below runs in both cases.
					if(!objAcessarApp.getBoolean("success")){
						Log.e("teste","acessarFacebookServidor false");
					}else{
						updateUI();
						Log.e("teste","acessarFacebookServidor true");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				carregarSugestoes();
			}
		};
		// From API 11 the task runs on the thread pool executor; older devices use execute.
		if (Build.VERSION.SDK_INT >= 11)
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes without setting a result, unlike onBackPressed.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Create intent to deliver some kind of result data
		Intent returnIntent = new Intent();
		// Tells the caller nothing was chosen.
		setResult(RESULT_CANCELED, returnIntent);
		finish();
    }
	
	/**
	 * Requests the next batch with the stored token and the row count so far, then hands the
	 * parsed JSON to preencherVips on the UI thread.
	 */
	public void carregarSugestoes(){
		AsyncTask<Void,Void,Void> task  = new AsyncTask<Void,Void,Void>(){
			JSONObject objDadosVip;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Blocks further scroll-triggered loads while this one is running.
				carregarMais = false;
				pBarPesquisar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try{
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=ControlePerfil&o=sugestaoSeguir&m=1&q=24&token=" + tokenFacebook + "&qtdVisao=" + qtdVisaoGaleraVip);
					objDadosVip = new JSONObject(jsonResult);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				preencherVips(objDadosVip);
			}
		};
		// Uses the executor directly, with no API level check.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	@SuppressLint("NewApi")
	public void preencherVips(JSONObject objPesquisa){
		try{
			if(objPesquisa.getBoolean("success")){
				// Now that the screen has content, leaving it ends the activity (see onStop).
				fecharActivity = true;
				carregarMais = true;
				JSONArray arrayVips = objPesquisa.getJSONArray("dados");
				for(int i=0;i<arrayVips.length();i++){
					JSONObject objVip = arrayVips.getJSONObject(i);
					View vListSeguir = inflater.inflate(R.layout.list_seguir_comum, null);
					// Counted before the row's fields are read, so if a later field throws, the
					// count includes a row that was never added, and the catch skips the rest of
					// the batch.
					qtdVisaoGaleraVip++;
					
					TextView txtNomeVip = (TextView)vListSeguir.findViewById(R.id.txtNomeVip);
					TextView txtVipsEmComum = (TextView)vListSeguir.findViewById(R.id.txtVipsEmComum);
					ImageView imgListParceiros = (ImageView)vListSeguir.findViewById(R.id.imgListParceiros);
					Button bntSeguirPerfil = (Button) vListSeguir.findViewById(R.id.bntSeguirPerfil);
					
					//Carregando a imagem de cada vip para deixar de forma assincrona
					if(!objVip.getString("foto").equals("null")){
						// Photo URLs containing "facebook" get width and height parameters of 65
						// dp in pixels; other URLs load as given.
						if(objVip.getString("foto").contains("facebook")){
							iLoader.displayImage(objVip.getString("foto") + "?width=" + Conversor.dpToPx(65, ctx) + "&height=" + Conversor.dpToPx(65, ctx) , imgListParceiros,optRounded);
						}else{
							iLoader.displayImage(objVip.getString("foto"), imgListParceiros,optRounded);
						}
					}else{
						imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
					}
					
					// The value "1" selects the singular string; any other value is formatted into
					// the plural string as text.
					if(objVip.getString("seguindoComum").equals("1")) 
						txtVipsEmComum.setText(Html.fromHtml(getString(R.string.pessoa_comum)));
					else
						txtVipsEmComum.setText(Html.fromHtml(getString(R.string.pessoas_comum,objVip.getString("seguindoComum"))));
					
					txtNomeVip.setText(objVip.getString("apelido"));
					
					// The profile id is stored as a tag on both the picture and the name, so the
					// shared abrirPerfil listener can read it from whichever view was tapped.
					imgListParceiros.setTag(objVip.getString("id"));
					txtNomeVip.setTag(objVip.getString("id"));
					
					// Reads the stored session on every row; PrefSessao must hold JSON with
					// dadosVip.id, or parsing throws and the rest of the batch is skipped.
					SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
					JSONObject objSessao = new JSONObject(settings.getString("PrefSessao",""));
					
					// The logged-in user's own profile gets no follow button.
					if(objSessao.getJSONObject("dadosVip").getString("id").equals(objVip.getString("id"))){
						//Retirando o botao, pois significa que é o proprio perfil
						bntSeguirPerfil.setVisibility(View.GONE);
					}else{
						// seguirBotao reads this tag as the idVip of its request.
						bntSeguirPerfil.setTag(objVip.getString("id"));
						
						bntSeguirPerfil.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								seguirBotao(v);
							}
						});
					}
					
					
					// Returns the tapped profile's id with RESULT_OK and ePull false, then
					// finishes, the same result onActivityResult forwards from the social search
					// screen.
					View.OnClickListener abrirPerfil = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Codevip)ctx.getApplicationContext()).ePull = false;
							Intent returnIntent = new Intent();
							returnIntent.putExtra("ePull",((Codevip)ctx.getApplicationContext()).ePull);
							returnIntent.putExtra("idVip", v.getTag().toString());
							setResult(RESULT_OK,returnIntent);
							finish();
						}
					};
					
					imgListParceiros.setOnClickListener(abrirPerfil);
					txtNomeVip.setOnClickListener(abrirPerfil);
					
					linearPesquisaPessoas.addView(vListSeguir);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Runs whether the batch succeeded, failed or threw.
		pBarPesquisar.setVisibility(View.GONE);
	}
	
	/**
	 * Flips the button's selected state and label at once, then sends the follow request in the
	 * background without reading the reply; the request has the same form for follow and unfollow.
	 */
	public void seguirBotao(View v){
		Button bntSeguir = (Button)v;
		
		if(bntSeguir.isSelected()){
			Log.e("teste","deseguir");
			bntSeguir.setSelected(false);
			bntSeguir.setText("Seguir");
		}else{
			Log.e("teste","seguir");
			bntSeguir.setSelected(true);
			bntSeguir.setText("Seguindo");
		}
		
		@SuppressLint("NewApi") AsyncTask<Void,Void,Void> task  = new AsyncTask<Void,Void,Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				try{
					ConexaoHttpClient.executaHttpGet(connectivityManager,"c=ControlePerfil&o=seguir&idVip=" + v.getTag().toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				return null;
			}
			
		};
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute(null);
	}
	
	/**
	 * Clears fecharActivity so onStop keeps this screen alive during the social search, and passes
	 * the token to that screen.
	 */
	public void abrirEncontrarAmigosSociais(View v){
		fecharActivity = false;
		Intent it = new Intent(ctx,EncontrarAmigosFacebook.class);
		it.putExtra("token", tokenFacebook);
		startActivityForResult(it, REQ_CODE_PESQUISA);
	}
	
	/**
	 * Shows an invite dialog with three options, each of which cancels the dialog before acting.
	 */
	public void opcoesConvidarAmigos(View v){
		
		View vLayoutOpcoesVisualizacao = inflater.inflate(R.layout.layout_opcoes_convidar, null);
		AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);


		TextView txtFacebook = (TextView)vLayoutOpcoesVisualizacao.findViewById(R.id.txtFacebook);
		TextView txtContatos = (TextView)vLayoutOpcoesVisualizacao.findViewById(R.id.txtContatos);
		TextView txtWhatsApp = (TextView)vLayoutOpcoesVisualizacao.findViewById(R.id.txtWhatsApp);
		

		final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
		alertDialog.setView(vLayoutOpcoesVisualizacao, 0, 0, 0, 0);

		alertDialog.show();
		
		txtFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				sendRequestDialog();
			}
		});
		
		txtContatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Keeps this screen alive while the contact picker is in front.
				fecharActivity = false;
				Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);

				startActivityForResult(intent, PICK_CONTACT);
			}
		});
		
		txtWhatsApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Sends a fixed invite text to one specific app package, wrapped in a chooser.
				Intent waIntent = new Intent(Intent.ACTION_SEND);

				String text = "Já conhece o CodeVIP? Com ele você compra nos lugares que gosta com descontos gigantes, concorre a prêmios e compartilha suas dicas de compra. Tudo isso de graça!\n\nBaixe o aplicativo agora:\nhttps://play.google.com/store/apps/details?id=com.example.app\n\nOu acesse o site:\nhttps://www.site.example";
				waIntent.setType("text/*");
				waIntent.setPackage("com.whatsapp");

				if(waIntent != null){
					waIntent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(waIntent, "Convidar"));
				}
			}
		});
	}
	
	/**
	 * Facebook requests dialog limited to people who do not use the app; a toast appears only when
	 * the reply holds a request id, and cancellation or other errors show nothing.
	 */
	public void sendRequestDialog() {
        Bundle params = new Bundle();
        params.putString("message", "Convidar");
        params.putString("filters", "app_non_users");
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,Session.getActiveSession(), params)).setTitle("Convidar").setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                        
                    }
                } else {
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                        Toast.makeText(ctx, "Convite enviado!", Toast.LENGTH_SHORT).show();
                    }
                }   
            }

        })
        .build();
        requestsDialog.show();
    }

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
		// The last child's bottom minus the visible bottom edge; with a child bottom of 2000, a
		// view height of 800 and a scrollY of 1200, diff is 0 and the next batch is requested.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

		// if diff is zero, then the bottom has been reached
		if (diff == 0) {
			// Loads only when the network is up and no load is pending, or the last one succeeded.
			if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
				if(carregarMais){
					carregarSugestoes();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Lets the active session see every result first so a login flow can finish;
		// getActiveSession must not be null at this point.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, returnedIntent);
		
		switch (requestCode) {
			// Forwards the profile id chosen in the social search to this screen's caller, with
			// ePull false.
			case REQ_CODE_PESQUISA:
				if (resultCode == RESULT_OK) {
					((Codevip)ctx.getApplicationContext()).ePull = false;
					Intent returnIntent = new Intent();
					returnIntent.putExtra("ePull",((Codevip)ctx.getApplicationContext()).ePull);
					returnIntent.putExtra("idVip", returnedIntent.getStringExtra("idVip"));
					setResult(RESULT_OK,returnIntent);
					finish();
				}
			break;
	
			case PICK_CONTACT:
				if (resultCode == RESULT_OK) {
					Uri contactData = returnedIntent.getData();
					// managedQuery ties the cursor to the activity's lifecycle.
					Cursor c = managedQuery(contactData, null, null, null, null);
					
					if (c.moveToFirst()) {
						// Dados do contato anterior nao devem ser reaproveitados
						numero = "";
						email = "";
						String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						// HAS_PHONE_NUMBER is "1" when the contact has at least one phone.
						String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						
						if (hasPhone.equalsIgnoreCase("1")) {
							// Only the first phone row is used, read from its data1 column.
							Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
							phones.moveToFirst();
							numero = phones.getString(phones.getColumnIndex("data1"));
						}
				
						// Emails are looked up for every contact and the first row's data1 is
						// taken; with no email a toast appears, but the invite can still go out
						// with the phone alone.
						Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
						emails.moveToFirst();
						if(emails.getCount() > 0){
							email = emails.getString(emails.getColumnIndex("data1"));
						}else{
							Toast.makeText(ctx, "O contato selecionado não possui email!",Toast.LENGTH_LONG).show();
						}

						// Sends the invite when at least one of phone or email was found.
						if(!numero.equals("") || !email.equals("")){
							
							@SuppressLint("NewApi") AsyncTask<Void,Void,Void> task  = new AsyncTask<Void,Void,Void>(){
								JSONObject objContatos;
								// Not cancellable while the post is in progress.
								final ProgressDialog pd = new ProgressDialog(ctx);
								
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									pd.setMessage("Enviando convite...");
									pd.setCancelable(false);
									pd.setIndeterminate(true);
									pd.show();
								}
								
								@Override
								protected Void doInBackground(Void... params) {
									try{
										//Define um nome para cada parametro
										ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
										
										Log.e("teste",numero + " - " + email);
												
										// Both fields are always sent, and either may be empty.
										nameValuePairs.add(new BasicNameValuePair("numero",numero));
										nameValuePairs.add(new BasicNameValuePair("email",email));
										
										String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager,"c=ControlePerfil&o=contatosAgenda",nameValuePairs);
										
										Log.i("teste","jsonResult: " + jsonResult);
										objContatos = new JSONObject(jsonResult);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									
									if (pd!=null)
										pd.dismiss();
									
									try{
										// Shows the server's "errors" text when success is false;
										// a failed request leaves objContatos null and the
										// exception is caught silently.
										if(!objContatos.getBoolean("success")){
											Toast.makeText(ctx,objContatos.getString("errors"),Toast.LENGTH_LONG).show();
										}
									}catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							};
							if (Build.VERSION.SDK_INT >= 11)
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								task.execute(null);
						}else{
							Toast.makeText(ctx, "O contato selecionado não possui email e telefone!",Toast.LENGTH_LONG).show();
						}
					}
				}
			break;
		}
	}
}
