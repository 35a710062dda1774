package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, 
	ScrollViewListener, ScrollViewExt.Callbacks{

	// Qtd Visão
	private int qtdVisaoPart = 0;
	
	// Prim vez
	private boolean fimPrimeiraVez = true;
	
	// Gerenciador de imagens
	private ImageLoader iLoader;
	private DisplayImageOptions optRounded;
	
	// Mensagem Sem Internet
	private String semInternet = "Verifique sua conexão da internet e tente novamente!";
		
	// Verificar conexão da internet
	private ConnectivityManager connectivityManager;
	
	// Id Experiencias
	private String idvExperiencias = "0";
	
	// Tipo da oportunidade
	private String tipo;

	// Id Oportunidade
	private String idOport;
	
	// Obj de Detalhes da Oportunidade
	private JSONObject objDetOport = null;
	private JSONArray arrayParticipantes;
	private JSONArray arrayCtrlSorteio;
	
	// Obj da reserva de oferta
	private JSONObject objResOferta;
	
	// Qtd de moedas por cupom
	private int qtdMoedasCupom;
	
	// Contexto
	private Context ctx = this;
	
	// Views
	private View vi = null;
	private View addCupomView;
	
	// Layouts Auxiliares
	private LayoutInflater inflater = null;
	private TextView txtQtdMoedaCupom;
	private FlowLayout flowLayoutNroCupons;

	// Nro Cupons
	private ArrayList<Integer> nroCuponsInvalidos;
	private int qtdCupomExibir;
	private ArrayList<Integer> cuponsEscolhidos;
	
	// Limite de cupons
	private int limiteCupom;
	
	private TextView txtqtdSeusCupons;
	private TextView txtQtdMoedas;
	
	/**
	 * Loads the next page of up to 24 participants. qtdVisaoPart is sent as the count already
	 * shown, and it grows by one per participant added.
	 */
	public void adicionarParticipantes(){
		final ProgressBar progBarFeedDet = (ProgressBar) findViewById(R.id.progBarFeedDet);
		AsyncTask<Void, Void, Void> taskAddPart = new AsyncTask<Void, Void, Void>() 
		{
			JSONObject objcarregarPopup;
			String jsonResultCarPopup = "";
			boolean acabou = false;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progBarFeedDet.setVisibility(View.VISIBLE);
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				try 
				{
					// Types "o" and "ce" query by offer id (ido), while "p" queries by idp. Any
					// other type sends no request, and the JSON parse then fails inside the catch.
					if(tipo.equals("o") || tipo.equals("ce")){
						jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarPopup" +
								"&ido=" + idOport + "&q=24&qtdVisao=" + qtdVisaoPart);
					}
					else if(tipo.equals("p")){
						jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarPopup" +
								"&idp=" + idOport + "&q=24&qtdVisao=" + qtdVisaoPart);
					}

				
					objcarregarPopup = new JSONObject(jsonResultCarPopup);
				
					if(objcarregarPopup.getBoolean("success")){		
						objDetOport = objcarregarPopup.getJSONObject("dadosOportunidade");
						if(!tipo.equals("ce")){
							// The server sends the literal "null" when there are no more
							// participants, which ends paging.
							if(!objcarregarPopup.getString("participantes").equals("null")){
								arrayParticipantes = objcarregarPopup.getJSONArray("participantes");
								acabou = false;
							}
							else{
								acabou = true;
							}
						}
					}
					else{
						runOnUiThread(new Runnable() {
			                public void run() {
			                	Toast.makeText(ctx, "Ops, um erro ocorreu!", Toast.LENGTH_LONG).show();
			                }
			            });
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
	            try 
	            {	
	            	FlowLayout flowLayout = (FlowLayout)vi.findViewById(R.id.flow_layout);
		            
	            	if(!tipo.equals("ce") && !acabou){
		            	for(int i = 0; i < arrayParticipantes.length(); i++) {
		            		// Advancing the offset per added row makes the next request continue
		            		// after the rows already shown.
		            		qtdVisaoPart++;
		        			View viewReservou = inflater.inflate(R.layout.list_reservas, null);
		            		JSONObject objParticipantes = arrayParticipantes.getJSONObject(i);
		            		ImageView imgListReservas = (ImageView)viewReservou.findViewById(R.id.imgListReservas);
		            		TextView txtNomeVip = (TextView)viewReservou.findViewById(R.id.txtNomeVip);
		            		TextView txtqtdCupom = (TextView)viewReservou.findViewById(R.id.txtqtdCupom);
		            		RelativeLayout layoutPaiListaVips = (RelativeLayout)viewReservou.findViewById(R.id.layoutPaiListaVips);
		            		
		            		if(tipo.equals("p")){
		            			txtqtdCupom.setText(objParticipantes.getString("qtdAdquirida"));
		            			txtqtdCupom.setVisibility(View.VISIBLE);
		            		}
		            		
		            		if(!objParticipantes.getString("foto").equals("null")){
		            			if(objParticipantes.getString("foto").contains("facebook")){
			            			// Photo URLs containing "facebook" get width and height
			            			// parameters of 60dp converted to pixels.
			            			iLoader.displayImage(objParticipantes.getString("foto") + "?width="+Conversor.dpToPx(60, ctx)+"&height="+Conversor.dpToPx(60, ctx), imgListReservas, optRounded);
			            		}
			            		else{
			            			iLoader.displayImage(objParticipantes.getString("foto"), imgListReservas, optRounded);
			            		}
		            		}
		            		else{
		            			imgListReservas.setImageResource(R.drawable.sem_foto_redondo);
		            		}
		            		txtNomeVip.setText(objParticipantes.getString("nome"));
		            		// The participant id rides on the tag and is read back by the click
		            		// listener.
		            		layoutPaiListaVips.setTag(objParticipantes.getString("id"));
		            		layoutPaiListaVips.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
										// The selected participant id is stored before the screen
										// switch so the next view can load that participant.
										idvExperiencias = v.getTag().toString();
								    	alterarSelecaoBotao(null);
										selectItem("6", 4);
									}
									else{
										Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
									}
								}
							});
		            		flowLayout.addView(viewReservou);
		            		// fimPrimeiraVez only goes back to true after the layout has processed
		            		// the added rows.
		            		flowLayout.post(new Runnable() {
		            		    @Override
		            		    public void run() {
		            		        fimPrimeiraVez = true;
		            		    }
		            		});
		            	}
	            	}
	            	else{
	            		// False here means the last load added nothing, either for type "ce" or
	            		// because paging is finished.
	            		fimPrimeiraVez = false;
	            	}
	            	
	            	
	            	progBarFeedDet.setVisibility(View.GONE);
	            	
	            } 
	            catch (Exception e) 
	            {
	             	e.printStackTrace();
	            }
	        }
		};
		
		// From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool is used to let
		// them run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			taskAddPart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			taskAddPart.execute((Void[])null);
	}
	
	/**
	 * The view tag is "<type>-<id>". "o" reserves an offer after a confirmation, and "p" opens the
	 * coupon picker for that id.
	 */
	public void acaoBtnMoedasFixo(View v){
		// Disabled to block repeated taps while a dialog or request is pending. Each branch turns
		// it back on once its dialog is shown.
		v.setEnabled(false);
		String tag = v.getTag().toString();
		// A tag without "-" throws ArrayIndexOutOfBoundsException here.
		final String tipo = tag.split("-")[0];
		final String id = tag.split("-")[1];
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		if(tipo.equals("o")){
			
			alertDialogBuilder.setMessage("Deseja realmente reservar esta oferta?")
		    .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog,int id) {
		    		  dialog.cancel();
		      }
		    })
		    .setPositiveButton("Reservar",new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog,int which) {
		    	
		    	// Inicia a task de reservar oferta
				AsyncTask<Void, Void, Void> taskReservar =  new AsyncTask<Void, Void, Void>() 
				{
		            ProgressDialog pd = new ProgressDialog(ctx);
		            
		            @Override
		            protected void onPreExecute() 
		            {
		                super.onPreExecute();
		                    
		                pd.setMessage("Reservando...");
		                pd.setCancelable(true);
		                pd.setIndeterminate(true);
		                pd.show();
		            }

		            @Override
		            protected Void doInBackground(Void... params){
		        		
		            	try{
		            		String jsonResOferta = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=reservarOferta&idO=" + id);
		                	objResOferta = new JSONObject(jsonResOferta);
							
		            	}
		            	catch(Exception e){
		            		e.printStackTrace();
		            	}
		    			
		            	return null;
		            }
		                
		            protected void onPostExecute(Void result)
		            {
		            	// The progress dialog closes before the result is read, so it is dismissed
		            	// even when parsing fails.
		            	if (pd!=null){
	                        pd.dismiss();
	                    }
		            	
		                try {
		                	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		                	if(objResOferta.getBoolean("success")){
		                		alertDialogBuilder.setMessage("Reserva realizada com sucesso!");
		                	}
		                	else{
		                		// On failure the server's "errors" text is shown as-is.
		                		alertDialogBuilder.setMessage(objResOferta.getString("errors"));
		                	}
		                	alertDialogBuilder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		                      public void onClick(DialogInterface dialog,int id) {
		                        dialog.cancel();
		                      }
		                    });
		                    
		                	AlertDialog alertDialog = alertDialogBuilder.create();
		                    alertDialog.show();
		                }
		                catch(Exception e){
		                	e.printStackTrace();
		                }
		            }
		        };
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        	taskReservar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        else
		        	taskReservar.execute((Void[])null);
		      }
		    });
			
			AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            v.setEnabled(true);
		}
		else if(tipo.equals("p")){

			// Kept in a field because escolherCupom and mostrarCupomPesquisado look up their views
			// inside this dialog layout.
			addCupomView = LayoutInflater.from(ctx).inflate(R.layout.activity_adicionar_cupom_dialog, null);
			AlertDialog.Builder cupomDialogBuilder = new AlertDialog.Builder(this);
			
			final EditText edtTxtPesquisar = (EditText)addCupomView.findViewById(R.id.edtTxtPesquisar);
			cupomDialogBuilder.setView(addCupomView);
			flowLayoutNroCupons = (FlowLayout)addCupomView.findViewById(R.id.flowLayoutNroCupons);
			
			AsyncTask<Void, Void, Void> taskAddCupom =  new AsyncTask<Void, Void, Void>(){
				
				@Override
				protected Void doInBackground(Void... arg0) {
					try{
						
						String jsonCtrlSorteio = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSorteio&o=carregarCuponsIndisponiveis&ids=" + id);
						arrayCtrlSorteio = new JSONObject(jsonCtrlSorteio).getJSONArray("cuponsIndisponiveis");
						// limiteCupom bounds both the suggestions and the numbers accepted by the
						// search field.
						limiteCupom = new JSONObject(jsonCtrlSorteio).getInt("limiteCupom");
						edtTxtPesquisar.addTextChangedListener( new TextWatcher() {
							boolean mEditing = false;

							@Override
							public void onTextChanged ( CharSequence s, int start, int before, int count ) { }

							@Override
							public void beforeTextChanged ( CharSequence s, int start,int count, int after ) { }

							@Override
							public void afterTextChanged ( Editable s ) {
								// The flag blocks re-entry if the text changes again while the
								// search handler is running.
								if ( !mEditing ) {
									mEditing = true;
									mostrarCupomPesquisado(s.toString());
									mEditing = false;
								}
							}
						});
					}
					catch(Exception e){
						v.setEnabled(true);
						e.printStackTrace();
						
					}
					return null;
				}
				@Override
	            protected void onPostExecute(Void result) 
	            {	
	                try {
	                	
	                		// Selection state is rebuilt every time the dialog opens, so picks
	                		// from an earlier opening are dropped.
	                		qtdCupomExibir = 0;
		                	nroCuponsInvalidos = new ArrayList<Integer>();
		                	cuponsEscolhidos = new ArrayList<Integer>();
		                	
		                	for(int i = 0; i < arrayCtrlSorteio.length(); i++){	
		                		nroCuponsInvalidos.add(arrayCtrlSorteio.getInt(i));
		                	}
		                	
		                	sugerirCupons();
		                	
	                		cupomDialogBuilder
	            		    .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
	            		      public void onClick(DialogInterface dialog,int id) {
	            		    	dialog.cancel();
	            		      }
	            		    })
	            		    .setPositiveButton("Confirmar",new DialogInterface.OnClickListener() {
	            		      public void onClick(DialogInterface dialog,int which) {
	            		    	  
	            		    	  AsyncTask<Void, Void, Void> taskAddCupons =  new AsyncTask<Void, Void, Void>() {
	            		            JSONObject objCtrlSorteio; 
	            		            final ProgressDialog pd = new ProgressDialog(ctx);
	            		            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            		            
	            		            int qtdCuponsComprados = 0;
	            		            @Override
	            		            protected void onPreExecute(){
	            		                pd.setMessage("Carregando...");
	            		                // Not cancelable, so the dialog stays up until the
	            		                // submission result arrives.
	            		                pd.setCancelable(false);
	            		                pd.setIndeterminate(true);
	            		                pd.show();
	            		            }

	            		            @Override
	            		            protected Void doInBackground(Void... params){
	            		        		
	            		            	try{  
		            		            	for(int j = 0; j < cuponsEscolhidos.size(); j++){
		            		            		// Zero marks a pick that was removed, so it is
		            		            		// neither sent nor counted.
		            		            		if(cuponsEscolhidos.get(j) != 0){
		            		            			nameValuePairs.add(new BasicNameValuePair("numCupons[]", String.valueOf(cuponsEscolhidos.get(j))));
		            		            			// Counts only the numbers actually sent, and this
		            		            			// count is later added to the displayed coupon
		            		            			// total.
		            		            			qtdCuponsComprados = qtdCuponsComprados + 1;
		            		            		}
		            		            	}
		            		            	nameValuePairs.add(new BasicNameValuePair("idSorteio", id));
		            		            	
		            		            	String jsonCtrlSorteio = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControleSorteio&o=participarSorteio", nameValuePairs);
		            		            	objCtrlSorteio = new JSONObject(jsonCtrlSorteio);						
	            		            	}
	            		            	catch(Exception e){
	            		            		e.printStackTrace();
	            		            	}
	            		    			return null;
	            		            }

	            		            @Override
	            		            protected void onPostExecute(Void result){
	            		            	try{
		            		            	if (pd != null){
		            		                	pd.dismiss();
		            		            	}
		            		            	if(objCtrlSorteio.getBoolean("success")){
		            		            		// The counters are read back from their TextViews,
		            		            		// so non-numeric text throws, and the catch below
		            		            		// then skips the success dialog.
		            		            		int qtdSeusCupons = Integer.parseInt(txtqtdSeusCupons.getText().toString());
		            		            		int novoQtdSeusCupons = qtdSeusCupons + qtdCuponsComprados;
		            		            		txtqtdSeusCupons.setText(String.valueOf(novoQtdSeusCupons));
		            		            		int qtdMoedas = Integer.parseInt(txtQtdMoedas.getText().toString());
		            		            		int qtdMoedaCupom = Integer.parseInt(txtQtdMoedaCupom.getText().toString());
		            		            		// Deducts the dialog's accumulated coin total from
		            		            		// the coins shown on screen.
		            		            		txtQtdMoedas.setText(String.valueOf(qtdMoedas-qtdMoedaCupom));
		            		            		
		            		            		AlertDialog.Builder boaSorteDialogBuilder = new AlertDialog.Builder(ctx);
		            		            		
		            		            		boaSorteDialogBuilder.setMessage("Boa sorte!")
		            		            		.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		            		            	      public void onClick(DialogInterface dialog,int id) {
		            		            	        dialog.cancel();
		            		            	      }
		            		            	    });
		            		            		AlertDialog boaSorteDialog = boaSorteDialogBuilder.create();
		            		            		boaSorteDialog.show();
		            		            	}
		            		            	else{
		            		            		Toast.makeText(ctx, objCtrlSorteio.getString("errors"), Toast.LENGTH_LONG).show();
		            		            	}
	            		            	}
	            		            	catch(Exception e){
		            		            	e.printStackTrace();
		            		            }
	            		            }
	            		        };
	            				
	            				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            		        	taskAddCupons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            		        else
	            		        	taskAddCupons.execute((Void[])null);
	            		      }
	            		    });
	            		
	            		AlertDialog cupomDialog = cupomDialogBuilder.create();
	            		cupomDialog.show();
	            		v.setEnabled(true);
	                }
	                catch(Exception e){
		            	e.printStackTrace();
	            	}
	            }
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				taskAddCupom.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskAddCupom.execute((Void[])null);
		     
		}
	}
	/**
	 * Lists the first free numbers from 1 upward, at most 16, or limiteCupom if that is lower. The
	 * loop bound grows by one for each unavailable number, so skipped numbers don't reduce the
	 * count. For example, limiteCupom 20 with 2 and 5 taken runs i from 1 to 18 and still shows 16
	 * numbers.
	 */
	public void sugerirCupons(){
		flowLayoutNroCupons.removeAllViews();
		
		if(limiteCupom >= 16){
			qtdCupomExibir = 16;
		}
		else{
			qtdCupomExibir = limiteCupom;
		}
		
		
		for(int i = 1; i <= qtdCupomExibir; i++){
			if(nroCuponsInvalidos.contains(i) == false){
				View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
				TextView txtNroCupom = (TextView)viewNroCupons.findViewById(R.id.txtNroCupom);
				txtNroCupom.setText(String.valueOf(i));
				flowLayoutNroCupons.addView(viewNroCupons);
			}
			else{
				// Extends the loop by one so the skipped number is replaced by the next candidate.
				qtdCupomExibir++;
			}
		}
	}
	/**
	 * Tag format is "<kind>-<n>". "s" marks a suggested number, which moves into the chosen list.
	 * "e" marks a chosen number, where n is its index in cuponsEscolhidos, and it moves back to
	 * the suggestions. A tag without "-" or with a non-numeric n throws here.
	 */
	public void escolherCupom(View v){
		String tag = v.getTag().toString();
		String tipo = tag.split("-")[0];
		int id = Integer.parseInt(tag.split("-")[1]);
		final TextView txtCupom = (TextView)v;
		String nroCupom = txtCupom.getText().toString();
		
		FlowLayout layoutNroCuponsEscolhidos = (FlowLayout)addCupomView.findViewById(R.id.flowLayoutNroCuponsEscolhidos);
		View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
		TextView txtNroCupom = (TextView)viewNroCupons.findViewById(R.id.txtNroCupom);
		txtQtdMoedaCupom = (TextView)addCupomView.findViewById(R.id.txtQtdMoeda);
		int qtdMoedaAtual = Integer.parseInt(txtQtdMoedaCupom.getText().toString());
		
		if(tipo.equals("s")){
			txtNroCupom.setText(nroCupom);
			cuponsEscolhidos.add(Integer.parseInt(nroCupom));
			// Each pick adds qtdMoedasCupom to the total shown in the dialog. For example, a total
			// of 10 with 5 per coupon becomes 15.
			txtQtdMoedaCupom.setText(String.valueOf(qtdMoedasCupom+qtdMoedaAtual));
			// The new chip remembers its slot index, so removing it later can find the entry in
			// cuponsEscolhidos.
			txtNroCupom.setTag("e-" + (cuponsEscolhidos.size()-1));
			v.setVisibility(View.GONE);
			layoutNroCuponsEscolhidos.addView(viewNroCupons);
		}
		else if(tipo.equals("e")){
			txtNroCupom.setText(nroCupom);
			// The slot is zeroed instead of removed so indexes stored in other chips' tags stay
			// valid. Zero entries are skipped when the picks are sent.
			cuponsEscolhidos.set(id, 0);
			// Removing a pick subtracts the same per-coupon amount it added.
			txtQtdMoedaCupom.setText(String.valueOf(qtdMoedaAtual-qtdMoedasCupom));
			txtNroCupom.setTag("s-0");
			v.setVisibility(View.GONE);
			flowLayoutNroCupons.addView(viewNroCupons);
		}
	}
	/**
	 * Empty text restores the suggestion list. A number that is unavailable or above limiteCupom
	 * shows the invalid label and hides the list. Any other number replaces the list with that
	 * single chip.
	 */
	public void mostrarCupomPesquisado(String nroCumpom){
		View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
		TextView txtNroInvalido = (TextView)addCupomView.findViewById(R.id.txtNroInvalido);
		TextView txtNroCupom = (TextView)viewNroCupons.findViewById(R.id.txtNroCupom);
		
		if(!nroCumpom.equals("")){
			int nroCupomInt = Integer.parseInt(nroCumpom);
			if(nroCuponsInvalidos.contains(nroCupomInt) || nroCupomInt > limiteCupom){
				txtNroInvalido.setVisibility(View.VISIBLE);
				flowLayoutNroCupons.setVisibility(View.GONE);
			}
			else{
				flowLayoutNroCupons.removeAllViews();
				flowLayoutNroCupons.setVisibility(View.VISIBLE);
				txtNroInvalido.setVisibility(View.GONE);
				txtNroCupom.setText(nroCumpom);
				// Tagged as a suggestion so tapping it goes through the "s" branch of
				// escolherCupom.
				txtNroCupom.setTag("s-0");
				flowLayoutNroCupons.addView(viewNroCupons);
			}
		}
		else{
			txtNroInvalido.setVisibility(View.GONE);
			flowLayoutNroCupons.setVisibility(View.VISIBLE);
			sugerirCupons();
		}
	}
}
