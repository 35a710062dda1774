/*
 * Lets a member edit their profile, account settings, password and profile photo, syncing each
 * with a server through ConexaoHttpClient. onCreate binds the views, installs input formatters and
 * starts two background loads: one sets the settings switches and tagging radios, the other fills
 * the personal fields and then chains into the state list. Choosing a state in turn loads that
 * state's cities. Public handlers that take a View each run one AsyncTask that reads the views on
 * the UI thread, posts in the background and reports with a toast. A picked or captured photo is
 * first uploaded as a temporary image, and only when that succeeds is a second request made to set
 * it as the profile photo. State is shared through the "Preferences" SharedPreferences, the state
 * and city id fields, and flags on the application object that are read when the screen closes.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.ImageLoaderRounded;
import br.com.ralveno.util.Mask;

import java.io.File;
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

/**
 * Lint's NewApi warning is suppressed for the whole class. Calls that need newer platforms (Switch
 * widgets, executeOnExecutor) are each guarded by a Build.VERSION.SDK_INT check. Only one of the
 * switch and toggle pairs is assigned at runtime, so every later access repeats the same
 * ICE_CREAM_SANDWICH check.
 */
@SuppressLint("NewApi")
public class EditarPerfil extends ActionBarActivity
{
	/**
	 * The activity itself, kept so the anonymous AsyncTasks and listeners can build dialogs,
	 * toasts and adapters.
	 */
	private Context ctx;
	private ActionBar actionBar;
	/**
	 * Passed to every ConexaoHttpClient request made by this screen.
	 */
	private ConnectivityManager connectivityManager;
	/**
	 * Shows a photo URL in imgPerfil, with sem_foto_redondo passed as the default image. It is
	 * used after the profile loads and after a new photo is accepted.
	 */
	private ImageLoaderRounded imageLoaderRounded;
	//Preferências
	private SharedPreferences settings;
	private EditText edtTxtDataNasc, edtTxtCPF, edtTxtNome, edtTxtNomeRed, edtTxtEmail, 
					 edtTxtLogradouro, edtTxtNumero, edtTxtComplemento, edtTxtBairro,
					 edtTxtCep, edtTxtCelular, edtSenhaAtual, edtNovaSenha, edtConfNovaSenha;
	private Spinner spnEstado;
	/**
	 * Free-text city field. Its suggestions come from listCidades once a state is chosen, and
	 * picking a suggestion sets idCidade.
	 */
	private AutoCompleteTextView autoComplCidade;
	private RadioGroup rdoGroupGenero;
	private RadioButton rdoMasc, rdoFem, radioTodos, radioSigo, radioNinguem;
	/**
	 * The switches are used on ICE_CREAM_SANDWICH and later, and the toggles on older platforms.
	 * Both pairs back the same two settings: automatic publishing and e-mail notifications.
	 */
	private Switch switchPublico, switchReceberEmail;
	private ToggleButton togglePublico, toggleReceberEmail;
	private ImageView imgPerfil;
	/**
	 * idEstado is the spinner position of the chosen state. That position equals the state id
	 * because index 0 is a placeholder and the list follows id order. idCidade is the server id of
	 * the chosen city. idCidadeBd holds the city id loaded from the profile until it is applied
	 * once to the first city list, and is then reset to 0.
	 */
	private int idEstado = 0, idCidade = 0, idCidadeBd = 0;
	/**
	 * onActivityResult uses these request codes to tell a gallery pick from a camera capture.
	 */
	private static final int REQ_CODE_PICK_IMAGE = 100;
	private static final int REQ_COD_CAPTURE_IMAGE_FULLSIZE = 1777;
	/**
	 * Folder under the public DCIM directory. abrirCamera asks the camera to write the photo
	 * there, and onActivityResult reads it back from there.
	 */
	private static final String DIRETORIO_IMAGEM = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM) + File.separator + "CodeVIP";
	/**
	 * Set whenever a gallery or camera request returns, whatever its result code. finalizarEdicao
	 * then restarts OfertasPremios and reports ePull true.
	 */
	private boolean reAbrirExperiencias = false;
	/**
	 * City name loaded from the profile. It is written into autoComplCidade together with
	 * idCidadeBd and then cleared.
	 */
	private String cidadeBd = "";
	//Lists
	private List<String> listEstados = new ArrayList<String>();
	/**
	 * These two lists are parallel: listIdCidades.get(i) is the server id of the city named
	 * listCidades.get(i). Both are replaced together on each successful city load.
	 */
	private List<String> listCidades = new ArrayList<String>();
	private List<Integer> listIdCidades = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editar_perfil);
		//Titulo e botão voltar action bar
		actionBar = getSupportActionBar();
		actionBar.setTitle("Configura\u00e7\u00f5es");
		actionBar.setDisplayHomeAsUpEnabled(true);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		
		ctx = this;
		imageLoaderRounded = new ImageLoaderRounded(ctx);
		// abrirCamera, onActivityResult and alterarFotoPerfil open the same "Preferences" file by
		// name. The keys PrefFoto, PrefImagem, PrefPublico and PrefReceberEmail are therefore
		// shared across all of them.
		settings = ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		
		edtTxtDataNasc = (EditText) findViewById(R.id.edtTxtDataNasc);
		edtTxtCPF = (EditText) findViewById(R.id.edtTxtCPF);
		spnEstado = (Spinner) findViewById(R.id.spnEstado);
		autoComplCidade = (AutoCompleteTextView) findViewById(R.id.autoComplCidade);
		rdoGroupGenero = (RadioGroup) findViewById(R.id.rdoGroupGenero);
		rdoMasc = (RadioButton) findViewById(R.id.rdoMasc);
		rdoFem = (RadioButton) findViewById(R.id.rdoFem);
		edtTxtNome = (EditText) findViewById(R.id.edtTxtNome);
		edtTxtNomeRed = (EditText) findViewById(R.id.edtTxtNomeRed);
		edtTxtEmail = (EditText) findViewById(R.id.edtTxtEmail);
		edtTxtLogradouro = (EditText) findViewById(R.id.edtTxtLogradouro);
		edtTxtNumero = (EditText) findViewById(R.id.edtTxtNumero);
		edtTxtComplemento = (EditText) findViewById(R.id.edtTxtComplemento);
		edtTxtBairro = (EditText) findViewById(R.id.edtTxtBairro);
		edtTxtCep = (EditText) findViewById(R.id.edtTxtCep);
		edtTxtCelular = (EditText) findViewById(R.id.edtTxtCelular);
		edtSenhaAtual = (EditText) findViewById(R.id.edtSenhaAtual);
		edtNovaSenha = (EditText) findViewById(R.id.edtNovaSenha);
		edtConfNovaSenha = (EditText) findViewById(R.id.edtConfNovaSenha);
		imgPerfil = (ImageView) findViewById(R.id.imgPerfil);
		radioTodos = (RadioButton) findViewById(R.id.radioTodos);
		radioSigo = (RadioButton) findViewById(R.id.radioSigo);
		radioNinguem = (RadioButton) findViewById(R.id.radioNinguem);
		
		// Mask.insert formats the mobile number while it is typed. enviarDadosEditar strips that
		// formatting with Mask.unmask before sending.
		edtTxtCelular.addTextChangedListener(Mask.insert("(##)#########", edtTxtCelular));
		
		// The cached preference values give the switches an immediate state.
		// carregarSetarConfigVip then overwrites them with the server's values if its request
		// succeeds.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			switchPublico = (Switch) findViewById(R.id.switchPublico);
			switchReceberEmail = (Switch) findViewById(R.id.switchReceberEmail);
			
			switchPublico.setChecked(settings.getBoolean("PrefPublico", false));
			switchReceberEmail.setChecked(settings.getBoolean("PrefReceberEmail", true));
		}
		else
		{
			togglePublico = (ToggleButton) findViewById(R.id.togglePublico);
			toggleReceberEmail = (ToggleButton) findViewById(R.id.toggleReceberEmail);
			
			togglePublico.setChecked(settings.getBoolean("PrefPublico", false));
			toggleReceberEmail.setChecked(settings.getBoolean("PrefReceberEmail", true));
		}
		
		// Runs alongside the profile load below. The two tasks set different views, so the order
		// in which they finish does not matter.
		carregarSetarConfigVip();
		
		// Loads the personal data. onPostExecute fills each field whose value is not the text
		// "null", then calls carregarEstados with the saved state id.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			JSONObject objDadosPessoais;
			final ProgressDialog pd = new ProgressDialog(ctx);
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				pd.setMessage(getString(R.string.carregando));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					// A network or JSON failure here leaves objDadosPessoais null. onPostExecute's
					// getBoolean then throws, the catch absorbs it, and the form stays empty
					// except for the cached photo.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=carregarDadosPessoaisVip");
					
					objDadosPessoais = new JSONObject(jsonResult);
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
				super.onPostExecute(result);
				
				if (pd != null)
					pd.dismiss();
												
				try
				{
					if (objDadosPessoais.getBoolean("success"))
					{
						JSONObject vip = objDadosPessoais.getJSONObject("vip");
						
						// optString turns a JSON null into the text "null", so this comparison
						// skips fields the server sent as null. A missing key gives an empty
						// string, which is written as empty text.
						if (!vip.optString("dataNascimento").equals("null"))
						{												
							String dtStart = vip.optString("dataNascimento");
							
							// The server sends yyyy-MM-dd and the field shows dd/MM/yyyy, so
							// 1990-02-28 becomes 28/02/1990. The setText call passes through the
							// date watcher installed later in onCreate, which leaves a full valid
							// date unchanged.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							try
							{
							    Date date = format.parse(dtStart);
							    
							    SimpleDateFormat dateformatExibir = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
						    	try 
						    	{
						    		String datetime = dateformatExibir.format(date);
						    		edtTxtDataNasc.setText(datetime);
								} 
						    	catch (Exception e) 
						    	{
									e.printStackTrace();
								}						    						    								
							} 
							catch (Exception e)
							{
							    e.printStackTrace();
							}						
						}
						if (!vip.optString("cpf").equals("null"))
							edtTxtCPF.setText(vip.optString("cpf"));
						if (!vip.optString("nome").equals("null"))
							edtTxtNome.setText(vip.optString("nome"));
						if (!vip.optString("apelido").equals("null"))
							edtTxtNomeRed.setText(vip.optString("apelido"));
						if (!vip.optString("email").equals("null"))
							edtTxtEmail.setText(vip.optString("email"));
						if (!vip.optString("logradouro").equals("null"))
							edtTxtLogradouro.setText(vip.optString("logradouro"));
						if (!vip.optString("numero").equals("null"))
							edtTxtNumero.setText(vip.optString("numero"));
						if (!vip.optString("complemento").equals("null"))
							edtTxtComplemento.setText(vip.optString("complemento"));
						if (!vip.optString("bairro").equals("null"))
							edtTxtBairro.setText(vip.optString("bairro"));
						if (!vip.optString("bairro").equals("null"))
							edtTxtBairro.setText(vip.optString("bairro"));
						if (!vip.optString("cep").equals("null"))
							edtTxtCep.setText(vip.optString("cep"));
						if (!vip.optString("celular").equals("null"))
							edtTxtCelular.setText(vip.optString("celular"));
						// A gender value of 1 checks the male button. Any other non-null value
						// checks the female button.
						if (!vip.optString("genero").equals("null"))
						{
							if (vip.optInt("genero") == 1)
								rdoGroupGenero.check(rdoMasc.getId());
							else
								rdoGroupGenero.check(rdoFem.getId());
						}
						// Kept for the first city load and applied in the city task's
						// onPostExecute.
						if (!vip.optString("idCidade").equals("null"))
						{
							idCidadeBd = vip.optInt("idCidade");
							cidadeBd = vip.optString("cidade");
						}
							
						// A null state (a profile without a city) becomes 0, the "Estado" placeholder.
						carregarEstados(String.valueOf(vip.optInt("idEstado")));						
					}
				}			
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				// Shown whether or not the profile load succeeded, using the URL cached under
				// PrefFoto.
				imageLoaderRounded.DisplayImage(settings.getString("PrefFoto", ""), imgPerfil, R.drawable.sem_foto_redondo);
			}			
		};
		// THREAD_POOL_EXECUTOR is requested explicitly from HONEYCOMB on, where plain execute runs
		// tasks one after another. This lets the load run alongside the settings task.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);
		
		// Keeps the field in dd/mm/aaaa shape: digits are extracted, missing ones are filled from
		// the ddmmaaaa placeholder, and slashes are reinserted. Typing 1 then 5 into an empty
		// field gives 1d/mm/aaaa with the cursor at 1, then 15/mm/aaaa with the cursor at 3, just
		// past the slash.
		edtTxtDataNasc.addTextChangedListener(new TextWatcher()
        {
            // The last text this watcher wrote. When setText re-enters onTextChanged with this
            // same text, the equality check stops the recursion.
            private String current = "";
            private String ddmmyyyy = "ddmmaaaa";
 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!s.toString().equals(current))
                {
                    // The pattern keeps only digits and dots, so the placeholder letters and the
                    // slashes drop out.
                    String clean = s.toString().replaceAll("[^\\d.]", "");
                    String cleanC = current.replaceAll("[^\\d.]", "");
 
                    int cl = clean.length();
                    // The cursor goes after the digits, plus one for each slash already passed:
                    // one slash after 2 digits, two slashes after 4 or more.
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2)
                    {
                        sel++;
                    }
                    
                    // Equal digit strings mean only a slash or placeholder letter was deleted. In
                    // that case the cursor steps back one place instead of staying put.
                    if (clean.equals(cleanC)) sel--;
 
                    // With fewer than 8 digits, the rest are taken from ddmmaaaa at the same
                    // offsets. For example, 150 becomes 150maaaa and is shown as 15/0m/aaaa.
                    if (clean.length() < 8){
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else
                    {
                        // With 8 or more digits only the first 8 are read, and any extra digits
                        // are dropped.
                        int day  = Integer.parseInt(clean.substring(0, 2));
                        int mon  = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));
 
                        Calendar cal = Calendar.getInstance();
                       
                        // A month over 12 becomes 12. The day is then capped to
                        // getActualMaximum(DATE) of a Calendar that holds the current date with
                        // only its month set.
                        if(mon > 12)
                        	mon = 12;
                        cal.set(Calendar.MONTH, (mon-1));
                        
                        if(day > cal.getActualMaximum(Calendar.DATE))
                        	day = cal.getActualMaximum(Calendar.DATE);
                        
                        // Years are clamped to the range 1900 to 2100, so 01011850 becomes
                        // 01/01/1900.
                        if(year<1900)
                        	year = 1900;
                        else if(year>2100)
                        	year = 2100;

                        // %02d still prints all four digits of the year, so clean stays exactly 8
                        // characters for the slicing below.
                        clean = String.format(Locale.getDefault(), "%02d%02d%02d", day, mon, year);
                    }
 
                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));
 
                    current = clean;
                    edtTxtDataNasc.setText(current);
                    // The cursor position is clamped to the length of the 10-character text.
                    edtTxtDataNasc.setSelection(sel < current.length() ? sel : current.length());
                }
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 
            @Override
            public void afterTextChanged(Editable s) {}
        });
		
		// Applies the ###.###.###-## mask while the CPF is typed. isUpdating marks the setText
		// call made here, so its re-entry only records the new digits in old and returns.
		edtTxtCPF.addTextChangedListener(new TextWatcher() 
		{
			boolean isUpdating;
			String old = "";
			String mask = "###.###.###-##";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Strips dots, dashes, slashes and parentheses, leaving only the digits typed so
				// far.
				String str = unmask(s.toString());
				String mascara = "";
				if (isUpdating) 
				{
					old = str;
					isUpdating = false;
					return;
				}
				int i = 0;
				for (char m : mask.toCharArray()) 
				{
					// Separators are inserted only when the digit string grew; while deleting,
					// digits are copied without any separators. Typing 4 after 123 gives 123.4.
					// Deleting the last digit of 123.456 gives 12345, and typing 6 again restores
					// 123.456.
					if (m != '#' && str.length() > old.length()) 
					{
						mascara += m;
						continue;
					}
					try 
					{
						mascara += str.charAt(i);
					} 
					catch (Exception e) 
					{
						// charAt past the last digit throws, which ends the loop. The mask
						// therefore never runs ahead of the digits entered.
						break;
					}
					i++;
				}
				isUpdating = true;
				edtTxtCPF.setText(mascara);
				// Moves the cursor to the end after each rewrite.
				edtTxtCPF.setSelection(mascara.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Fetches the account settings. On success it sets the publish switch, the e-mail switch and
	 * one of the three tagging radios, then caches the two switch values in preferences. Failures
	 * are silent: objcarregarConfig stays null, getBoolean throws into the catch, and the cached
	 * values set in onCreate remain.
	 */
	private void carregarSetarConfigVip() 
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			JSONObject objcarregarConfig;
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=carregarConfiguracoesVip");
					
					objcarregarConfig = new JSONObject(jsonResult);
				}
				catch (Exception e)
				{}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				
				try
				{
					if (objcarregarConfig.getBoolean("success"))
					{
						boolean checarPubAut = false;
						boolean checarReceberEmail = true;
						
						// A postAutomatico value of 2 turns publishing on. Every other value
						// leaves the switch off.
						int config = objcarregarConfig.getJSONObject("configuracoes").getInt("postAutomatico");
						
						if (config == 2)
							checarPubAut = true;
						
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							switchPublico.setChecked(checarPubAut);
						else
							togglePublico.setChecked(checarPubAut);
							
						// A receberNotificacaoEmail value of 0 turns e-mail off. Every other value
						// leaves the switch on.
						config = objcarregarConfig.getJSONObject("configuracoes").getInt("receberNotificacaoEmail");
						
						if (config == 0)
							checarReceberEmail = false;
							
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
							switchReceberEmail.setChecked(checarReceberEmail);
						else
							toggleReceberEmail.setChecked(checarReceberEmail);
							
						// Values 1, 2 and 3 select radioTodos, radioSigo and radioNinguem. Any
						// other value leaves the radios unchanged.
						config = objcarregarConfig.getJSONObject("configuracoes").getInt("quemPodeMeMarcar");	
						
						switch (config)
						{
						case 1:
							radioTodos.setChecked(true);
							break;
						case 2:
							radioSigo.setChecked(true);
							break;
						case 3:
							radioNinguem.setChecked(true);
							break;
						}
							
						// The click listeners are attached only after a successful load, and each
						// click goes through controleRadioBtn.
						View.OnClickListener clickListener = new View.OnClickListener() 
						{							
							@Override
							public void onClick(View v) 
							{
								controleRadioBtn(v);								
							}
						};
						
						radioTodos.setOnClickListener(clickListener);
						radioSigo.setOnClickListener(clickListener);
						radioNinguem.setOnClickListener(clickListener);
							
						// Only the two switch values are cached. The tagging choice is read from
						// the radios whenever it is saved.
						SharedPreferences.Editor editor = settings.edit();
						
						editor.putBoolean("PrefPublico", checarPubAut);	
						editor.putBoolean("PrefReceberEmail", checarReceberEmail);
						
						editor.commit();	
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}			
		};
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);		
	}
	
	/**
	 * Unchecks all three tagging radios, then checks the one that was clicked, so exactly one of
	 * the three stays checked.
	 */
	private void controleRadioBtn(View v) 
	{
		radioTodos.setChecked(false);
		radioSigo.setChecked(false);
		radioNinguem.setChecked(false);
			
		((CompoundButton)v).setChecked(true);
	}
	
	/**
	 * Sends the account settings. Each switch becomes "1" or "0", and the tagging radios become
	 * "1", "2" or "3"; "3" is also sent when none is checked. On success the switch values are
	 * cached under the keys onCreate reads. A server error shows a toast, while a network or JSON
	 * failure shows nothing.
	 */
	public void salvarConfigConta(View v) 
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			JSONObject objconfiguracoes;
			String postAutomatico;
			String receberEmail;
			String marcarEmPublicacoes;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				
				// The views are read here on the UI thread, and the values are kept in fields for
				// doInBackground.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
				{
					if (switchPublico.isChecked())
						postAutomatico = "1";
					else
						postAutomatico = "0";
					
					if (switchReceberEmail.isChecked())
						receberEmail = "1";
					else
						receberEmail = "0";
				}
				else
				{
					if (togglePublico.isChecked())
						postAutomatico = "1";
					else
						postAutomatico = "0";
					
					if (toggleReceberEmail.isChecked())
						receberEmail = "1";
					else
						receberEmail = "0";
				}
				
				if (radioTodos.isChecked())
					marcarEmPublicacoes = "1";
				else if (radioSigo.isChecked())
					marcarEmPublicacoes = "2";
				else
					marcarEmPublicacoes = "3";
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			        // The e-mail and tagging values go in the request body under array-style
			        // names, while postAutomatico travels in the query string.
			        nameValuePairs.add(new BasicNameValuePair("notificacaoEmail[]", receberEmail));
			        nameValuePairs.add(new BasicNameValuePair("quemPodeMeMarcar[]", marcarEmPublicacoes));
				    
					String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Gerenciador&o=configuracoesContaVip&postAutomatico="+postAutomatico, nameValuePairs);				    				  
					objconfiguracoes = new JSONObject(jsonResult);
				}
				catch (Exception e)
				{}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				
				try 
				{
					if (!objconfiguracoes.getBoolean("success"))
						Toast.makeText(ctx, "Um erro ocorreu!", Toast.LENGTH_SHORT).show();
					else
					{
						Toast.makeText(ctx, "Configura\u00e7\u00f5es salvas!", Toast.LENGTH_SHORT).show();
						
						SharedPreferences.Editor editor = settings.edit();
						
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						{
							editor.putBoolean("PrefReceberEmail", switchReceberEmail.isChecked());
							editor.putBoolean("PrefPublico", switchPublico.isChecked());
						}
						else
						{
							editor.putBoolean("PrefReceberEmail", toggleReceberEmail.isChecked());
							editor.putBoolean("PrefPublico", togglePublico.isChecked());
						}
						editor.commit();	
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}					
		};
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);		
	}
	
	/**
	 * Fills the state spinner from the fixed 27-state list below and selects the position given by
	 * idEstadoBd, a number held as text. It then attaches the listener that loads a state's cities
	 * whenever a real state is chosen.
	 */
	private void carregarEstados(final String idEstadoBd)
	{		
		AsyncTask<Void, Void, Void> taskEstados = new AsyncTask<Void, Void, Void>()
		{
			JSONObject objEstados;
			
			@Override
			protected void onPreExecute() 
			{
				// A temporary adapter shows a loading label until onPostExecute installs the real
				// list.
				listEstados.add("Carregando estados...");
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, listEstados);
				spnEstado.setAdapter(arrayAdapter);
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					// The states are listed in id order from 1 to 27. Adding them after the
					// placeholder makes each spinner position equal to the state's id.
					String jsonEstados = "{\"success\":true,\"estados\":[{\"id\":\"1\",\"nome\":\"Acre\",\"uf\":\"AC\"},"+
							  "{\"id\":\"2\",\"nome\":\"Alagoas\",\"uf\":\"AL\"},"+
							  "{\"id\":\"3\",\"nome\":\"Amazonas\",\"uf\":\"AM\"},"+
							  "{\"id\":\"4\",\"nome\":\"Amap\u00e1\",\"uf\":\"AP\"},"+
							  "{\"id\":\"5\",\"nome\":\"Bahia\",\"uf\":\"BA\"},"+
							  "{\"id\":\"6\",\"nome\":\"Cear\u00e1\",\"uf\":\"CE\"},"+
							  "{\"id\":\"7\",\"nome\":\"Distrito Federal\",\"uf\":\"DF\"},"+
							  "{\"id\":\"8\",\"nome\":\"Esp\u00edrito Santo\",\"uf\":\"ES\"},"+
							  "{\"id\":\"9\",\"nome\":\"Goi\u00e1s\",\"uf\":\"GO\"},"+
							  "{\"id\":\"10\",\"nome\":\"Maranh\u00e3o\",\"uf\":\"MA\"},"+
							  "{\"id\":\"11\",\"nome\":\"Minas Gerais\",\"uf\":\"MG\"},"+
							  "{\"id\":\"12\",\"nome\":\"Mato Grosso do Sul\",\"uf\":\"MS\"},"+
							  "{\"id\":\"13\",\"nome\":\"Mato Grosso\",\"uf\":\"MT\"},"+
							  "{\"id\":\"14\",\"nome\":\"Par\u00e1\",\"uf\":\"PA\"},"+
							  "{\"id\":\"15\",\"nome\":\"Para\u00edba\",\"uf\":\"PB\"},"+
							  "{\"id\":\"16\",\"nome\":\"Pernambuco\",\"uf\":\"PE\"},"+
							  "{\"id\":\"17\",\"nome\":\"Piau\u00ed\",\"uf\":\"PI\"},"+
							  "{\"id\":\"18\",\"nome\":\"Paran\u00e1\",\"uf\":\"PR\"},"+
							  "{\"id\":\"19\",\"nome\":\"Rio de Janeiro\",\"uf\":\"RJ\"},"+
							  "{\"id\":\"20\",\"nome\":\"Rio Grande do Norte\",\"uf\":\"RN\"},"+
							  "{\"id\":\"21\",\"nome\":\"Rond\u00f4nia\",\"uf\":\"RO\"},"+
							  "{\"id\":\"22\",\"nome\":\"Roraima\",\"uf\":\"RR\"},"+
							  "{\"id\":\"23\",\"nome\":\"Rio Grande do Sul\",\"uf\":\"RS\"},"+
							  "{\"id\":\"24\",\"nome\":\"Santa Catarina\",\"uf\":\"SC\"},"+
							  "{\"id\":\"25\",\"nome\":\"Sergipe\",\"uf\":\"SE\"},"+
							  "{\"id\":\"26\",\"nome\":\"S\u00e3o Paulo\",\"uf\":\"SP\"},"+
							  "{\"id\":\"27\",\"nome\":\"Tocantins\",\"uf\":\"TO\"}]}";
					
					objEstados = new JSONObject(jsonEstados);
								
					// A fresh list is built instead of appending to the one shown by onPreExecute,
					// so the loading label never reaches the final adapter.
					listEstados = new ArrayList<String>();
					listEstados.add("Estado");									
					
					JSONArray arrayEst = objEstados.getJSONArray("estados");
					for (int i = 0; i < arrayEst.length(); i++) 
					{
						JSONObject objEst = arrayEst.getJSONObject(i);
						listEstados.add(objEst.getString("nome"));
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
				super.onPostExecute(result);
				try 
				{
					if (objEstados.getBoolean("success"))
					{
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, listEstados);
						spnEstado.setAdapter(arrayAdapter);
						// Integer.parseInt throws on non-numeric text, which sends control to the
						// catch and erroCarregarEstados. An id of 0 leaves the placeholder
						// selected.
						spnEstado.setSelection(Integer.parseInt(idEstadoBd));
						
						spnEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							@Override
							public void onItemSelected(AdapterView<?> parent, View v, int posicao, long id) 
							{
								// Position 0 is the placeholder. It loads nothing, and idEstado
								// keeps its previous value.
								if (posicao != 0)
								{
									idEstado = posicao;
									
									// The typed city is cleared because it belonged to the
									// previous state.
									autoComplCidade.setText("");
									autoComplCidade.setHint("Carregando cidades...");
									
									AsyncTask<Void, Void, Void> taskCidades = new AsyncTask<Void, Void, Void>()
									{

										@Override
										protected Void doInBackground(Void... params) 
										{
											try
											{
												// idE is the spinner position, which is the same as
												// the state id.
												String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarCidades&idE="+idEstado);
												
												JSONObject objCidades = new JSONObject(jsonResult);
												
												if (objCidades.getBoolean("success"))
												{																								
													JSONArray arrayCidade = objCidades.getJSONArray("dados");
													// Both lists are replaced together so their indices
													// stay aligned. If the request fails, the previous
													// lists remain and are bound to the adapter again.
													listCidades = new ArrayList<String>();
													listIdCidades = new ArrayList<Integer>();
													for (int i = 0; i < arrayCidade.length(); i++) 
													{
														JSONObject objCidade = arrayCidade.getJSONObject(i);
														listCidades.add(objCidade.getString("nome"));
														listIdCidades.add(objCidade.getInt("id"));
													}										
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
											ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_item, listCidades);
											autoComplCidade.setEnabled(true);
											autoComplCidade.setHint("Cidade");
											// Suggestions appear from the first character typed.
											autoComplCidade.setThreshold(1);
											autoComplCidade.setAdapter(adapter);
											autoComplCidade.setOnItemClickListener(new AdapterView.OnItemClickListener()
											{
												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) 
												{
													// The chosen text is looked up by exact name. If no
													// entry matches, index 0 is kept and idCidade takes
													// the first city's id.
													int idCidadeAux = 0;
													for (int i = 0; i < listCidades.size(); i++) 
													{
														if(listCidades.get(i).toString().equals(autoComplCidade.getText().toString()))
														{
															idCidadeAux = i;
															break;
														}
													}
													idCidade = listIdCidades.get(idCidadeAux);
												}
											});
											
											// The saved city is applied only to the first city
											// list loaded. Both saved values are then cleared, so
											// choosing another state later starts with an empty
											// city.
											if(idCidadeBd != 0)
											{
												idCidade = idCidadeBd;
												autoComplCidade.setText(cidadeBd);
												cidadeBd = "";
												idCidadeBd = 0;
											}
										}												
									};
									if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
										taskCidades.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										taskCidades.execute((Void[])null);	
								}							
							}
	
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}
							
						});
					}
					else
						erroCarregarEstados();
				} 
				catch (Exception e) {
					e.printStackTrace();
					erroCarregarEstados();
				}
			}					
		};
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			taskEstados.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			taskEstados.execute((Void[])null);	
	}
	
	/**
	 * Called when the state data fails to parse or the saved state id is not a number. It replaces
	 * the spinner's contents with a single label, so no state remains to be picked.
	 */
	private void erroCarregarEstados() 
	{
		Toast.makeText(ctx, "N\u00e3o foi poss\u00edvel carregar os estados. Tente novamente.", Toast.LENGTH_LONG).show();
		
		listEstados = new ArrayList<String>();
		listEstados.add("Estados");
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, listEstados);
		spnEstado.setAdapter(arrayAdapter);	
	}
	
	/**
	 * Removes dots, dashes, slashes and parentheses, so 123.456.789-01 becomes 12345678901.
	 */
	private String unmask(String s) 
	{
		return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
	}
	
	/**
	 * Posts all personal fields in one request. The CPF and birth date are sent as displayed, with
	 * their mask and slashes, and the mobile number is sent without its mask. State and city are
	 * sent as idEstado and idCidade, which stay 0 if nothing was chosen or loaded.
	 */
	public void enviarDadosEditar(View v)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			JSONObject objAtualDados;
			final ProgressDialog pd = new ProgressDialog(ctx);
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				pd.setMessage("Atualizando dados...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			        nameValuePairs.add(new BasicNameValuePair("bairro", edtTxtBairro.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("cep", edtTxtCep.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("celular", Mask.unmask(edtTxtCelular.getText().toString())));
			        nameValuePairs.add(new BasicNameValuePair("cidade", String.valueOf(idCidade)));
			        nameValuePairs.add(new BasicNameValuePair("complemento", edtTxtComplemento.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("cpf", edtTxtCPF.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("dtnascimento", edtTxtDataNasc.getText().toString()));			        
			        nameValuePairs.add(new BasicNameValuePair("email", edtTxtEmail.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("estado", String.valueOf(idEstado)));
			        // Gender is sent as the tag of the checked radio. With none checked,
			        // getCheckedRadioButtonId returns -1 and findViewById yields null. The
			        // resulting exception is caught before anything is sent, so onPostExecute
			        // shows no toast.
			        nameValuePairs.add(new BasicNameValuePair("genero", findViewById(rdoGroupGenero.getCheckedRadioButtonId()).getTag().toString()));
			        nameValuePairs.add(new BasicNameValuePair("logradouro", edtTxtLogradouro.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("nome", edtTxtNome.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("nomeReduzido", edtTxtNomeRed.getText().toString()));
			        nameValuePairs.add(new BasicNameValuePair("numero", edtTxtNumero.getText().toString()));

					String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Gerenciador&o=atualizarDadosPessoais", nameValuePairs);
					
					objAtualDados = new JSONObject(jsonResult);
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
				super.onPostExecute(result);
				
				if (pd != null)
					pd.dismiss();
				
				// Hides the keyboard, using the window token of one of this screen's views.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtTxtBairro.getWindowToken(), 0);
				
				try 
				{
					// On failure only the first entry of the errors array is shown.
					if (objAtualDados.getBoolean("success"))
						Toast.makeText(ctx, "Dados atualizados!", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(ctx, objAtualDados.getJSONArray("errors").getString(0), Toast.LENGTH_LONG).show();
				} 
				catch (Exception e) {
					e.printStackTrace();
					e.printStackTrace();
				}	
			}					
		};
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);
	}
	
	/**
	 * The clicked view's tag chooses the source: "0" opens the gallery and "1" opens the camera.
	 * Other numbers do nothing, and a non-numeric tag makes parseInt throw.
	 */
	public void acoesFoto(View v) 
	{
		int tag = Integer.parseInt(v.getTag().toString());

		switch (tag) 
		{
		case 0:
			abrirGaleria();
			break;
		case 1:
			abrirCamera();
			break;
		}
	}
	/**
	 * Before the picker opens, the activity referenced by OfertasPremios.instancia is finished. If
	 * that throws, for example when the field is null, the error is logged and the picker opens
	 * anyway.
	 */
	public void abrirGaleria()
	{
		try 
		{
			OfertasPremios.instancia.finish();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQ_CODE_PICK_IMAGE);
	}
	/**
	 * Makes sure the photo folder exists, stores a new file name under PrefImagem, and points the
	 * camera's EXTRA_OUTPUT at that file. onActivityResult rebuilds the same path from PrefImagem,
	 * so that key must not change between the two calls. If the folder cannot be created, the
	 * camera is not opened.
	 */
	public void abrirCamera() 
	{
		File folder = new File(DIRETORIO_IMAGEM);
		boolean success = true;
		if (!folder.exists()) 
		{
			success = folder.mkdirs();
		}
		
		Log.i("teste", "galery: "+Environment.DIRECTORY_DCIM);
		Log.i("teste", "galery teste: "+Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM));

				
		if (success)
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			((Codevip)getApplication()).setNomeImagem("CV_IMG_"+System.currentTimeMillis()+".jpg");
								
			Log.i("teste", "nomeImagemAntes abrirCamera(): "+((Codevip)getApplication()).getNomeImagem());
            
			// The preference is committed before its value is read back for the output URI.
			// onActivityResult uses that same stored value to find the file.
			SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("PrefImagem","CV_IMG_"+System.currentTimeMillis()+".jpg");
			editor.commit();
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(DIRETORIO_IMAGEM + File.separator + settings.getString("PrefImagem", ""))));
			startActivityForResult(intent, REQ_COD_CAPTURE_IMAGE_FULLSIZE);
		} 
		else 
		{		    	
			Log.e("teste", "um erro ocorreu");
		}
	}
	
	/**
	 * Decodes an image file at reduced size. The first pass reads only the dimensions; the second
	 * decodes in RGB_565 with an inSampleSize chosen from them. The factor is taken from the
	 * height, then recomputed from the width if the width would still exceed reqWidth. For
	 * 3000x4000 with 800x1000 requested, the height gives 4 and 3000/4 = 750 fits. For 6000x4000,
	 * the width of 1500 is too wide and the factor becomes round(7.5) = 8. reqWidth and reqHeight
	 * must be positive.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) 
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	    	    
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    int inSampleSize = 1;

	    if (height > reqHeight) {
	        inSampleSize = Math.round((float)height / (float)reqHeight);
	    }
	    int expectedWidth = width / inSampleSize;

	    if (expectedWidth > reqWidth) {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	    }

	    // The decoder rounds a factor that is not a power of two down to one, so 8 stays 8 but 6
	    // acts as 4.
	    options.inSampleSize = inSampleSize;
	    options.inJustDecodeBounds = false;

	    return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Handles both the gallery pick and the camera capture. It finds the image path, records it
	 * and the manipularImagem flag on the application object, then uploads the file as a temporary
	 * image. Only when the upload reports success is alterarFotoPerfil called. A request that does
	 * not return RESULT_OK only sets reAbrirExperiencias.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		Log.i("teste", "requestCode: "+requestCode);
		switch (requestCode) 
		{
		case REQ_CODE_PICK_IMAGE:
		case REQ_COD_CAPTURE_IMAGE_FULLSIZE:
			reAbrirExperiencias = true;
			if (resultCode == RESULT_OK) 
			{
				try 
				{
					String filePath = "";
					
					SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
					
					// The capture's path is rebuilt from the folder and the PrefImagem name stored
					// by abrirCamera.
					if (requestCode == REQ_COD_CAPTURE_IMAGE_FULLSIZE)
						filePath = DIRETORIO_IMAGEM + File.separator + settings.getString("PrefImagem", "");
					else
					{
						// A gallery URI is resolved to a file path through the MediaStore DATA
						// column. A null cursor or a missing row throws into the outer catch,
						// which shows a toast.
						Uri selectedImage = returnedIntent.getData();
						
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
						cursor.close();
						
						Log.i("teste", "filePath: "+filePath);
					}
					
					((Codevip)getApplication()).caminhoImagemPost = filePath;
					
					try
					{
						((Codevip)getApplication()).manipularImagem = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						((Codevip)getApplication()).manipularImagem = false;
					}
					
					final String caminhoArquivo = filePath;
					AsyncTask<Void, Void, Void> taskUpLoadImage = new AsyncTask<Void, Void, Void>()
					{
						JSONObject objEnviarImagem;
						ProgressBar pBarImg = (ProgressBar)findViewById(R.id.pBarImgPerfil);
						@Override
						protected void onPreExecute() 
						{
							super.onPreExecute();												
							pBarImg.setVisibility(View.VISIBLE);
						}
						@Override
						protected Void doInBackground(Void... params) 
						{
							if(!isCancelled())
							{
								try
								{
									// Uploads the file at caminhoArquivo. A failure leaves
									// objEnviarImagem null, and onPostExecute's catch then shows a
									// generic error toast.
									String jsonResult = ConexaoHttpClient.sendPostManipular(connectivityManager, "c=Pagina&o=enviarImagemTemporaria&l=5000&h=5000&id=0", caminhoArquivo, 0);
									Log.i("teste", "retornoImagem: "+jsonResult);
									objEnviarImagem = new JSONObject(jsonResult);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) 
						{
							super.onPostExecute(result);
							pBarImg.setVisibility(View.GONE);												
							try 
							{
								if (!objEnviarImagem.getBoolean("success"))
								{
									JSONObject objErrors = objEnviarImagem.getJSONObject("errors");
									
									String nomeParam = "";
									// Errors are keyed by number. Keys "0" through length() are
									// probed and the last one present wins, so {"0":"msg"} shows
									// msg. If no numeric key exists, the whole errors object is
									// shown as text.
									for (int i = 0; i <= objErrors.length(); i++) 
									{
										if(objErrors.has(String.valueOf(i)))
										{
											nomeParam = String.valueOf(i);
										}
									}
									
									if(!nomeParam.equals(""))
										Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").getString(nomeParam), Toast.LENGTH_LONG).show();
									else
										Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").toString(), Toast.LENGTH_LONG).show();
								}
								else
									alterarFotoPerfil();
							}
							catch (Exception e) 
							{
								e.printStackTrace();
								Toast.makeText(ctx, "Ops, um erro ocorreu!", Toast.LENGTH_LONG).show();
							}
						}
						
						// Both cancellation callbacks abort the pending upload POST through
						// ConexaoHttpClient.
						@Override
						protected void onCancelled() 
						{
							super.onCancelled();
							ConexaoHttpClient.abortarHttpPost();
						}
						@Override
						protected void onCancelled(Void result) 
						{
							ConexaoHttpClient.abortarHttpPost();
						}							
					}; 
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
						taskUpLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else 
						taskUpLoadImage.execute((Void[])null);
				} 
				catch (Exception e) 
				{
					Toast.makeText(ctx, "N\u00e3o foi poss\u00edvel enviar a imagem.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * Asks the server to adopt the uploaded temporary image as the profile photo. On success the
	 * returned foto URL is shown at once and cached as PrefFoto, which onCreate displays on the
	 * next visit. Otherwise the errors value is shown as text.
	 */
	private void alterarFotoPerfil() 
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			JSONObject objAltFoto;
			final ProgressDialog pd = new ProgressDialog(ctx);
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				pd.setMessage("Alterando foto...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					// The body is an empty list, so only the query string parameters go with the
					// request.
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	  		      	
					String jsonResult =  ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Gerenciador&o=alterarFotoPerfil&re=2", nameValuePairs);
	  		      	Log.w("teste","jsonResult: "+jsonResult);
	        		objAltFoto = new JSONObject(jsonResult);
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
				super.onPostExecute(result);
				
				if (pd != null)
					pd.dismiss();
				
				try 
				{
					if (objAltFoto.getBoolean("success"))
					{
						SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("PrefFoto", objAltFoto.getString("foto"));
						editor.commit();
						imageLoaderRounded.DisplayImage(objAltFoto.getString("foto"), imgPerfil, R.drawable.sem_foto_redondo);
					}					    	
					else
						Toast.makeText(ctx, objAltFoto.optString("errors"), Toast.LENGTH_LONG).show();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}								    			    
			}			
		};
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);
	}
	
	/**
	 * Sends the current password, the new one and its confirmation without comparing them on the
	 * device. The reply's msg or errors text is then shown. This progress dialog keeps the default
	 * cancelable setting.
	 */
	public void alterarSenha(View v) 
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
		{
			JSONObject objAltSenha;
			final ProgressDialog pd = new ProgressDialog(ctx);
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				pd.setMessage("Alterando senha...");
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				try 
				{
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("cNovaSenha", edtConfNovaSenha.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("novaSenha", edtNovaSenha.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("senhaAtual", edtSenhaAtual.getText().toString()));

					String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=trocarSenha", nameValuePairs);

					objAltSenha = new JSONObject(jsonResult);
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
				super.onPostExecute(result);

				if (pd != null)
					pd.dismiss();

				try 
				{
					if (objAltSenha.getBoolean("success"))
					{
						Toast.makeText(ctx, objAltSenha.optString("msg"), Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(ctx, objAltSenha.optString("errors"), Toast.LENGTH_LONG).show();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[])null);
	}
	
	/**
	 * Returning false means no options menu is shown, so the action bar keeps only its up button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}
	
	/**
	 * Closes the screen and tells the caller whether a photo flow ran. When reAbrirExperiencias is
	 * set, ePull on the application object becomes true and OfertasPremios, which abrirGaleria may
	 * have finished, is started again. The same flag goes back in the result Intent under ePull.
	 */
	public void finalizarEdicao() {
		
		Log.i("teste", "finalizarPostagem "+reAbrirExperiencias);
		if(reAbrirExperiencias)
		{
			((Codevip)getApplication()).ePull = true; 
			
			Intent it = new Intent(ctx, OfertasPremios.class);
			startActivity(it);
		}
		else
			((Codevip)getApplication()).ePull = false;
		
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("ePull", ((Codevip)getApplication()).ePull);
		setResult(RESULT_OK, returnIntent);
		
		Log.i("teste", "finalizarPostagem ePull "+((Codevip)getApplication()).ePull);		
		finish();
		
	}
	
	@Override
	public void onBackPressed() 
	{		
		// The result is set before the activity finishes, so that it reaches the caller.
		finalizarEdicao();
		super.onBackPressed();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnBool;
		switch (item.getItemId())
		{
		// The action bar's up button closes the screen through finalizarEdicao, the same way the
		// back key does.
		case android.R.id.home:
			finalizarEdicao();			
			returnBool= true;
			break;
		default:
			returnBool = super.onOptionsItemSelected(item);
			break;
		}
		return returnBool;
	}

}
