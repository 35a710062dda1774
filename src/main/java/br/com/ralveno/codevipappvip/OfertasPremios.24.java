package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {
	private ConnectivityManager connectivityManager;
	private TextView txtNumNotif;
	private ImageView imgNotif;
	private Context ctx=this;
	private boolean fimPrimeiraVez=true, jaVibrou=false;
	private Integer contIduo = 0, contIdup=0;
	private int mQuickReturnHeight, mMaxScrollY, mMinRawY = 0, mState = 0;
	int rawY;
	private TranslateAnimation anim;
	private ActionBar actionBar;
	public static Activity a;
	private String notifCount = "0", idUltimoPostParceiro="0", idvExperiencias="0", idPost="",jROfertas="",jRPromocoes="",jRCidadeVisiveis="";
	private JSONObject objNotif;
	private JSONArray arrayNotifApp;
	private EditText edtBuscaVip;
	private ArrayList<String> notificacoes = new ArrayList<String>();
	private int comecarScrool;
	private int conteudoAberto;
	private int tipoPesquisa = 0;
	String idEmpresa;
	private String idObjMarcado;
	private RelativeLayout layoutBtnOfertas;
	private RelativeLayout layoutBtnPromocoes;
	private RelativeLayout layoutNovasDicas;
	private RelativeLayout layoutReservar;
	private LinearLayout linearComoFunciona;
	private LinearLayout linearDetalheOport;
	private LinearLayout linearEmpresas;
	private LinearLayout linearExperienciasPerfil;
	private LinearLayout linearExtrato;
	private LinearLayout linearGaleraVIP;
	private LinearLayout linearLayoutOport;
	private LinearLayout linearRanking;
	private LinearLayout linearSolicitacoes;
	private LinearLayout linearVisita;
	private LocationListener ll;
	private LocationManager locationManager;
	private View mPlaceholderView;
	private RelativeLayout mQuickReturnView;
	private SharedPreferences settings;
	
	public void atualizarNotificacoes(){
		if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
			AsyncTask<Void, Void, Void> taskAtNotifi = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						String jsonRetorNotif = ConexaoHttpClient
								.executaHttpGet(connectivityManager,
										"c=Gerenciador&o=retornarNotificacoes&q=7");
						objNotif = new JSONObject(jsonRetorNotif);
						if(objNotif.getBoolean("success")){
							arrayNotifApp= objNotif.getJSONArray("notificacoes");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					try {
						// The application flag opens the notification list once, then is cleared.
						if(((Codevip)a.getApplication()).getNotificacaoApp()){
							visualizarNotificacoes(true);
							((Codevip)a.getApplication()).setNotificacaoApp(false);
							
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when the request failed. objNotif then still holds the previous
					// response, or null.
					ativarNotificacao();
				}
			};
			// From API 11, execute() runs tasks one at a time. The thread pool lets this request
			// run beside other tasks.
			if (Build.VERSION.SDK_INT >= 11)
				taskAtNotifi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				taskAtNotifi.execute();	
		}
		
	}
	
	public void mostrarBotaoNovasDicas(){
		// The new-tips button applies only to content 7.
		if (conteudoAberto == 7) {
			layoutNovasDicas.setVisibility(View.VISIBLE);
		}	
	}
	
	public void ativarNotificacao() {
		try {
			// No response yet, a failed request or a missing field all count as zero unread.
			notifCount = objNotif.getJSONObject("quantidadeNaoVisualizada").getString("qtd");
		} catch (Exception e) {
			notifCount = "0";
		}
		if (notifCount.equals("0")) {
			txtNumNotif.setVisibility(View.INVISIBLE);			
		} else {
			txtNumNotif.setText(notifCount);
			txtNumNotif.setVisibility(View.VISIBLE);
			imgNotif.setImageResource(R.drawable.not_ativ);
			// Vibrates at most once per instance of this activity.
			if(!jaVibrou){
				Vibrator v = (Vibrator) ctx.getSystemService(VIBRATOR_SERVICE);
				v.vibrate(500);
				jaVibrou=true;
			}
			try {
				Boolean jaMostrouNotif=false;
				// Only the newest notification, the first in the array, is considered. A null or
				// empty array throws and is swallowed below.
				JSONObject objNotifApp = new JSONObject(arrayNotifApp.getString(0));	
				// The application-wide id list keeps a system notification from being shown twice
				// for the same id.
				for(int i=0; i<((Codevip)a.getApplication()).getIdsMostrouNotif().size(); i++){
					if(objNotifApp.getString("id").equals(((Codevip)a.getApplication()).getIdsMostrouNotif().get(i))){
						jaMostrouNotif=true;
					}
				}
				if(!jaMostrouNotif){
					String nomeAtor = objNotifApp.getString("nomeAtor");
					try {
						SharedPreferences settings = ctx.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
						JSONObject prefsSessao = new JSONObject(settings.getString("PrefSessao",""));
						JSONObject dadosVip= prefsSessao.getJSONObject("dadosVip");
						// The user's own actions read as "Você" instead of their nickname.
						if(nomeAtor.equals(dadosVip.getString("apelido"))){
							nomeAtor = "Você";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String contentText = nomeAtor+" "+objNotifApp.getString("preTexto")+" "+objNotifApp.getString("objetoAcao")+" "+objNotifApp.getString("posTexto")+".";	
					// System notifications appear only while the app is in the background.
					if (((Codevip)a.getApplication()).getEstadoApp().equals("onPause") || ((Codevip)a.getApplication()).getEstadoApp().equals("onStop")){
						// A non-numeric id throws before the id is recorded, so nothing is shown
						// or marked.
						showNotification(contentText, objNotifApp.getString("foto"),Integer.parseInt(objNotifApp.getString("id")));
						((Codevip)a.getApplication()).addIdsMostrouNotif(objNotifApp.getString("id"));
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("EXTRA_OUT",0);
				switch(result){
					case 3:
						jRCidadeVisiveis="";
						try {
							String msg = intent.getStringExtra("msg");
							// msg is expected as "idVip-idCidade". Without the dash, ids[1] throws
							// and the broadcast is ignored.
							String[] ids = msg.trim().split("-");
							final String idVip = ids[0];
							final String idCidade = ids[1];
							// Search type 1 compares against the stored city. Type 0 shows the
							// button only if the user follows idVip.
							if(tipoPesquisa==1){
								if(settings.getString("PrefIdCidade","").equals(idCidade)){
									mostrarBotaoNovasDicas();
								}
							}else if(tipoPesquisa==0){
								AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
									JSONObject objSeguindo;
			
									@Override
									protected Void doInBackground(Void... arg0) {
										try {
											JSONObject prefsSessao = new JSONObject(settings.getString("PrefSessao", ""));
											JSONObject dadosVip = prefsSessao.getJSONObject("dadosVip");
											String jsonResult = ConexaoHttpClient
													.executaHttpGet(
															connectivityManager,
															"c=ControlePerfil&o=seguindo&tipo=1&idV="
																	+ dadosVip
																			.getString("id"));
											objSeguindo = new JSONObject(
													jsonResult);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return null;
									}
			
									@Override
									protected void onPostExecute(Void result) {
										super.onPostExecute(result);
										boolean exibirBtn=false;
										try {
											// objSeguindo stays null when the request failed. The
											// exception is caught and no button is shown.
											for (int i = 0; i < objSeguindo.getJSONArray("dados").length(); i++) {
												if(objSeguindo.getJSONArray("dados").getJSONObject(i).getString("id").equals(idVip)){
													exibirBtn = true;
													break;
												}
											}
											if(exibirBtn){
												mostrarBotaoNovasDicas();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								if (Build.VERSION.SDK_INT >= 11)
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									task.execute();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					break;
					// Code 1 empties both stored lists and reloads them through a pull.
					case 1:
						jROfertas="";
						jRPromocoes="";
						executarPull();
					break;
					
					// Codes 2 and 4 empty the lists but only refresh the notification counter.
					case 2:
					case 4:
						jROfertas="";
						jRPromocoes="";
						atualizarNotificacoes();
					break;
					default:
						atualizarNotificacoes();
					break;
				}
		}
	}
	
	public void showNotification(String contentText, String largeIcon,int id) {
		
		notificacoes.add(contentText);
		Intent intent = new Intent(this, OfertasPremios.class);
		intent.putExtra("notificacao", "true");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification id as request code gives each notification its own PendingIntent. With
		// flags 0, one that already exists keeps its original extras.
		PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, 0);
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		for(int i=0; i<notificacoes.size(); i++){
			inboxStyle.addLine(notificacoes.get(i));
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// With several texts stacked, the generic icon and a count summary replace the actor's
		// photo.
		if(notificacoes.size()>1){
			inboxStyle.setSummaryText(notificacoes.size() + " novas notificações");
			 builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.loading));
		}else{
			br.com.ralveno.util.ImageLoader imageLoader = new br.com.ralveno.util.ImageLoader(ctx);
			Bitmap img = imageLoader.getBitmap(largeIcon);
			builder.setLargeIcon(img);
		}

		builder.setContentTitle("CodeVIP")
			.setContentText(contentText + "\n" + contentText)
			.setSmallIcon(R.drawable.loading)
			.setContentIntent(pIntent)
			.setSound(Uri.parse("android.resource://" + ctx.getPackageName()+ "/" + R.raw.notif))
			.setStyle(inboxStyle).build();

		Notification n= builder.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		n.flags = Notification.FLAG_AUTO_CANCEL;
		// Always uses id 0, so each call replaces the previous system notification. The inbox
		// lines rebuilt from notificacoes keep the earlier texts visible.
		notificationManager.notify(0, n);
	}
	
	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {	
			// Back at the top, the new-tips button is hidden.
			if(scrollView.getScrollY()==0) {
				layoutNovasDicas.setVisibility(View.GONE);
			}
			if (fimPrimeiraVez) {	
				View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
				// Content 4 loads more only when the bottom is reached exactly. Other contents
				// start loading 600dp before the end.
				if(conteudoAberto==4){
					comecarScrool=0;
				}else{
					comecarScrool = Conversor.dpToPx(600, ctx);	
				}	
				// Carrega a próxima página ao se aproximar do fim da lista
				if ((diff <= comecarScrool) && ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
					switch (conteudoAberto) {
					case 0:
						visualizarNotificacoes(false);
						break;
					case 1:
						montarOfertasEPremios("8","",contIduo.toString(),contIdup.toString(),"","","op","");
						break;
					case 2:
						montarOfertasEPremios("8","",contIduo.toString(),contIdup.toString(),"","","ce","");
						break;
					case 3:
						montarExperiencias(8);
						break;
					case 4:
						adicionarParticipantes();
						break;
					case 5:
						edtBuscaVip.clearFocus();
						montarGaleraVIP();
						break;
					case 7:
						montarExperiencias(2);
						break;
					case 8:
						montarExperiencias(10);
						break;
					case 12:
						montarExperiencias(12);
						break;
					}	
					// Stops this method from asking for another page while fimPrimeiraVez stays
					// false, so repeated scroll events near the end send only one request.
					fimPrimeiraVez = false;
				}
			}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onScrollChanged(int scrollY) {
		// Past mMaxScrollY the bar position no longer changes.
		scrollY = Math.min(mMaxScrollY, scrollY);
		if (mQuickReturnView.getVisibility() == View.VISIBLE) {
			rawY = mPlaceholderView.getTop() - scrollY;
			int translationY = 0;
			// The quick-return bar has three states: 0 follows the content, 1 is hidden while
			// scrolling up, 2 is returning while scrolling down.
			switch (mState) {
			case 0: // Na posição inicial da tela;
				translationY = rawY;
				// The bar has left the screen; from here record the lowest rawY reached.
				if (rawY < -mQuickReturnHeight) {
					mState = 1;
					mMinRawY = rawY;
				}
				break;
			case 1: // Sendo arrastada para cima;
				translationY = rawY;
				if (rawY <= mMinRawY) {
					mMinRawY = rawY;
				} else {
					mState = 2;
				}
				break;
			case 2: // Sendo arrastada para baixo;
				// Once returning, the bar's offset is measured from the lowest point reached.
				// Example: height 100, mMinRawY -500, rawY -450 gives -450 + 500 - 100 = -50, so
				// half the bar shows.
				translationY = rawY - mMinRawY - mQuickReturnHeight;
				// Fully shown: clamp at 0 and move mMinRawY along so that scrolling up again
				// starts hiding the bar at once.
				if (translationY > 0) {
					translationY = 0;
					mMinRawY = rawY - mQuickReturnHeight;
				}
				// The placeholder is back on screen, so the bar follows the content again.
				if (rawY > 0) {
					mState = 0;
					translationY = rawY;
				}
				if (translationY < -mQuickReturnHeight) {
					mState = 1;
					mMinRawY = rawY;
				}
				break;
			}
			// setTranslationY exists from API 11. Older devices get a zero-length animation that
			// keeps its end position through fillAfter. API 11 itself also takes this path.
			if (Build.VERSION.SDK_INT <= 11) {
				anim = new TranslateAnimation(0, 0, translationY, translationY);
				anim.setFillAfter(true);
				anim.setDuration(0);
				mQuickReturnView.startAnimation(anim);
			} 
			else
				mQuickReturnView.setTranslationY(translationY);

		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
			case 10:
				((Codevip)getApplication()).ePull=false;
				if (resultCode == Activity.RESULT_OK) {
					linearDetalheOport.setVisibility(View.GONE);
					linearEmpresas.setVisibility(View.GONE);
					linearLayoutOport.setVisibility(View.GONE);
					linearGaleraVIP.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.GONE);
					linearSolicitacoes.setVisibility(View.GONE);
					linearComoFunciona.setVisibility(View.GONE);
					linearExtrato.setVisibility(View.GONE);
					linearRanking.setVisibility(View.GONE);
					layoutReservar.setVisibility(View.GONE);
					linearVisita.setVisibility(View.GONE);
					View v = new View(ctx);
					if(returnedIntent.getStringExtra("tipo").equals("post")){
					   actionBar.setLogo(R.drawable.logo);
					   idPost = returnedIntent.getStringExtra("id");
					   // The extra holds the text "null" when the post has no city, which picks
					   // item 11 instead of 3.
					   if(!returnedIntent.getStringExtra("cidade").equals("null")){
						   selectItem("6", 3);
					   } else {
						   selectItem("6", 11);
					   }
					}else if(returnedIntent.getStringExtra("tipo").equals("pessoas")){
					   actionBar.setLogo(R.drawable.ic_launcher);
					   idvExperiencias=returnedIntent.getStringExtra("id");
					   alterarSelecaoBotao(null);
					   montarExperiencias(4);
					}else if(returnedIntent.getStringExtra("tipo").equals("locais")){
						if(returnedIntent.getStringExtra("imagem").equals("null")){
							  idObjMarcado = returnedIntent.getStringExtra("id");
							  idUltimoPostParceiro="0";
							  selectItem("6", 5);						   
						   }else{
							   idEmpresa = returnedIntent.getStringExtra("id");
							   selectItem("15", Integer.parseInt(idEmpresa));
						   }
					}else if(returnedIntent.getStringExtra("tipo").equals("prêmio")){
							alterarSelecaoBotao(layoutBtnOfertas);
							setTitle("Prêmio");
							actionBar.setLogo(R.drawable.ic_launcher);
							   // The tag is a type prefix plus the id, for example "o-42".
							   // abrirDetalheOport receives it through this throwaway view.
							   v.setTag("o-"+returnedIntent.getStringExtra("id"));
							   abrirDetalheOport(v);
					}else if(returnedIntent.getStringExtra("tipo").equals("promoção")){
							alterarSelecaoBotao(layoutBtnPromocoes);
							actionBar.setLogo(R.drawable.ic_launcher);
							   v.setTag("ce-"+returnedIntent.getStringExtra("id"));
							   abrirDetalheOport(v);
					}else if(returnedIntent.getStringExtra("tipo").equals("sorteios")){
							alterarSelecaoBotao(layoutBtnOfertas);
							actionBar.setLogo(R.drawable.ic_launcher);
							   v.setTag("p-"+returnedIntent.getStringExtra("id"));
							   abrirDetalheOport(v);
					}
				}
			break;
			case 11:
				if (resultCode == Activity.RESULT_OK) {
					linearDetalheOport.setVisibility(View.GONE);
					linearEmpresas.setVisibility(View.GONE);
					linearLayoutOport.setVisibility(View.GONE);
					linearGaleraVIP.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.GONE);
					linearSolicitacoes.setVisibility(View.GONE);
					linearComoFunciona.setVisibility(View.GONE);
					linearExtrato.setVisibility(View.GONE);
					linearRanking.setVisibility(View.GONE);
					linearVisita.setVisibility(View.GONE);
				   	actionBar.setLogo(R.drawable.ic_launcher);
					idvExperiencias=returnedIntent.getStringExtra("idVip");
					alterarSelecaoBotao(null);
					montarExperiencias(4);
				}
			break;
		}
	}
	
	private class GpsListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
			// Stops after the first fix, so only one location is used per request.
			locationManager.removeUpdates(ll);
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized: shared by every listener and every loader thread. It grows by
		 * one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Fades in only the first time a URI appears in this process. Later displays show
				// at once.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
