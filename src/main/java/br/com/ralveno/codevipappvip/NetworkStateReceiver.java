/*
 * Tracks connectivity changes on the Codevip application object and stops MyWebRequestService when
 * connectivity is lost. It also carries its own copy of the notification pipeline: validarAcesso
 * checks the session, logar logs in again with stored credentials, verificarNotificacoes fetches
 * the list, and showNotification posts one grouped notification. Unlike the service, it keeps the
 * ids it has already posted in this receiver's own list, and its fetch reads the notificacoes
 * array without checking success. ctx and connectivityManager are set in onReceive, so the other
 * methods depend on a broadcast having arrived first.
 */
package br.com.ralveno.codevipappvip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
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

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
	
	/**
	 * Texts posted by this receiver object; nothing here clears it, so each notification repeats
	 * the earlier ones.
	 */
	private ArrayList<String> notificacoes = new ArrayList<String>();
	/**
	 * Ids posted by this receiver object, checked before an entry is posted again.
	 */
	private ArrayList<String> idsMostrouNotif = new ArrayList<String>();
	private ConnectivityManager connectivityManager;
	private Context ctx;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
	    // Only broadcasts that carry extras are handled.
	    if (intent.getExtras() != null) { 
	    	connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();  
	        Intent mServiceIntent = new Intent(ctx, MyWebRequestService.class);
	        
	        // Connected or connecting counts as up; the flag is set and logged only on the change
	        // from false, so repeated broadcasts stay quiet.
	        if (ni != null && ni.isConnectedOrConnecting()) {
	        	if(!((Codevip)ctx.getApplicationContext()).getConectado()){  
		            ((Codevip)ctx.getApplicationContext()).setConectado(true);
		            Log.i(TAG, "Network " + ni.getTypeName() + " connected");
	        	}
	        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
	            Log.d(TAG, "There's no network connectivity");
	            
	    		((Codevip)ctx.getApplicationContext()).setConectado(false);
	    		// Stopping the service runs its onDestroy, which cancels both the pending wait and
	    		// the repeating check.
	    		ctx.stopService(mServiceIntent);
	        }
	    }
	}
	
	/**
	 * Sends a GET for the access check, and a reply with success false leads to a login. If the
	 * request fails, objAcesso stays null and getBoolean throws, which is only logged.
	 */
	public void validarAcesso(){		
	    new AsyncTask<Void, Void, Void>(){
			JSONObject objAcesso;
			
	        @Override
	        protected Void doInBackground(Void... arg0) {
	        	try
	        	{	
	        		String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Acessar&o=validarAcesso");
	        		objAcesso = new JSONObject(jsonResult);			        			        		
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
	        		if(!objAcesso.getBoolean("success")){
	        			logar();
	        		} 
				} catch (Exception e) {
					e.printStackTrace();
				}
	  
	        }
	    }.execute((Void[]) null);
	}
	
	/**
	 * Sends the stored user name and password as POST pairs and, on a success reply, fetches
	 * notifications; ctx must already be set by onReceive.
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

		        	String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso&am=1", nameValuePairs);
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
	 * Takes the whole array from the reply whatever success says; if the request or parsing fails,
	 * arrayNotifApp stays null and the loop below throws at once, which the catch only logs.
	 */
	public void verificarNotificacoes(){
		new AsyncTask<Void, Void, Void>(){
			JSONArray arrayNotifApp;

		    @Override
			protected Void doInBackground(Void... params){
		    	try
		    	{					        					
		        	String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=retornarNotificacoes");
		            JSONObject objNot = new JSONObject(jsonResult);
        			arrayNotifApp = objNot.getJSONArray("notificacoes");
		
				} catch (Exception e) {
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

						// Scans this receiver's own list, not the application's, for the entry's
						// id.
						for(int j=0; j < idsMostrouNotif.size(); j++){
							if(objNotifApp.getString("id").equals(idsMostrouNotif.get(j))){
								jaMostrouNotif = true;
							}
						}
						//VERIFICAR SE JA FOI MOSTRADA EM UM ONSTOP/ONPAUSE
						if(!jaMostrouNotif && objNotifApp.getInt("visualizada") == 0){
        					String nomeAtor = objNotifApp.getString("nomeAtor");
        					
        					try{
        						SharedPreferences settings = ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        						JSONObject usu = new JSONObject(settings.getString("PrefSessao", ""));
        						usu = usu.getJSONObject("dadosVip");
        						// Matching the session's dadosVip.apelido swaps the actor for
        						// "Você"; a missing session is logged and leaves the name as it
        						// is.
        						if(nomeAtor.equals(usu.getString("apelido"))){
            						nomeAtor = "Você";
            					}
        					} catch (Exception ex){
        						ex.printStackTrace();
        					}
        					
        					String contentText = nomeAtor + " " + objNotifApp.getString("preTexto") + " " + objNotifApp.getString("objetoAcao") + " " + objNotifApp.getString("posTexto") + ".";
        					
        					//SE APP ESTA FECHADO SHOWNOTIFICATION APP
        					if(((Codevip)ctx.getApplicationContext()).getEstadoApp().equals("onPause") || ((Codevip)ctx.getApplicationContext()).getEstadoApp().equals("onStop")){
        						// parseInt on the id feeds the PendingIntent request code; a
        						// non-numeric id throws, is caught below and stops the remaining
        						// entries.
        						showNotification(contentText,objNotifApp.getString("foto"),Integer.parseInt(objNotifApp.getString("id")));
        						idsMostrouNotif.add(objNotifApp.getString("id"));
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
	 * Posts every text gathered so far as one inbox-style notification under the fixed id 0,
	 * replacing the previous one.
	 */
	public void showNotification(String contentText,String largeIcon, int id) {
		notificacoes.add(contentText);
		
		Intent intent = new Intent(ctx.getApplicationContext(), OfertasPremios.class);
		intent.putExtra("notificacao", "true");
		
		((Codevip)ctx.getApplicationContext()).setNotificacaoApp(true);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		
		// The request code is the entry id, so distinct ids keep distinct PendingIntents;
		// FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
		PendingIntent pIntent = PendingIntent.getActivity(ctx.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);			
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		
		for(int i=0; i<notificacoes.size(); i++){
			inboxStyle.addLine(notificacoes.get(i));
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		
		// For example, a second text gives "2 novas notificações" with the bundled drawable as
		// icon, seven or more texts read "Mais de 6", and the first text alone gets the foto
		// bitmap from ImageLoader.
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
		
		// Overwrites the flags so that a tap on the notification dismisses it.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		notificationManager.notify(0, n);
	}
}
