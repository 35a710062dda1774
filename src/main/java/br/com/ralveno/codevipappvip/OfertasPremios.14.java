package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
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
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The NewApi lint check is silenced for the whole class, so calls newer than the minimum SDK need
 * their own SDK_INT guard, as executeOnExecutor has at the end of abrirDetalheOport.
 */
@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, 
	ScrollViewListener, ScrollViewExt.Callbacks{

	private ConnectivityManager connectivityManager;
	private int conteudoAberto;
	private int ultConteudoAberto;
    private LinearLayout linearLayoutOport, linearExperiencias, linearSolicitacoes, linearComoFunciona;
    private LinearLayout linearEmpresas, linearDetalheOport, linearExperienciasPerfil, linearGaleraVIP, linearExtrato;
    private RelativeLayout layoutCabecalhoExperiencias;
    
    private int qtdMoedasCupom;
	private Context ctx = this;
	private String tipo;
	private String idOport;
	private String semInternet = "Verifique sua conexão da internet e tente novamente!";
	private String idvExperiencias = "0";
	
    private RelativeLayout layoutReservar, layoutCronPremio;
	/**
	 * Only one countdown runnable is meant to be live at a time. It is removed from
	 * handlerCronDetalhe before a new one replaces it.
	 */
	private Runnable updateCronDetalhe;
	/**
	 * Handler() binds to the Looper of the thread that builds the activity, so posted runnables
	 * run on the UI thread and may touch views.
	 */
	private Handler handlerCronDetalhe = new Handler();
	private Handler h = new Handler();
	
	private JSONObject objInfoParceiro;
	/**
	 * Stays null until a detail load succeeds, and keeps the last loaded detail afterwards.
	 */
	private JSONObject objDetOport = null;
	private JSONArray arrayParticipantes;
	 
	private int scrollDetOport;
    private int width;
    private int qtdVisaoPart = 0;
    private boolean fimPrimeiraVez = true;
    private boolean podeExecutarPull = true;
    private RelativeLayout mQuickReturnView;
    private View mPlaceholderView;
    
	private ScrollViewExt layoutScrollOport;

	private ProgressBar progBarFeedOport;
	private TextView txtqtdSeusCupons;
	
	private ImageLoader iLoader;
	private DisplayImageOptions optDefault, optFoto, optRounded;
	
	private View vi = null;
	private LayoutInflater inflater = null;
	
 
  /**
   * Opens the detail of an offer, promotion or prize in place of the current section. The view's
   * tag must be "<tipo>-<id>", where tipo is "o", "ce" or "p". With no network only a toast is
   * shown and nothing changes.
   */
  public void abrirDetalheOport(View v) {
		
		if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
			
			String tag = v.getTag().toString();
			
			// Splitting on "-" means the id itself must not contain a dash. A tag without a dash
			// throws ArrayIndexOutOfBoundsException here, before any view changes.
			tipo = tag.split("-")[0];
			idOport = tag.split("-")[1];
			
			
			// Read before the feed is hidden, while it still holds the feed's offset.
			scrollDetOport = layoutScrollOport.getScrollY();

			linearDetalheOport.removeAllViews();
			
			linearDetalheOport.setVisibility(View.VISIBLE);
			linearLayoutOport.setVisibility(View.GONE);
			layoutCabecalhoExperiencias.setVisibility(View.GONE);
			linearExperiencias.setVisibility(View.GONE);
			linearSolicitacoes.setVisibility(View.GONE);
			linearComoFunciona.setVisibility(View.GONE);
			linearExtrato.setVisibility(View.GONE);
			linearExperienciasPerfil.setVisibility(View.GONE);
			linearEmpresas.setVisibility(View.GONE);
			linearGaleraVIP.setVisibility(View.GONE);
			
			mQuickReturnView.clearAnimation();
			mQuickReturnView.setVisibility(View.GONE);
			mPlaceholderView.setVisibility(View.GONE);

			
	        // Copy the old section before overwriting it, or the previous section is lost.
	        ultConteudoAberto = conteudoAberto;
	
	        // 4 marks the detail view. onPostExecute checks it again, so if the user leaves before
	        // the load ends, the "o" reservation bar is not shown over another section.
	        conteudoAberto = 4;
			
			AsyncTask<Void, Void, Void> taskDetalhes = new AsyncTask<Void, Void, Void>(){
				 
				JSONObject objRealizarSort;
				JSONObject objDadosVipGanhador;

				@Override
				protected void onPreExecute() {
					progBarFeedOport.setVisibility(View.VISIBLE);
					// Both flags block pull-to-refresh and end-of-scroll loading while this load
					// runs. They are set back only at the end of onPostExecute.
					fimPrimeiraVez = false;
					podeExecutarPull = false;
				}
				
				@Override
				protected Void doInBackground(Void... params) {

					try {
						
						String jsonResultCarPopup = "";
						
						// "o" and "ce" are fetched by ido. "p" is fetched by idp and also needs
						// the draw result.
						if (tipo.equals("o") || tipo.equals("ce")){
						
		                	 jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarPopup&ido="+idOport);
	                	 
						}else if (tipo.equals("p")){ // se for prêmio
							
							jsonResultCarPopup = ConexaoHttpClient.executaHttpGet(connectivityManager, 
			            			"c=Site&o=carregarPopup&idp="+idOport+"&q=24&qtdVisao=0");
							
							// A successful draw response means a winner exists. Only then is
							// objDadosVipGanhador filled, and the prize branch reads it only under
							// that same condition.
							String jsonResultRealizarSort = ConexaoHttpClient.executaHttpGet(connectivityManager, 
		                			"c=Site&o=realizarSorteio&s="+idOport);
		                	objRealizarSort = new JSONObject(jsonResultRealizarSort);
		                	 
		                	 if (objRealizarSort.getBoolean("success")){
		                		 objDadosVipGanhador = objRealizarSort.getJSONObject("dadosVip");
		                	 }
						}
						
						JSONObject objcarregarPopup = new JSONObject(jsonResultCarPopup);
						 
	                	 if(objcarregarPopup.getBoolean("success")){
	                		 
	                		 objDetOport = objcarregarPopup.getJSONObject("dadosOportunidade");
	                		 
	                		 // Kept in its own try, so a missing or non-integer qtdPontos leaves
	                		 // qtdMoedasCupom as it was without aborting the load.
	                		 try{
	                			 qtdMoedasCupom = objDetOport.getInt("qtdPontos");
	                		 }catch (Exception e) {
	                			 e.printStackTrace();
	                		 }
	                		 
	                		 if (!tipo.equals("ce")){
	                			 // The server sends the literal text "null" when nobody has
	                			 // joined. It is mapped to an empty array so the participants
	                			 // section is hidden. For "ce" the array is neither set nor read.
	                			 if (objcarregarPopup.getString("participantes").equals("null")){
	                				 arrayParticipantes = new JSONArray();
	                			 }else{
	                				 arrayParticipantes  = objcarregarPopup.getJSONArray("participantes");
	                			 }
	                		 }
                			
	                		 // The partner page needs idParceiro from the detail, so it must come
	                		 // after it. On failure objInfoParceiro keeps its earlier value.
	                		 String jsonResultParceiro = ConexaoHttpClient.executaHttpGet(connectivityManager, 
	                				 "c=Site&o=carregarPaginaParceiro&id="+objDetOport.getString("idParceiro"));
	                		 
	                		 JSONObject objPagParc = new JSONObject(jsonResultParceiro);
	                		 
	                		 if (objPagParc.getBoolean("success")){
	                			 objInfoParceiro = objPagParc.getJSONObject("parceiro");
	                		 }

	                	 }else{
	                		 
	                		 // doInBackground runs off the UI thread, so the toast is posted to
	                		 // it.
	                		 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(ctx, "Ops, um erro ocorreu!", Toast.LENGTH_LONG).show();
								}
							});
	                	 }

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					
					try {
						// Inflated with no parent and attached only at the end, so an exception
						// part way through leaves the detail area empty rather than half filled.
						vi = inflater.inflate(R.layout.layout_detalhe_oportunidade, null);

						View linhaReservou = vi.findViewById(R.id.viewLinhaOport7);
						
						RelativeLayout layoutDescontoDePor = (RelativeLayout)vi.findViewById(R.id.layoutDescontoDePor);
						RelativeLayout layoutCronPremio = (RelativeLayout)vi.findViewById(R.id.layoutCronPremio);
						RelativeLayout layoutBottomDetalhes = (RelativeLayout)vi.findViewById(R.id.layoutBottomDetalhes);
						RelativeLayout layoutGanhadorPremio = (RelativeLayout)vi.findViewById(R.id.layoutGanhadorPremio);
						
						final RelativeLayout layoutReservouDetalhes = (RelativeLayout)vi.findViewById(R.id.layoutReservouDetalhes);
						
						LinearLayout layoutDiasSemana1 = (LinearLayout)vi.findViewById(R.id.layoutDiasSemana1);
						LinearLayout layoutDiasSemana2 = (LinearLayout)vi.findViewById(R.id.layoutDiasSemana2);
						LinearLayout layoutDiasSemana3 = (LinearLayout)vi.findViewById(R.id.layoutDiasSemana3);
						
						FlowLayout flowLayout = (FlowLayout)vi.findViewById(R.id.flow_layout);
						
						ImageView imgDetOportunidade = (ImageView)vi.findViewById(R.id.imgDetOportunidade);
						ImageView imgParceiroDetalhe = (ImageView)vi.findViewById(R.id.imgParceiroDetalhe);
						ImageView imgIcoPremio = (ImageView)vi.findViewById(R.id.imgIcoPremio);
						
						Button btnOndeLigarParceiro = (Button)vi.findViewById(R.id.btnOndeLigarParceiro);
						
						TextView txtTituloOportunidade = (TextView)vi.findViewById(R.id.txtTituloOportunidade);
						TextView txtInformacoesDetalhe = (TextView)vi.findViewById(R.id.txtInformacoesDetalhe);
						TextView txtValidadeDetalhe = (TextView)vi.findViewById(R.id.txtValidadeDetalhe);
						TextView txtOndeEndereco = (TextView)vi.findViewById(R.id.txtOndeEndereco);
						TextView txtOndeFuncionamento = (TextView)vi.findViewById(R.id.txtOndeFuncionamento);
						TextView txtOndeTel = (TextView)vi.findViewById(R.id.txtOndeTel);
						TextView txtDescontoPorcentagem = (TextView)vi.findViewById(R.id.txtDescontoPorcentagem);
						
						TextView txtTituloSorteio = (TextView)vi.findViewById(R.id.txtTituloSorteio);
						TextView txtTitReservouDetalhe = (TextView)vi.findViewById(R.id.txtTitReservouDetalhe);
						
						final TextView txtSorteioRealizado = (TextView)vi.findViewById(R.id.txtSorteioRealizado);
						
						TextView txtDom1 = (TextView)vi.findViewById(R.id.txtDom1);
						TextView txtSeg1 = (TextView)vi.findViewById(R.id.txtSeg1);
						TextView txtTer1 = (TextView)vi.findViewById(R.id.txtTer1);
						TextView txtQua1 = (TextView)vi.findViewById(R.id.txtQua1);
						TextView txtQui1 = (TextView)vi.findViewById(R.id.txtQui1);
						TextView txtSex1 = (TextView)vi.findViewById(R.id.txtSex1);
						TextView txtSab1 = (TextView)vi.findViewById(R.id.txtSab1);
						
						TextView txtQua2 = (TextView)vi.findViewById(R.id.txtQua2);
						TextView txtQui2 = (TextView)vi.findViewById(R.id.txtQui2);
						TextView txtSex2 = (TextView)vi.findViewById(R.id.txtSex2);
						TextView txtSab2 = (TextView)vi.findViewById(R.id.txtSab2);
						
						TextView txtSab3 = (TextView)vi.findViewById(R.id.txtSab3);
						
						View viewLinhaOport5 = vi.findViewById(R.id.viewLinhaOport5);
						View viewLinhaOport6 = vi.findViewById(R.id.viewLinhaOport6);
						
						int contDiasSemana = 0;
						

						// These fixed-bar views belong to the activity layout, not to vi. They
						// keep their state between openings, so each branch sets every visibility
						// and text it depends on.
						final Button btnMoedasFixo = (Button)findViewById(R.id.btnMoedasFixo);
						final TextView txtQtdRestanteFixo = (TextView)findViewById(R.id.txtQtdRestanteFixo);
						final TextView txtAcaoOportFixo = (TextView)findViewById(R.id.txtAcaoOportFixo);
						
						final TextView txtSortRealizadotFixo = (TextView)findViewById(R.id.txtSortRealizadotFixo);
						
						txtqtdSeusCupons = (TextView)findViewById(R.id.txtqtdSeusCupons);
						
						RelativeLayout layoutAddCupom = (RelativeLayout)findViewById(R.id.layoutAddCupom);
						
						if (tipo.equals("o") || tipo.equals("ce")){

							layoutCronPremio.setVisibility(View.GONE);
							txtTituloSorteio.setVisibility(View.GONE);
							imgIcoPremio.setVisibility(View.GONE);
							layoutAddCupom.setVisibility(View.GONE);
							txtSorteioRealizado.setVisibility(View.GONE);
							txtSortRealizadotFixo.setVisibility(View.GONE);
							
							txtValidadeDetalhe.setVisibility(View.VISIBLE);
							layoutDiasSemana1.setVisibility(View.VISIBLE);
							layoutDiasSemana2.setVisibility(View.VISIBLE);
							layoutDiasSemana3.setVisibility(View.VISIBLE);
							
							txtQtdRestanteFixo.setVisibility(View.VISIBLE);
							txtAcaoOportFixo.setVisibility(View.VISIBLE);
							
							btnMoedasFixo.setVisibility(View.VISIBLE);

							// tipovalor 0 is a percentage: 30 shows "30% de desconto", and 100
							// shows "Grátis". tipovalor 1 is an amount.
							if (objDetOport.getInt("tipovalor") == 0){
								
								String txtOport;
								
								if (objDetOport.getInt("valoraproveitado")==100){
									txtOport = "Grátis";
								}else{
									txtOport = objDetOport.getInt("valoraproveitado")+"% de desconto";
								}
								
								txtDescontoPorcentagem.setText(txtOport);
								
								txtDescontoPorcentagem.setVisibility(View.VISIBLE);	
								layoutDescontoDePor.setVisibility(View.GONE);
								
								txtSorteioRealizado.setVisibility(View.GONE);
								
							}else if (objDetOport.getInt("tipovalor")==1){

								TextView txtValorReal = (TextView)vi.findViewById(R.id.txtValorReal);
								TextView txtValorDesconto = (TextView)vi.findViewById(R.id.txtValorDesconto);	
								
								
								// A "ce" with no discount shows only the plain price, with no
								// struck-through line.
								if (tipo.equals("ce") && objDetOport.getDouble("valoraproveitado")==Double.valueOf(0)){
									
									txtValorReal.setVisibility(View.GONE);
									txtValorDesconto.setText("R$ "+String.format("%.2f",objDetOport.getDouble("valorReal")));
									
								}else{
									
									txtValorReal.setText("R$ "+String.format("%.2f",objDetOport.getDouble("valorReal")));
									// OR keeps the flags already set and adds strike-through.
									txtValorReal.setPaintFlags(txtValorReal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
									
									// Example: valorReal 50.0 and valoraproveitado 12.5 show "R$
									// 50.00" struck and "R$ 37.50". String.format uses the default
									// locale, so a pt-BR device prints "37,50".
									txtValorDesconto.setText("R$ "+String.format("%.2f",(objDetOport.getDouble("valorReal")-objDetOport.getDouble("valoraproveitado"))));
								}
								
								txtSorteioRealizado.setVisibility(View.GONE);
								
								txtDescontoPorcentagem.setVisibility(View.GONE);
								layoutDescontoDePor.setVisibility(View.VISIBLE);
							}
							
							// Days fill up to three rows. Sunday to Tuesday always sit in row 1.
							// Wednesday to Friday go to row 1 while fewer than three days are
							// placed, otherwise to row 2. Saturday goes to row 1, 2 or 3 on counts
							// below 3, below 6, or 6. Example: all seven days give Dom Seg Ter /
							// Qua Qui Sex / Sab. Only Seg, Sex and Sab share row 1.
							if (objDetOport.getString("domingo").equals("1")){
								txtDom1.setVisibility(View.VISIBLE);
								contDiasSemana++;
							}else{
								txtDom1.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("segunda").equals("1")){
								txtSeg1.setVisibility(View.VISIBLE);
								contDiasSemana++;
							}else{
								txtSeg1.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("terca").equals("1")){
								txtTer1.setVisibility(View.VISIBLE);
								contDiasSemana++;
							}else{
								txtTer1.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("quarta").equals("1")){
								if (contDiasSemana<3){
									txtQua1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									txtQua2.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}
							}else{
								txtQua1.setVisibility(View.GONE);
								txtQua2.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("quinta").equals("1")){
								if (contDiasSemana<3){
									txtQui1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									txtQui2.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}
							}else{
								txtQui1.setVisibility(View.GONE);
								txtQui2.setVisibility(View.GONE);
							}
							
							if (objDetOport.getString("sexta").equals("1")){
								if (contDiasSemana<3){
									txtSex1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									txtSex2.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}
							}else{
								txtSex1.setVisibility(View.GONE);
								txtSex2.setVisibility(View.GONE);
							}
							
							
							if (objDetOport.getString("sabado").equals("1")){
								if (contDiasSemana<3){
									txtSab1.setVisibility(View.VISIBLE);
									contDiasSemana++;
								}else{
									if (contDiasSemana<6){
										txtSab2.setVisibility(View.VISIBLE);
										contDiasSemana++;
									}else{
										txtSab3.setVisibility(View.VISIBLE);
									}
									
								}
							}else{
								txtSab1.setVisibility(View.GONE);
								txtSab2.setVisibility(View.GONE);
								txtSab3.setVisibility(View.GONE);
							}
							

							txtValidadeDetalhe.setText("Válido até "+objDetOport.getString("fim"));
							
							txtAcaoOportFixo.setText("Reserve agora por:");
							
							txtTitReservouDetalhe.setText("Quem já reservou?");
							
							btnMoedasFixo.setBackgroundResource(R.drawable.button_selector);
							
							// Same "<tipo>-<id>" form as the tags parsed above.
							btnMoedasFixo.setTag("o-"+idOport);
							
							int qtdRestante = objDetOport.getInt("quantidadeRestam");
							
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtQtdRestanteFixo.getLayoutParams();
							
							// 1 gives "Resta 1", more gives "Restam N", and 0 or less gives
							// "Esgotada" with the price and button hidden. addRule(verb, 0) drops
							// centering and addRule(verb) adds it. Both are needed because these
							// params live on for the next opening.
							if (qtdRestante == 1){
								txtQtdRestanteFixo.setText("Resta "+qtdRestante);
								
				                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				                
				                txtQtdRestanteFixo.setLayoutParams(lp);
								
							}else if (qtdRestante > 1){
								txtQtdRestanteFixo.setText("Restam "+qtdRestante);
								
				                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
				                
				                txtQtdRestanteFixo.setLayoutParams(lp);
								
							}else {
								txtQtdRestanteFixo.setText("Esgotada");
								txtAcaoOportFixo.setVisibility(View.GONE);
								btnMoedasFixo.setVisibility(View.GONE);
								
				                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				                
				                txtQtdRestanteFixo.setLayoutParams(lp);
							}
							
							// Only "o" can show the reservation bar, and only while the detail is
							// still the open section.
							if (tipo.equals("o")){

								if (conteudoAberto == 4){
									setTitle("Desconto");
									layoutReservar.setVisibility(View.VISIBLE);
									layoutBottomDetalhes.setVisibility(View.VISIBLE);
								}
	                		 }else{
	                			 setTitle("Promoção");
	                			 layoutReservar.setVisibility(View.GONE);
	                			 layoutBottomDetalhes.setVisibility(View.GONE);
	                		 }
							
						}else if (tipo.equals("p")){
							
							txtDescontoPorcentagem.setVisibility(View.GONE);
							layoutDescontoDePor.setVisibility(View.GONE);
							txtValidadeDetalhe.setVisibility(View.GONE);
							txtQtdRestanteFixo.setVisibility(View.GONE);
							
							layoutCronPremio.setVisibility(View.VISIBLE);
							txtTituloSorteio.setVisibility(View.VISIBLE);
							imgIcoPremio.setVisibility(View.VISIBLE);
							layoutAddCupom.setVisibility(View.VISIBLE);
							
							layoutBottomDetalhes.setVisibility(View.VISIBLE);
							layoutReservar.setVisibility(View.VISIBLE);
							
							setTitle("Prêmio");
							
							if (objRealizarSort.getBoolean("success")){ // se já tiver ganhador tras os dados do sorteio e do vip dono
								
								layoutGanhadorPremio.setVisibility(View.VISIBLE);
								txtSortRealizadotFixo.setVisibility(View.VISIBLE);
								
								layoutCronPremio.setVisibility(View.GONE);

								txtAcaoOportFixo.setVisibility(View.GONE);
								
								btnMoedasFixo.setVisibility(View.GONE);
								
								ImageView imgVipGanhador = (ImageView)vi.findViewById(R.id.imgVipGanhador);
								
								TextView txtNomeGanhador = (TextView)vi.findViewById(R.id.txtNomeGanhador);
								TextView txtQtdCupomCompradosGanhador = (TextView)vi.findViewById(R.id.txtQtdCupomCompradosGanhador);
								TextView txtNroSorteado = (TextView)vi.findViewById(R.id.txtNroSorteado);

								
								if (!objDadosVipGanhador.getString("foto").equals("null")){
									
									// Facebook photos are requested at 60dp converted to pixels,
									// in both width and height.
									if (objDadosVipGanhador.getString("foto").contains("facebook")){
										iLoader.displayImage(objDadosVipGanhador.getString("foto")
												+"?width="+Conversor.dpToPx(60, ctx)
												+"&height="+Conversor.dpToPx(60, ctx), imgVipGanhador, optFoto);
									}else{
										iLoader.displayImage(objDadosVipGanhador.getString("foto"), imgVipGanhador, optFoto);
									}
									
								}else{
									imgVipGanhador.setImageResource(R.drawable.sem_foto);
								}
								
								txtNomeGanhador.setText(objDadosVipGanhador.getString("apelido"));
								
								txtQtdCupomCompradosGanhador.setText(objRealizarSort.getString("numeroCupons"));
								
								txtNroSorteado.setText(objRealizarSort.getString("numCupom"));
								
								
							}else{
								txtAcaoOportFixo.setVisibility(View.VISIBLE);
								
								btnMoedasFixo.setVisibility(View.VISIBLE);
								
								layoutGanhadorPremio.setVisibility(View.GONE);
								txtSortRealizadotFixo.setVisibility(View.GONE);
								
								// cronômetro até o fim das inscrições
								TextView txtHoraOferta = (TextView)vi.findViewById(R.id.txtHoraOferta);
								TextView txtSegOferta = (TextView)vi.findViewById(R.id.txtSegOferta);
								TextView txtMinOferta = (TextView)vi.findViewById(R.id.txtMinOferta);
								TextView txtDiaOferta = (TextView)vi.findViewById(R.id.txtDiaOferta);
								
								// fimInscricao is in seconds. The 1000L makes the product a long:
								// 1,500,000,000 * 1000 would overflow an int.
								long vencimento = Integer.parseInt(objDetOport.getString("fimInscricao"))*1000L;
								
								// Without this, the previous prize's runnable would keep reposting
								// alongside the new one.
								handlerCronDetalhe.removeCallbacks(updateCronDetalhe);
								
								updateCronDetalhe = new Runnable() {
									
									@Override
									public void run() {
										long t = vencimento - System.currentTimeMillis();
										
										txtSorteioRealizado.setVisibility(View.GONE);
										layoutCronPremio.setVisibility(View.VISIBLE);
										
										// Example: t = 93,784,000 ms gives d 1, h 2, m 3, s 4,
										// shown as "01" "02" "03" "04". Days are not wrapped, so
										// more than 99 days shows three digits.
										int s = (int) (t / 1000) % 60;
										int m = (int) (t / (1000*60)) % 60;
										int h  = (int) (t / (1000*60*60)) % 24;
									    int d   = (int) (t / (1000*60*60*24));
										
										String ss,mm,hh,dd;
										
										if(s<10)
											ss = "0"+s;
										else 
											ss = ""+s;
										
										if(m<10)
											mm = "0"+m;
										else
											mm = ""+m;
										
										if(h<10)
											hh = "0"+h;
										else
											hh = ""+h;
										
										if(d<10)
											dd = "0"+d;
										else
											dd = ""+d;
										
										txtSegOferta.setText(ss);
										txtMinOferta.setText(mm);
										txtHoraOferta.setText(hh);
										txtDiaOferta.setText(dd);
										
										// Ticks every 30 s, so the seconds field changes only
										// twice a minute.
										handlerCronDetalhe.postDelayed(updateCronDetalhe, 30000);
											
									}
								};
								// The first run fills the fields at once and schedules the next
								// tick.
								updateCronDetalhe.run();
								
								
								txtAcaoOportFixo.setText("Garanta seu cupom");
							}
							
							
							txtTitReservouDetalhe.setText("Quem está participando?");
							
							// The counter is tagged with the prize id so later handlers can tell
							// which prize it counts.
							txtqtdSeusCupons.setText(objDetOport.getString("qtdAdquirida"));
							txtqtdSeusCupons.setTag(idOport);
							
							btnMoedasFixo.setBackgroundResource(R.drawable.button_selector_vermelho);
							
							btnMoedasFixo.setTag("p-"+idOport);
						} 

						// Same "<tipo>-<id>" form, marked as a promotion of the partner.
						imgParceiroDetalhe.setTag("ce-"+objDetOport.getInt("idParceiro"));
						
						// Counts the participant cards added for this detail, reset on every
						// opening.
						qtdVisaoPart = 0;
						
						if (!tipo.equals("ce")){
							
							flowLayout.removeAllViews();
							
							if (arrayParticipantes.length() == 0){
								
								txtTitReservouDetalhe.setVisibility(View.GONE);
								linhaReservou.setVisibility(View.GONE);
								flowLayout.setVisibility(View.GONE);
								layoutReservouDetalhes.setVisibility(View.GONE);

							}else{

								txtTitReservouDetalhe.setVisibility(View.VISIBLE);
								linhaReservou.setVisibility(View.VISIBLE);
								flowLayout.setVisibility(View.VISIBLE);
								layoutReservouDetalhes.setVisibility(View.VISIBLE);
								
								for (int i = 0; i < arrayParticipantes.length(); i++){
									
									qtdVisaoPart++;
									
									View viewReservou = inflater.inflate(R.layout.list_reservas, null);
									
									final JSONObject objParticipantes = arrayParticipantes.getJSONObject(i);
									
									ImageView imgListReservas = (ImageView)viewReservou.findViewById(R.id.imgListReservas);
									TextView txtNomeVip = (TextView)viewReservou.findViewById(R.id.txtNomeVip);
									TextView txtqtdCupom = (TextView)viewReservou.findViewById(R.id.txtqtdCupom);
									
									RelativeLayout layoutPaiListaVips = (RelativeLayout)viewReservou.findViewById(R.id.layoutPaiListaVips);
									
									if (tipo.equals("p")){
										txtqtdCupom.setText(objParticipantes.getString("qtdAdquirida"));
										txtqtdCupom.setVisibility(View.VISIBLE);
									}
									
					                if (!objParticipantes.getString("foto").equals("null")){
					                	 
					                	if (objParticipantes.getString("foto").contains("facebook")){
					                		iLoader.displayImage(objParticipantes.getString("foto")
											+"?width="+Conversor.dpToPx(60, ctx)
											+"&height="+Conversor.dpToPx(60, ctx),imgListReservas, optRounded);
					                	}else{
					                		iLoader.displayImage(objParticipantes.getString("foto"), imgListReservas, optRounded);
					                	}

					  				}else{
					  					imgListReservas.setImageResource(R.drawable.sem_foto_redondo);
					  				}
								        
					                txtNomeVip.setText(objParticipantes.getString("nome"));
					                
					                layoutPaiListaVips.setTag(objParticipantes.getString("id"));
					                
					                layoutPaiListaVips.setOnClickListener(new View.OnClickListener() {
				    		        	 
				             	         @Override
				             	         public void onClick(View v) {
				             	       
				             	        	 if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
				             	        		 
				             	        		 // The participant id must be stored before the
				             	        		 // section switch that reads it.
				             	        		 idvExperiencias = v.getTag().toString();
				             	        		 
				             	        		 alterarSelecaoBotao(null);
				             	        		 
				             	        		selectItem("6", 4);
				             	        		 
				             	        	 }else{
													Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
												}
				             	        	 
				             	         }
				                     });
					        
					                flowLayout.addView(viewReservou);
								}
								
							}
	
						}

						int heightImg;
						
						// Example: width 480 gives 440, 500 gives 440, and 720 gives 660.
						if (width < 500){
							heightImg = width - 40;
						}else{
							heightImg = width - 60;
						}
						
						// Keeps the inflated width and replaces only the height.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgDetOportunidade.getLayoutParams().width,heightImg);
						imgDetOportunidade.setLayoutParams(layoutParams);
						
						iLoader.displayImage(objDetOport.getString("logoParceiro"), imgParceiroDetalhe, optDefault);
						iLoader.displayImage(objDetOport.getString("imagem"), imgDetOportunidade, optDefault);

						txtTituloOportunidade.setText(objDetOport.getString("titulo"));

						txtInformacoesDetalhe.setText(objDetOport.getString("descricao"));

						// The partner whose id is the string "181" shows no address, hours, call
						// button or their separators. The phone text is still set below.
						if (objDetOport.getString("idParceiro").equals("181")){
							
							txtOndeEndereco.setVisibility(View.GONE);
							txtOndeFuncionamento.setVisibility(View.GONE);
							btnOndeLigarParceiro.setVisibility(View.GONE);
							
							viewLinhaOport5.setVisibility(View.GONE);
							viewLinhaOport6.setVisibility(View.GONE);
							
						}else{
							// optString yields "" for missing keys, so a partial address never
							// throws. The getString calls below throw instead, leaving the detail
							// unattached and showing the error toast.
							txtOndeEndereco.setText(
									objInfoParceiro.optString("logradouro")+", "+
									objInfoParceiro.optString("numero")+" - "+
									objInfoParceiro.optString("bairro")+"\n"+
									objInfoParceiro.optString("cidade")+", "+
									objInfoParceiro.optString("estado"));
							
							txtOndeFuncionamento.setText(objInfoParceiro.optString("horarioFuncionamento"));

						}
						
						txtOndeTel.setText(objInfoParceiro.getString("telefone"));
						
						btnMoedasFixo.setText(objDetOport.getString("qtdPontos"));
						
						btnOndeLigarParceiro.setTag(objInfoParceiro.getString("telefone"));
							
						// Attached last, after every field is filled.
						linearDetalheOport.addView(vi);

						fimPrimeiraVez = true;
						podeExecutarPull = true;
	            		
	        			progBarFeedOport.setVisibility(View.GONE);

					} catch (Exception e) {
						
						Toast.makeText(ctx, "Ops, um erro ocorreu. Tente novamente!", Toast.LENGTH_LONG).show();
						
						e.printStackTrace();
					}
					
				}
				
			};
			
			// executeOnExecutor exists from API 11. The thread pool lets this task run next to
			// other AsyncTasks instead of queueing behind them.
			if (Build.VERSION.SDK_INT >= 11) {
				taskDetalhes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				taskDetalhes.execute();
			}
			
		} else{
			Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
		}
		
	}
  	
	

}
