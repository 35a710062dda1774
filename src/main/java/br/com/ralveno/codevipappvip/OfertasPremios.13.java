package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.ralveno.util.ActionItem;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.QuickAction;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener,
ScrollViewListener,ScrollViewExt.Callbacks{

	QuickAction quickAction;
	private SharedPreferences settings;
	private LinearLayout linearLayoutOport;
	private LinearLayout linearGaleraVIP;
	private LinearLayout linearDetalheOport;
	private LinearLayout linearEmpresas;
	private LinearLayout linearSolicitacoes;
	private LinearLayout linearComoFunciona;
	private LinearLayout linearExperienciasPerfil;
	private LinearLayout linearExtrato;
	private RelativeLayout layoutReservar;
	
	private String idvExperiencias = "0";
	private String semInternet = "Verifique sua conexão da internet e tente novamente!";	
	private String tipo;

	private DrawerLayout mDrawerLayout;

	private ScrollViewExt layoutScrollOport;

	private ActionBar actionBar;
	private int scrollOport;
	private int scrollEmpresas;
	private int scrollDicas;

	private JSONObject objNotif;
	private boolean podeBuscarNotif = true;
	private boolean jaVibrou = false;

	private String notifCount = "0";
	private ConnectivityManager connectivityManager;
	private String idPost = "";

	private ArrayList<String> notificacoes = new ArrayList<String>();
	ScrollViewExt mScroller;
	
	private Context ctx = this;
	
	
	JSONArray arrayNotifDialog = new JSONArray();	
	public void preencherItensNotificacao(final boolean visualRapida, final String dtUltNotif) {				
		AsyncTask<Void, Void, Void> taskNotificacoes = new AsyncTask<Void, Void, Void>() {			
			@Override
			protected void onPreExecute() {
				arrayNotifDialog = new JSONArray();
				podeBuscarNotif = false;
			}

			@Override
			protected Void doInBackground(Void... arg0) {				
				try {
					if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {	
						// Quick view reuses the cached objNotif and clears the unread count, the
						// vibrate flag and the pending list. Otherwise a page of 20 is requested
						// for the given date.
						if (visualRapida) {
							if (objNotif != null) {
								arrayNotifDialog = objNotif.getJSONArray("notificacoes");								
								notifCount = "0";
								jaVibrou = false;
								notificacoes = new ArrayList<String>();
							}
						} else {				
							String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
									"c=Gerenciador&o=retornarNotificacoes&q=20&dt=" + URLEncoder.encode(dtUltNotif,"UTF-8"));					
							JSONObject objNotifDt = new JSONObject(jsonResult);
							arrayNotifDialog = objNotifDt.getJSONArray("notificacoes");
						}							
					}					 
					else {
						// With no network the array stays empty, so onPostExecute adds no items.
						// Only the loading marker is removed.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(ctx, semInternet,Toast.LENGTH_LONG);
								toast.show();
								quickAction.removerCarregando();		
							}
						});	
					}
				} catch (JSONException e) {
					runOnUiThread(new Runnable() {
						public void run() {							
						}
					});
					// A malformed reply leaves an empty list rather than a partial one.
					arrayNotifDialog = new JSONArray();
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {				
				if(arrayNotifDialog != null){					
					Button btnNotifFake = (Button) findViewById(R.id.btnNotifFake);
					RelativeLayout.LayoutParams layoutParams;
					// The spacer button gets 22dp of height only with more than 5 items. With 5 or
					// fewer it is 42dp wide and 0 high.
					if(arrayNotifDialog.length() > 5){
						layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(42, ctx), Conversor.dpToPx(22, ctx));							
					}else{
						layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(42, ctx), 0);							
					}
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnNotifFake.setLayoutParams(layoutParams);
					quickAction.setScroller(mScroller);
					
					try {
						for (int i = 0; i < arrayNotifDialog.length(); i++) {
							JSONObject objNotif = arrayNotifDialog.getJSONObject(i);
							String nomeAtor = "";
							if(objNotif.getString("nomeAtor").trim().length() > 0){
								nomeAtor = objNotif.getString("nomeAtor") + " ";
							}
							nomeAtor = objNotif.getString("nomeAtor") + " ";
							String objetoAcao = objNotif.getString("objetoAcao");
							String posTexto = objNotif.getString("posTexto");
							String preTexto = objNotif.getString("preTexto");
							try {
								// If the stored session is missing or unparseable, the exception
								// skips the "null" replacements below as well, and those texts
								// stay as received.
								SharedPreferences settings = ctx.getSharedPreferences("Preferences", MODE_PRIVATE);
								// The logged-in VIP is shown as "Você" instead of their own nickname
								if(nomeAtor.equals(new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip").getString("apelido") + " ")){
									nomeAtor = "Você ";
								}
								// org.json's getString returns the text "null" for JSON null, so
								// it is replaced with an empty string.
								if(objetoAcao.equals("null")){
									objetoAcao = "";
								}else{
									// Adds a space so the object text does not run into preTexto.
									// Text starting with ": " is left as it is.
									if(!objetoAcao.startsWith(": ")){
										objetoAcao = " " + objetoAcao;
									}
								}
								if(posTexto.equals("null")){
									posTexto = "";
								}	
								
								if(preTexto.equals("null")){
									preTexto = "";
								}			
								
							} catch (Exception e) {								
								e.printStackTrace();
							}
										
							String dtUltNotifEnviar = "";
							// Only the last item carries its "momento". All earlier items get an
							// empty string.
							if(i == arrayNotifDialog.length()-1){
								dtUltNotifEnviar = objNotif.getString("momento");
							}    
							String acaoId;
							// Action type 1 is keyed by the actor id. Every other type uses
							// acao_id.
							if(objNotif.getInt("tipoacao_id") != 1){
								acaoId = objNotif.getString("acao_id");
							}
							else{
								acaoId = objNotif.getString("idAtor");
							}
				        		
							// App versions from 152 on use the local text for visit notifications
							if(objNotif.getInt("tipoacao_id") == 56) {
								int verCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
								if (verCode >= 152) {
									preTexto =getString(R.string.notificacao_visita);	
								}
								
							}
							ActionItem notifItem = null;    						
							// The text is actor, pre text, object and post text joined in that
							// order. For example "Você " + "curtiu" + " sua foto" + " " + "" gives
							// "Você curtiu sua foto " with a trailing space.
							notifItem = new ActionItem(objNotif.getInt("tipoacao_id"),acaoId,
									nomeAtor + preTexto + objetoAcao + " " + posTexto, 
									"há " + objNotif.getString("momentoUsar") + " atrás", objNotif.getString("foto"),objNotif.getInt("visualizada"),dtUltNotifEnviar);    						
							quickAction.addActionItem(notifItem);					
						}

					} catch (Exception e) {
						e.printStackTrace();
					}	

					// Set on every load, replacing the earlier listener.
					quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId, String acaoId) {

							Log.e("teste", "actionId: "+actionId);
							String tipo;
							switch (actionId) {
							case 1:
							case 47:
								linearDetalheOport.setVisibility(View.GONE);
								linearEmpresas.setVisibility(View.GONE);
								linearLayoutOport.setVisibility(View.GONE);
								linearGaleraVIP.setVisibility(View.GONE);
								linearExperienciasPerfil.setVisibility(View.GONE);
								linearSolicitacoes.setVisibility(View.GONE);
								linearComoFunciona.setVisibility(View.GONE);
								linearExtrato.setVisibility(View.GONE);
								layoutReservar.setVisibility(View.GONE);
								alterarSelecaoBotao(null);	
								// All three saved scroll positions take the current offset before
								// the list is hidden.
								scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();
								idvExperiencias = acaoId;		
								montarExperiencias(4);								
								break;
								
							case 7:
								scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();							
								tipo = "p";
								if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
									mDrawerLayout.closeDrawers();
									Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();						
								} else {
									try {
										actionBar.setLogo(R.drawable.ic_launcher);
										View v = new View(ctx);
										// The detail screen reads its target from the tag, as "p-"
										// plus the id. Case 35/42 uses "o-".
										v.setTag(tipo+"-"+acaoId);
										abrirDetalheOport(v);
									} catch(Exception e) {
										e.printStackTrace();
									}

								}

								break;								
							case 27:
								selectItem("4", 4);
								break;
								
							case 42:
							case 35:
								scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();
								tipo = "o";

								if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
									mDrawerLayout.closeDrawers();
									Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();								
								} else {
									try {
										View v = new View(ctx);
										v.setTag(tipo+"-"+acaoId);
										abrirDetalheOport(v);
										actionBar.setLogo(R.drawable.ic_launcher);
									} catch(Exception e) {
										e.printStackTrace();
									}

								}

								break;

							case 40:
							case 41:
							case 44:
							case 50:
							case 51:
							case 52:
							case 53:
								idPost = acaoId;
								selectItem("6", 3);
								break;
							case 49:							
								Intent dsfLuff = new Intent(ctx, Desafios.class);						
								startActivity(dsfLuff);								
								break;
								
							case 56:
								// A throwaway View only fills the handler's parameter, which
								// abrirVisitaPremiada does not read.
								abrirVisitaPremiada(new View(ctx));
								break;

							default:
								break;
							}
						}
					});

					podeBuscarNotif = true;
					
				}  				 				
			}			
		};		
		// Runs only when no other load is in flight and a cached notification object exists. The
		// flag is cleared in onPreExecute and set again at the end of onPostExecute, so a call
		// made meanwhile is skipped.
		if(podeBuscarNotif && objNotif != null) {
			// From API 11 on, the thread pool lets this load run alongside other AsyncTasks
			// instead of waiting in the serial queue.
			if (Build.VERSION.SDK_INT >= 11) {
				taskNotificacoes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else{
				taskNotificacoes.execute((Void[])null);
			}
		}		
	}

	public void abrirVisitaPremiada(View v) {
		selectItem("22", 22);
		
	}
	 public void visualizarTodasNotificacoes() {
		 AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The notification is cancelled before the request is sent.
                cancelNotification();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                   ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=visualizarTodasNotificacoes");
                } catch (Exception e) {		
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ((Codevip) ctx.getApplicationContext()).resetListNotificacoes();

            }
        };

        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
            task.execute((Void[])null);
        }
		
	}	
}
