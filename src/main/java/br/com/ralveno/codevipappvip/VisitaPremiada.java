/*
 * Shows a reward-visit screen: on start it fetches the user's coin count and a list of places from
 * the server in two parallel background requests. Each place becomes a card with a visit button,
 * which opens a confirmation dialog. Confirming stores the place id in idEmpresa and starts
 * network location updates behind a cancellable progress dialog. The first location fix posts
 * latitude, longitude and idEmpresa to the server and shows the result, so getLocation must run
 * only after idEmpresa is set.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.ralveno.util.ConexaoHttpClient;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VisitaPremiada extends ActionBarActivity {
	private Context ctx;
	private ConnectivityManager connectivityManager;
	private LayoutInflater inflater=null;
	private ImageLoader iLoader;
	private DisplayImageOptions optEmpresa;
	/**
	 * Shared by getLocation, which shows it while waiting for a fix, and by updateWithNewLocation,
	 * which dismisses it once the server answers; its dismiss listener also stops location
	 * updates.
	 */
	private ProgressDialog pd;
	/**
	 * Kept as a field so the same listener object can be passed to removeUpdates from the dismiss
	 * handler and from updateWithNewLocation.
	 */
	private LocationListener locationListener;
	/**
	 * Written by the confirm button in abrirDialogConfirmacao and read later on a background
	 * thread when the visit is posted; it holds the last place confirmed.
	 */
	private String idEmpresa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visita_premiada);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Visita Premiada");
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		ctx = this;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		iLoader = ImageLoader.getInstance();
		optEmpresa = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_nova_empresa_grande)
		.showImageForEmptyUri(R.drawable.icon_nova_empresa_grande)
		.showImageOnFail(R.drawable.icon_nova_empresa_grande)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
		
		// Created once and reused for every location lookup; each call to getLocation sets its
		// message and replaces its dismiss listener.
		pd = new ProgressDialog(ctx);
		
		// Both tasks run at once on API 11 and above, so the coin count and the list of places can
		// finish in either order.
		carregarQtdMoeda();
		carregarLocais();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated leaves the menu empty while the up button still
		// works.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean action;
		switch(item.getItemId()) {
		// The action bar's up arrow closes this screen rather than navigating to a parent
		// activity.
		case android.R.id.home:
			finish();
			action = true;
			break;
		default:
			action = super.onOptionsItemSelected(item);
			break;
		}
		return action;
	}
	private void carregarQtdMoeda() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objQtdMoeda;
			// This dialog belongs to the coin-count task only and hides the activity's pd field
			// inside this class; it blocks the screen until the request ends.
			final ProgressDialog pd = new ProgressDialog(ctx);
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage(getString(R.string.carregando));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
				
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Any failure is swallowed here, leaving objQtdMoeda null.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=VisitaPremiada&o=getQtdMoedas");
					objQtdMoeda = new JSONObject(jsonResult);
				} catch(Exception e) {
					
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if(pd != null) pd.dismiss();
				
				try {
					// When objQtdMoeda is null or lacks "success", this throws into the catch
					// below, so the text view keeps its layout value.
					if(objQtdMoeda.getBoolean("success")) {
						TextView txtQtdMoedas = (TextView) findViewById(R.id.txtQtdMoedas);
						txtQtdMoedas.setText(objQtdMoeda.getString("qtd"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// From API 11, execute() runs tasks one after another, so the thread pool is chosen to let
		// these requests overlap; older versions already run them in parallel.
		if(Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[]) null);
	}
	private void carregarLocais() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objLocais;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=VisitaPremiada&o=listarLocais");
					objLocais = new JSONObject(jsonResult);
				} catch(Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// The null check covers a failed request, so no places are shown and nothing
					// throws.
					if(objLocais != null && objLocais.getBoolean("success")) {
						FlowLayout flowLocais = (FlowLayout) findViewById(R.id.flowLocais);
						JSONArray locais = objLocais.getJSONArray("locais");
						// Each entry has its own try, so an entry missing "img", "nome" or "id" is
						// skipped while the rest are still added. For example, with three entries
						// where the second lacks "nome", two cards appear.
						for(int i = 0, qtd = locais.length(); i < qtd; i++) {
							try {
								JSONObject local = locais.getJSONObject(i);
								// Inflated without a parent; the card gets its layout params when
								// added to the FlowLayout.
								View vLocal = inflater.inflate(R.layout.layout_locais_visita,null);
								ImageView imgEmpresa = (ImageView) vLocal.findViewById(R.id.imgEmpresa);
								TextView txtEmpresa = (TextView) vLocal.findViewById(R.id.txtEmpresa);
								Button btnVisitar = (Button) vLocal.findViewById(R.id.btnVisitar);
								
								OnClickListener listener = new OnClickListener() {
							    	@Override
							    	public void onClick(View v) {
							    		// The values are read from the entry itself: the tag's
							    		// "id-img-nome" can't be split back when the image address
							    		// or the name holds a "-".
							    		abrirDialogConfirmacao(local.optString("id"), local.optString("img"), local.optString("nome"));
							    	}
							    };
							    
							    iLoader.displayImage(local.getString("img"), imgEmpresa, optEmpresa);
							    txtEmpresa.setText(local.getString("nome"));
							    btnVisitar.setTag(local.getString("id") + "-" + local.getString("img") + "-" + local.getString("nome"));
							    btnVisitar.setOnClickListener(listener);
							    
							    flowLocais.addView(vLocal);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		if(Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[]) null);
	}
	/**
	 * Builds a custom dialog from layout_dialog, with the confirmation layout placed in its scroll
	 * area, showing the place image and a formatted message. The confirm button records the id and
	 * asks for the location.
	 */
	private void abrirDialogConfirmacao(final String id, String img, String nome) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		// The dialog is created before its views so the confirm listener can close it.
		final AlertDialog alertDialog = alertDialogBuilder.create();
		View vDialog = inflater.inflate(R.layout.layout_dialog,null);
		ImageView imgIco = (ImageView) vDialog.findViewById(R.id.imgIco);
		TextView txtTitle = (TextView) vDialog.findViewById(R.id.txtTitle);
		ScrollView layoutConteudo = (ScrollView) vDialog.findViewById(R.id.layoutConteudo);
		
		View vConfVisita = inflater.inflate(R.layout.layout_confirmacao_visita, null);
		ImageView imgEmpresa = (ImageView) vConfVisita.findViewById(R.id.imgEmpresa);
		TextView txtConfirmar = (TextView) vConfVisita.findViewById(R.id.txtConfirmar);
		Button bntConfirmarVisita = (Button) vConfVisita.findViewById(R.id.bntConfirmarVisita);
		
		OnClickListener listener = new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Must be set before getLocation, because the visit post reads this field once a
	    		// location arrives.
	    		idEmpresa = id;
	    		getLocation();
				alertDialog.cancel();
	    	}
	    };
	    
	    iLoader.displayImage(img, imgEmpresa, optEmpresa);
	    // hora_confirmar takes the place name as its format argument, and the result is rendered
	    // as HTML.
	    txtConfirmar.setText(Html.fromHtml(getString(R.string.hora_confirmar, nome)));
	    bntConfirmarVisita.setTag(id);
	    bntConfirmarVisita.setOnClickListener(listener);
	    
	    imgIco.setImageResource(R.drawable.ic_pingo);
	    txtTitle.setText(getString(R.string.confirmacao));
	    layoutConteudo.addView(vConfVisita);
	    
	    // The custom view is set with zero spacing on all four sides so the layout fills the
	    // dialog.
	    alertDialog.setView(vDialog,0,0,0,0);
		alertDialog.show();
	}
	/**
	 * Uses only the network provider. If it is on, it registers GpsListener and shows the
	 * cancellable progress dialog; otherwise it offers a shortcut to the system location settings.
	 * Nothing retries after the user returns from settings, so the visit button must be pressed
	 * again.
	 */
	private void getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationListener = new GpsListener();
		String provider = locationManager.NETWORK_PROVIDER;
		if (provider != null && locationManager.isProviderEnabled(provider)) {
			// Asks for fixes at most every 10000 ms and after 3 m of movement; every fix goes to
			// updateWithNewLocation.
			locationManager.requestLocationUpdates(provider, 10000, 3, locationListener);
			pd.setMessage(getString(R.string.encontrando_localizacao));
			pd.setCancelable(true);
			pd.setIndeterminate(true);
			// Cancelling the progress dialog, or dismissing it after the server answers, stops the
			// location updates so no further fixes post visits.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LocationManager locationManager = (LocationManager) ctx.getSystemService(LOCATION_SERVICE);
		        	locationManager.removeUpdates(locationListener);
				}
			});
			pd.show();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
			        .setTitle("Localização")
			        .setMessage("Precisamos que você ative o GPS para identificarmos sua localização!")
			        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
			            @Override
						public void onClick(DialogInterface dialog,int which) {
			            	Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			            	startActivity(myIntent);
			            }
			          })
					.setNeutralButton("Cancelar",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	/**
	 * Each fix starts one task. onPreExecute runs on the main thread, reads the coordinates,
	 * reverse-geocodes and removes the updates. doInBackground posts the visit, and onPostExecute
	 * reports the server's answer.
	 */
	private void updateWithNewLocation(final Location location) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			double lat;
			double lng;
			Address address;
			JSONObject objConfirmacao;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// With a null location, lat and lng stay 0.0 and are still sent in the post.
				if (location != null) {
					lat = location.getLatitude();
		            lng = location.getLongitude();
		            
		            // getFromLocation runs here on the main thread; an IOException is only logged
		            // and the visit is posted anyway.
		            Geocoder gc = new Geocoder(VisitaPremiada.this, Locale.getDefault());
		            try {
		            	List<Address> addresses = gc.getFromLocation(lat, lng, 1);
		            	if(addresses.size() == 1) {
		            		address = addresses.get(0);
		            		for(int i=0; i < address.getMaxAddressLineIndex(); i++)
		                		if(i == 1) if(address.getAddressLine(i).length() != 2 && address.getAddressLine(i).contains(" - ")) { String s = address.getAddressLine(i).split(" - ")[1]; }
				                else address.getAddressLine(i);
		            	}
		            } catch (IOException ioe) {
		            	ioe.printStackTrace();
		            	Log.e("teste", "Geocoder IOException exception: " +ioe.getMessage());
		            }
		            // onPreExecute runs synchronously when the task starts, so updates are removed
		            // before a later fix can start a second post.
		            LocationManager locationManager = (LocationManager) ctx.getSystemService(LOCATION_SERVICE);
		        	locationManager.removeUpdates(locationListener);
				} 
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                // The server receives the fields "lat", "long" and "idEmpresa", with the
	                // coordinates converted by String.valueOf, for example "-23.55".
	                nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
	                nameValuePairs.add(new BasicNameValuePair("long", String.valueOf(lng)));
	                nameValuePairs.add(new BasicNameValuePair("idEmpresa", idEmpresa));
	                Log.e("teste", "nameValuePairs: "+nameValuePairs);
					String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=VisitaPremiada&o=registrarVisita", nameValuePairs);
					objConfirmacao = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Stays the message when the request failed, leaving objConfirmacao null, or when
				// the reply lacks the expected fields.
				String msg = "Um erro ocorreu";
				if(pd != null)pd.dismiss();
				
				try {
					if(objConfirmacao.getBoolean("success")) {
						msg = getString(R.string.msg_sucesso_visita);
					} else {
						// When "success" is false, the server's own "error" text is shown to the
						// user.
						msg = objConfirmacao.getString("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				alertDialogBuilder
				        .setTitle(getString(R.string.confirmacao))
				        .setMessage(msg)
				        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
				            @Override
							public void onClick(DialogInterface dialog,int which) {
				            	// OK closes the dialog and the activity; the "Locais" button only
				            	// closes the dialog and keeps the list of places open.
				            	dialog.cancel();
				                finish();
				            }
				          })
				        .setNeutralButton("Locais",new DialogInterface.OnClickListener() {
				            @Override
							public void onClick(DialogInterface dialog,int which) {
				                dialog.cancel();
				            }
				          });
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		};
		if(Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute((Void[]) null);
	}
	/**
	 * Only onLocationChanged drives the flow; the provider and status callbacks just log.
	 */
	private class GpsListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            updateWithNewLocation(location);
            Log.d("teste", "onLocationChanged");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("teste", "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("teste", "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status,Bundle extras) {
            Log.d("teste", "onStatusChanged");
        }
    }
}
