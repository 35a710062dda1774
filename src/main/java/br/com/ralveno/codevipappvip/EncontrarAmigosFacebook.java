/*
 * Shows a paged list of suggested profiles to follow, loaded from the app's server with a Facebook
 * access token. If the launching intent carries a non-empty "token" extra, the first page loads at
 * once; otherwise a Facebook session is opened, the token is sent to the server, and then the
 * first page loads. Each page is fetched on a background task, and preencherVips adds one row per
 * entry and counts them in qtdVisaoGaleraVip, which is sent as the offset for the next page.
 * Scrolling to the bottom asks for the next page while carregarMais is true. Tapping a photo or
 * name returns RESULT_OK with that profile's id; back, home and onStop return RESULT_CANCELED.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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
import br.com.ralveno.util.ImageLoaderRounded;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncontrarAmigosFacebook extends ActionBarActivity implements ScrollViewListener {
	private UiLifecycleHelper uiHelper; 
	/**
	 * Passes each session state change reported through UiLifecycleHelper on to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback= new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception){
			onSessionStateChange(session, state, exception); 
		}
	};  
	private GraphUser user;
	private ConnectivityManager cn;
	private Context ctx;
    private ImageLoaderRounded imageLoaderRounded;
    private LayoutInflater inflater;
    /**
     * Number of rows added so far, sent as qtdVisao so the server skips what is already shown; for
     * example, after one full page of 24 rows the next request sends 24.
     */
    private int qtdVisaoGaleraVip;
	private String tokenFacebook;
	private ProgressBar pBarPesquisar;
	/**
	 * While true, onStop finishes the activity with RESULT_CANCELED; onResume sets it back to true
	 * each time the screen returns.
	 */
	private boolean fecharActivity = true;
	/**
	 * Gate for scroll paging: listarAmigos clears it before each request, and only a response with
	 * success true sets it again, so a failed page stops further automatic loading.
	 */
	private boolean carregarMais = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encontrar_amigos_facebook);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Seguir amigos");
		actionBar.setDisplayHomeAsUpEnabled(true); 
		
		// UiLifecycleHelper must get onCreate with the saved state here, and the lifecycle methods
		// below forward to it, so it can track the session.
		uiHelper = new UiLifecycleHelper(this, callback); 
		uiHelper.onCreate(savedInstanceState); 
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        imageLoaderRounded = new ImageLoaderRounded(this);
        ctx = this;
        
        ScrollViewExt layoutSrollVips = (ScrollViewExt) findViewById(R.id.layoutSrollVips);
		layoutSrollVips.setScrollViewListener(this);
		
		pBarPesquisar = (ProgressBar)findViewById(R.id.pBarPesquisar);
		
		// Assumes the launching intent has extras; a null or empty token sends the screen through
		// the Facebook login path instead.
		String token = getIntent().getExtras().getString("token");
		if (token != null && !token.equals("")) {
			tokenFacebook = token;
			listarAmigos();
		} else {
			conectarFacebook();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		super.onBackPressed(); 
		finish();
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
			case android.R.id.home: 
				setResult(RESULT_CANCELED, new Intent());
				finish();
				return true;
		} 
		return super.onOptionsItemSelected(item); 
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		uiHelper.onResume();
		// Checks the session again each time the screen comes back, which may start the /me
		// request.
		updateUI(); 
		fecharActivity = true;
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
		// Any stop, including another activity covering this one, ends the screen with
		// RESULT_CANCELED while the flag is true.
		if(fecharActivity == true){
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

	private void onSessionStateChange(Session session, SessionState state, Exception exception){
		/* Você pode executar ações específicas para cada estado aqui */
		updateUI();
	}

	/**
	 * With an open session and no user yet, fires a /me request whose callback stores the user and
	 * calls back here; the second pass finds the user and only logs the first name.
	 */
	private void updateUI(){ 
		Session session = Session.getActiveSession(); 
		boolean enableButtons = (session != null && session.isOpened()); 
		/* Existe uma sessão ativa, então vamos obter informações sobre o usuário */
		if(enableButtons && user == null){
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					EncontrarAmigosFacebook.this.user = user;
					// A failed request (no user) is not sent again from here.
					if (user != null)
						updateUI();
				}
		    });
			Request.executeBatchAsync(request); 
		}
		if (enableButtons && user != null){
			Log.e("teste", "Olá " + user.getFirstName());
		}else{
			Log.e("teste", "Não");
		}
	}
	
	/**
	 * openActiveSession with allowLoginUI true may show the Facebook login UI; each time the
	 * callback sees an open session it logs the stored preference and calls
	 * acessarFacebookServidor, which goes on to load a page.
	 */
	public void conectarFacebook(){
		/* Abre uma sessão ativa, que será usada em chamadas de serviço e isso exibirá uma caixa de diálogo. */
		Session.openActiveSession(this, true, new Session.StatusCallback(){
			@Override 
			public void call(Session session, SessionState state, Exception exception) { 
				if (session.isOpened()) { /* A sessão foi aberta, então executar alguns códigos inicial*/ 
					updateUI();
					SharedPreferences pref = getSharedPreferences("Preferences", Codevip.MODE_PRIVATE);
					Log.i("teste", "face: "+pref.getString("PrefFacebook", ""));
					acessarFacebookServidor();
				} 
			} 
		});	 
	}
	
	/**
	 * Sends the session's token to the server in the background, keeps it in tokenFacebook for the
	 * page requests, then calls listarAmigos whether or not the server reported success.
	 */
	public void acessarFacebookServidor(){
		Log.i("teste", "acessarFacebookServidor");
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			JSONObject objAcessarApp;
			final ProgressDialog pd = new ProgressDialog(ctx);
			// Read when the task object is built, on the calling thread, so doInBackground uses
			// that session.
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
			protected Void doInBackground(Void... voids) {
		        try {
		        	tokenFacebook = session.getAccessToken();
		        	String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager ,"c=AcessoFacebook&o=acessarApp&tp=1&cd=&app=1&token="+session.getAccessToken());
		        	objAcessarApp = new JSONObject(jsonResult);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        return null;
		    }
		    protected void onPostExecute(Void results){
		    	super.onPostExecute(results);
		    	if(pd != null) {
		        	pd.dismiss();
		        }
		    	try {
					// If the request or parse failed, objAcessarApp is null and this throws; the
					// catch logs it, so listarAmigos below still runs.
					if(!objAcessarApp.getBoolean("success")){
						Log.e("teste", "acessarFacebookServidor false");
					}else{
						updateUI();
						Log.e("teste", "acessarFacebookServidor true");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	listarAmigos();
		    }
	    };
	    if(Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[])null);
		}
	}
	
	public void listarAmigos() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject listAmigos;	
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Cleared before the request starts so scroll events during the fetch don't start
				// a second request for the same offset.
				carregarMais = false;
				pBarPesquisar.setVisibility(View.VISIBLE);
			}
			
		    @Override
			protected Void doInBackground(Void... voids) {
		        try {
		        	// Asks for 24 suggestions starting after the qtdVisaoGaleraVip rows already
		        	// shown.
		        	String jsonResult = ConexaoHttpClient.executaHttpGet(cn, "c=ControlePerfil&o=sugestaoSeguir&m=1&tpSeguir=3&q=24&token="+tokenFacebook+"&qtdVisao="+qtdVisaoGaleraVip);
		        	listAmigos = new JSONObject(jsonResult);
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        return null;
		    }
		    protected void onPostExecute(Void results){
		    	super.onPostExecute(results);
		    	// On a failed request listAmigos is still null; preencherVips then throws inside
		    	// its own try, hides the progress bar, and leaves carregarMais false.
		    	preencherVips(listAmigos);
		    }
	    };
	    if(Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[])null);
		}
	}
    @SuppressLint("NewApi")
	public void preencherVips(JSONObject objPesquisa){
		try{
			if(objPesquisa.getBoolean("success")){	
				carregarMais = true;
				JSONArray arrayVips = objPesquisa.getJSONArray("dados");
				// An empty page shows a toast, but carregarMais is already true, so the next
				// bottom scroll asks again with the same offset.
				if(arrayVips.length() != 0) {
					for (int i = 0; i < arrayVips.length(); i++) {
						JSONObject objVip = arrayVips.getJSONObject(i);
						
						View vListSeguir = inflater.inflate(R.layout.list_seguir, null);
						qtdVisaoGaleraVip++;
						TextView txtNomeVip = (TextView)vListSeguir.findViewById(R.id.txtNomeVip);
				        ImageView imgListParceiros = (ImageView)vListSeguir.findViewById(R.id.imgListParceiros);
				        Button bntSeguirPerfil = (Button)vListSeguir.findViewById(R.id.bntSeguirPerfil);
				        // Facebook photo URLs get width and height parameters equal to 65dp in
				        // pixels so the image is fetched at the size shown.
				        if(objVip.getString("foto").contains("facebook")){
				        	imageLoaderRounded.DisplayImage(objVip.getString("foto")+"?width="+Conversor.dpToPx(65, ctx)+"&height="+Conversor.dpToPx(65, ctx), imgListParceiros, R.drawable.sem_foto_redondo);
				        }else{
					        imageLoaderRounded.DisplayImage(objVip.getString("foto"), imgListParceiros, R.drawable.sem_foto_redondo);
				        }
				        txtNomeVip.setText(objVip.getString("apelido"));
						// The id is set as the tag on all three views so the shared listeners read
						// it back from whichever view was tapped.
						bntSeguirPerfil.setTag(objVip.getString("id"));
						imgListParceiros.setTag(objVip.getString("id"));
						txtNomeVip.setTag(objVip.getString("id"));
						
						//BOTÂO SEGUIR
						if(!objVip.getString("jasigo").equals("0")){
							bntSeguirPerfil.setSelected(true);
							bntSeguirPerfil.setText("Seguindo");
						}
						bntSeguirPerfil.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								seguirBotao(v);
							}
						});
				
						//ABRIR PERFIL
						View.OnClickListener abrirPerfil = new View.OnClickListener() {
							public void onClick(View v) {
								((Codevip)ctx.getApplicationContext()).ePull = false;
								Intent returnIntent = new Intent();
								returnIntent.putExtra("ePull", ((Codevip)ctx.getApplicationContext()).ePull);
								returnIntent.putExtra("idVip", v.getTag().toString());
								setResult(RESULT_OK, returnIntent);
								finish();
							}
						};
						imgListParceiros.setOnClickListener(abrirPerfil);
						txtNomeVip.setOnClickListener(abrirPerfil);
					
						// Rows are appended to the end of this layout, so each new page adds below
						// the earlier ones.
						LinearLayout linearPesquisaPessoas = (LinearLayout) findViewById(R.id.linearPesquisaPessoas);
						linearPesquisaPessoas.addView(vListSeguir);
					}
				}else{
					Toast.makeText(ctx, "Não foi possível encontrar seus amigos!", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ctx, objPesquisa.getString("errors"), Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Runs after the catch too, so the progress bar is hidden on every outcome.
		pBarPesquisar.setVisibility(View.GONE);
	}
	
	/**
	 * Flips the button's selected state and text at once, then sends the same "seguir" request for
	 * the tagged id in either direction; the response is not read, so the button keeps its new
	 * state whatever the server answers.
	 */
	public void seguirBotao(View v) {
		Button bntSeguir = (Button)v;
		if(bntSeguir.isSelected()){
			Log.e("teste", "deseguir");
			bntSeguir.setSelected(false);
			bntSeguir.setText("Seguir");
		} else {
			Log.e("teste", "seguir");
			bntSeguir.setSelected(true);
			bntSeguir.setText("Seguindo");
		}
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
		    @Override
			protected Void doInBackground(Void... voids) {
		        try {
		        	ConexaoHttpClient.executaHttpGet(cn, "c=ControlePerfil&o=seguir&idVip="+v.getTag().toString());
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        return null;
		    }
	    };
	    if(Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[])null);
		}
	}
	
	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
		// Distance from the last child's bottom to the bottom of the visible area; for example, a
		// child bottom of 2000 with height 800 and scrollY 1200 gives 0, meaning the end is
		// reached.
		View view = scrollView.getChildAt(scrollView.getChildCount()-1);
		int diff = (view.getBottom()-(scrollView.getHeight()+scrollView.getScrollY()));
		// Loads the next page only at the exact bottom, with a network available, and when no
		// earlier page request is in flight or has failed.
		if(diff == 0 && ConexaoHttpClient.isNetworkAvailable(cn) && carregarMais){
			listarAmigos();
		}
	}
}
