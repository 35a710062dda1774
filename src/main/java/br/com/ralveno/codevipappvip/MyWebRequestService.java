/*
 * Polls the server for unread activity notifications while the app is in the background and posts
 * them as one grouped system notification. onStartCommand starts a wait of the app's timer plus 30
 * seconds and then runs updateData. updateData re-posts itself on the handler every three hours,
 * and calls verificarNotificacoes only when the network is up and the app state is onPause or
 * onStop. verificarNotificacoes fetches the list, logs in again through logar when the server
 * answers with a permission error, and hands each new unread item to showNotification. Posted ids
 * are kept on the Codevip application object, while posted texts accumulate in notificacoes.
 */
package br.com.ralveno.codevipappvip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.ImageLoader;
import br.com.ralveno.util.SecurePreferences;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebRequestService extends Service {
	/**
	 * Created with the service, so updateData and everything it calls from there run on the main
	 * thread; removeCallbacks on this handler is what stops the polling chain.
	 */
	private Handler handler= new Handler();
	// The wait before the first check; a new start or onDestroy cancels it.
	private AsyncTask<Void, Void, Void> espera;
	/**
	 * Set in onStartCommand, and logar, verificarNotificacoes and showNotification all read it, so
	 * they rely on a start having happened first.
	 */
	private Context ctx;
	private ConnectivityManager connectivityManager;
	/**
	 * Every text posted since this service object was created; nothing here clears it, so each new
	 * notification also lists all the earlier ones.
	 */
	private ArrayList<String> notificacoes = new ArrayList<String>();
	/**
	 * Each run checks once and schedules the next, so only one pending post should exist at a
	 * time; the wait's onPreExecute and onDestroy remove it.
	 */
	private Runnable updateData = new Runnable() {
		@Override
		public void run() {
			Log.i("teste", "run");
			// Both states are read from the application object; in any other state the check is
			// skipped, but the next run is still scheduled below.
			if(ConexaoHttpClient.isNetworkAvailable(connectivityManager) && (((Codevip)ctx.getApplicationContext()).getEstadoApp().equals("onPause") || ((Codevip)ctx.getApplicationContext()).getEstadoApp().equals("onStop"))){
				verificarNotificacoes();
			}
			// Checks again every 3 hours
			handler.postDelayed(MyWebRequestService.this.updateData, 10800000);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i("teste", "onStartCommand");
    	ctx = this;
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A repeated start cancels the earlier wait, so two chains of updateData never run side by
		// side.
		if (espera != null)
			espera.cancel(true);
		espera = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()	
			{
				super.onPreExecute();
				// Drops a run queued by an earlier chain before the new wait begins.
				handler.removeCallbacks(updateData);
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				try 
				{
					// Waits getTempoCronometro() milliseconds plus 30 seconds; with a timer of
					// 60000 the first check comes 90 seconds after the start.
					Thread.sleep(((Codevip)ctx.getApplicationContext()).getTempoCronometro() + 30000L);
				} 
				catch (InterruptedException e) 
				{			
					// Only cancel(true) interrupts the wait, and onPostExecute then does not
					// run.
					Thread.currentThread().interrupt();
				}
				
				return null;	
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				// Runs on the main thread, and this first run both checks and schedules the
				// three-hour repeat.
				updateData.run();
			}
			
		};
		// The thread pool keeps the long wait from holding up the app's other tasks, which
		// plain execute() runs one at a time.
		espera.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	
    	return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback and cancelling the wait together stop both the scheduled repeat
        // and a first check that is still waiting.
        handler.removeCallbacks(updateData);
        if (espera != null)
        	espera.cancel(true);
    }
	
	/**
	 * Logs in again with the user name and password stored in SecurePreferences and, on a success
	 * reply, fetches notifications again; verificarNotificacoes reaches it after a permission
	 * error.
	 */
	public void logar(){		
		connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	    new AsyncTask<Void, Void, Void>(){
			JSONObject objValidarAcesso;
			
			
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();       

	        }

	        @Override
	        protected Void doInBackground(Void... params) {
	        	
				try
	        	{				
					SecurePreferences settings = new SecurePreferences(ctx, "Preferences", "YOUR_PREFERENCES_SECRET", true);
	
		        	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        	nameValuePairs.add(new BasicNameValuePair("usuarioLogin", settings.getString("PrefUsuario")));
		        	nameValuePairs.add(new BasicNameValuePair("senhaLogin", settings.getString("PrefSenha")));

		        	// The credentials go in the POST body; if any step throws, objValidarAcesso
		        	// stays null.
		        	String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso&m=1", nameValuePairs);
		        	objValidarAcesso = new JSONObject(jsonResult);
				}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
				return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);

	            try {
	        		// A null or unparsed reply makes getBoolean throw, which is only logged, so no
	        		// further fetch happens.
	        		if(objValidarAcesso.getBoolean("success")){
        			
	        			verificarNotificacoes();	        			
	        		} 
				} catch (Exception e) {
					e.printStackTrace();
				}
	  
	        }
	    }.execute((Void[]) null);
	}
	
	/**
	 * Fetches notifications in the background and, back on the main thread, posts each unread one
	 * not shown before while the app is in onPause or onStop.
	 */
	public void verificarNotificacoes(){
		new AsyncTask<Void, Void, Void>(){
			JSONArray arrayNotifApp = new JSONArray();

		    @Override
			protected Void doInBackground(Void... params){
    		   	try
	        	{		
	        		String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=retornarNotificacoes&q=7");
	        		JSONObject objNot = new JSONObject(jsonResult);

	        		if(objNot.getBoolean("success")){
	        			arrayNotifApp = objNot.getJSONArray("notificacoes");	        			
	        		} else {
	        			// A refusal whose errors text contains this prefix triggers a login, and
	        			// that login calls this method again on success; any other failure leaves
	        			// arrayNotifApp empty, so nothing is posted.
	        			if(objNot.getString("errors").contains("Sem permiss")){
	        				logar();
	        			}
	        		}				
				}
			    catch (JSONException e) {
					e.printStackTrace();
				}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		
				return null;
			}
				
		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);

		    	try {	        				        	
        			for(int i=0; i < arrayNotifApp.length(); i++){
        				Boolean jaMostrouNotif = false;
						JSONObject objNotifApp = new JSONObject(arrayNotifApp.getString(i));

						// Linear scan over the application's posted ids; any match marks the entry
						// as already shown.
						for(int j=0; j < ((Codevip)ctx.getApplicationContext()).getIdsMostrouNotif().size(); j++){
							if(objNotifApp.getString("id").equals(((Codevip)ctx.getApplicationContext()).getIdsMostrouNotif().get(j))){
								jaMostrouNotif = true;
							}
						}
						//VERIFICAR SE JA FOI MOSTRADA EM UM ONSTOP/ONPAUSE
						if(!jaMostrouNotif && objNotifApp.getInt("visualizada") == 0){
        					String nomeAtor = objNotifApp.getString("nomeAtor");
        					
        					try{
        						// The actor is compared with dadosVip.apelido from the stored
        						// session; a missing session throws, is logged, and leaves the
        						// name unchanged.
        						SharedPreferences settings = ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        						JSONObject usu = new JSONObject(settings.getString("PrefSessao", ""));
        						usu = usu.getJSONObject("dadosVip");
        						if(nomeAtor.equals(usu.getString("apelido"))){
            						nomeAtor = "Você";
            					}
        					} catch (Exception ex){
        						ex.printStackTrace();
        					}
        					
        					String contentText = nomeAtor + " " + objNotifApp.getString("preTexto") + " " + objNotifApp.getString("objetoAcao") + " " + objNotifApp.getString("posTexto") + ".";
        					
        					//SE APP ESTA FECHADO SHOWNOTIFICATION APP
        					if(((Codevip)ctx.getApplicationContext()).getEstadoApp().equals("onPause") || ((Codevip)ctx.getApplicationContext()).getEstadoApp().equals("onStop")){
        						// The numeric id becomes the PendingIntent request code, and a
        						// non-numeric id throws, is caught below and ends the loop for the
        						// remaining entries. The id is recorded only after posting, so an
        						// entry skipped because of the app state is offered again on the
        						// next check.
        						showNotification(contentText,objNotifApp.getString("foto"),Integer.parseInt(objNotifApp.getString("id")));
        						((Codevip)ctx.getApplicationContext()).addIdsMostrouNotif(objNotifApp.getString("id"));
        					}
	        			}
        			}
        		} catch (JSONException e){
        			e.printStackTrace();
        		} catch (Exception e) {
					e.printStackTrace();
				}

		    }
    }.execute((Void[]) null);    	
	}
	
	/**
	 * Adds the text to the running list and posts a single notification under id 0, so each call
	 * replaces the previous one with a list of every text so far.
	 */
	public void showNotification(String contentText,String largeIcon, int id) {
		notificacoes.add(contentText);
		
		Intent intent = new Intent(ctx.getApplicationContext(), OfertasPremios.class);
		intent.putExtra("notificacao", "true");
		
		((Codevip)ctx.getApplicationContext()).setNotificacaoApp(true);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
	
		// The notification id is the request code, so each id gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
		PendingIntent pIntent = PendingIntent.getActivity(ctx.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		for(int i=0; i<notificacoes.size(); i++){
			inboxStyle.addLine(notificacoes.get(i));
		}
			
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		
		// With two or more texts the summary shows the count, so 3 gives "3 novas notificações"
		// and anything above 6 reads "Mais de 6"; a single text instead loads the foto image
		// through ImageLoader as the large icon.
		if(notificacoes.size() > 1){
			
			String qtdNotif = String.valueOf(notificacoes.size());
			
			if(notificacoes.size() > 6){
				qtdNotif = "Mais de 6";
			}
			
			inboxStyle.setSummaryText(qtdNotif + " novas notificações");				
			
			builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),R.drawable.loading));
		} else {
			ImageLoader imageLoader = new ImageLoader(ctx);
			
			builder.setLargeIcon(imageLoader.getBitmap(largeIcon));
		}
	
		builder.setContentTitle("CodeVIP")
	        				
				.setContentText(contentText + "\n" + contentText)
				.setSmallIcon(R.drawable.loading)
			   	.setContentIntent(pIntent)					  
			   	.setSound(Uri.parse("android.resource://"
		            	+ ctx.getPackageName() + "/" + R.raw.notif))
			   	.setStyle(inboxStyle)
			   	.build();
			
		Notification n = builder.build();

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
	
		// The assignment replaces all of the builder's flags with auto-cancel, so tapping the
		// notification dismisses it.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		notificationManager.notify(0, n);
	}
}
