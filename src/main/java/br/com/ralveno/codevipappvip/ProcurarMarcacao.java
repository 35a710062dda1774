/*
 * Lets the user pick a company to tag. It lists the companies of the saved city, filters them as
 * the user types, and returns the chosen company's id and name to the caller as the activity
 * result. Companies come first from a JSON cache in SharedPreferences and then from a server
 * request that refreshes the cache; if the application holds no login object, that request logs in
 * first and then reruns itself. When typed text matches no company, a "new company" row opens a
 * dialog to pick a state and city, or mark an online shop. That dialog saves the city and starts
 * Postagem with the share data taken from the launching intent.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveno.util.AsyncTask;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.EntryItem;
import br.com.ralveno.util.Item;
import br.com.ralveno.util.LazyImageLoadAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProcurarMarcacao extends ActionBarActivity {

	Activity act;
	Context ctx;
	EditText edtProcurarMarc;
	/**
	 * Query typed by the user, lowercased and stripped of non-ASCII characters by the text
	 * watcher; compared against names normalized the same way.
	 */
	String pesquisaMarc;
	SharedPreferences settings;
	ConnectivityManager connectivityManager;
	LayoutInflater inflater;
	String uf;
	String cidadeUf;
	TextView txtCidade;
	/**
	 * Whole "dados" array from the last cached or server response, including companies of other
	 * cities; the typed search scans all of it, while preencherListaEmpresas shows only the saved
	 * city's entries.
	 */
	JSONArray dadosEmpresas;
	AutoCompleteTextView autoComplCidade;
	/**
	 * True only once a city suggestion has been clicked or the saved city has been prefilled;
	 * together with lojaVirtual it decides whether Adicionar proceeds.
	 */
	boolean escolheuCidade;
	Spinner spnEstado;
	/**
	 * Holds the spinner position of the chosen state, which equals the state id because the list
	 * keeps ids 1 to 27 in order after a header at position 0.
	 */
	int idEstado = 0;
	int idCidade = 0;
	/**
	 * Copies of idEstado and idCidade taken when the online-shop box is checked, so unchecking it
	 * can restore the user's earlier choice.
	 */
	int idEstadoOld = 0;
	int idCidadeOld = 0;
	boolean lojaVirtual = false;
	CheckBox cBoxLojaOnLine;

	/**
	 * Last query that was rendered, so an unchanged query does no work. Because it starts empty,
	 * an empty query is only searched after some other query has been shown.
	 */
	String oldPesquisa = "";
	
	List<String> listEstados = new ArrayList<String>();
	/**
	 * Parallel lists: the city name at index i has its id at the same index in listIdCidades, so
	 * both are always rebuilt together.
	 */
	List<String> listCidades = new ArrayList<String>();
	List<Integer> listIdCidades = new ArrayList<Integer>();

	// compartilhamento
	String action;
	/**
	 * Share data read from the launching intent in onCreate and forwarded unchanged to Postagem
	 * when a new company is added.
	 */
	String type;
	Parcelable parcelable;
	String txtExtra;
	
	private long idle_min = 800;
	private long last_text_edit = 0;
	private Handler h = new Handler();
	private boolean already_queried = false;
	private Runnable input_finish_checker = new Runnable() {

		@Override
		public void run() {
			if (System.currentTimeMillis() > (last_text_edit + idle_min -500) && already_queried == false) {
				already_queried = true;
				mostrarResultadosPesquisados(pesquisaMarc);
				already_queried = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_procurar_marcacao);

		act = this;
		ctx = this;
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settings = ProcurarMarcacao.this.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Marcação");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// cria configuração padrao da universal-image-loader
		ImageLoader iLoader = ImageLoader.getInstance();
		// The image loader must be initialized before any LazyImageLoadAdapter below starts
		// loading company photos.
		iLoader.init(ImageLoaderConfiguration.createDefault(this));

		// compartilhamento
		Intent it = getIntent();
        action = it.getAction();
        type = it.getType();
        parcelable = it.getParcelableExtra(Intent.EXTRA_STREAM);
        txtExtra = it.getStringExtra(Intent.EXTRA_TEXT);
		
		txtCidade = (TextView) findViewById(R.id.txtCidade);

		edtProcurarMarc = (EditText) findViewById(R.id.edtProcurarMarc);

		// ao digitar algo na pesquisa de acordo com o que vai sendo digitado vai mostrando as sugestoes
		edtProcurarMarc.addTextChangedListener(new TextWatcher() {

			// Guards against re-entry while the query is being rebuilt, so the search runs once
			// per user edit.
			boolean mEditing = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!mEditing) {
					mEditing = true;
					
					// NFD splits accented letters into base letter plus mark and the regex drops
					// the marks, so "Café" becomes "cafe" and matches names normalized the same
					// way.
					pesquisaMarc = Normalizer.normalize(s.toString().toLowerCase(Locale.getDefault()), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
					mostrarResultadosPesquisados(pesquisaMarc);

					mEditing = false;
				}
			}
		});

		// carregar as empresas
		if (!settings.getString("PrefMarcarEmpresas", "").equals("")) {
			try {
				preencherListaEmpresas(new JSONObject(settings.getString("PrefMarcarEmpresas", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		carregarEmpresas();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing the field triggers the watcher; if an earlier query was shown, the empty query
		// then matches every entry in dadosEmpresas, since every string contains "".
		edtProcurarMarc.setText("");
		
		// Header text is rebuilt from preferences on every resume, so a city saved by the
		// add-company dialog shows up when the user returns here.
		setCidadeUf(settings.getString("PrefCidade", ""), settings.getString("PrefUf", ""));
		txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown at all.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaving through the up button clears the application's ePull flag and finishes
			// without setting a result.
			Log.e("teste", "estado app: " + ((Codevip) getApplication()).getEstadoApp());
			((Codevip) getApplication()).ePull = false;
			finish();
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}

		return retorno;
	}

	// ação quando for clicado no botão voltar do android
	@Override
	public void onBackPressed() {
		// The back key does the same as the up button: clear ePull and finish.
		super.onBackPressed();
		((Codevip) getApplication()).ePull = false;
		finish();
	}

	@SuppressLint("NewApi")
	public void mostrarResultadosPesquisados(String txtPesquisa) {
		if(!oldPesquisa.equals(txtPesquisa)){
			oldPesquisa = txtPesquisa;
			try {
				ListView listPesquisaMarcacao = (ListView) findViewById(R.id.listPesquisaMarcacao);
				ArrayList<Item> items = new ArrayList<Item>();
	
				boolean empresaExiste = false;

				for (int i = 0; i < dadosEmpresas.length(); i++) {
					JSONObject objEmpresa = dadosEmpresas.getJSONObject(i);
	
					String nomeSemAcento;
					// Below API level 9 names are only lowercased, so names with accents keep them
					// while the query has already lost them.
					if (Build.VERSION.SDK_INT >= 9) {
						nomeSemAcento = Normalizer
								.normalize(objEmpresa.getString("nome").toLowerCase(Locale.getDefault()), Normalizer.Form.NFD)
								.replaceAll("[^\\p{ASCII}]", "");
					} else {
						nomeSemAcento = objEmpresa.getString("nome").toLowerCase(Locale.getDefault());
					}
	
					if (nomeSemAcento.contains(txtPesquisa)) {
						empresaExiste = true;
						items.add(new EntryItem(9, objEmpresa.getString("id"), objEmpresa.getString("nome"), objEmpresa
								.getString("foto")));
					}
	
				}
	
				// The fallback row gets an empty id, the raw typed text and a local icon;
				// selectItem treats the empty id as a request to register a new company.
				if (!empresaExiste && edtProcurarMarc.getText().toString().trim().length() != 0) {
					items.add(new EntryItem(9, "", edtProcurarMarc.getText().toString(), R.drawable.icon_nova_empresa));
				}

				// cria o adapter que terá a lista com imagens que serão carregadas de forma assíncrona
				LazyImageLoadAdapter lazyAdapter = new LazyImageLoadAdapter(act, items);
				listPesquisaMarcacao.setAdapter(lazyAdapter);
				listPesquisaMarcacao.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty id opens the add-company dialog for that name; any other id is returned to the
	 * caller as RESULT_OK with extras "id" and "empresa", and the activity finishes.
	 */
	public void selectItem(String id, String nome) {
		try {
			Log.v("teste", "id: " + id);
			if (id.equals("")) {
				mostrarDialogAddEmpresa(nome);
			} else {
				Intent it = new Intent();
				it.putExtra("id", id);
				it.putExtra("empresa", nome);
				Log.v("teste", "empresa: " + nome);
				setResult(RESULT_OK, it);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the add-company dialog. States load into the spinner first; picking a state then
	 * loads its cities into the autocomplete field, and Adicionar needs either a clicked city or
	 * the online-shop box.
	 */
	public void mostrarDialogAddEmpresa(final String nome) {
		View vCadastroEmpresa = inflater.inflate(R.layout.layout_cadastro_empresa, null);
		AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
		spnEstado = (Spinner) vCadastroEmpresa.findViewById(R.id.spnEstado);
		autoComplCidade = (AutoCompleteTextView) vCadastroEmpresa.findViewById(R.id.autoComplCidade);
		cBoxLojaOnLine = (CheckBox) vCadastroEmpresa.findViewById(R.id.cBoxLojaOnLine);
		cBoxLojaOnLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking disables the state spinner and replaces the ids with fixed values,
				// saving the previous ids only if a state had been chosen; unchecking re-enables
				// the spinner and restores those ids if any were saved.
				if(isChecked){
					spnEstado.setEnabled(false);
					lojaVirtual = true;
					if(idEstado != 0){
						idEstadoOld = idEstado;
						idCidadeOld = idCidade;
					}
					// loja online usa estado e cidade fixos
					idEstado = 28;
					idCidade = 5566;
				} else {
					spnEstado.setEnabled(true);
					lojaVirtual = false;
					if(idEstadoOld != 0){
						idEstado = idEstadoOld;
						idCidade = idCidadeOld;
					}
				}
			}
		});

		 AsyncTask<Void, Void, Void> taskEstados = new AsyncTask<Void, Void, Void>() {

			JSONObject objEstados;

			@Override
			protected void onPreExecute() {
				// Placeholder shown while the task runs; doInBackground then replaces the list
				// object rather than clearing it.
				listEstados.add("Carregando estados...");
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx,
						android.R.layout.simple_spinner_item, listEstados);
				spnEstado.setAdapter(arrayAdapter);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					// Built-in list of the 27 states, parsed as if it were a server response.
					// Their order matches their ids 1 to 27, which the spinner position logic
					// relies on.
					String jsonEstados = "{\"success\":true,\"estados\":[{\"id\":\"1\",\"nome\":\"Acre\",\"uf\":\"AC\"},{\"id\":\"2\",\"nome\":\"Alagoas\",\"uf\":\"AL\"},{\"id\":\"3\",\"nome\":\"Amazonas\",\"uf\":\"AM\"},{\"id\":\"4\",\"nome\":\"Amapá\",\"uf\":\"AP\"},{\"id\":\"5\",\"nome\":\"Bahia\",\"uf\":\"BA\"},{\"id\":\"6\",\"nome\":\"Ceará\",\"uf\":\"CE\"},{\"id\":\"7\",\"nome\":\"Distrito Federal\",\"uf\":\"DF\"},{\"id\":\"8\",\"nome\":\"Espírito Santo\",\"uf\":\"ES\"},{\"id\":\"9\",\"nome\":\"Goiás\",\"uf\":\"GO\"},{\"id\":\"10\",\"nome\":\"Maranhão\",\"uf\":\"MA\"},{\"id\":\"11\",\"nome\":\"Minas Gerais\",\"uf\":\"MG\"},{\"id\":\"12\",\"nome\":\"Mato Grosso do Sul\",\"uf\":\"MS\"},{\"id\":\"13\",\"nome\":\"Mato Grosso\",\"uf\":\"MT\"},{\"id\":\"14\",\"nome\":\"Pará\",\"uf\":\"PA\"},{\"id\":\"15\",\"nome\":\"Paraíba\",\"uf\":\"PB\"},{\"id\":\"16\",\"nome\":\"Pernambuco\",\"uf\":\"PE\"},{\"id\":\"17\",\"nome\":\"Piauí\",\"uf\":\"PI\"},{\"id\":\"18\",\"nome\":\"Paraná\",\"uf\":\"PR\"},{\"id\":\"19\",\"nome\":\"Rio de Janeiro\",\"uf\":\"RJ\"},{\"id\":\"20\",\"nome\":\"Rio Grande do Norte\",\"uf\":\"RN\"},{\"id\":\"21\",\"nome\":\"Rondônia\",\"uf\":\"RO\"},{\"id\":\"22\",\"nome\":\"Roraima\",\"uf\":\"RR\"},{\"id\":\"23\",\"nome\":\"Rio Grande do Sul\",\"uf\":\"RS\"},{\"id\":\"24\",\"nome\":\"Santa Catarina\",\"uf\":\"SC\"},{\"id\":\"25\",\"nome\":\"Sergipe\",\"uf\":\"SE\"},{\"id\":\"26\",\"nome\":\"São Paulo\",\"uf\":\"SP\"},{\"id\":\"27\",\"nome\":\"Tocantins\",\"uf\":\"TO\"}]}";
					objEstados = new JSONObject(jsonEstados);
					listEstados = new ArrayList<String>();
					// Header at index 0 shifts every state one place, so the state at array index
					// i sits at spinner position i + 1.
					listEstados.add("Estado");

					JSONArray arrayEst = objEstados.getJSONArray("estados");
					for (int i = 0; i < arrayEst.length(); i++) {
						JSONObject objEst = arrayEst.getJSONObject(i);
						listEstados.add(objEst.getString("nome"));
					}
					return null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// If parsing failed, objEstados is null, this call throws and the catch shows
					// the load error instead.
					if (objEstados.getBoolean("success")) {
						int idEstadoPadrao = 0;

						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1,
								listEstados);
						spnEstado.setAdapter(arrayAdapter);

						// Preselects the saved state: a saved uf of "BA" is found at array index 4
						// and selected at position 5. If nothing matches, the header at position 0
						// stays selected.
						for (int i = 0; i < objEstados.getJSONArray("estados").length(); i++) {
							if (objEstados.getJSONArray("estados").getJSONObject(i).getString("uf")
									.equals(settings.getString("PrefUf", ""))) {
								idEstadoPadrao = i + 1;
								break;
							}
						}

						spnEstado.setSelection(idEstadoPadrao);

						spnEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View v, final int posicao, long id) {
								// Position 0 is the header, so selecting it loads no cities and
								// changes no ids.
								if (posicao != 0) {
									idEstado = posicao;

									autoComplCidade.setText("");
									autoComplCidade.setHint("Carregando cidades...");
									escolheuCidade = false;
									
									try {
										// The uf is read at posicao - 1 to undo the header shift;
										// it is later saved to preferences and compared with the
										// saved uf.
										uf = objEstados.getJSONArray("estados").getJSONObject((posicao - 1)).getString("uf");
									} catch (Exception e) {
										uf = "";
									}

									AsyncTask<Void, Void, Void> taskCidades = new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(Void... params) {

											try {
												// Cities are requested by state id, which here is
												// the spinner position.
												String jsonCidades = ConexaoHttpClient.executaHttpGet(connectivityManager,
														"c=Site&o=carregarCidades&idE=" + idEstado);
												JSONObject objCidades = new JSONObject(jsonCidades);

												if (objCidades.getBoolean("success")) {
													JSONArray arrayCidade = objCidades.getJSONArray("dados");
													// New lists are built only on a successful reply. On
													// failure the previous state's cities stay in place
													// and the adapter below is built from them.
													listCidades = new ArrayList<String>();
													listIdCidades = new ArrayList<Integer>();
													for (int i = 0; i < arrayCidade.length(); i++) {
														JSONObject objCidade = arrayCidade.getJSONObject(i);
														listCidades.add(objCidade.getString("nome"));
														listIdCidades.add(objCidade.getInt("id"));
													}
												} else {
													return null;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {

											ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
													android.R.layout.select_dialog_item, listCidades);
											
											escolheuCidade = false;
											autoComplCidade.setEnabled(true);
											autoComplCidade.setHint("Cidade");
											// Suggestions appear after the first typed character.
											autoComplCidade.setThreshold(1);
											autoComplCidade.setAdapter(adapter);
											autoComplCidade.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position,
														long rowId) {
													// Finds the id by matching the field text against
													// the names, first exact match wins; if no name
													// matches, index 0 is kept and the first city's id
													// is used. For example, clicking "Salvador" at index
													// 3 takes listIdCidades.get(3).
													int idCidadeAux = 0;
													for(int i=0; i < listCidades.size(); i++){
														if(listCidades.get(i).toString().equals(autoComplCidade.getText().toString())){
															idCidadeAux = i;
															break;
														}
													}
													idCidade = listIdCidades.get(idCidadeAux);
													escolheuCidade = true;
												}
											});
											// In the saved city's state, that city is preselected
											// and counted as chosen, so Adicionar works without
											// picking a city again. Another state needs a city.
											if (uf.equals(settings.getString("PrefUf", ""))) {
												autoComplCidade.setText(settings.getString("PrefCidade", ""));
												idCidade = Integer.parseInt(settings.getString("PrefIdCidade", ""));
												escolheuCidade = true;
											}
										}
									};
									// From API 11 the task runs on the thread pool, so it does not
									// wait behind other tasks on the default serial executor.
									if (Build.VERSION.SDK_INT >= 11) {
										taskCidades.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										taskCidades.execute(null);
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					} else {
						erroCarregarEstados();
					}
				} catch (Exception e) {
					e.printStackTrace();
					erroCarregarEstados();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			taskEstados.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskEstados.execute(null);
		}
		
		opcoesVisualDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A typed but unclicked city name leaves escolheuCidade false, so only a
				// suggestion click, the prefilled saved city or the online box lets the company be
				// added.
				if(escolheuCidade || lojaVirtual){
					dialog.dismiss();

					// The chosen city becomes the saved current city, so onResume and later
					// company loads use it.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PrefIdCidade", String.valueOf(idCidade));
					editor.putString("PrefCidade", autoComplCidade.getText().toString());
					editor.putString("PrefUf", uf);
					editor.commit();

					// The empty id marks a new company for Postagem. The same intent is set as
					// this activity's result and also started directly, and this activity is not
					// finished here.
					Intent it = new Intent(ctx, Postagem.class);
					it.putExtra("id", "");
					it.putExtra("idCidade", idCidade);
					it.putExtra("empresa", nome);
					it.putExtra("action", action);
					it.putExtra("type", type);
					it.putExtra("parcelable", parcelable);
					it.putExtra("txtExtra", txtExtra);
					setResult(RESULT_OK, it);
					startActivity(it);
				} else {
					Toast.makeText(ctx, "Favor escolher uma cidade válida!", Toast.LENGTH_LONG).show();
				}
			}
		});

		AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
		// Zero spacing lets the inflated layout fill the dialog edge to edge.
		alertDialog.setView(vCadastroEmpresa, 0, 0, 0, 0);
		alertDialog.show();

	}

	/**
	 * Shows the error and leaves the spinner with a single header entry, so no state can be picked
	 * until the dialog is opened again.
	 */
	public void erroCarregarEstados() {
		Toast.makeText(ctx, "Não foi possível carregar os estados. Tente novamente.", Toast.LENGTH_LONG)
				.show();
		listEstados = new ArrayList<String>();
		listEstados.add("Estados");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, listEstados);
		spnEstado.setAdapter(arrayAdapter);
	}

	// metodo que carrega as empresas para marcação com uma task assincrona
	public void carregarEmpresas() {
		// Loads the companies of the saved city. If the application has no login object, it logs
		// in with the Facebook token or the saved user and password, stores the login and session,
		// and then reruns itself. The company reply fetched in that first pass is not used.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			JSONObject objEmpresas;
			JSONObject objAcesso;
			ProgressBar pBar1 = (ProgressBar) findViewById(R.id.pBar1);
			// Set to false when the login branch runs, telling onPostExecute to rerun the load
			// instead of showing companies.
			boolean opExecutada = true;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pBar1.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {

					String jsonResultEmp = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePostagem&o=empresaParaMarcar&idc="+settings.getString("PrefIdCidade", ""));
					objEmpresas = new JSONObject(jsonResultEmp);

					if (((Codevip) ctx.getApplicationContext()).getObjLogin() == null) {
						opExecutada = false;
						String jsonResult;

						// verifica se é logado via facebook ou se é cadastro no codevip e acessa de acordo com o tipo
						SharedPreferences settings = ProcurarMarcacao.this.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						if (settings.getString("PrefLogarFacebook", "").equals("1")) {
							jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
									"c=AcessoFacebook&o=acessar&tp=1&token=" + settings.getString("PrefTokenFacebook", ""));
						} else {
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("usuarioLogin", settings.getString("PrefUsuario", "")));
							nameValuePairs.add(new BasicNameValuePair("senhaLogin", settings.getString("PrefSenha", "")));
							jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso",
									nameValuePairs);
						}

						objAcesso = new JSONObject(jsonResult);
						((Codevip) ctx.getApplicationContext()).setObjLogin(objAcesso);

						// salva a sessão
						SharedPreferences.Editor editor = settings.edit();
						// The raw login reply is kept as the session string.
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
				
				try {

					if (!opExecutada) {
						try {
							// If the login request failed, objAcesso is null, the exception is
							// caught and the progress bar stays visible. On success the rerun sees
							// the stored login and takes the normal branch, which hides the bar.
							if (objAcesso.getBoolean("success")) {
								carregarEmpresas();
							} else {
								// tem que fazer login
								Intent it = new Intent(ctx, Login.class);
								startActivity(it);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						// On success the reply is cached under PrefMarcarEmpresas for the next
						// onCreate and then rendered; otherwise the server's "errors" text is
						// shown.
						if (objEmpresas.getBoolean("success")) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("PrefMarcarEmpresas", objEmpresas.toString());
							editor.commit();

							preencherListaEmpresas(objEmpresas);
						} else {
							Toast.makeText(ctx, objEmpresas.getString("errors"), Toast.LENGTH_SHORT).show();
						}
						pBar1.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Unlike the other tasks here, this one always uses the thread pool, with no API level
		// check.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Stores the full array for searching but lists only companies whose idCidade string equals
	 * the saved PrefIdCidade. For example, with PrefIdCidade "12", an entry with idCidade "12" is
	 * shown and one with "7" is not.
	 */
	public void preencherListaEmpresas(JSONObject objEmpresas) {
		ListView listPesquisaMarcacao = (ListView) findViewById(R.id.listPesquisaMarcacao);
		ArrayList<Item> items = new ArrayList<Item>();
		try {

			dadosEmpresas = objEmpresas.getJSONArray("dados");

			for (int i = 0; i < dadosEmpresas.length(); i++) {
				JSONObject empresa = dadosEmpresas.getJSONObject(i);
				if (empresa.getString("idCidade").equals(settings.getString("PrefIdCidade", ""))) {
					items.add(new EntryItem(9, empresa.getString("id"), empresa.getString("nome"), empresa
							.getString("foto")));
				}
			}

			// cria o adapter que terá a lista com imagens que serão carregadas de forma assíncrona
			LazyImageLoadAdapter lazyAdapter = new LazyImageLoadAdapter(act, items);
			listPesquisaMarcacao.setAdapter(lazyAdapter);
			listPesquisaMarcacao.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A uf equal to "vi", in any case, shows the city alone; otherwise the uf is appended, so
	 * "Salvador" and "BA" give "Salvador, BA".
	 */
	public void setCidadeUf(String cidade, String uf) {
		if (uf.toLowerCase(Locale.getDefault()).equals("vi")) {
			cidadeUf = cidade;
		} else {
			cidadeUf = cidade + ", " + uf;
		}
	}

	// Mostra a dialog para alterar a cidade a ser exibida
	public void mostrarDialogOpcoesVisualizacao(final View v) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			JSONObject objCidades;
			final ProgressDialog pd = new ProgressDialog(ctx);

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
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=cidadesVisiveis");
					objCidades = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) {
					pd.dismiss();
				}
				try {
					
					if (objCidades.getBoolean("success")) {

						View vLayoutOpcoesVisualizacao = inflater.inflate(R.layout.layout_opcoes_visualizacao, null);
						AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
						LinearLayout layoutOpcoes = (LinearLayout) vLayoutOpcoesVisualizacao.findViewById(R.id.layoutOpcoes);
						
						// The dialog is shown before the rows are added; rows added afterwards
						// still appear because they go into the view it already holds.
						final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
						alertDialog.setView(vLayoutOpcoesVisualizacao, 0, 0, 0, 0);
						alertDialog.show();
						

						for (int i = 0; i < objCidades.getJSONArray("dados").length(); i++) {
							// Declared final so each row's click listener captures its own city.
							final JSONObject dado = objCidades.getJSONArray("dados").getJSONObject(i);

							View vlistOpcoes = inflater.inflate(R.layout.list_opcoes, null);
							
							RelativeLayout layoutLista = (RelativeLayout) vlistOpcoes.findViewById(R.id.layoutLista);
							ImageView imgListParceiros = (ImageView) vlistOpcoes.findViewById(R.id.imgListParceiros);
							TextView txtNomeParceiro = (TextView) vlistOpcoes.findViewById(R.id.txtNomeParceiro);

							// listener para quando novas opcoes de visualizacao forem clicadas no dialog
							View.OnClickListener listenerOpcao = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.cancel();

									try {
										// Preferences must be committed before carregarEmpresas
										// runs, because it reads PrefIdCidade to choose which
										// companies to request.
										SharedPreferences.Editor editor = settings.edit();
										editor.putString("PrefIdCidade", dado.getString("id"));
										editor.putString("PrefCidade", dado.getString("nome"));
										editor.putString("PrefUf", dado.getString("uf"));
										editor.commit();
										
										carregarEmpresas();
										setCidadeUf(dado.getString("nome"), dado.getString("uf"));
										txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							layoutLista.setOnClickListener(listenerOpcao);

							// seta se o texto deve ter a uf como Vip Card ou deve ter a sigla do estado depois da cidade por extenso
							if (dado.getString("uf").toLowerCase(Locale.getDefault()).equals("vi")) {
								txtNomeParceiro.setText(dado.getString("nome"));
							} else {
								txtNomeParceiro.setText(dado.getString("nome") + ", " + dado.getString("uf"));
							}

							// seta para todos os items o mesmo ícone de local
							imgListParceiros.setImageResource(R.drawable.icon_locais_grande);

							layoutOpcoes.addView(vlistOpcoes);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute(null);
		}
	}
	
}
