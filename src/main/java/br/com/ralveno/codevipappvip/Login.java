/*
 * Runs the app's login screen. On resume it reads saved credentials, moving any found in plain
 * SharedPreferences into SecurePreferences, and then either shows the form, logs in automatically,
 * or reopens a Facebook session when an earlier Facebook login was recorded. Every login path ends
 * in logar(), an AsyncTask that sends either the form credentials (POST) or the Facebook token
 * (GET) to the server, together with device id, app version, city and UF. It then routes on the
 * JSON reply to OfertasPremios, to Cadastro, or back to the form. Fields such as logar,
 * logarFacebook, tokenFacebook, regid, cidade and uf carry state between these callbacks, so the
 * Facebook callback must set the token and flag before logar() runs. The class also holds the
 * password-reset dialog, the about menu, reverse geocoding for city and UF, and GCM registration
 * helpers.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.SecurePreferences;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Login extends FragmentActivity{
	
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Gate read by acaoLogarGPS: it calls logar() only while this is true and then clears it, so a
	 * stream of location updates triggers a single login. logarCadastroCodeVIP and
	 * checarPlayServices set it back to true.
	 */
	boolean logar = true;
	/**
	 * Chooses the request logar() sends. When true, it sends a GET with tokenFacebook and skips
	 * the form credentials. The session callback and acessarFacebookServidor set it; a server
	 * reply with success false clears it.
	 */
	boolean logarFacebook = false;
	/**
	 * Shared progress dialog, shown by logarCadastroCodeVIP and dismissed in logar's onPostExecute
	 * or in acaoLogarGPS. Some dismiss calls are wrapped in try blocks because the dialog may not
	 * be showing.
	 */
	ProgressDialog pd;
	Button btnTentarNov;
	
	/**
	 * SAIR equals Menu.NONE (0). SOBRE (2) is the id of the only item added in onCreateOptionsMenu
	 * and the one matched in onOptionsItemSelected.
	 */
	private static final int SAIR = Menu.NONE;
	private static final int SOBRE = 2;
	
	/**
	 * Rebuilt in logar's background step from the stored credentials. It is only sent on the
	 * non-Facebook POST.
	 */
	ArrayList<NameValuePair> nameValuePairs;
	/**
	 * Holds the last login reply. A failed request or parse leaves the earlier value, which is
	 * null before the first success; onPostExecute handles the null case through its
	 * NullPointerException catch.
	 */
	JSONObject objectLogin;
	ConnectivityManager connectivityManager;
	/**
	 * Both context and activity refer to this instance, so anonymous listeners and tasks can reach
	 * it without Login.this.
	 */
	Context context = this;
	Activity activity = this;
	TextView txtEmail, txtSenha;
	RelativeLayout layoutLogin, layoutCarreg;
	String notificationApp;
	
	/**
	 * Keys in the GCM preferences file. The saved app version lets getRegistrationId drop an id
	 * saved under a different versionCode.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    /**
     * Passed to every SecurePreferences built here. Each one opens the same "Preferences" store
     * with this same key, so values written in one method can be read back in another.
     */
    private static final String SECRET = "YOUR_PREFERENCES_SECRET";
    
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private GoogleCloudMessaging gcm;
    /**
     * An empty string means no registration id; logar() appends the regAp parameter only when this
     * is non-empty.
     */
    String regid = "";
    LocationManager locationManager;
    
    protected String currentLatitude;
    protected String currentLongitude;
    
    /**
     * Filled by updateWithNewLocation and sent as idc and uf. An empty cidade makes onPostExecute
     * skip saving the server's city fields.
     */
    String cidade = "";
    String uf = "";
    
    /**
     * Kept so onPause and onDestroy can unregister the same listener they registered.
     */
    private LocationListener ll;
    
    private String tokenFacebook = "";
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationManager  = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
		setContentView(R.layout.activity_login);
		
		// Must run before onResume, because every lifecycle override forwards to uiHelper;
		// callback is a field initialised before this method runs.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Created once and reused by every login attempt.
		pd = new ProgressDialog(context);
		 
		btnTentarNov = (Button) findViewById(R.id.btnTentarNov);
		
		 txtEmail = (TextView) findViewById(R.id.edtTxtEmail);
		 txtSenha = (TextView) findViewById(R.id.edtTxtSenha);
		 
		 //nome da notificação recebida pela Intent
		 notificationApp = getIntent().getStringExtra("notificacao");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		
		// Records an app activation with Facebook App Events each time the screen resumes.
		AppEventsLogger.activateApp(this);
		
		ConexaoHttpClient.isNetworkAvailable(connectivityManager);
		
		// The layouts are looked up here, not in onCreate, and stay cached in fields for later
		// callbacks.
		layoutLogin = (RelativeLayout) findViewById(R.id.layoutLogin);
		layoutCarreg = (RelativeLayout) findViewById(R.id.layoutCarreg);
		 
		// The plain and secure stores share the name "Preferences". The plain one holds the
		// session, photo, city and Facebook flags; the secure one holds the credentials.
		SharedPreferences settings = getSharedPreferences("Preferences",Context.MODE_PRIVATE);
		SecurePreferences prefencias = new SecurePreferences(context, "Preferences", SECRET, true);
		 
		// No user is saved in either store. If the last login was via Facebook ("1"), the loading
		// layout is shown and the session is reopened; otherwise the form is shown.
		if(prefencias.getString("PrefUsuario").equals("") && settings.getString("PrefUsuario", "").equals("")){
			if(settings.getString("PrefLogarFacebook", "").equals("1")){
				layoutLogin.setVisibility(View.GONE);
	    		layoutCarreg.setVisibility(View.VISIBLE);
				
				// conectarFacebook ignores its view argument, so a new View only fills the
				// parameter.
				conectarFacebook(new View(context));
			}else{
				layoutLogin.setVisibility(View.VISIBLE);
			    layoutCarreg.setVisibility(View.INVISIBLE);
			}
		}else{
			 // Migration step: credentials found only in the plain store are copied into the
			 // secure store, and the plain copies are blanked so they are not migrated again.
			 if(prefencias.getString("PrefUsuario").equals("")){
				 prefencias.put("PrefUsuario", settings.getString("PrefUsuario", ""));
				 prefencias.put("PrefSenha", settings.getString("PrefSenha", ""));
			    	
				 SharedPreferences.Editor editor = settings.edit();	
				 editor.putString("PrefUsuario", "");
				 editor.putString("PrefSenha", "");
				 editor.commit();
			 }
			 
			 // Filling the form matters because logar's background step saves from these fields
			 // when the email is non-empty.
			 txtEmail.setText(prefencias.getString("PrefUsuario"));
			 txtSenha.setText(prefencias.getString("PrefSenha"));
			 
			 // A stored email triggers automatic login, showing the loading layout instead of the
			 // form.
			 if(!txtEmail.getText().toString().equals("") && !txtEmail.getText().toString().equals(null)){
				View formLogin = getWindow().getDecorView().findViewById(android.R.id.content);
				
				layoutLogin.setVisibility(View.GONE);
				layoutCarreg.setVisibility(View.VISIBLE);
				
				// checarPlayServices does not use the view; it only resets the logar flag and
				// calls logar().
				checarPlayServices(formLogin);
			 }	
		}
	}
	
	//Método necessário para utilização de GPS
	private void getLocation() {
		//Se o provedor de rede estiver ativo, usar o NetworkProvider
		if (locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER)) {  
            // Minimum time and distance of 0 request every update. Each update runs
            // updateWithNewLocation and then acaoLogarGPS.
            ll = new GpsListener();
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ll);
        } else {
        	// Without the network provider, login goes ahead with whatever cidade and uf currently
        	// hold.
        	logar();
        }
    }
	/**
	 * Reverse-geocodes one address into cidade and uf. Any exception clears both, while a null
	 * location only logs and leaves them unchanged.
	 */
	private void updateWithNewLocation(Location location) {
        try{
    		if (location != null) {
    			double lat = location.getLatitude();
    			double lng = location.getLongitude();
    			
    			Geocoder gcd = new Geocoder(this, Locale.getDefault());
    			List<Address> addresses;
    			try{
    				addresses = gcd.getFromLocation(lat, lng, 1);
    				// Only one result is requested, so any other count leaves cidade and uf as
    				// they were.
    				if (addresses.size() == 1){
    					String uf = "";
    					Address address = addresses.get(0);
    					for (int i = 0; i < address.getMaxAddressLineIndex(); i++){
    						if(i==1){
    							
    							// For a line that is not two characters, the part after the first
    							// " - " is taken; for example "X - Minas Gerais" gives "Minas
    							// Gerais". A line without that separator throws, and the catch
    							// below clears both fields.
    							if(address.getAddressLine(i).length()!=2){
    								uf = address.getAddressLine(i).split(" - ")[1];
    							}else{
    								uf = address.getAddressLine(i);
    							}
    							
    							if(uf.length() > 1){
    								uf = retornarUf(uf);
    							}
    						}
						}
    					
    					cidade = address.getSubAdminArea();
    					this.uf = uf;
    					
    					return;
    				}
    			} catch (Exception ioe){
    				ioe.printStackTrace();
    				Log.e("teste", "Geocoder IOException exception: " + ioe.getMessage());
    				cidade = "";
    		    	this.uf = "";
    			}	
    		}else{
                Log.e("teste", "Location null");
            }
        }catch(Exception e){
        	e.printStackTrace();
        	cidade = "";
	    	this.uf = "";
        }

    }
	
	//Método que retorna a Sigla da UF
	private String retornarUf(String estado) {
		// Upper-cases the name in the default locale and tests the string resources in the order
		// written. The first resource the name contains decides the code, and no match returns an
		// empty string.
		String uf = "";
		
		if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MINAS_GERAIS)))
			uf = "MG";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RIO_DE_JANEIRO)))
			uf = "RJ";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.SAO_PAULO)))
			uf = "SP";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.ESPIRITO_SANTO)))
			uf = "ES";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.ACRE)))
			uf = "AC";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.ALAGOAS)))
			uf = "AL";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.AMAPA)))
			uf = "AP";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.AMAZONAS)))
			uf = "AM";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.BAHIA)))
			uf = "BA";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.CEARA)))
			uf = "CE";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.DISTRITO_FEDERAL)))
			uf = "DF";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.GOIAS)))
			uf = "GO";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MARANHAO)))
			uf = "MA";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MATO_GROSSO)))
			uf = "MT";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MATO_GROSSO_DO_SUL)))
			uf = "MS";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PARA)))
			uf = "PA";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PARAIBA)))
			uf = "PB";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PARANA)))
			uf = "PR";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PERNAMBUCO)))
			uf = "PE";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.PIAUI)))
			uf = "PI";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RIO_GRANDE_DO_NORTE)))
			uf = "RN";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RIO_GRANDE_DO_SUL)))
			uf = "RS";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RONDONIA)))
			uf = "RO";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.RORAIMA)))
			uf = "RR";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.SANTA_CATARINA)))
			uf = "SC";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.SERGIPE)))
			uf = "SE";
		else if(estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.TOCANTINS)))
			uf = "TO";
		
		return uf;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		
		// Stops location updates while paused. Any failure is only printed.
		try{
			if(ll != null){
				locationManager.removeUpdates(ll);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		uiHelper.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		
		// Unregisters again in case the activity is destroyed without a matching pause.
		try{
			if(ll != null){
				locationManager.removeUpdates(ll);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*
	 * Método invocado quando o usuário clica VIP
	 * Método para iniciar o progressDialog e iniciar o logar()
	 */
	public void logarCadastroCodeVIP(View view){
		// Re-arms the logar flag and shows a non-cancelable dialog. logar's onPostExecute, or
		// acaoLogarGPS when it skips login, dismisses it.
		logar = true;
		pd.setMessage("Carregando...");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		
		checarPlayServices(view);
	}
	
	public void checarPlayServices(View view){
		// The view is ignored. This method only re-arms the flag and starts logar() directly.
		logar = true;
		logar();
	}
	
	public void logar(){
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// These views are looked up on the UI thread when the task is built, so its callbacks
			// can use them without further lookups.
			RelativeLayout layoutCarregPbar = (RelativeLayout) findViewById(R.id.layoutCarregPbar);
			Button btnTentarNov = (Button) findViewById(R.id.btnTentarNov);
			
			@Override
			protected void onPreExecute() {	
				// Shows the inline progress bar, hides the retry button and closes the soft
				// keyboard before the request starts.
				layoutCarregPbar.setVisibility(View.VISIBLE);
				btnTentarNov.setVisibility(View.INVISIBLE);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(getWindow().getDecorView().findViewById(android.R.id.content).getWindowToken(), 0);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// On the form path, a non-empty email overwrites the saved credentials. The
				// request always reads from the secure store, so an empty form resends the last
				// saved user and password.
				if(!logarFacebook){
					SecurePreferences prefencias = new SecurePreferences(context, "Preferences", SECRET, true);
				
					if(!txtEmail.getText().toString().equals("") && !txtEmail.getText().toString().equals(null)){
						prefencias.put("PrefUsuario", txtEmail.getText().toString());
						prefencias.put("PrefSenha", txtSenha.getText().toString());
					}

					nameValuePairs = new ArrayList<NameValuePair>();
				
					nameValuePairs.add(new BasicNameValuePair("usuarioLogin", prefencias.getString("PrefUsuario")));
					nameValuePairs.add(new BasicNameValuePair("senhaLogin", prefencias.getString("PrefSenha")));
				}
				
				 try{
					 // Falls back to "0" when the package lookup fails.
					 String appVer = "0";
					 
					 String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					 String paramRegId = "";
					 
					 try {
						appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;	
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					 
					 if(!regid.equals(""))
						 paramRegId = "&regAp=" + regid;
					
					// The Facebook path sends the token as a query parameter. The form path below
					// sends the credentials as POST fields, and both share the regAp, idAndroide,
					// versaoapp, idc and uf parameters.
					if(logarFacebook){
						String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=AcessoFacebook&o=acessar&tp=1&token=" + tokenFacebook + paramRegId + "&idAndroide=" + android_id + "&versaoapp=" + appVer + "&idc=" + cidade + "&uf=" + uf);
						objectLogin = new JSONObject(jsonResult);
					}else{
						String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso" + paramRegId + "&idAndroide=" + android_id + "&versaoapp=" + appVer + "&idc=" + cidade + "&uf=" + uf, nameValuePairs);
						objectLogin = new JSONObject(jsonResult);
					}	
				 }catch(Exception e){
					 e.printStackTrace();
				 }

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Checks connectivity again after the request, and shows the retry button when
				// there is none.
				if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
					try{
						try {
							((Codevip) context.getApplicationContext()).setObjLogin(objectLogin);
							
							// On a success reply a missing "cadastrado" key is treated as
							// registered, and a null "dadosVip" means the account is not VIP.
							if(objectLogin.getBoolean("success")){
								boolean cadastrado = false;
								
								try{
									cadastrado = objectLogin.getBoolean("cadastrado");
								}catch (Exception e) {
									e.printStackTrace();
									cadastrado = true;
								}
								
								if(objectLogin.isNull("dadosVip")){
									Toast.makeText(context, "Combinação de usuário e senha não correspondem a de um usuário VIP!", Toast.LENGTH_LONG).show();
									txtSenha.setText("");
									
									layoutCarreg.setVisibility(View.GONE);
									layoutLogin.setVisibility(View.VISIBLE);
									
									layoutCarregPbar.setVisibility(View.GONE);
								}else if(cadastrado){
									SharedPreferences settings = getSharedPreferences("Preferences",Context.MODE_PRIVATE);
							    	SharedPreferences.Editor editor = settings.edit();	
							    	editor.putString("PrefSessao", objectLogin.toString());
									editor.putString("PrefFoto", objectLogin.getJSONObject("dadosVip").getString("foto"));
									
									if(!cidade.equals("")){
										editor.putString("PrefCidade", objectLogin.getJSONObject("dadosVip").getString("nomeCidadeUsar"));
										editor.putString("PrefIdCidade", objectLogin.getJSONObject("dadosVip").getString("idCidadeUsar"));
										editor.putString("PrefUf", objectLogin.getJSONObject("dadosVip").getString("ufUsar"));
									}
									
							    	// Marks a Facebook login so the next onResume with no saved
							    	// user reconnects to Facebook automatically.
							    	if(logarFacebook){
							    		editor.putString("PrefLogarFacebook", "1");
							    		editor.putString("PrefTokenFacebook", tokenFacebook);
							    	}
							    	editor.commit();	
									
									Intent it = new Intent(context, OfertasPremios.class);									
									it.putExtra("login", true);
									it.putExtra("logado", "true");
									
									startActivity(it);
									finish();
								}else{
									// An unregistered user goes to Cadastro with facebook "1"
									// (Facebook) or "2" (form) and the raw reply. This screen
									// stays in the back stack.
									Intent it = new Intent(context, Cadastro.class);
									if(logarFacebook){
										it.putExtra("facebook", "1");
									}else{
										it.putExtra("facebook", "2");
									}
									it.putExtra("objectLogin", objectLogin.toString());
									
									startActivity(it);
								}
							}else{
								// Failure clears the Facebook flag so the next attempt uses the
								// form. A missing "denunciado" key is caught and ignored.
								logarFacebook = false;
								
								try{
									if(objectLogin.getBoolean("denunciado")){
										exibirDialogDenunciado();
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
								
								Toast.makeText(context, objectLogin.getString("errors").toString(), Toast.LENGTH_LONG).show();
								
								layoutCarreg.setVisibility(View.GONE);
								layoutLogin.setVisibility(View.VISIBLE);
								
								txtSenha.setText("");
								
								layoutCarregPbar.setVisibility(View.GONE);
								
								try{
									pd.dismiss();
								}catch (Exception e) {
								}
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							Toast.makeText(context, "Não foi possível comunicar com o servidor.\nTente novamente!", Toast.LENGTH_LONG).show();
							btnTentarNov.setVisibility(View.VISIBLE);
							layoutCarregPbar.setVisibility(View.GONE);
						}
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "Não foi possível efetuar o login!", Toast.LENGTH_LONG).show();
						btnTentarNov.setVisibility(View.VISIBLE);
						layoutCarregPbar.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(context, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
					btnTentarNov.setVisibility(View.VISIBLE);
					layoutCarregPbar.setVisibility(View.GONE);
				}
				
				// The shared dialog is dismissed on every outcome.
				if(pd != null)
					pd.dismiss();
			}

		};
		// On API 11 and above, the task is put on the thread pool so it can run alongside other
		// AsyncTasks instead of waiting on the serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
	
	/**
	 * Shows a dialog with an email field. "Redefinir" posts that email to recuperarSenha and, when
	 * success is true, shows the confirmation dialog.
	 */
	public void mostrarRedefinirSenha(final View view2){
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.activity_esqueceu_senha_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(promptsView);

		final EditText email = (EditText) promptsView.findViewById(R.id.edtTxtEmailRedefSenha);
		
		alertDialogBuilder.setTitle("Esqueceu sua senha?").setMessage("Informe seu endereço de e-mail e ajudaremos você!").setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setPositiveButton("Redefinir", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
							JSONObject objRecSenha;
							// This task has its own dialog, separate from the activity's pd field.
							final ProgressDialog pd = new ProgressDialog(context);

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

									nameValuePairs.add(new BasicNameValuePair("Email", email.getText().toString()));

									String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Site&o=recuperarSenha", nameValuePairs);
									objRecSenha = new JSONObject(jsonResult);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								if (pd != null)
									pd.dismiss();
								try {
									// success is read as a string and parsed, so both a JSON true
									// and "true" pass. A null reply throws and is only printed.
									if(Boolean.parseBoolean(objRecSenha.getString("success").toString())){
										mostrarRedefinirSenhaSucesso(view2, email.getText().toString());
									}else{
										Toast.makeText(context, objRecSenha.getString("msg").toString(), Toast.LENGTH_LONG).show();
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
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * The view argument is not used; the email is only shown in the message.
	 */
	public void mostrarRedefinirSenhaSucesso(View view, String email){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
			.setTitle("Quase lá!")
			.setMessage("Enviamos um e-mail com instruções para " + email)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			  });

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Blanks the secure credentials. onResume then shows the form, provided the plain store has no
	 * user and no Facebook flag.
	 */
	public void limparPreferencias(){
		SecurePreferences prefencias = new SecurePreferences(context, "Preferences", SECRET, true);
		prefencias.put("PrefUsuario", "");
		prefencias.put("PrefSenha", "");
	}
	
	/**
	 * Método para criar o menu
	*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add( Menu.NONE, SOBRE, Menu.NONE, "Sobre" ).setIcon( android.R.drawable.ic_menu_info_details ); 
	    return( super.onCreateOptionsMenu(menu) );
	}

	/**
	 * Método para ação dos itens do menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item id returns true, including ids other than SOBRE.
		switch (item.getItemId()){		
			case SOBRE:
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				
				String appVer = "0";
				try {
					appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				alertDialogBuilder.setIcon(R.drawable.ic_launcher).setTitle("Sobre")
						.setMessage("Versão: " + appVer + "\n" + getResources().getString(R.string.menu_sobre))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						})
						.setNeutralButton("Termos", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								Uri uri = Uri.parse( "https://www.app.example/regulamento.pdf");
								Intent intentTermos = new Intent( Intent.ACTION_VIEW, uri);
								startActivity( intentTermos );
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				break;
		}

		return (true);
	}
	
	/*
	 * Método ao clicar no botão "CADASTRAR"
	 * Chamada da Tela Cadastro
	 */
	public void cadastrar(View view){
		// "0" marks a registration started from the form button, as opposed to "1" or "2" set by
		// logar().
		if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
			Intent it = new Intent(context, Cadastro.class);
			it.putExtra("facebook", "0");
			startActivity(it);
		}else{
			Toast.makeText(this, "Verifique sua conexão da " +
					"internet e tente novamente!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shown when a failed login reply has "denunciado" true. The negative button only closes the
	 * dialog.
	 */
	public void exibirDialogDenunciado(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
		alertDialogBuilder
			.setTitle("Sua conta foi denunciada!")
			.setMessage("Para recupera-la clique no botão \"Enviar e-mail\" abaixo e siga as instruções que foram enviadas para seu e-mail.")
	    	.setNegativeButton("Não, obrigado.", new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog,int id) {
	    			dialog.cancel();
				}})	
			.setPositiveButton("Enviar e-mail.",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/*
	 * Envia o app para segundo plano em vez de fechar a tela de login
	 */
	@Override
	public void onBackPressed() {	
		// Sends the task to the background instead of finishing, so Back never leaves a screen
		// behind this one.
		moveTaskToBack(true);
	}
	
	/*
	 * Método para verificar a disponibilidade do Google Play Services
	 */
	private boolean checkPlayServices() {
        // Returns false when Play Services is unavailable. A recoverable error shows the
        // resolution dialog, and any other error finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("teste", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
	
	//Método que retorna o ID de registro do GCM salvo
	private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.equals("")) {
            Log.i("teste", "Registration not found.");
            return "";
        }
        // An ID saved under another app version is not returned
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("teste", "App version changed.");
            return "";
        }
        return registrationId;
    }
	
	private SharedPreferences getGCMPreferences(Context context) {
        // The GCM values live in a file named after OfertasPremios, so any code that opens the
        // same name sees them.
        return getSharedPreferences(OfertasPremios.class.getSimpleName(),Context.MODE_PRIVATE);
    }

    //Método que retorna a versão do aplicativo
    private static int getAppVersion(Context context) {
        // Returns versionCode, not the versionName sent to the server. A missing package becomes a
        // RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    //Método para registrar o aparelho no GCM em segundo plano
    private void registerInBackground() {
        // Registers with GCM on a background thread. On success it sends the id on through
        // sendRegistrationIdToBackend, which starts logar(), and stores it. On IOException it
        // clears regid and logs in without it, so a login is attempted either way.
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
            	Log.i("teste", "antes do try");
                String msg = "";
                try {
                	Log.i("teste", "entrou try");
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend();
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                	ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                    regid = "";
                    logar();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            	Log.i("teste", "msg: " + msg);
            }
        };
        task.execute(null, null, null);
    }
    
    
    /* 
     * Sem back-end para armazenar o id
     */
    private void sendRegistrationIdToBackend() {
    	// Logs the new id and starts logar(), which sends it as regAp because regid is now
    	// non-empty.
    	Log.i("teste", "regidNovo: " + regid);
    	logar();
    }
    
    /*
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Saves the current versionCode next to the id, so getRegistrationId drops the id after an
        // app update.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("teste", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * Receives session changes from uiHelper and passes them to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private UiLifecycleHelper uiHelper;
	/**
	 * Cached Facebook profile. updateUI fetches it only while it is null, so it is requested at
	 * most once per successful fetch.
	 */
	private GraphUser user;
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		updateUI();
	}

	//Método para conexão com o Facebook
	private void updateUI() {
		// Sends the "me" request asynchronously; the callback stores the user on this activity.
		Session session = Session.getActiveSession();
		
		if(user==null){
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					Login.this.user = user;
				}
			});
			Request.executeBatchAsync(request);
		}
	}
	
	private boolean hasFriendListsPermission(){
		Session session = Session.getActiveSession();
	    // True only when there is an active session that already holds read_friendlists.
	    return (session != null && session.getPermissions().contains("read_friendlists"));
	}
	
	//Método que conecta no Facebook, pedindo as permissões caso a sessão ainda não as tenha
	public void conectarFacebook(View view){
		List<String> permissions = new ArrayList<String>();
		// The full read-permission list, requested when the current session lacks
		// read_friendlists.
		permissions = Arrays.asList("email", "public_profile", "read_friendlists", "user_birthday", "user_friends", "user_hometown", "user_location", "user_photos", "user_status");
		
		
		Session.StatusCallback cb = new Session.StatusCallback() {

			@Override
		    public void call(Session session, SessionState state, Exception exception) {
		    	// Only an opened session acts. It saves the token and sets the Facebook flag. If
		    	// the loading layout is visible (automatic reconnect from onResume), logar()
		    	// starts directly; otherwise the progress dialog is shown first.
		    	if(session.isOpened()){
		    		tokenFacebook = session.getAccessToken();
		    		logarFacebook = true;
		    		
		    		if(layoutCarreg.getVisibility()==View.VISIBLE){
		    			checarPlayServices(new View(context));
		    		}else{
		    			logarCadastroCodeVIP(new View(context));
		    		}
		    	}
		    }
		};
		
		// A session that already holds the permission is reopened as the active session; otherwise
		// a new session asks for the full list.
		if(hasFriendListsPermission()){
			Session.openActiveSession(this, true, cb);
		}else{
			openActiveSession(this, true, cb, permissions);
		}
	}
	
	/**
	 * Builds a new session and opens it for reading when a cached token exists or login UI is
	 * allowed, and makes it the active one. It returns null without opening otherwise;
	 * conectarFacebook always passes true.
	 */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback,List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();

		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			
			return session;
		}
		
		return null;
	}
	
	//Método onde é feito o acesso à API do Codevip
	private void acessarFacebookServidor(){
		Log.i("teste", "acessarFacebookServidor");
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			// The task uses its own ConnectivityManager and captures the active session when it is
			// built.
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			JSONObject objAcessarApp;
			final ProgressDialog pd = new ProgressDialog(context);
			final Session session = Session.getActiveSession(); 
			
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
				try{
					// The token is saved so a later logar() call can send it.
					tokenFacebook = session.getAccessToken();
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=AcessoFacebook&o=acessarApp&tp=1&cd=&app=1&token=" + session.getAccessToken());
					Log.i("teste", "acessarApp: " + jsonResult);
					objAcessarApp = new JSONObject(jsonResult);
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(pd!=null)
					pd.dismiss();
				try{
					// A false success shows the server's "errors" text. A true success fetches the
					// profile, sets the Facebook flag and starts a login. A null reply throws and
					// is only printed.
					if(!objAcessarApp.getBoolean("success")){
						Log.e("teste", "acessarFacebookServidor false");
						Toast.makeText(context, objAcessarApp.getString("errors"), Toast.LENGTH_LONG).show();
					}else{
						updateUI();
						Log.e("teste", "acessarFacebookServidor true");
						logarFacebook = true;
						
						logarCadastroCodeVIP(new View(context));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task.execute((Void[]) null);
		}
	}
    
  //Classe que implementa o método LocationListener, necessário para importar a localização atual
  	private class GpsListener implements LocationListener{
  		/**
  		 * Updates city and UF first so the login that follows sends them.
  		 */
  		public void onLocationChanged(Location location) {
  			updateWithNewLocation(location);
  			acaoLogarGPS();
  		}

  		/**
  		 * A disabled provider still triggers the login attempt, without location data.
  		 */
  		public void onProviderDisabled(String provider) {
  			acaoLogarGPS();
  		}

  		public void onProviderEnabled(String provider) {
  		}

  		public void onStatusChanged(String provider, int status, Bundle extras) {
  		}
  	}	
    
    private void acaoLogarGPS(){	    	
    	// Logs in only when the flag is armed and either both form fields are filled or this is a
    	// Facebook login. The flag is then cleared so later location callbacks do nothing;
    	// otherwise the shared dialog is dismissed.
    	if(logar && ((!txtEmail.getText().toString().equals("") && !txtSenha.getText().toString().equals("")) || logarFacebook)){
    		logar();
    		logar = false;
    	}else{
    		try{
    			pd.dismiss();	
    		}catch (Exception e) {
			}
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
    	super.onActivityResult(requestCode, resultCode, returnedIntent);
    	// Forwards the result to the active Facebook session, which completes the login started by
    	// openForRead or openActiveSession.
    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, returnedIntent);
    }
}
