package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.CurrencyTextWatcher;
import br.com.ralveno.util.QuickAction;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import br.com.ralveno.util.SecurePreferences;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener,ScrollViewListener,ScrollViewExt.Callbacks{

	private LinearLayout linearExperiencias;
	private SharedPreferences settings;
	private SecurePreferences preferences;
	private ConnectivityManager connectivityManager;
	private JSONObject objNotif;
	private JSONObject objVerPontos;
	private JSONObject objPntAcum;
	private JSONArray arrayNotifApp;
	private JSONObject dadosVip;
	private View vDrawer;
	private String qtdMoeda;
	private boolean podeExecutarPull = true;
	private AsyncTask<Void, Void, Void> taskPull;
	private int conteudoAberto;
	private LayoutInflater inflater = null;
	private ArrayList<String> listEmpresas;
	private ArrayList<Integer> listIdEmpresas;
	private ArrayList<Integer> listCampoNota;
	private int idEmpresaEscolhida;
	private boolean escolheuEmpresa = false;
	private Context ctx = this;
	private RelativeLayout layoutBtnEmpresas;
	QuickAction quickAction;
	public static Activity a;
	private RelativeLayout layoutFaixaComplCad;
	
	
	private void mostrarDialogSolicitacoes()  {
        View vLayoutSolicitacaoMoeda = inflater.inflate(R.layout.layout_solicitacao_moeda, null);
        AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
        Button btnEnviarDadosSol = (Button) vLayoutSolicitacaoMoeda.findViewById(R.id.btnEnviarDadosSol);
        final EditText edtValor = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtValor);
        final EditText edtTxtData = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtTxtData);
        final EditText edtTxtNNota = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtTxtNNota);
        final EditText edtTxtObservacao = (EditText) vLayoutSolicitacaoMoeda.findViewById(R.id.edtTxtObservacao);
		final AutoCompleteTextView autoComplEmpresa = (AutoCompleteTextView) vLayoutSolicitacaoMoeda.findViewById(R.id.autoComplEmpresa);
		final ImageView imgInfo = (ImageView) vLayoutSolicitacaoMoeda.findViewById(R.id.imgInfo);
        final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
        alertDialog.setView(vLayoutSolicitacaoMoeda, 0, 0, 0, 0);
        alertDialog.show();
        
        imgInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View vLayoutInfoCupom = inflater.inflate(R.layout.layout_info_cupom, null);
		        AlertDialog.Builder infoCupomBuilder = new AlertDialog.Builder(ctx);
		        AlertDialog alertDialog = infoCupomBuilder.create();
		        alertDialog.setView(vLayoutInfoCupom,0,0,0,0);
		        alertDialog.show();
			}
		});
        
        edtValor.addTextChangedListener(new CurrencyTextWatcher(ctx));
        
        // Masks the typed digits as a dd/mm/aaaa date, clamping month, day and year
        edtTxtData.addTextChangedListener(new TextWatcher() {
			
            private String current = "";
            private String ddmmyyyy = "ddmmaaaa";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				  if (!s.toString().equals(current)) {
	                    String clean = s.toString().replaceAll("[^\\d.]", "");
	                    String cleanC = current.replaceAll("[^\\d.]", "");

	                    int cl = clean.length();
	                    int sel = cl;
	                    for (int i = 2; i <= cl && i < 6; i += 2) {
	                        sel++;

	                    }
	                    if (clean.equals(cleanC)) sel--;

	                    if (clean.length() < 8) {
	                        clean = clean + ddmmyyyy.substring(clean.length());
	                    } else {
	                        int day = Integer.parseInt(clean.substring(0, 2));
	                        int mon = Integer.parseInt(clean.substring(2, 4));
	                        int year = Integer.parseInt(clean.substring(4, 8));

	                        Calendar cal = Calendar.getInstance();
	                        if (mon > 12) mon = 12;
	                        cal.set(Calendar.MONTH, mon - 1);
	                        if (day > cal.getActualMaximum(Calendar.DATE)) day = cal.getActualMaximum(Calendar.DATE);
	                        if (year < 1900) year = 1900;
	                        else if (year > 2100) year = 2100;

	                        clean = String.format(Locale.getDefault(), "%02d%02d%02d", day, mon, year);
	                    }

	                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
	                            clean.substring(2, 4),
	                            clean.substring(4, 8));

	                    sel = sel < 0 ? 0 : sel;
	                    current = clean;
	                    edtTxtData.setText(current);
	                    edtTxtData.setSelection(sel < current.length() ? sel : current.length());
	                }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	  
	  autoComplEmpresa.setHint("Carregando empresas...");
	  AsyncTask<Void, Void, Void> taskCidades = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				String jsonCidades = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSolicitacao&o=getParceirosConf");
				JSONObject objCidades = new JSONObject(jsonCidades);
				if(objCidades.getBoolean("success")){
					JSONArray arrayEmpresas = objCidades.getJSONArray("dados");
					listEmpresas = new ArrayList<String>();
					listIdEmpresas = new ArrayList<Integer>();
					listCampoNota = new ArrayList<Integer>();
					for (int i = 0; i < arrayEmpresas.length(); i++) {
						JSONObject objCidade = arrayEmpresas.getJSONObject(i);
						listEmpresas.add(objCidade.getString("nome"));
						listIdEmpresas.add(objCidade.getInt("id"));
						listCampoNota.add(objCidade.getInt("campoNota"));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,android.R.layout.select_dialog_item, listEmpresas);
			autoComplEmpresa.setEnabled(true);
			autoComplEmpresa.setHint("Empresa"); 
			autoComplEmpresa.setThreshold(1);
			autoComplEmpresa.setAdapter(adapter);
			InputMethodManager ipnm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			ipnm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
			autoComplEmpresa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int position, long rowId) {
					escolheuEmpresa = true;
					edtTxtNNota.setText("");
					int idEmpresaAux = 0;
					for (int i = 0; i < listEmpresas.size(); i++) {
						if(listEmpresas.get(i).toString().equals(autoComplEmpresa.getText().toString())){
							idEmpresaAux = i;
							break;
						}
					}
					
					idEmpresaEscolhida = (Integer) listIdEmpresas.get(idEmpresaAux);
					if((Integer) listCampoNota.get(idEmpresaAux) > 0){
						
						edtTxtNNota.setVisibility(View.VISIBLE);
						imgInfo.setVisibility(View.VISIBLE);
						
					}else{
						
						edtTxtNNota.setVisibility(View.GONE);
						imgInfo.setVisibility(View.GONE);
						
					}
				}
			});
		}
	  };
	  
	  if(Build.VERSION.SDK_INT >= 11){
		  taskCidades.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }else{
    	  taskCidades.execute((Void[]) null);
      }
	  
      btnEnviarDadosSol.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
        	  
        	  if(escolheuEmpresa){
        		  AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        			  JSONObject objSolicitarMoedas;
        			  final ProgressDialog pd = new ProgressDialog(ctx);
        			  @Override
        			  protected void onPreExecute() {
        				  super.onPreExecute();
        				  pd.setMessage("Enviando solicitação...");
        				  pd.setCancelable(true);
        				  pd.setIndeterminate(true);
        				  pd.show();
        			  }
        			  @Override
        			  protected Void doInBackground(Void... params) {

        				  try {
        					  
        					  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        					  nameValuePairs.add(new BasicNameValuePair("data", edtTxtData.getText().toString()));
        					  nameValuePairs.add(new BasicNameValuePair("idParceiro", String.valueOf(idEmpresaEscolhida)));
        					  nameValuePairs.add(new BasicNameValuePair("numeroNota", edtTxtNNota.getText().toString()));
        					  nameValuePairs.add(new BasicNameValuePair("observacao", edtTxtObservacao.getText().toString()));
        					  nameValuePairs.add(new BasicNameValuePair("valorCompra", edtValor.getText().toString()));

        					  String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControleSolicitacao&o=solicitarMoedas", nameValuePairs);
        					  objSolicitarMoedas = new JSONObject(jsonResult);

        				  } catch (Exception e) {
        					  e.printStackTrace();
        				  }
        				  return null;
        			  }

        			  @Override
        			  protected void onPostExecute(Void result) {
        				  super.onPostExecute(result);
        				  if(pd != null){
        					  pd.dismiss();
        				  }
        				  try {
							if(!objSolicitarMoedas.getBoolean("success")){
								  Toast.makeText(ctx, objSolicitarMoedas.getString("errors"), Toast.LENGTH_LONG).show();  
							  }else{
								  Toast.makeText(ctx, objSolicitarMoedas.getString("msg"), Toast.LENGTH_LONG).show();
								  selectItem("14", 14);
								  alertDialog.cancel();
							  }
						} catch (Exception e) {
							e.printStackTrace();
						}
        				  
        			  };
        		  };
        		  
        		  if(Build.VERSION.SDK_INT >= 11){
        			  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        		  }else{
        			  task.execute((Void[]) null);
        		  }
				
			}else{
				Toast.makeText(ctx, "Favor escolher uma empresa válida", Toast.LENGTH_LONG).show();
			}
          }
	  
      });
	}
	
	public void acaoMenuDrawer(View v) {
		switch (Integer.parseInt(v.getTag().toString())) {
		case 0:
			selectItem("18", 18);
			break;
		case 1:
			selectItem("19", 19);
			break;
		case 2:
			selectItem("17", 17);
			break;
		case 3:
			selectItem("4", 4);
			break;
		case 4:
			selectItem("13", 13);
			break;
		case 5:
			selectItem("14", 14);
			break;
		case 6:
			selectItem("10", 10);
			break;
		case 7:
			selectItem("16", 16);
			break;
		case 8:
			selectItem("0", 0);
			break;
		case 9:
			selectItem("1", 1);
			break;
		case 10:
			abrirOpcaoMenu(layoutBtnEmpresas);
			break;
		}
		
	}
	
	private void verficarAcessoVisitaPremiada() {
		
	  AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>(){
		  JSONObject objUsers;
		  
		  protected void onPreExecute() {
			  super.onPreExecute(); 			  
		  };
		  
		  @Override
		  protected Void doInBackground(Void... params) {
			  
			  try { 				  
				  String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=VisitaPremiada&o=listarUsuarios");
				  objUsers = new JSONObject(jsonResult);  				  
			  } catch (Exception e) {}  
			  return null;
		  }
		  
		  protected void onPostExecute(Void result) {
			    super.onPostExecute(result);		    		    		                     
			    try {
			    	if(objUsers.getBoolean("success")){
			    		JSONArray usuarios = objUsers.getJSONArray("usuarios");
			    		int qtd = usuarios.length();
			    		JSONObject dadosVip = new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip");
			    		String id = dadosVip.getString("id");
			    		
			    		for(int i=0; i < qtd; i++)
			    			if(id.equals(usuarios.getString(i))){
			    				View mBtnVisita = inflater.inflate(R.layout.layout_btn_visita_premiada, null);
			    				linearExperiencias.addView(mBtnVisita, 0);
			    				break;
			    			}
			    	}			    	
			    } catch (Exception e) {e.printStackTrace();}
			    
		  }
	  };
	  
	  if(linearExperiencias.findViewById(R.id.layoutBtnVisitaPremiada) == null){
		  
		  if(Build.VERSION.SDK_INT >= 11)
			  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		  else
			  task.execute((Void[]) null);  
	  }

	}
	
	public void executarPull() {
		if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
			taskPull = new AsyncTask<Void, Void, Void>() {
				private boolean pullExecutado = true;
				private JSONObject objAcesso;
				private JSONObject objPull;
				private JSONObject objMeusCompromissos;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					podeExecutarPull = false;
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						
						String jsonPull = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=ControlePontos&o=pullRapido&verPontos=1");
						objPull = new JSONObject(jsonPull);
						
						if(!objPull.getBoolean("success")){
							pullExecutado = false;
							
							SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
							
							String jsonResult = "";
							if(settings.getString("PrefLogarFacebook", "").equals("1")){
								jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=AcessoFacebook&o=acessar&tp=1&token="+settings.getString("PrefTokenFacebook", ""));
							}else{
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("usuarioLogin", preferences.getString("PrefUsuario")));
								nameValuePairs.add(new BasicNameValuePair("senhaLogin", preferences.getString("PrefSenha")));
								jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso", nameValuePairs);
							}
							
							objAcesso = new JSONObject(jsonResult);
							((Codevip) ctx.getApplicationContext()).setObjLogin(objAcesso);
							
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("PrefSessao", jsonResult);
							editor.commit();
							
						}else{
							
							objNotif = objPull.getJSONObject("notificacoes");
							objVerPontos = objPull.getJSONObject("verificarPontosId");
							objPntAcum = objPull.getJSONObject("pontosAcumulados");
	
							if (objNotif.getBoolean("success"))
								arrayNotifApp = objNotif.getJSONArray("notificacoes");
	
							String pontos = objPntAcum.getString("pontos");
	
							if (pontos.equals("null"))
								pontos = "0";
							qtdMoeda = pontos;
							
							String jsonResult;
							try {
								jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleOportunidade&o=meusCompromissos");
								objMeusCompromissos = new JSONObject(jsonResult);
							} catch (Exception e) {}
						}
												
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if(!pullExecutado){
						try {
							if (objAcesso.getBoolean("success")){
									executarPull();
									montarExperiencias(0);
								}else{
									Intent it = new Intent(a, Login.class);
									startActivity(it);
								}						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						quickAction.removeAllViews();
						preencherItensNotificacao(true, "0");
						
						try {
							if(objPull.getInt("confirmou") == 0){
								Log.i("teste", "confirmou = 0");
								JSONObject dadosVip = new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip");
								layoutFaixaComplCad.setVisibility(View.VISIBLE);
								layoutFaixaComplCad.setTag(dadosVip.getString("email")+"-"+dadosVip.getString("celular"));
							}else{
								layoutFaixaComplCad.setVisibility(View.GONE);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						ativarNotificacao();
						
						try {
							if(objPull.getBoolean("success")){
								
								if(conteudoAberto == 5){
									atualizarPoteNovo();
								}
								
								atualizarPerfil();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							TextView txtQtdPremio = (TextView) vDrawer.findViewById(R.id.txtQtdPremio);
							TextView txtQtdCupons = (TextView) vDrawer.findViewById(R.id.txtQtdCupons);
							if(objMeusCompromissos.getBoolean("success")){
								
								JSONObject meusPremios = objMeusCompromissos.getJSONObject("minhasReservasGeral");
								JSONObject meusCupons = objMeusCompromissos.getJSONObject("meusSorteiosGeral");
								
								int qtdReserva = meusPremios.getJSONObject("minhasReservasGeral").getInt("quantidade");
								int qtdCupons = meusCupons.getJSONObject("meusSorteiosGeral").getInt("cupom");
								
								if(qtdReserva > 0){
									txtQtdPremio.setText(String.valueOf(qtdReserva));
									txtQtdPremio.setVisibility(View.VISIBLE);
								}else{
									txtQtdPremio.setVisibility(View.GONE);
								}
								
								if(qtdCupons > 0){
									txtQtdCupons.setText(String.valueOf(qtdCupons));
									txtQtdCupons.setVisibility(View.VISIBLE);
								}else{
									txtQtdCupons.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						podeExecutarPull = true;
					}
				};
			};
			if(Build.VERSION.SDK_INT >= 11)
				taskPull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	taskPull.execute((Void[]) null);
		}
	}

	
}
