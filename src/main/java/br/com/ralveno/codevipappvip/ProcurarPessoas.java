/*
 * Lets the user search for people to tag and keep a list of the chosen ones. Typing in the search
 * field is debounced with a Handler and a Runnable. carregarPesquisa then fetches matches on a
 * background AsyncTask, logging in again from saved preferences when the application holds no
 * login object, and preencherListaPessoas shows the results in the list. A picked result arrives
 * through selectItem, which adds a checkbox row via adicionarPessoaMarcada and preencherMarcacoes,
 * keeping listPessoas in step with the checkbox container. The chosen list starts from the
 * application's listPessoas and is written back there only by the menu item.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.EntryItem;
import br.com.ralveno.util.Item;
import br.com.ralveno.util.LazyImageLoadAdapter;
import br.com.ralveno.util.PessoaMarcada;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") public class ProcurarPessoas extends ActionBarActivity{
	LayoutInflater inflater;
	ListView listPesquisaMarcacao;
	LinearLayout layoutCBox;
	EditText edtProcurarMarc;
	Context ctx;
	Activity act;
	ConnectivityManager connectivityManager;
	ProgressBar pBar1;
	private String oldTxt = "";
	JSONArray dadosPessoas;
	/**
	 * People currently shown as checked rows, in the same order as layoutCBox's children; onCreate
	 * fills it from the application's list.
	 */
	List<PessoaMarcada> listPessoas = new ArrayList<PessoaMarcada>();
	private String buscaVip;
	private long idle_min = 1000; // wait for typing to settle
	private long last_text_edit = 0;
	private Handler h = new Handler();
	/**
	 * Set while input_finish_checker runs, so a second run cannot start a search in the meantime.
	 */
	private boolean already_queried = false;
	// The search in flight: a newer one cancels it, so its answer is not shown.
	private AsyncTask<Void, Void, Void> taskPesquisa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_procurar_pessoas);
		ctx = this;
		act = this;
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Marcação");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ImageLoader iLoader = ImageLoader.getInstance();
		iLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		listPesquisaMarcacao = (ListView) findViewById(R.id.listPesquisaMarcacao);
		layoutCBox = (LinearLayout) findViewById(R.id.layoutCBox);
		pBar1 = (ProgressBar) findViewById(R.id.pBar1);
		
		// Turns each person already tagged in the application into a checkbox row;
		// preencherMarcacoes also appends each one to this activity's listPessoas.
		for (int i=0; i< ((Codevip) act.getApplication()).listPessoas.size(); i++) {
			preencherMarcacoes(((Codevip) act.getApplication()).listPessoas.get(i).nome, ((Codevip) act.getApplication()).listPessoas.get(i).id);
		}
		
		edtProcurarMarc = (EditText) findViewById(R.id.edtProcurarMarc);
		edtProcurarMarc.addTextChangedListener(new TextWatcher() {
			boolean mEditing = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {    
				// Guards against reentry in case the text changes again while this callback is
				// running.
				if (!mEditing) {
					mEditing = true;
					buscaVip = s.toString().toLowerCase(Locale.getDefault());
					last_text_edit = System.currentTimeMillis();
                    // Each edit posts its own check, and only a check that finds the last edit old
                    // enough starts a search (see input_finish_checker).
                    h.postDelayed(input_finish_checker, idle_min);
					
					mEditing = false;
				}
			}
		});
				
		// Loads the first results with an empty name.
		carregarPesquisa("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.procurar_pessoas, menu);
		MenuItem itemMarcarPessoa = menu.findItem(R.id.itemMarcarPessoa);		
		itemMarcarPessoa.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			// Hands this activity's list to the application, so choices are kept only when leaving
			// through this item; the home button just finishes.
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				((Codevip) act.getApplication()).listPessoas = listPessoas;
				finish();
				return false;
			}
		});				
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            result = true;
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    return result;
	}

	private Runnable input_finish_checker = new Runnable() {
		
	
        public void run() {
            // Runs idle_min (1000 ms) after an edit and passes only if the latest edit is more
            // than 500 ms old. With edits at 0 and 700 ms, checks run at 1000 and 1700 ms: the
            // first fails because 1000 is not above 700+500, and the second passes.
            if (System.currentTimeMillis() > (last_text_edit + idle_min - 500) && !already_queried) {
            	already_queried = true;
            	// Skips a search for the same text as last time, such as when typing ends back
            	// where it started.
            	if(!buscaVip.equals(oldTxt)) {
            		oldTxt = buscaVip;
            		carregarPesquisa(buscaVip);
            	}
            	already_queried = false;
            }
        }
    };
	
    /**
     * Fetches people matching txtPesq, hiding the list behind the progress bar until the answer is
     * shown or a re-login is handled.
     */
    private void carregarPesquisa(final String txtPesq) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objPes;
			JSONObject objAcesso;
			boolean opExecutada=true;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listPesquisaMarcacao.setVisibility(View.GONE);
				pBar1.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {		
					// The typed text is URL-encoded as UTF-8 so spaces and accents survive in the
					// query string.
					String jsonResultQuem = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePerfil&o=quemPossoMarcar&nome="+URLEncoder.encode(txtPesq, "UTF-8"));
					objPes = new JSONObject(jsonResultQuem);

					// With no login object in the application, the session is rebuilt from saved
					// preferences: the Facebook token when PrefLogarFacebook is "1", otherwise the
					// stored user and password. The search answer is then ignored.
					if(((Codevip) ctx.getApplicationContext()).getObjLogin() == null) {
						opExecutada = false;
						SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
						String jsonResult;  
						if(settings.getString("PrefLogarFacebook", "").equals("1")){
							jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=AcessoFacebook&o=acessar&tp=1&token=" + settings.getString("PrefTokenFacebook", ""));
						} else {
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("usuarioLogin", settings.getString("PrefUsuario", "")));
							nameValuePairs.add(new BasicNameValuePair("senhaLogin", settings.getString("PrefSenha", "")));
							jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso", nameValuePairs);
						}
						objAcesso = new JSONObject(jsonResult);
						((Codevip) ctx.getApplicationContext()).setObjLogin(objAcesso);
						SharedPreferences.Editor editor = settings.edit();
						// The raw login reply is saved as PrefSessao.
						editor.putString("PrefSessao", jsonResult);
						editor.commit();							
					}
				} catch (Exception e) {
				}
				return null;
			}
			
			
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pBar1.setVisibility(View.GONE);
				try {
					// After a re-login, a successful login repeats the same search, which now
					// finds a login object, and a failed one opens Login. If the re-login threw,
					// objAcesso is null and the inner catch shows the error toast.
					if(!opExecutada){
						try {
							if(objAcesso.getBoolean("success")) {
								carregarPesquisa(txtPesq);
							}
							else {
								Intent it = new Intent(ctx, Login.class);
								startActivity(it);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
						}
					} else if(objPes.getBoolean("success")) {
						preencherListaPessoas(objPes);					
					} else {
						// The server's errors value is shown as it is.
						Toast.makeText(ctx, objPes.getString("errors"), Toast.LENGTH_SHORT).show();
					}					
				} catch (Exception e) {
					e.printStackTrace();
					// Also reached when the request failed in doInBackground, which swallows
					// exceptions and leaves objPes null.
					Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
				}				
			}
		};
		
		if (taskPesquisa != null)
			taskPesquisa.cancel(false);
		// Storing the new task before starting it keeps taskPesquisa pointing at the newest
		// search.
		taskPesquisa = task;
		// On Honeycomb and later, THREAD_POOL_EXECUTOR lets this task run alongside other
		// AsyncTasks instead of queueing behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);
    }
    
	@SuppressWarnings("unused")
	private void carregarSugestoes() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objPes;			
		
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pBar1.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {		
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePerfil&o=quemPossoMarcar");
					objPes = new JSONObject(jsonResult);				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}			
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pBar1.setVisibility(View.GONE);
				preencherListaPessoas(objPes);	
			}
		};
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);
	}						
		
	/**
	 * Expects a "dados" array whose entries each have id, nome and foto strings. One bad entry or
	 * a missing array aborts the whole update and leaves the list hidden, as onPreExecute set it.
	 */
	public void preencherListaPessoas(JSONObject objPes) {
		ArrayList<Item> items = new ArrayList<Item>();
		try {
			dadosPessoas = objPes.getJSONArray("dados");
			
			for(int i=0; i<dadosPessoas.length(); i++) {
				JSONObject pessoa = dadosPessoas.getJSONObject(i);				
				items.add(new EntryItem(10,pessoa.getString("id"),pessoa.getString("nome"),pessoa.getString("foto")));				
			}				
			LazyImageLoadAdapter lazyAdapter = new LazyImageLoadAdapter(act, items);			
			listPesquisaMarcacao.setAdapter(lazyAdapter);	
			
			listPesquisaMarcacao.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void adicionarPessoaMarcada(String tag) {
		boolean jaAdd=false;
		// For the tag "42-Ana-Maria", id is "42" and nome is "Ana-Maria".
		String id = tag.split("-")[0];
		// Only the first "-" ends the id: a name may hold one too.
		String nome = tag.split("-", 2)[1];		
		// A person already in listPessoas with the same id is not added twice.
		for(int i=0;i<listPessoas.size();i++)
			if(id.equals(listPessoas.get(i).id))
				jaAdd=true;
		if(!jaAdd)
			preencherMarcacoes(nome, id);
	}
	
	/**
	 * Adds one checked row for the person and appends the person to listPessoas, then resizes the
	 * scroll area around the rows.
	 */
	private void preencherMarcacoes(String nome, String id) {
		View vPessoaMarcada = inflater.inflate(R.layout.layout_pessoa_marcada, null);
		CheckBox cBoxMarcado = (CheckBox) vPessoaMarcada.findViewById(R.id.cBoxMarcado);
		cBoxMarcado.setText(nome);
		cBoxMarcado.setTag(id);		
		listPessoas.add(new PessoaMarcada(id, nome));
		
		cBoxMarcado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if(!isChecked) {
					// Removes the list entry at the position layoutCBox reports for this checkbox,
					// so the list must stay in the same order as the container's children.
					listPessoas.remove(layoutCBox.indexOfChild(buttonView));
					layoutCBox.removeView(buttonView);					
				}					
			}
		});
		
		layoutCBox.addView(vPessoaMarcada);
		
		// Posted so the resize runs after the new row is attached. From four rows up, the scroll
		// area is capped at 128 dp and scrolled to the bottom; below that it wraps its content.
		layoutCBox.post(new Runnable() {
			
			@Override
			public void run() {
				ScrollView scrollCBox = (ScrollView) findViewById(R.id.scrollCBox);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollCBox.getLayoutParams();
				if(layoutCBox.getChildCount() >= 4) {														
					lp.height = Conversor.dpToPx(128, ctx);
					scrollCBox.setLayoutParams(lp);
					scrollCBox.fullScroll(View.FOCUS_DOWN);					
				}
				else {
					lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					scrollCBox.setLayoutParams(lp);
				}					
			}
		});
	}
	
	/**
	 * Only tp 0 is handled. Clearing the search field also fires the text watcher, so after the
	 * debounce the list reloads for an empty name if the last search was not empty.
	 */
	public void selectItem(int tp, String obs) {	 
		switch (tp){
		case 0:
			edtProcurarMarc.setText("");
			adicionarPessoaMarcada(obs);
			break;
		}
	}
}
