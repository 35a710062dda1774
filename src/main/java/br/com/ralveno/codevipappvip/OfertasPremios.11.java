package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Screen of offers and prizes whose gallery can open an inline mini profile of a vip. From that
 * profile the user collects the coins in the vip's pot or opens the full profile. Pot collecting,
 * locking and unlocking results are shown here.
 */
@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks{
	private ConnectivityManager connectivityManager;
	
	private ImageLoader iLoader;
    private DisplayImageOptions optRounded;
    // movendo vips
  	private FlowLayout flowGaleraVip;
  	private int qtdVisaoGaleraVip;
  	
  	// perfil reduzido
  	private int posicaoVips = 0;
  	private int posicaoSeta = 0;
  	private JSONObject dadosVipReduz;
  	private TextView txtSemMoedaPerfilReduz;
  	private ImageView imgPoteSemMoeda;
  	private ImageView imgPoteComMoeda;
  	private ImageView imgCateAgora;
  	private TextView txtNumMoedasPote;
  	
  	//TextView
  	private TextView txtCatada;
  	private TextView txtQtdMoedas;
  	
  	// mensagens
  	private String semInternet    = "Verifique sua conexão da internet e tente novamente!";
  	
  	// numCatadas
  	private String numCatadas = "10";

  	private String idvExperiencias = "0";
  	
  	// vips
  	private JSONArray vips = new JSONArray();
  	
  	private Context ctx = this;
  	
  	// alertDialog
  	private AlertDialog dialogTrancarPote;
  	private LayoutInflater inflater   = null;

	
	//montar perfil reduzido
		public void montarPerfilReduzido(RelativeLayout v){
	  		// The tag must read "id-position", both integers. Otherwise parseInt or split throws
	  		// before anything is inflated.
	  		final RelativeLayout view = v;
	  		String tag = (view.getTag().toString());
	  		final int id = Integer.parseInt(tag.split("-")[0]);
	  		posicaoVips  = Integer.parseInt(tag.split("-")[1]);
	  		
	  		// Worked example: positions 1 and 2 give arrow 1 and 2, and the profile goes in at
	  		// index 3. Position 3 gives arrow 3 and index 3. Position 4 gives arrow 1 and index 6.
	  		int resto = posicaoVips % 3;
	  		final View vPerfilReduz = inflater.inflate(R.layout.layout_perfil_reduzido, null);
	  		
	  		final ProgressBar progBarPerfilReduz    = (ProgressBar) vPerfilReduz.findViewById(R.id.progBarPerfilReduz);
	  		ImageView imgSeta1 = (ImageView) vPerfilReduz.findViewById(R.id.imgSeta1);
	  		ImageView imgSeta2 = (ImageView) vPerfilReduz.findViewById(R.id.imgSeta2);
	  		ImageView imgSeta3 = (ImageView) vPerfilReduz.findViewById(R.id.imgSeta3);
	  		
	  		// seta aponta para a coluna do vip; o perfil entra no fim da linha de tres
	  		if(resto!=0){
	  			if(resto==1){
	  				posicaoSeta = 1;
	  			}else{
	  				posicaoSeta = 2;
	  			}
	  			// Rounds posicaoVips up to the next multiple of three. This is the index just
	  			// after the clicked vip's row.
	  			for(int i = posicaoVips; i<posicaoVips+3; i++){
	  				if(i%3==0){
	  					posicaoVips = i;
	  					break;
	  				}
	  			}
	  		}else{
	  			posicaoSeta = 3;
	  		}
	  		
	  		switch (posicaoSeta) {
		        case 1:
	        		imgSeta1.setVisibility(View.VISIBLE);
		            break;
		        case 2:
		        	imgSeta2.setVisibility(View.VISIBLE);
		            break;
		        case 3:
		        	imgSeta3.setVisibility(View.VISIBLE);
		            break;
	  		}
	  		// Runs in parallel with the other tasks. It writes the shared dadosVipReduz, which the
	  		// later clicks read.
	  		AsyncTask<Void, Void, Void> taskMiniPerfil = new AsyncTask<Void, Void, Void>(){
	            JSONObject objMiniPerfil = new JSONObject();
	            @Override
				protected void onPreExecute() {
					super.onPreExecute();
					progBarPerfilReduz.setVisibility(View.VISIBLE);
				}  
	 
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	String jsonMiniPerfil = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=miniPerfil&idv=" + id);
	                	objMiniPerfil = new JSONObject(jsonMiniPerfil);
	                	// On failure or success=false, dadosVipReduz keeps its earlier value, or
	                	// null on the first call. A null makes onPostExecute fall into its catch,
	                	// and the blank layout stays hidden.
	                	if(objMiniPerfil.getBoolean("success")){
	                		dadosVipReduz = objMiniPerfil.getJSONObject("dadosVip");
	                	}
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	                super.onPostExecute(result);
	                
					try {
						RelativeLayout layoutEmBranco        = (RelativeLayout) vPerfilReduz.findViewById(R.id.layoutEmBranco);
						RelativeLayout layoutPotePerfilReduz = (RelativeLayout) vPerfilReduz.findViewById(R.id.layoutPotePerfilReduz);
						TextView txtNomePerfilReduz          = (TextView) vPerfilReduz.findViewById(R.id.txtNomePerfilReduz);
						// These views are kept in fields so that catarMoeda updates the most
						// recently opened mini profile. Calling it before they are set throws
						// inside its catch.
						txtSemMoedaPerfilReduz               = (TextView) vPerfilReduz.findViewById(R.id.txtSemMoedaPerfilReduz);
						txtNumMoedasPote                     = (TextView) vPerfilReduz.findViewById(R.id.txtNumMoedasPote);
						ImageView imgFotoPerfilReduz         = (ImageView) vPerfilReduz.findViewById(R.id.imgFotoPerfilReduz);
						imgPoteSemMoeda                      = (ImageView) vPerfilReduz.findViewById(R.id.imgPoteSemMoeda);
						imgPoteComMoeda                      = (ImageView) vPerfilReduz.findViewById(R.id.imgPoteComMoeda);
						imgCateAgora                         = (ImageView) vPerfilReduz.findViewById(R.id.imgCateAgora);
						String moedasPote = "0";
						
						// getString returns the text "null" for a JSON null, so it is compared as
						// a string. An empty pot then shows "0".
						if (!dadosVipReduz.getString("pontoPote").equals("null")) {
							moedasPote = dadosVipReduz.getString("pontoPote");
						}
						if (!dadosVipReduz.getString("foto").equals("null")) {
							if(dadosVipReduz.getString("foto").contains("facebook")){
								
								// Photo URLs containing "facebook" get a width and height of 60dp
								// converted to pixels. Other photos load unchanged.
								iLoader.displayImage(dadosVipReduz.getString("foto") + "?width="+Conversor.dpToPx(60, ctx)+"&height="+Conversor.dpToPx(60, ctx), imgFotoPerfilReduz, optRounded);
							}else{
								iLoader.displayImage(dadosVipReduz.getString("foto"), imgFotoPerfilReduz, optRounded);
							}
						} else {
							imgFotoPerfilReduz.setImageResource(R.drawable.sem_foto_redondo);
						}
						txtNomePerfilReduz.setText(dadosVipReduz.getString("apelido"));
		    			txtNumMoedasPote.setText(moedasPote);
		    			layoutPotePerfilReduz.setOnClickListener(new View.OnClickListener() {
	    					
							@Override
							public void onClick(View clicked) {
								catarMoeda(id);
							}
						});
		    			
		    			View.OnClickListener abrirPerfil = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
				    				try {
								        idvExperiencias = dadosVipReduz.getString("id");
										alterarSelecaoBotao(null);
			    						selectItem("6", 4);
									} catch (Exception e) {
										e.printStackTrace();
									}
				    			}else{
				    				Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
				    			}
							}
						};
		    			
						imgFotoPerfilReduz.setOnClickListener(abrirPerfil);
						txtNomePerfilReduz.setOnClickListener(abrirPerfil);
						
						// The empty-pot text is the nickname plus the text already in the layout.
						// Any other count shows the full pot and the collect button.
						if(moedasPote.equals("0")){
							txtSemMoedaPerfilReduz.setText(dadosVipReduz.getString("apelido")+txtSemMoedaPerfilReduz.getText().toString());
						}else{
							txtSemMoedaPerfilReduz.setVisibility(View.INVISIBLE);
							imgPoteSemMoeda.setVisibility(View.GONE);
							imgCateAgora.setVisibility(View.VISIBLE);
							imgPoteComMoeda.setVisibility(View.VISIBLE);
						}
		                
		                layoutEmBranco.setVisibility(View.VISIBLE);
	                
					} catch (Exception e) {
						e.printStackTrace();
					}
	                
	                progBarPerfilReduz.setVisibility(View.GONE);
	            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            taskMiniPerfil.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskMiniPerfil.execute((Void)null);
	        
	        
	        // Past qtdVisaoGaleraVip the profile is appended, and posicaoVips moves to the end of
	        // vips. Inserting at an index above the child count would make addView throw.
	        if(posicaoVips > qtdVisaoGaleraVip){
				flowGaleraVip.addView(vPerfilReduz);
				posicaoVips = vips.length();
			}else{
				flowGaleraVip.addView(vPerfilReduz,posicaoVips);
			}
		
	  	}
		
		public void catarMoeda(final int id){
	  		AsyncTask<Void, Void, Void> taskCatarMoeda = new AsyncTask<Void, Void, Void>(){
	            JSONObject objcatarPontos;
	 
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	String jsonMiniPerfil = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=catarPontos&id=" + id);
	                	objcatarPontos = new JSONObject(jsonMiniPerfil);
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	            	super.onPostExecute(result);
	            	try {
	            		// If the request failed, objcatarPontos is null. The resulting exception
	            		// is caught and nothing is shown.
	            		if (objcatarPontos.getBoolean("success")) {
	            			int totMoedasCatadas = objcatarPontos.getInt("total");
	            			
	            			// Resets the open profile to the empty-pot state before the result is
	            			// applied to the coin counter.
	            			txtSemMoedaPerfilReduz.setText(dadosVipReduz.getString("apelido")+txtSemMoedaPerfilReduz.getText().toString());
							txtSemMoedaPerfilReduz.setVisibility(View.VISIBLE);
							imgPoteSemMoeda.setVisibility(View.VISIBLE);
							imgCateAgora.setVisibility(View.GONE);
							imgPoteComMoeda.setVisibility(View.GONE);
							txtNumMoedasPote.setText("0");
							txtCatada.setText(numCatadas);
	            			
							// Without "ouroFalso" the total is added; with it, the total is
							// subtracted and a dialog shows the loss. Example: counter 120 and
							// total 15 give 135 or 105. txtQtdMoedas must hold an integer, or
							// parseInt throws and the counter is left as is.
							if(objcatarPontos.isNull("ouroFalso")){
								txtQtdMoedas.setText(String.valueOf(Integer.parseInt(txtQtdMoedas.getText().toString())+totMoedasCatadas));
								
								// The player releases itself on completion, so each collect
								// creates a fresh one.
								final MediaPlayer mp1 = MediaPlayer.create(ctx, R.raw.not2);
		            			mp1.start();
		            			mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp1.stop();
										mp1.release();
									}
								});
								
		            			Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		            			v.vibrate(500);
								
	            				Toast.makeText(ctx, "Catou!", Toast.LENGTH_SHORT).show();
							}else{
								txtQtdMoedas.setText(String.valueOf(Integer.parseInt(txtQtdMoedas.getText().toString())-totMoedasCatadas));
								
								View vLayoutOuroFalso = inflater.inflate(R.layout.layout_ouro_falso, null);
								AlertDialog.Builder ouroFalsoDialogBuilder = new AlertDialog.Builder(ctx);
								
								TextView txtNumMoedasPerdidas = (TextView) vLayoutOuroFalso.findViewById(R.id.txtNumMoedasPer);
								
								TextView title = new TextView(ctx);
								title.setText("Ouro falso!");
								title.setBackgroundResource(R.color.cinza_DDDDDD);
								title.setPadding(10, 10, 10, 10);
								title.setGravity(Gravity.CENTER);
								title.setTextColor(getResources().getColor(R.color.branco));
								title.setTextSize(20);
								
								txtNumMoedasPerdidas.setText("-"+totMoedasCatadas);
								
								ouroFalsoDialogBuilder.setCustomTitle(title).setView(vLayoutOuroFalso);
								
								AlertDialog alertDialog = ouroFalsoDialogBuilder.create();
								
								alertDialog.show();
							}
	            			
	            			// Refreshes the screen only after a successful collect.
	            			executarPull();     			
		            		
		            	} else if (objcatarPontos.getString("errors").contains("trancado")) {
		            		
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
							alertDialogBuilder.setTitle("Atenção!");
							alertDialogBuilder.setMessage(objcatarPontos.getString("errors")+
									"\nDeseja destrancar seu pote?").setNegativeButton("Não", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).setPositiveButton("Destrancar", new DialogInterface.OnClickListener() {
								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								destrancarPote();
							}
						});
							
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
            		} else {
            			Toast.makeText(ctx, objcatarPontos.getString("errors"), Toast.LENGTH_SHORT).show();
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	taskCatarMoeda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskCatarMoeda.execute((Void)null);
		}
		
		public void destrancarPote(){
	  		AsyncTask<Void, Void, Void> taskDestrancar = new AsyncTask<Void, Void, Void>(){
	            JSONObject objDestrancarPote;
	            // Not cancelable, so the user waits for the unlock response. It is dismissed
	            // before the result is read, so it also closes on failure.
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
	                	String jsonResOferta = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=destrancarPote");
	                	objDestrancarPote = new JSONObject(jsonResOferta);
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	            	if (pd != null) {
		                pd.dismiss();
		            }
	            	try {
	            		// A null objDestrancarPote after a failed request throws here and is
	            		// caught. The dialog is already closed, and no message appears.
	            		if (objDestrancarPote.getBoolean("success")) {
	            			
	            			executarPull();
	            			
	            			Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	            			v.vibrate(500);
	                			Toast.makeText(ctx, objDestrancarPote.getString("msg"), Toast.LENGTH_SHORT).show();
	            			
	            			
	            		} else {
	            			Toast.makeText(ctx, objDestrancarPote.getString("errors"), Toast.LENGTH_SHORT).show();
	            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	taskDestrancar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskDestrancar.execute((Void)null);
		}
		
		public void trancarPote(View v){
			
			// The clicked view's tag is sent as tipoCadeado. It must be set on every view that
			// calls this.
			final String tag = v.getTag().toString();
			
	  		AsyncTask<Void, Void, Void> taskTrancar = new AsyncTask<Void, Void, Void>(){
	            JSONObject objTrancarPote;
	 
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	String jsonResOferta = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=trancarPote&tipoCadeado=" + tag);
	                	objTrancarPote = new JSONObject(jsonResOferta);
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }
	 
	            @Override
	            protected void onPostExecute(Void result) {
	            	super.onPostExecute(result);
	            	try {
	            		if (objTrancarPote.getBoolean("success")) {
	            			
	            			executarPull();
	            			
	            			Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	            			v.vibrate(500);
	                			Toast.makeText(ctx, objTrancarPote.getString("msg"), Toast.LENGTH_LONG).show();
	            				// The lock dialog closes only on success. After an error it stays
	            				// open so another lock can be chosen.
	            				dialogTrancarPote.dismiss();
	            			
	            		} else {
	            			Toast.makeText(ctx, objTrancarPote.getString("errors"), Toast.LENGTH_LONG).show();
	            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
	        };
	     
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	taskTrancar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskTrancar.execute((Void)null);
		}
}
