/*
 * Links a VIP code to the user or asks the server to generate one, depending on the tag of the
 * tapped view. vincularCode runs the request in an AsyncTask behind a non-cancelable progress
 * dialog. The background step either posts the typed code or sends a plain GET, then parses the
 * JSON answer into objVincCode, which onPostExecute reads on the UI thread. A linked code leads
 * straight to Login; a generated code is shown in a dialog that leads to Login when closed.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveno.util.ConexaoHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CadastrarCode extends ActionBarActivity {

	private Context ctx = this;
	private JSONObject objVincCode;
	private boolean temCode = false;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_cadastrar_code);
		// The action bar is hidden, and onCreateOptionsMenu returns false, so no options menu is
		// shown either.
		actionBar = getSupportActionBar();
		actionBar.hide();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@SuppressLint("NewApi")
	public void vincularCode(View v)
	{
		// The view's tag picks the mode: a non-empty tag means link the code typed in
		// edtCodeEntrar, and an empty tag means request a new one.
		final String param = v.getTag().toString();		
		final ProgressDialog pd = new ProgressDialog(ctx);
		
		AsyncTask<Void, Void, Void> taskVincularCode = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected void onPreExecute() {
					pd.setMessage("Carregando...");
					pd.setCancelable(false);
					pd.setIndeterminate(true); // deixar padrão até terminar
					pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				String txtCode = "";
				// Each call sets the mode anew, so generating after a failed link asks for a code.
				temCode = !param.equals("");
				if(temCode) {
				
					EditText edtCodeEntrar = (EditText) findViewById(R.id.edtCodeEntrar);
					
					txtCode = edtCodeEntrar.getText().toString();
				}
								
				try
				{				
					String jsonResult = "";
					
					if(temCode)
					{
						ArrayList <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						
						nameValuePairs.add(new BasicNameValuePair("codigoVip", txtCode));												
					  
						// Posts codigoVip to the vincularCode operation; the generate path below
						// calls the same operation with no body.
						jsonResult = ConexaoHttpClient.executaHttpPost((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), "c=Acessar&o=vincularCode", nameValuePairs);
					}
					else
					{
						jsonResult = ConexaoHttpClient.executaHttpGet((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), "c=Acessar&o=vincularCode");
					}
					
					// If the request or parsing throws, objVincCode is cleared, so onPostExecute
					// shows an error rather than acting on an earlier answer.
					objVincCode = new JSONObject(jsonResult);
															
				} catch (Exception e){
					objVincCode = null;
				}
				
				return null;
			}
			
			@Override  
		     protected void onPostExecute(Void result) {  
		               super.onPostExecute(result);
		               try 
		               {                	   
		            	   // If the background step failed, objVincCode is null and this call
		            	   // throws, so the catch shows the generic retry message; an answer
		            	   // missing success, code or errors ends the same way.
		            	   if(objVincCode.getBoolean("success"))
		            	   {
		            		   // temCode was set by doInBackground for this same run, so it tells
		            		   // which kind of request this answer belongs to.
		            		   if(temCode){
		            			   Intent it = new Intent(ctx, Login.class);
		                		   startActivity(it);
		                		   finish();
		            		   }else {
		            			   dialogCodeGerado(objVincCode.getString("code"));
		            		   }
		            		   
		            	   }
		            	   else
		            	   {
			            	   Toast.makeText( ctx, objVincCode.getString("errors"), Toast.LENGTH_LONG).show();
		            	   }

		               }
		               catch (Exception e)
		               {
		            	   Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
		               }
		               
		               // Dismissed after every outcome, including both error toasts, since the
		               // dialog was made non-cancelable.
		               if(pd!=null) {
		               		pd.dismiss();
		               }
		          }
		};
				
		//for above 3.0
        if (Build.VERSION.SDK_INT >= 11)
        {
        	// From API 11 on, the task goes to the shared thread pool instead of the default
        	// executor, so it is not queued behind other AsyncTasks.
        	taskVincularCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
        	taskVincularCode.execute((Void[]) null);
        }
	}
	
	
	/**
	 * Shows the generated code under a white, centered custom title. OK cancels the dialog, which
	 * fires the cancel listener, so both OK and the back key open Login; this activity is not
	 * finished and stays beneath it.
	 */
	public void dialogCodeGerado(String code){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		TextView title = new TextView(this);
		 
		title.setText("Código gerado!");
		title.setBackgroundColor(Color.WHITE);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent it = new Intent(ctx, Login.class);
				startActivity(it);
				
			}
		}).setCustomTitle(title).setMessage("O seu código é:\n" + code).setNeutralButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
 
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
		// The message view exists only after the first show(), so it is looked up afterwards to
		// center the text.
		TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		
		alertDialog.show();
		
	}

}
