package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {
	private Context ctx = this;
	private ProgressDialog pdLocation;
	private SharedPreferences settings;
	private ConnectivityManager connectivityManager;
	private String[] parametrosMontarOfertas = new String[8];
	private int conteudoAberto;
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
						for (int i=0; i < address.getMaxAddressLineIndex(); i++) {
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
				if (conteudoAberto==6) {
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
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MATO_GROSSO)) ? "MT" :
			estado.toUpperCase(Locale.getDefault()).contains(getString(R.string.MATO_GROSSO_DO_SUL)) ? "MS" :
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
}
