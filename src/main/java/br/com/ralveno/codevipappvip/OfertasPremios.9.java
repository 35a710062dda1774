package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Activity of offers and prizes. Builds the screens for coin requests, the statement,
 * the ranking and the "how it works" page, filling them from server responses and
 * switching the visible content.
 */
@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener,
															 ScrollViewExt.Callbacks{
	
	private ScrollViewExt layoutScrollOport;
	
	private String semInternet = "Verifique sua conex\u00e3o da internet e tente novamente!";
	private String idvExperiencias = "0";
	private Context ctx = this;
	
	private ActionBar actionBar;
	private ConnectivityManager connectivityManager;
	private LayoutInflater inflater = null;
	
	private TextView txtQtdMoedas;
	private ProgressBar progBarFeedOport;
	
	private DisplayImageOptions optDefault;
	private DisplayImageOptions optRounded;
	private ImageLoader iLoader;
	
	private LinearLayout linearExtrato,
	linearRanking,
	linearSolicitacoes,
	linearComoFunciona;
	
	private View mPlaceholderView;
	private RelativeLayout mQuickReturnView;
	
	private JSONObject objPntAcum;
	private JSONObject dadosVip;
	
	private int conteudoAberto;
	private int ultConteudoAberto;
	
	private int scrollDicas = 0, scrollEmpresas = 0, scrollOport = 0;
	
	
	/**
	 * Loads the user's coin requests and adds them as a screen under linearSolicitacoes.
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so views are touched only in the first and last.
	 */
	public void montarSolicitacoes(){
		AsyncTask<Void, Void, Void> mT = new AsyncTask<Void, Void, Void>(){
			
			JSONObject objSolicit;
			
			@Override
			protected void onPreExecute(){
				progBarFeedOport.setVisibility(View.VISIBLE);
				
				// An animation still attached can keep the view drawn after it is set GONE, so it
				// is cleared first.
				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);
				
				// The current value must be saved into ultConteudoAberto before it is overwritten,
				// or the previous content is lost.
				ultConteudoAberto = conteudoAberto;
				conteudoAberto = 11;
				setTitle("Solicit. de Moedas");	
			}
			
			@Override
			protected Void doInBackground(Void... params) {				
				
				try {
					String jsonParceiros = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSolicitacao&o=getSolicitacoesVip");
					objSolicit = new JSONObject(jsonParceiros);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				
				try{
					// If the request or parse failed, objSolicit is still null. The exception is
					// caught below, so nothing is added, but the progress bar is still hidden.
					if(objSolicit.getBoolean("success")){
						
						View vSolicitacoes = inflater.inflate(R.layout.layout_solicitacoes, null);
						LinearLayout linearSolicitacoesItem = (LinearLayout)vSolicitacoes.findViewById(R.id.linearSolicitacoesItem);
						Button btnSolicitAgora = (Button)vSolicitacoes.findViewById(R.id.btnSolicitAgora);
						
						btnSolicitAgora.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mostrarDialogSolicitacoes();
							}
						});
						
						// A JSONException stops the loop, for example when "foto" is missing.
						// Items already added stay, and the screen is still shown.
						try{
							JSONArray arrayDados = objSolicit.getJSONArray("dados");
							for(int i=0; i < arrayDados.length(); i++){
								// This local shadows the task's objSolicit field. Inside the loop
								// the name refers to the current item.
								JSONObject objSolicit = new JSONObject(arrayDados.get(i).toString());
								View vSolicitacoesItem = inflater.inflate(R.layout.list_solicitacoes, null);
								
								RelativeLayout layoutPaiLista = (RelativeLayout)vSolicitacoesItem.findViewById(R.id.layoutPaiLista);
								ImageView imgListParceiros = (ImageView)vSolicitacoesItem.findViewById(R.id.imgListParceiros);
								
								TextView txtNomeParceiro = (TextView)vSolicitacoesItem.findViewById(R.id.txtNomeParceiro),
										 txtData 		= (TextView)vSolicitacoesItem.findViewById(R.id.txtData),
										 txtValor 		= (TextView)vSolicitacoesItem.findViewById(R.id.txtValor),
										 txtNNota		= (TextView)vSolicitacoesItem.findViewById(R.id.txtNNota),
										 txtStatus		= (TextView)vSolicitacoesItem.findViewById(R.id.txtStatus),
										 txtTempo		= (TextView)vSolicitacoesItem.findViewById(R.id.txtTempo);
								View  imgStatus 		= vSolicitacoesItem.findViewById(R.id.imgStatus);
								
								iLoader.displayImage(objSolicit.getString("foto"), imgListParceiros, optDefault);
								txtNomeParceiro.setText(objSolicit.optString("nomeFantasia"));
								txtData.setText(objSolicit.optString("dataCompra"));
								txtValor.setText("R$ "+Conversor.numeroParaReal(objSolicit.optString("valor")));
								txtNNota.setText(objSolicit.optString("numeroNota"));
								txtTempo.setText("h\u00e1 "+objSolicit.optString("momentoSolicitacao"));
								
								// The item's full JSON is kept as the view's tag, and the clicked
								// view is passed on to mostrarDialogDetSolicitacao.
								layoutPaiLista.setTag(objSolicit.toString());
								layoutPaiLista.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mostrarDialogDetSolicitacao(v);
									}
								});
								
								// Only 0, 1 and 2 are handled. Any other value keeps the layout's
								// default status text and background.
								switch (objSolicit.optInt("confirmado")) {
								case 0: // Em Analise
									txtStatus.setText("em An\u00e1lise");
									imgStatus.setBackgroundResource(R.drawable.round_corners_status_cinza);
									break;
									
								case 1: // Aprovada
									txtStatus.setText("Aprovada");
									txtStatus.setTextColor(getResources().getColor(R.color.verde_43B51F));
									imgStatus.setBackgroundResource(R.drawable.round_corners_status_verde);
									break;
									
								case 2: // Negada
									txtStatus.setText("Negada");
									txtStatus.setTextColor(getResources().getColor(R.color.vermelho_BE0707));
									imgStatus.setBackgroundResource(R.drawable.round_corners_status_vermelho);
									break;
								}
								
								linearSolicitacoesItem.addView(vSolicitacoesItem);
							}
						}catch(JSONException e){
							
						}
						
						linearSolicitacoes.setVisibility(View.VISIBLE);
						linearSolicitacoes.addView(vSolicitacoes);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				progBarFeedOport.setVisibility(View.GONE);
			}
		};
		
		// honeycomb de android para cima
	    if (Build.VERSION.SDK_INT >= 11) 
	    	mT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else 
	    	mT.execute((Void[])null);									
	}
	
	//Eventos Drawer
    public void acaoNivelDrawer(View v){
    	selectItem("21", 21);
    }
    
    public void acaoMoedaDrawer(View v){
    	selectItem("20", 20);
    }
	
	
	/**
	 * Loads the coin statement and adds it under linearExtrato. It reads objPntAcum, which must
	 * already be loaded. If it is null, the exception skips the whole screen.
	 */
	private void montarExtrato(){
		AsyncTask<Void, Void, Void> mT = new AsyncTask<Void, Void, Void>(){
			
			JSONObject objExtrato;		
			
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				progBarFeedOport.setVisibility(View.VISIBLE);
				
				// All three saved scroll positions take the current scroll offset.
				scrollDicas = layoutScrollOport.getScrollY();
	    		scrollEmpresas = scrollDicas;
	    		scrollOport = scrollDicas;
	    		
	    		alterarSelecaoBotao(null);
	    		
				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);
				
				ultConteudoAberto = conteudoAberto;
				conteudoAberto = 14;
				setTitle(getString(R.string.extrato));	
				actionBar.setLogo(R.drawable.ic_launcher);
			}
			
			@Override
			protected Void doInBackground(Void... params) {				
				
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=carregarRelatorioPontos");
					objExtrato = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				
				try{
					if(objExtrato.getBoolean("success")){
						View vLayoutExtrato = inflater.inflate(R.layout.layout_extrato, null);
						
						// This local shadows the field of the same name and belongs to the
						// inflated layout.
						TextView txtQtdMoedas = (TextView)vLayoutExtrato.findViewById(R.id.txtQtdMoedas);
						LinearLayout layoutPaiLista = (LinearLayout)vLayoutExtrato.findViewById(R.id.layoutPaiLista); 
						
						txtQtdMoedas.setText(objPntAcum.getString("pontos"));
						
						
						for (int i = 0; i < objExtrato.getJSONArray("dados").length(); i++) {
							
							// Each item has its own try, so one malformed entry is skipped and the
							// rest are still listed.
							try{
								JSONObject objItemExtrato = objExtrato.getJSONArray("dados").getJSONObject(i);
								
								View vListExtrato = inflater.inflate(R.layout.list_extrato, null);
								TextView txtDescExtrato = (TextView)vListExtrato.findViewById(R.id.txtDescExtrato),
										 txtTotalExtrato = (TextView)vListExtrato.findViewById(R.id.txtTotalExtrato);
								
								String prefixo = "";
								
								// Entries described as "Moedas Recuperadas" (any case) are left
								// out entirely.
								if(!objItemExtrato.getString("descricao").equalsIgnoreCase("Moedas Recuperadas")){
									
									// Positive totals get a "+" and green, for example 5 shows
									// "+5". Negative totals turn red and keep their own sign, for
									// example "-3". Zero gets no prefix and no colour change.
									if(objItemExtrato.getInt("total") > 0){
										txtTotalExtrato.setTextColor(getResources().getColor(R.color.verde_25AA25));
										prefixo = "+";
									}
					    			 else if(objItemExtrato.getInt("total") < 0){
										txtTotalExtrato.setTextColor(getResources().getColor(R.color.vermelho_EE2020));
										
					    			 }
				    			 
					    			txtTotalExtrato.setText(prefixo+objItemExtrato.getString("total"));
				    			 
					    			txtDescExtrato.setText(objItemExtrato.getString("descricao"));
					    			
					    			layoutPaiLista.addView(vListExtrato);
					    		}
				    			
							}catch(Exception e){
								e.printStackTrace();
							}
						}
		    			linearExtrato.setVisibility(View.VISIBLE);
		    			linearExtrato.addView(vLayoutExtrato);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				progBarFeedOport.setVisibility(View.GONE);
			}
		};
		
		// honeycomb de android para cima
	    if (Build.VERSION.SDK_INT >= 11) 
	    	mT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else 
	    	mT.execute((Void[])null);									
	}
	
	/**
	 * Builds the ranking screen. It fetches the statement and the top-VIP ranking one after the
	 * other, and both must finish before onPostExecute runs.
	 */
	private void montarRanking() {

		AsyncTask<Void, Void, Void> mT = new AsyncTask<Void, Void, Void>() {

			JSONObject objRanking;
			JSONObject objExtrato;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progBarFeedOport.setVisibility(View.VISIBLE);

				scrollDicas = layoutScrollOport.getScrollY();
				scrollEmpresas = scrollDicas;
				scrollOport = scrollDicas;

				alterarSelecaoBotao(null);

				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);

				ultConteudoAberto = conteudoAberto;
				conteudoAberto = 15;
				setTitle(getString(R.string.ranking));
				actionBar.setLogo(R.drawable.ic_launcher);
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=carregarRelatorioPontos");
					objExtrato = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=getRankingVip");
					objRanking = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					// Whether the screen is built depends only on the statement's success flag.
					if (objExtrato.getBoolean("success")) {
						View vLayoutRanking = inflater.inflate(R.layout.layout_ranking, null);

						TextView txtQtdMoedas = (TextView) vLayoutRanking.findViewById(R.id.txtQtdMoedas);
						TextView txtListNivelVip = (TextView) vLayoutRanking.findViewById(R.id.txtListNivelVip);
						TextView txtListPorcent = (TextView) vLayoutRanking.findViewById(R.id.txtListPorcent);

						ProgressBar progBarListInfoVip = (ProgressBar) vLayoutRanking.findViewById(R.id.progBarListInfoVip);

						LinearLayout layoutPaiLista = (LinearLayout) vLayoutRanking.findViewById(R.id.layoutPaiLista);
						LinearLayout layoutPaiListaRanking = (LinearLayout) vLayoutRanking.findViewById(R.id.layoutPaiListaRanking);

						// dadosVip and objPntAcum must already be loaded. A null here, or a
						// missing key, skips the whole screen.
						txtQtdMoedas.setText(dadosVip.getString("valorAcumulado"));
						txtListNivelVip.setText(objPntAcum.getString("nivel"));
						txtListPorcent.setText(getString(R.string.experiencia_em) + " " + objPntAcum.getString("porcentagem") + "%");

						// "porcentagem" must be a whole number. A value like "45.5" throws, and
						// the screen is not shown.
						progBarListInfoVip.setProgress(Integer.parseInt(objPntAcum.getString("porcentagem")));

						for (int i = 0; i < objExtrato.getJSONArray("dados").length(); i++) {
							try {
								JSONObject objItemExtrato = objExtrato.getJSONArray("dados").getJSONObject(i);
								
								// Only positive entries are listed here, and the "Venceu aposta
								// com o duende" entry is always left out.
								if(!objItemExtrato.getString("descricao").equalsIgnoreCase("Venceu aposta com o duende")){

									View vListExtrato = inflater.inflate(R.layout.list_extrato, null);
									TextView txtDescExtrato = (TextView) vListExtrato.findViewById(R.id.txtDescExtrato),
											 txtTotalExtrato = (TextView) vListExtrato.findViewById(R.id.txtTotalExtrato);
		
									if (objItemExtrato.getInt("total") > 0) {
										txtTotalExtrato.setTextColor(getResources().getColor(R.color.verde_25AA25));
										txtTotalExtrato.setText("+" + objItemExtrato.getString("total"));
									} else
										continue;
		
									txtDescExtrato.setText(objItemExtrato.getString("descricao"));
		
									layoutPaiLista.addView(vListExtrato);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}

						for (int i = 0; i < objRanking.getJSONArray("topVip").length(); i++) {

							try {
								// Declared final so the click listener below can read it.
								final JSONObject objItemobjRanking = objRanking.getJSONArray("topVip").getJSONObject(i);

								View vListRanking = inflater.inflate(R.layout.list_ranking, null);
								LinearLayout layoutItemRanking = (LinearLayout) vListRanking.findViewById(R.id.layoutItemRanking);

								TextView txtPosicao = (TextView) vListRanking.findViewById(R.id.txtPosicao),
										 txtNome = (TextView) vListRanking.findViewById(R.id.txtNome),
										 txtTotalRanking = (TextView) vListRanking.findViewById(R.id.txtTotalRanking);

								ImageView imgVip = (ImageView) vListRanking.findViewById(R.id.imgVip);

								// The index is zero-based, so the first entry shows "1°".
								txtPosicao.setText((i + 1) + "\u00b0");
								txtNome.setText(objItemobjRanking.getString("nome"));
								txtTotalRanking.setText(objItemobjRanking.getString("totalAcumulado"));

								// The server sends the literal text "null" when there is no photo,
								// and the placeholder image is used instead.
								if (!objItemobjRanking.getString("foto").equals("null")) {
									// Photo URLs containing "facebook" get width and height query
									// parameters computed by Conversor.dpToPx(40, ctx).
									if (objItemobjRanking.getString("foto").contains("facebook"))
										iLoader.displayImage(objItemobjRanking.getString("foto") + "?width=" + Conversor.dpToPx(40, ctx) + "&height=" + Conversor.dpToPx(40, ctx), imgVip, optRounded);
									else
										iLoader.displayImage(objItemobjRanking.getString("foto"), imgVip, optRounded);

								} else
									imgVip.setImageResource(R.drawable.sem_foto_redondo);

								View.OnClickListener abrirPerfil = new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Network is checked at click time, not when the list is
										// built.
										if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
											try {
												// The id is stored before selectItem runs, so it is
												// already set during that call.
												idvExperiencias = objItemobjRanking.getString("id");
												alterarSelecaoBotao(null);
												selectItem("6", 4);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else
											Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
									}
								};

								layoutItemRanking.setOnClickListener(abrirPerfil);

								layoutPaiListaRanking.addView(vListRanking);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						linearRanking.setVisibility(View.VISIBLE);
						linearRanking.addView(vLayoutRanking);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				progBarFeedOport.setVisibility(View.GONE);
			}
		};

		// honeycomb de android para cima
		if (Build.VERSION.SDK_INT >= 11)
			mT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			mT.execute((Void[]) null);
	}
	
	/**
	 * Exibe a tela "Como funciona"
	 */

	private void montarComoFunciona(){
		
		// This screen is built without a network call, so it runs directly on the UI thread.
		View vComoFunciona = inflater.inflate(R.layout.layout_como_funciona, null);
		
		mQuickReturnView.clearAnimation();
		mQuickReturnView.setVisibility(View.GONE);
		mPlaceholderView.setVisibility(View.GONE);
		
		ultConteudoAberto = conteudoAberto;
		conteudoAberto = 13;
		setTitle("Como funciona");	
		actionBar.setLogo(R.drawable.ic_launcher);
		
		linearComoFunciona.setVisibility(View.VISIBLE);
		linearComoFunciona.addView(vComoFunciona);
		
		
		// Posting defers the scroll until after the queued layout of the new content, so the reset
		// to the top is not undone by that layout.
		layoutScrollOport.post(new Runnable() {
            @Override
            public void run() {
            	layoutScrollOport.scrollTo(0, 0);
            }
        });
	}
}
