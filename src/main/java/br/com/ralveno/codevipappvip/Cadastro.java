/*
 * Runs the sign-up screen: it collects name, e-mail or mobile number, password, birth date, CPF,
 * state and city, an optional card code and an optional referrer, then posts them to the server.
 * When the launching intent marks a Facebook origin, fields are prefilled from the login JSON and
 * an account-linking panel is shown. Text watchers mask the date and CPF as the user types, and a
 * separate watcher looks up the referrer code. State and city choices flow through fields shared
 * across several AsyncTasks: the spinner position becomes idEstado, which drives the city
 * download, and a picked city sets idCidade and escolheuCidade, which enviarDadosCad checks before
 * submitting.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ImageHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class Cadastro extends ActionBarActivity {
	private EditText edtTxtNome, edtTxtEmailOuCel, edtTxtConfEmailOuCel, edtTxtSenha,
	edtTxtDataNasc, edtTxtCPF, edtCode, edtTxtInfoCodeInd;
	private LinearLayout layoutCode, layoutIndicado, layoutFacebook;
	private RadioGroup rdoGroupCartao, rdoGroupIndicado;
	private ImageView imgPerfil;
	private TextView txtOla;
	
	private Spinner spnEstado;
	private AutoCompleteTextView autoComplCidade;
	
	/**
	 * Zero means "nothing chosen"; submission is refused while either id is still 0.
	 */
	private int idEstado = 0, idCidade = 0;
	/**
	 * Holds the referrer id returned by a successful code lookup, and is reset to empty when the
	 * lookup fails; the submit check requires it to be non-empty only when the referral option
	 * tagged "1" is checked.
	 */
	private String idVip = "";
	
	/**
	 * True only after the user picks an entry from the city dropdown; typing a city by hand leaves
	 * it false, and choosing another state or reloading cities resets it.
	 */
	private boolean escolheuCidade;
	private Context ctx = this;
	
	/**
	 * listEstados index 0 is a header entry, so spinner positions line up with state ids starting
	 * at 1.
	 */
	private List<String> listEstados = new ArrayList<String>(), listCidades = new ArrayList<String>();
	/**
	 * Parallel to listCidades: the same index gives a city's name and its server id.
	 */
	private List<Integer> listIdCidades = new ArrayList<Integer>();
	
	private ConnectivityManager connectivityManager;
	
	// Imagem
	private ImageLoader iLoader;

	/**
	 * Shared by the profile photo and the referrer photo, so both get the same square crop and
	 * rounded corners.
	 */
	private DisplayImageOptions optFoto;
	
	/**
	 * Sets up the image loader, binds all views, optionally prefills from Facebook data, attaches
	 * the input watchers and radio listeners, and finally starts the state-list task; the watchers
	 * are attached after the prefill, so prefilled date and CPF text is not reformatted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cadastro);
		
		// Action bar:
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Cadastre-se gratuitamente!");
		
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Imagens
		iLoader = ImageLoader.getInstance();
		// The loader must be initialised before displayImage is called in the prefill block below.
		iLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		optFoto = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.sem_foto_redondo)
		.showImageForEmptyUri(R.drawable.sem_foto_redondo)
		.showImageOnFail(R.drawable.sem_foto_redondo)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new RoundedBitmapDisplayer(Conversor.dpToPx(45, ctx)))
		.preProcessor(new BitmapProcessor() {
			
			@Override
			public Bitmap process(Bitmap bitmap) {
				// A non-square bitmap is scaled to a square whose side is its longer edge, using
				// the CROP logic; for example 200x100 becomes 200x200 before the rounded displayer
				// draws it.
				int tamanho;
				if (bitmap.getWidth() != bitmap.getHeight()) {
					if (bitmap.getWidth() < bitmap.getHeight()) {
						tamanho = bitmap.getHeight();
					} else {
						tamanho = bitmap.getWidth();
					}
					
					bitmap = ImageHelper.createScaledBitmap(bitmap, tamanho, tamanho, ImageHelper.ScalingLogic.CROP);
				}
				return bitmap;
			}
		})
		.build();
		
		// The intent must carry a "facebook" extra; the values "1" or "2" turn on the prefill
		// branch, and that branch also reads "objectLogin".
		Bundle extras = this.getIntent().getExtras();
		TextView txt = (TextView) this.findViewById(R.id.txtRegulamento);
	    // Lets links inside the regulations text be tapped.
	    txt.setMovementMethod(LinkMovementMethod.getInstance());
	    
		// Edits:
		edtTxtNome = (EditText) this.findViewById(R.id.edtTxtNome);
		edtTxtEmailOuCel = (EditText) this.findViewById(R.id.edtTxtEmailOuCel);
		edtTxtConfEmailOuCel = (EditText) this.findViewById(R.id.edtTxtConfEmailOuCel);
		edtTxtSenha = (EditText) this.findViewById(R.id.edtTxtSenha);
		edtTxtDataNasc = (EditText) this.findViewById(R.id.edtTxtDataNasc);
		edtTxtCPF = (EditText) this.findViewById(R.id.edtTxtCPF);
		edtCode = (EditText) this.findViewById(R.id.edtCode);
		edtTxtInfoCodeInd = (EditText) this.findViewById(R.id.edtTxtInfoCodeInd);
		
		// Layouts
		layoutCode = (LinearLayout) this.findViewById(R.id.layoutCode);
		layoutIndicado = (LinearLayout) this.findViewById(R.id.layoutIndicado);
		layoutFacebook = (LinearLayout) this.findViewById(R.id.layoutFacebook);
		
		// ImageView
		imgPerfil = (ImageView) this.findViewById(R.id.imgPerfil);
		
		// TextView
		txtOla = (TextView) this.findViewById(R.id.txtOla);
		
		// Spinner
		spnEstado = (Spinner) this.findViewById(R.id.spnEstado);
		
		// AutoComplete spinner
		autoComplCidade = (AutoCompleteTextView) this.findViewById(R.id.autoComplCidade);
		
		// RadioGroup
		rdoGroupCartao = (RadioGroup) this.findViewById(R.id.rdoGroupCartao);
		rdoGroupIndicado = (RadioGroup) this.findViewById(R.id.rdoGroupIndicado);
		
		// Verifica se esta vindo do facebook
		if (extras.getString("facebook").equals("1") || extras.getString("facebook").equals("2")) {
			// Any JSON error here is caught, and in that case the Facebook panel stays at its
			// layout default instead of being made visible.
			try {
				// Coloca os dados nos Edits:
				JSONObject dados = new JSONObject(extras.getString("objectLogin")).getJSONObject("dadosVip");
				
				// The server sends the string "false" for a field it has no value for, so each
				// field below is skipped when it equals "false".
				String 	dataNascimento = dados.getString("dataNascimento"),
						nome = dados.getString("nome"),
						cpf = dados.getString("cpf"),
						foto = dados.getString("foto");
				
				if (!nome.equals("false")) {
					edtTxtNome.setText(nome);
					txtOla.setText(this.getString(R.string.ola_facebook, nome));
				}
				if (!dataNascimento.equals("false")) {
					// Converts the server's ISO date to the on-screen format, for example
					// "1990-05-17" becomes "17/05/1990"; a parse failure leaves the field empty.
					SimpleDateFormat dateFormatOrigem = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					
					try {
						Date data = dateFormatOrigem.parse(dataNascimento);
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
						try {
							String dateFormatted = dateFormat.format(data);
							edtTxtDataNasc.setText(dateFormatted);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (!cpf.equals("false") && !cpf.equals("")) {
					edtTxtCPF.setText(cpf);
				}
				if (!foto.equals("false")) {
					if (!foto.equals("null")) {
						// Facebook photo URLs get width and height query parameters equal to 60dp
						// in pixels, so the picture is requested at about the displayed size.
						if (foto.contains("facebook")) {
							iLoader.displayImage(
									foto+"?width="+Conversor.dpToPx(60, ctx)+"&height="+Conversor.dpToPx(60, ctx),
									imgPerfil, optFoto);
						} else {
							iLoader.displayImage(foto, imgPerfil, optFoto);
						}
					} else {
						// A literal "null" photo shows the non-rounded placeholder, while "false"
						// leaves the ImageView unchanged.
						imgPerfil.setImageResource(R.drawable.sem_foto);
					}
				}
				
				// Fim de colocar os dados nos Edits.
				layoutFacebook.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			layoutFacebook.setVisibility(View.GONE);
		}
		
		// Runs a referrer lookup each time the code reaches exactly 4 or 11 characters; any other
		// length hides the referrer result panel.
		edtTxtInfoCodeInd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4 || s.length() == 11) {
					verificarDadosBasicos(s);
				} else {
					((RelativeLayout) findViewById(R.id.layoutInd)).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Masks the birth date as dd/mm/aaaa while the user types, keeping the unfilled positions
		// as letters of the template "ddmmaaaa".
		edtTxtDataNasc.addTextChangedListener(new TextWatcher() {
			private String current = "";
			private String ddmmyyyy = "ddmmaaaa";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText below fires this callback again, and comparing against current stops
				// that second call from reformatting.
				if(!s.toString().equals(current)){
					// The regex keeps only digits and dots, so the slashes and template letters
					// are removed.
					String clean = s.toString().replaceAll("[^\\d.]", "");
					String cleanC = current.replaceAll("[^\\d.]", "");
					
					int cl = clean.length();
					int sel = cl;
					// The cursor moves one extra place for each slash already passed; typing "12"
					// gives cl=2 and sel=3, which puts the cursor after "12/". When the digits did
					// not change (a slash was deleted), sel is pulled back one place instead, so
					// the cursor steps over the slash.
					for (int i = 2; i <= cl && i < 6; i += 2) {
						sel++;
					}
					//Fix for pressing delete next to a forward slash
					if (clean.equals(cleanC)) sel--;
					
					// Fewer than 8 digits are padded from the template at the same offset, for
					// example "1" plus "dmmaaaa" gives "1dmmaaaa", which is shown as "1d/mm/aaaa".
					if (clean.length() < 8){
						clean = clean + ddmmyyyy.substring(clean.length());
					} else{
						//This part makes sure that when we finish entering numbers
						//the date is correct, fixing it otherwise
						int day  = Integer.parseInt(clean.substring(0,2));
						int mon  = Integer.parseInt(clean.substring(2,4));
						int year = Integer.parseInt(clean.substring(4,8));
						
						// The month is capped at 12, and the day is capped at that month's length
						// in the current calendar year, since only MONTH is set; for example
						// "31022021" becomes 28 or 29 February depending on the current year.
						Calendar cal = Calendar.getInstance();
						mon = mon > 12 ? 12 : mon;
						cal.set(Calendar.MONTH, mon-1);
						day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
						// The year is clamped to the range 1900 to 2100; %02d does not shorten a
						// four-digit year, so clean stays 8 digits long.
						year = (year<1900)?1900:(year>2100)?2100:year;
						clean = String.format("%02d%02d%02d",day, mon, year);
					}
					
					// At this point clean always has exactly 8 characters, so all three substrings
					// are valid.
					clean = String.format("%s/%s/%s", clean.substring(0, 2),
							clean.substring(2, 4),
							clean.substring(4, 8));
					
					sel = sel < 0 ? 0 : sel;
					current = clean;
					
					edtTxtDataNasc.setText(current);
					// The cursor is clamped to the text length, which is 10.
					edtTxtDataNasc.setSelection(sel < current.length() ? sel : current.length());
				}
			}
			
			@Override
			public void beforeTextChanged( CharSequence s, int start,
					int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Applies the "###.###.###-##" mask to the CPF field; isUpdating marks the setText call
		// the watcher makes itself, and old records the digits shown after that call.
		edtTxtCPF.addTextChangedListener(new TextWatcher() {
			boolean isUpdating;
			String old = "";
			String mask = "###.###.###-##";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = unmask(s.toString());
				String mascara = "";
				// This branch handles the callback caused by our own setText: it only records the
				// new digit string and returns.
				if (isUpdating) {
					old = str;
					isUpdating = false;
					return;
				}
				int i = 0;
				for (char m: mask.toCharArray()) {
					// Separators are inserted only while the digit count is growing; when a digit
					// is deleted every mask slot takes a digit, so the field shows the bare
					// digits. For example, typing the fourth digit of "1234" yields "123.4".
					if (m != '#' && str.length() > old.length()) {
						mascara += m;
						continue;
					}
					try {
						mascara += str.charAt(i);
					} catch (Exception e) {
						break;
					}
					i++;
				}
				// Set before setText, because setText calls back into onTextChanged synchronously.
				isUpdating = true;
				edtTxtCPF.setText(mascara);
				
				edtTxtCPF.setSelection(mascara.length());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// A radio button whose tag is "1" shows the card-code input, and any other choice hides
		// it.
		rdoGroupCartao.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.findViewById(checkedId).getTag().toString().equals("1")) {
					layoutCode.setVisibility(View.VISIBLE);
				} else {
					layoutCode.setVisibility(View.GONE);
				}
			}
		});
		// The referral option tagged "1" shows the referrer-code panel.
		rdoGroupIndicado.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.findViewById(checkedId).getTag().toString().equals("1")) {
					layoutIndicado.setVisibility(View.VISIBLE);
				} else {
					layoutIndicado.setVisibility(View.GONE);
				}
			}
		});
		
		// Estados
		AsyncTask<Void, Void, Void> taskEstados = new AsyncTask<Void, Void, Void>() {
			// Stays null if parsing fails in the background step; onPostExecute then ends in its
			// catch block and shows the load error.
			JSONObject objEstados;
			@Override
			protected void onPreExecute() {
				// Shows a placeholder entry in the spinner until the background step replaces the
				// list.
				listEstados.add("Carregando estados...");
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, listEstados);
				spnEstado.setAdapter(arrayAdapter);
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Carregar estados
					String jsonEstados = "{\"success\":true,\"estados\":[{\"id\":\"1\",\"nome\":\"Acre\",\"uf\":\"AC\"},{\"id\":\"2\",\"nome\":\"Alagoas\",\"uf\":\"AL\"},{\"id\":\"3\",\"nome\":\"Amazonas\",\"uf\":\"AM\"},{\"id\":\"4\",\"nome\":\"Amapá\",\"uf\":\"AP\"},{\"id\":\"5\",\"nome\":\"Bahia\",\"uf\":\"BA\"},{\"id\":\"6\",\"nome\":\"Ceará\",\"uf\":\"CE\"},{\"id\":\"7\",\"nome\":\"Distrito Federal\",\"uf\":\"DF\"},{\"id\":\"8\",\"nome\":\"Espírito Santo\",\"uf\":\"ES\"},{\"id\":\"9\",\"nome\":\"Goiás\",\"uf\":\"GO\"},{\"id\":\"10\",\"nome\":\"Maranhão\",\"uf\":\"MA\"},{\"id\":\"11\",\"nome\":\"Minas Gerais\",\"uf\":\"MG\"},{\"id\":\"12\",\"nome\":\"Mato Grosso do Sul\",\"uf\":\"MS\"},{\"id\":\"13\",\"nome\":\"Mato Grosso\",\"uf\":\"MT\"},{\"id\":\"14\",\"nome\":\"Pará\",\"uf\":\"PA\"},{\"id\":\"15\",\"nome\":\"Paraíba\",\"uf\":\"PB\"},{\"id\":\"16\",\"nome\":\"Pernambuco\",\"uf\":\"PE\"},{\"id\":\"17\",\"nome\":\"Piauí\",\"uf\":\"PI\"},{\"id\":\"18\",\"nome\":\"Paraná\",\"uf\":\"PR\"},{\"id\":\"19\",\"nome\":\"Rio de Janeiro\",\"uf\":\"RJ\"},{\"id\":\"20\",\"nome\":\"Rio Grande do Norte\",\"uf\":\"RN\"},{\"id\":\"21\",\"nome\":\"Rondônia\",\"uf\":\"RO\"},{\"id\":\"22\",\"nome\":\"Roraima\",\"uf\":\"RR\"},{\"id\":\"23\",\"nome\":\"Rio Grande do Sul\",\"uf\":\"RS\"},{\"id\":\"24\",\"nome\":\"Santa Catarina\",\"uf\":\"SC\"},{\"id\":\"25\",\"nome\":\"Sergipe\",\"uf\":\"SE\"},{\"id\":\"26\",\"nome\":\"São Paulo\",\"uf\":\"SP\"},{\"id\":\"27\",\"nome\":\"Tocantins\",\"uf\":\"TO\"}]}";
					// The state list is an embedded JSON document with a success flag and 27
					// states, with ids 1 to 27 in list order; no network request is made here.
					objEstados = new JSONObject(jsonEstados);
					// A new list is built, and the adapter attached in onPostExecute is the one
					// that sees it.
					listEstados = new ArrayList<String>();
					listEstados.add("Estado");
					JSONArray arrayEst = objEstados.getJSONArray("estados");
					for (int i = 0; i < arrayEst.length(); i++) {
						JSONObject objEst = arrayEst.getJSONObject(i);
						listEstados.add(objEst.getString("nome"));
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
					// The spinner gets the state list only when success is true; any other outcome
					// resets the spinner through erroCarregarEstados.
					if (objEstados.getBoolean("success")) {
						// Preenche spinner
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, listEstados);
						spnEstado.setAdapter(arrayAdapter);
						
						spnEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							
							@Override
							public void onItemSelected(AdapterView<?> parent, View v,
									int posicao, long id) {
								// Position 0 is the "Estado" header and is ignored. Because states
								// sit in id order after the header, the position is used directly
								// as the id; for example position 5 is "Bahia", id 5.
								if (posicao != 0) {
									idEstado = posicao;
									autoComplCidade.setText("");
									autoComplCidade.setHint("Carregando cidades...");
									// The city from the previous state is no longer valid, so the
									// user has to pick a new one.
									escolheuCidade = false;
									
									// Carrega dados
									AsyncTask<Void, Void, Void> taskCidades = new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											try {
												// Asks the server for the cities of the chosen
												// state, passing the spinner-derived idEstado as
												// idE.
												String jsonCidades = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarCidades&idE="+idEstado);
												JSONObject objCidades = new JSONObject(jsonCidades);
												if (objCidades.getBoolean("success")) {
													JSONArray arrayCidade = objCidades.getJSONArray("dados");
													// Both lists are rebuilt together so names and ids
													// keep the same indexes; if success is false, the
													// lists from the previous load are kept.
													listCidades = new ArrayList<String>();
													listIdCidades = new ArrayList<Integer>();
													for (int i = 0; i < arrayCidade.length(); i++) {
														JSONObject objCidade = arrayCidade.getJSONObject(i);
														listCidades.add(objCidade.getString("nome"));
														listIdCidades.add(objCidade.getInt("id"));
													}
												}
												return null;
											} catch (Exception e) {
												e.printStackTrace();
											}
											return null;
										}
										
										@Override
										protected void onPostExecute(Void result) {
											// A new adapter is attached for each state, and the
											// selection flag is reset, because the city list
											// changed.
											ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_item, listCidades);
											escolheuCidade = false;
											autoComplCidade.setEnabled(true);
											autoComplCidade.setHint("Cidade");
											// Suggestions appear after a single typed character.
											autoComplCidade.setThreshold(1);
											autoComplCidade.setAdapter(adapter);
											
											autoComplCidade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent, View view,
														int position, long rowId) {
													// The click position refers to the filtered
													// suggestion list, so the chosen name is looked up
													// in the full list to find the index of its id.
													int idCidadeAux = 0;
													for (int i = 0; i < listCidades.size(); i++) {
														if (listCidades.get(i).toString().equals(autoComplCidade.getText().toString())) {
															idCidadeAux = i;
															break;
														}
													}
													idCidade = listIdCidades.get(idCidadeAux);
													escolheuCidade = true;
												}
											});
										}
									};
									// From API 11, the task runs on the thread pool so it can run
									// alongside the other tasks; older versions use plain execute.
									if (Build.VERSION.SDK_INT >= 11) {
										taskCidades.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										taskCidades.execute();
									}
								}
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
						});
					} else {
						// Reached when the embedded JSON reports success as false.
						erroCarregarEstados();
					}
				} catch (Exception e) {
					e.printStackTrace();
					erroCarregarEstados();
				}
			}
		};
		// The state task is started last, after all views and listeners are in place.
		if (Build.VERSION.SDK_INT >= 11) {
			taskEstados.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskEstados.execute();
		}
		
	}
	
	/**
	 * Removes the separators that the CPF mask adds, plus slashes and parentheses, leaving the
	 * digits.
	 */
	private String unmask(String s) {
		return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
	}
	
	/**
	 * Resets the spinner to a single header entry, so no state can be selected, idEstado stays 0
	 * and submission is blocked.
	 */
	public void erroCarregarEstados() {
		Toast.makeText(ctx, "Não foi possível carregar os estados. Tente novamente.", Toast.LENGTH_LONG).show();
		listEstados = new ArrayList<String>();
		listEstados.add("Estados");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, listEstados);
		spnEstado.setAdapter(arrayAdapter);
	}
	
	/**
	 * Looks up the referrer code on the server and shows the result in the referrer panel: a
	 * spinner while loading, then a name and photo, a not-found message or an error message. It
	 * also sets idVip, which enviarDadosCad needs when the referral option is chosen.
	 */
	private void verificarDadosBasicos(final CharSequence code) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objDadosBasicos;
			
			// The views are looked up when the task object is created, on the UI thread, before it
			// starts.
			RelativeLayout layoutInd = (RelativeLayout) findViewById(R.id.layoutInd);
			TextView txtNomeInd = (TextView) findViewById(R.id.txtNomeInd);
			ImageView imgFotoInd = (ImageView) findViewById(R.id.imgFotoInd);
			ProgressBar pBarInd = (ProgressBar) findViewById(R.id.pBarInd);
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				txtNomeInd.setVisibility(View.GONE);
				imgFotoInd.setVisibility(View.GONE);
				layoutInd.setVisibility(View.VISIBLE);
				pBarInd.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The code is sent as typed, in a GET query parameter.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=dadosBasicosVip&code="+String.valueOf(code));
					objDadosBasicos = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				txtNomeInd.setVisibility(View.VISIBLE);
				pBarInd.setVisibility(View.GONE);
				try {
					// If the request failed and objDadosBasicos is null, the exception goes to the
					// catch block and shows the generic error text.
					if (objDadosBasicos.getBoolean("success")) {
						imgFotoInd.setVisibility(View.VISIBLE);
						idVip = objDadosBasicos.getJSONObject("dadosVip").getString("idVip");
						txtNomeInd.setText(objDadosBasicos.getJSONObject("dadosVip").getString("nome"));
						if (!objDadosBasicos.getJSONObject("dadosVip").getString("foto").equals("false")) {
							if (!objDadosBasicos.getJSONObject("dadosVip").getString("foto").equals("null")) {
								if (objDadosBasicos.getJSONObject("dadosVip").getString("foto").contains("facebook")) {
									iLoader.displayImage(
											objDadosBasicos.getJSONObject("dadosVip").getString("foto")+"?width="+Conversor.dpToPx(60, ctx)+"&height="+Conversor.dpToPx(60, ctx),
											imgFotoInd, optFoto);
								} else {
									iLoader.displayImage(objDadosBasicos.getJSONObject("dadosVip").getString("foto"), imgFotoInd, optFoto);
								}
							} else {
								imgFotoInd.setImageResource(R.drawable.sem_foto_redondo);
							}
						}
					} else {
						// Clearing idVip means an earlier successful lookup cannot satisfy the
						// submit check after a code that was not found.
						idVip = "";
						txtNomeInd.setText("Code não encontrado!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					txtNomeInd.setText("Ops! Um erro ocorreu.");
				}
			}
		};
		
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Called from the layout's submit button: it validates the form, posts the registration,
	 * stores the login on success and opens CompletarCadastro; otherwise it shows the message set
	 * in the background step.
	 */
	public void enviarDadosCad(View v) {
		AsyncTask<Void, Void, Void> taskEnviadados = new AsyncTask<Void, Void, Void>() {
			JSONObject objCadResumido;
			// The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses
			// it.
			final ProgressDialog pd = new ProgressDialog(ctx);
			boolean cadastrou = false;
			// Default message, kept when the POST or JSON parsing throws.
			String msg = "Não foi possível realizar o cadastro";
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				pd.setMessage("Enviando dados...");
				pd.setIndeterminate(true);
				pd.setCancelable(false);
				pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				// Verificar campos filhos
				int rBtnCartaoID = rdoGroupCartao.getCheckedRadioButtonId();
				int rBtnIndID = rdoGroupIndicado.getCheckedRadioButtonId();
				String tagCartao = "";
				String tagIndicacao = "";
				
				// Radio tags are read only when a button is checked, because -1 means nothing is
				// selected.
				if (rBtnCartaoID != -1) {
					tagCartao = rdoGroupCartao.findViewById(rBtnCartaoID).getTag().toString();
				}
				if (rBtnIndID != -1) {
					tagIndicacao = rdoGroupIndicado.findViewById(rBtnIndID).getTag().toString();
				}
				
				// All text fields except the confirmation must be non-empty, both radio groups
				// must have a choice, state and city ids must be set, a card code is needed when
				// the card option is "1", and a verified referrer is needed when the referral
				// option is "1".
				if (	!edtTxtNome.getText().toString().equals("") &&
						!edtTxtEmailOuCel.getText().toString().equals("") &&
						!edtTxtSenha.getText().toString().equals("") &&
						!edtTxtDataNasc.getText().toString().equals("") &&
						!edtTxtCPF.getText().toString().equals("") &&
						rBtnIndID != -1 &&	
						idEstado != 0 &&
						idCidade != 0 && (
							(tagCartao.equals("1") && !edtCode.getText().toString().equals("")) || !tagCartao.equals("1")
							) && 
						rBtnCartaoID != -1 && (
							(tagIndicacao.equals("1") && !idVip.equals("")) || !tagIndicacao.equals("1")
							) &&
						rBtnIndID != -1) {
					
					// Checks run in this order, and the first failing one sets msg: a city picked
					// from the list, then the confirmation matching the e-mail or phone.
					if (escolheuCidade) {
						if (edtTxtConfEmailOuCel.getText().toString().equals(edtTxtEmailOuCel.getText().toString())) {
							// Dados nos campos, envia o cadastro
							try {
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("nome", edtTxtNome.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair("confirmaEmail", edtTxtConfEmailOuCel.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair("email", edtTxtEmailOuCel.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair("senha", edtTxtSenha.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair("dtnascimento", edtTxtDataNasc.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair("cidade", String.valueOf(idCidade)));
								
								nameValuePairs.add(new BasicNameValuePair("cpf", edtTxtCPF.getText().toString()));
								
								nameValuePairs.add(new BasicNameValuePair("aceite", "1"));
								
								if (tagCartao.equals("1")) {
									nameValuePairs.add(new BasicNameValuePair("codigoVip", edtCode.getText().toString()));
								}
								if (tagIndicacao.equals("1")) {
									nameValuePairs.add(new BasicNameValuePair("idIndicacao", idVip));
								}
								
								
								// Optional fields are added only for the options tagged "1"; the
								// server's "errors" value becomes the toast text on failure.
								String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Site&o=novoCadastro", nameValuePairs);
								objCadResumido = new JSONObject(jsonResult);
								
								// Verifica resultados
								if (objCadResumido.getBoolean("success")) {
									cadastrou = true;
									
									// On success the login and password are saved under
									// PrefUsuario and PrefSenha in the "Preferences" file.
									SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("PrefUsuario", edtTxtEmailOuCel.getText().toString());
									editor.putString("PrefSenha", edtTxtSenha.getText().toString());
									editor.commit();
								} else {
									msg = objCadResumido.getString("errors");
									// Não cadastrou
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							msg = "Os e-mails ou números de celular não conferem!";
						}
					} else {
						msg = "Favor escolher uma cidade válida!";
					}
				} else {
					msg = "Favor preencher todos os campos!";
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if (pd != null) {
					pd.dismiss();
				}
				
				// Connectivity is checked after the request; when it is unavailable, only the
				// connection message is shown, whatever the outcome.
				if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
					// The next screen gets tipo 1 when the server's email field is the string
					// "null" (a phone was registered) and 0 otherwise, along with the entered
					// contact; this screen then finishes so Back does not return to the form.
					if (cadastrou) {
						try {
							// Cadastrou, exibir a próxima página
							
							Intent it = new Intent(ctx, CompletarCadastro.class);
							
							// Email ou celular
							if (objCadResumido.getString("email").equals("null")) {
								// e-mail nulo: tipo 1
								it.putExtra("tipo", 1);
							} else {
								it.putExtra("tipo", 0);
							}
							it.putExtra("emailCel", edtTxtEmailOuCel.getText().toString());
							
							startActivity(it);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Não cadastrou
						Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ctx, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		if (Build.VERSION.SDK_INT >= 11) {
			taskEnviadados.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskEnviadados.execute();
		}
	}
	
	/**
	 * Sends the given e-mail to the server and shows its message: if "confirmou" is missing, msg
	 * is shown; if it is true, msg is shown; if it is false, nothing is shown; on failure,
	 * "errors" is shown.
	 */
	public void verificarOutraConta(final String dado) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objVer;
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
					// Coloca o email
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Acessar&o=verificarOutraContaEmail&email="+dado);
					objVer = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// A missing or unparsable response is caught below, and the dialog is still
					// dismissed afterwards.
					if (objVer.getBoolean("success")) {
						if (!objVer.isNull("confirmou")) {
							if (objVer.getBoolean("confirmou")) {
								Toast.makeText(ctx, objVer.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ctx, objVer.getString("msg"), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ctx, objVer.getString("errors"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
		
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	// Conectar com o facebook
	public void vincularFacebook(View v) {
		
		// Asks for a password in a dialog and, on OK, posts it to link the account.
		final View digiteSenhaView = LayoutInflater.from(ctx).inflate(R.layout.layout_digite_senha_dialog, null);
		
		// construir uma alertbox
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// seta para xml view
		alertDialogBuilder.setView(digiteSenhaView);
		
		final EditText senha = (EditText) digiteSenhaView.findViewById(R.id.edtTxtSenha);
		
		// Configura a mensagem
		alertDialogBuilder
		.setMessage("Digite sua senha")
		.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		})
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// The task is created inside the OK handler, so each confirmation sends the
				// password currently typed in the dialog.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					JSONObject objVincConta;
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
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("senha", senha.getText().toString()));
							String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=vincularConta", nameValuePairs);
							objVincConta = new JSONObject(jsonResult);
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
							// On success the flag PrefLogarFacebook is set to "1" and the Login
							// screen replaces this one.
							if (objVincConta.getBoolean("success")) {
								
								SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("PrefLogarFacebook", "1");
								editor.commit();
								
								startActivity(new Intent(ctx, Login.class));
								finish();
							} else {
								Toast.makeText(ctx, objVincConta.getString("errors").toString(), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				};
				
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		});
		
		// cria o dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// mostra
		alertDialog.show();
	}
	
	/**
	 * The action-bar Up button closes this screen, and other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuAcionado = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			menuAcionado = super.onOptionsItemSelected(item);
			break;
		}
		return menuAcionado;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the menu empty.
		return true;
	}
}
