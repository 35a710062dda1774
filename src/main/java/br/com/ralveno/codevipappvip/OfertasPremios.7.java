package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener,ScrollViewExt.Callbacks{
	private long tempo = 0;
	private LinearLayout linearLayoutOport;
	private JSONArray arrayOport;
	private Integer contIduo = 0, contIdup = 0;
	private JSONObject objInfoParceiro;
	private int conteudoAberto,ultConteudoAberto;
	private SharedPreferences settings;
	private TextView txtCidade;
	private String cidadeUf;
	private ProgressBar progBarFeedOport;
	private ScrollViewExt layoutScrollOport;
	private String idObjMarcado;

	private DisplayImageOptions optDica,optDefault;
	private ImageLoader iLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	// Locais e Promoções
	private boolean isIdParceiro;
	private int scrollEmpresas;
	private String idUltimoPostParceiro = "0", ultIdParc;

	// Cronometro do premio
	private RelativeLayout layoutCronPremio;
	
	private RelativeLayout mQuickReturnView;
	private View mPlaceholderView;
	
	// GetLocation
	private String[] parametrosMontarOfertas = new String[8];
	
	// Bloqueia execução do pull
	private boolean podeExecutarPull = true;

	private Handler handlerCronFeedOport = new Handler(), h = new Handler();
	private Runnable updateCronFeedOport;
	private Context ctx = this;
	private int width;
	// LayoutInflater
	private View vi = null;
	private LayoutInflater inflater = null;

	private boolean fimPrimeiraVez = true;
	private ConnectivityManager connectivityManager;
	private String jROfertas = "", jRPromocoes = "", paramsOldOfertas = "", paramsOldPromocoes = "";

	/**
	 * Monta a lista de ofertas e prêmios ("op"), de promoções ("ce") ou a
	 * página de um parceiro quando idParceiro não é vazio.
	 * */
	@SuppressWarnings("deprecation")
	private void montarOfertasEPremios(final String q, final String acesso, final String iduo, final String idup,
			final String idpo, final String idpp, final String tipo,final String idParceiro) {
		// The partner id and the current scroll offset are kept before the partner page is added
		// below the list.
		if (!idParceiro.equals("")) {
			ultIdParc = idParceiro;
			scrollEmpresas = layoutScrollOport.getScrollY();
		}

		AsyncTask<Void, Void, Void> task2 = new AsyncTask<Void, Void, Void>() {
			JSONObject objOpot;
			protected void onPreExecute() {
				// Pull-to-refresh stays blocked while this load runs. It is released at the end of
				// onPostExecute.
				podeExecutarPull = false;
				txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
				progBarFeedOport.setVisibility(View.VISIBLE);
				// conteudoAberto codes are 1 for prizes, 2 for promotions and 3 for a partner
				// page. The previous code goes to ultConteudoAberto for the cache check in
				// doInBackground. tipo is tested before idParceiro, so a partner call with tipo
				// "op" or "ce" still gets code 1 or 2.
				if (tipo.equals("op")) {
					ultConteudoAberto = conteudoAberto;
					conteudoAberto = 1;
					setTitle("Prêmios");
				} else if (tipo.equals("ce")) {
					setTitle("Promoções");
					ultConteudoAberto = conteudoAberto;
					conteudoAberto = 2;
				} else if (!idParceiro.equals("")) {
					setTitle("Locais");
					ultConteudoAberto = conteudoAberto;
					conteudoAberto = 3;
				}
				try{
					linearLayoutOport.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// A missing city, stored as "" or as the literal "null", is replaced with a
				// default id, name and state. This is committed on the main thread before
				// doInBackground reads PrefIdCidade for the idc parameter.
				if (settings.getString("PrefIdCidade", "").equals("null")
						|| settings.getString("PrefIdCidade", "").equals("")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PrefIdCidade", "2071");
					editor.putString("PrefCidade", "Muriaé");
					editor.putString("PrefUf", "MG");
					editor.commit();
					setCidadeUf(settings.getString("PrefCidade", ""), settings.getString("PrefUf", ""));
					mostrarDialogOpcoesVisualizacao(new View(ctx));
				}

			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = "";
					if (idParceiro.equals("")) {
						String p = "&q=" + q + "&acesso=" + acesso + "&iduo=" + iduo + "&idup=" + idup + "&idpo=" + idpo
								+ "&idpp=" + idpp + "&tipo=" + tipo + "&idc=" + settings.getString("PrefIdCidade", "");

						// AQUI VERIFICA SE A BUSCA ATUAL É IGUAL A ANTERIOR; SE
						// FOR, REAPROVEITA O RESULTADO DA ANTERIOR
						if (ultConteudoAberto != conteudoAberto
								&& (p.equals(paramsOldOfertas) || p.equals(paramsOldPromocoes)) && acesso.equals("1")) {
							if (tipo.equals("ce")) {
								jsonResult = jRPromocoes;
							} else if (tipo.equals("op")) {
								jsonResult = jROfertas;
							}
						} else {
							jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarAreaVip"+ p);
							// Only acesso "1" results are cached, one slot for promotions and one
							// for prizes.
							if (acesso.equals("1")) {
								if (tipo.equals("ce")) {
									jRPromocoes = jsonResult;
									paramsOldPromocoes = p;
								} else if (tipo.equals("op")) {
									jROfertas = jsonResult;
									paramsOldOfertas = p;
								}
							}
						}

						objOpot = new JSONObject(jsonResult);
					} else {
						// The partner lookup key is "id" when isIdParceiro is set, and "idEmp"
						// otherwise.
						String txtId = "id";
						if (!isIdParceiro) {
							txtId = "idEmp";
						}
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=Site&o=carregarPaginaParceiro&" + txtId + "=" + idParceiro);
						final JSONObject objPagParc = new JSONObject(jsonResult);
						if (objPagParc.getBoolean("success")) {
							// Draws from "sorteios" come first and offers are appended after them,
							// so draws render above offers. If "sorteios" is missing, arrayOport
							// keeps whatever it held before.
							JSONArray arraySorteios = objPagParc.getJSONArray("ofertas");
							
							try{
								arrayOport = objPagParc.getJSONArray("sorteios");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try{
								for (int i = 0; i < arraySorteios.length(); i++) {
									arrayOport.put(arraySorteios.getJSONObject(i));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							objInfoParceiro = objPagParc.getJSONObject("parceiro");
						} else {
							// This runs on the worker thread, so the Toast has to be posted to the
							// UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Toast.makeText(ctx, objPagParc.getString("errors"), Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Only the three known content codes are rendered. Any other value leaves the
				// progress bar visible and pull-to-refresh blocked.
				if (conteudoAberto == 1 || conteudoAberto == 2 || conteudoAberto == 3) {
					try {
						if (!idParceiro.equals("")) {
							View vi = inflater.inflate(R.layout.layout_info_parceiro, null);

							ImageView imgBanner = (ImageView) vi.findViewById(R.id.imgBanner),
									imgLogoParceiroInfo = (ImageView) vi.findViewById(R.id.imgLogoParceiroInfo);
							TextView txtNomeParceiroInfo = (TextView) vi.findViewById(R.id.txtNomeParceiroInfo), txtEndParceiroInfo = (TextView) vi
									.findViewById(R.id.txtEndParceiroInfo), txtTelParceiroInfo = (TextView) vi
									.findViewById(R.id.txtTelParceiroInfo), txtDescParceiroInfo = (TextView) vi
									.findViewById(R.id.txtDescParceiroInfo), txtSiteParceiroInfo = (TextView) vi
									.findViewById(R.id.txtSiteParceiroInfo), txtHorarioParceiroInfo = (TextView) vi
									.findViewById(R.id.txtHorarioParceiroInfo), txtVejaExperiencias = (TextView) vi.findViewById(R.id.txtVejaExperiencias);
							Button btnLigarParceiro = (Button) vi.findViewById(R.id.btnLigarParceiro), bntSeguirLocal = (Button) vi
									.findViewById(R.id.bntSeguirLocal);
							// optInt returns 0 for a missing key, which leaves the follow button
							// unselected.
							if(objInfoParceiro.optInt("estouSeguindo") != 0){
								bntSeguirLocal.setSelected(true);
							}

							// Partner id "181" hides the address and phone block and its separator
							// line. Banner, logo, name and description are still filled in.
							if (objInfoParceiro.getString("id").equals("181")) {
								View linha1 = vi.findViewById(R.id.linha1);
								RelativeLayout layoutInfoParceiro = (RelativeLayout) vi.findViewById(R.id.layoutInfoParceiro);
								linha1.setVisibility(View.GONE);
								layoutInfoParceiro.setVisibility(View.GONE);
							} else {
								// optString returns "" for a missing key, so absent fields keep
								// their hidden default.
								if (!objInfoParceiro.optString("site").equals("")) {
									txtSiteParceiroInfo.setVisibility(View.VISIBLE);
									txtSiteParceiroInfo.setText(objInfoParceiro.getString("site"));
								}
								if (!objInfoParceiro.optString("horarioFuncionamento").equals("")) {
									txtHorarioParceiroInfo.setVisibility(View.VISIBLE);
									txtHorarioParceiroInfo.setText(objInfoParceiro.getString("horarioFuncionamento"));
								}
								if (!objInfoParceiro.optString("logradouro").equals("")) {

									txtEndParceiroInfo.setVisibility(View.VISIBLE);
									txtEndParceiroInfo.setText(objInfoParceiro.getString("logradouro") + ", "
											+ objInfoParceiro.getString("numero") + " - "
											+ objInfoParceiro.getString("bairro") + "\n"
											+ objInfoParceiro.getString("cidade") + ", "
											+ objInfoParceiro.getString("estado"));

								}
								if (!objInfoParceiro.optString("telefone").equals("")) {
									txtTelParceiroInfo.setVisibility(View.VISIBLE);
									btnLigarParceiro.setVisibility(View.VISIBLE);
									txtTelParceiroInfo.setText(objInfoParceiro.getString("telefone"));
									btnLigarParceiro.setTag(objInfoParceiro.getString("telefone"));
								}
							}
							iLoader.displayImage(objInfoParceiro.getString("banner"), imgBanner, optDica ,animateFirstListener);
							iLoader.displayImage(objInfoParceiro.getString("foto"), imgLogoParceiroInfo, optDefault);
							txtNomeParceiroInfo.setText(objInfoParceiro.getString("nomeFantasia"));
							txtDescParceiroInfo.setText(objInfoParceiro.getString("descricao"));
							// Tag format is "idEmpresa-nomeFantasia".
							txtVejaExperiencias.setTag(objInfoParceiro.getString("idEmpresa") + "-" + objInfoParceiro.getString("nomeFantasia"));
							
							bntSeguirLocal.setTag(objInfoParceiro.getString("idEmpresa"));
							
							imgBanner.setTag(objInfoParceiro.getString("banner"));
							imgBanner.setClickable(true);
							imgBanner.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									abrirImagemTelaCheia(v);
								}
							});
							bntSeguirLocal.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									favoritarBotao(v);
								}
							});
							txtVejaExperiencias.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									abrirPostagemComEmpresa(v);
								}
							});
							
							linearLayoutOport.addView(vi);
						} else {
							mQuickReturnView.setVisibility(View.VISIBLE);
							mPlaceholderView.setVisibility(View.VISIBLE);
							
							if (objOpot.getBoolean("success")) {
								arrayOport = objOpot.getJSONArray("oportunidade");
							} else {
								arrayOport = new JSONArray();
								// A connection error is shown only as a Toast. Any other error
								// adds the empty-state view, but only when the list has no
								// children, so it never appears below existing items.
								if (objOpot.getString("errors").equals("Verifique sua conexão da internet e tente novamente!")) {
									try {
										Toast.makeText(ctx, objOpot.getString("errors"), Toast.LENGTH_LONG).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									if (linearLayoutOport.getChildCount()==0) {
										View vSemResultados = inflater.inflate(R.layout.layout_sem_resultados, null);
										TextView txtTexto = (TextView) vSemResultados.findViewById(R.id.txtTexto);
										
										if (conteudoAberto == 1) {
											txtTexto.setText("Não foram encontrados descontos e prêmios em " + cidadeUf);
										} else if (conteudoAberto == 2) {
											txtTexto.setText("Não foram encontradas promoções em " + cidadeUf);
										}
										linearLayoutOport.addView(vSemResultados);
									}

								}
							}
						}

						// The same loop renders both list results and partner page items. A
						// failure on one item is caught inside the loop and skips only that item.
						for (int i = 0; i < arrayOport.length(); i++) {
							try {
								JSONObject objOport = new JSONObject(arrayOport.getString(i));
						
								View vi = inflater.inflate(R.layout.layout_premio_ofertas, null);
								RelativeLayout layoutDescontoDePor = (RelativeLayout) vi.findViewById(R.id.layoutDescontoDePor);
								layoutCronPremio = (RelativeLayout) vi.findViewById(R.id.layoutCronPremio);
								RelativeLayout layoutImgParceiroOport = (RelativeLayout) vi.findViewById(R.id.layoutImgParceiroOport);
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutImgParceiroOport.getLayoutParams();
								
								TextView titOport = (TextView) vi.findViewById(R.id.txtTituloOportunidade), txtDescontoPorcentagem = (TextView) vi
										.findViewById(R.id.txtDescontoPorcentagem), txtQtdLtda = (TextView) vi
										.findViewById(R.id.txtQtdLtda), txtTituloSorteio = (TextView) vi.findViewById(R.id.txtTituloSorteio), txtSorteioRealizado = (TextView) vi.findViewById(R.id.txtSorteioRealizado)
										, txtAcaoOport = (TextView) vi.findViewById(R.id.txtAcaoOport), txtGostaram = (TextView) vi.findViewById(R.id.txtGostaram);
						
								ImageView imgParceiroOport = (ImageView) vi.findViewById(R.id.imgParceiroOport), imgOport = (ImageView) vi
										.findViewById(R.id.imgOportunidade),imgIcoPremio = (ImageView) vi.findViewById(R.id.imgIcoPremio);
						
								final ImageButton btnLikeOport = (ImageButton) vi.findViewById(R.id.btnLikeOport);
								
								Button btnMoedas = (Button) vi.findViewById(R.id.btnMoedas);
						
								imgParceiroOport.setTag("ce-" + objOport.getInt("idParceiro"));
						
								// Image height follows screen width. 720 gives 660, and 480 (below
								// 500) gives 440.
								int heightImg = width - 60;
								
								if (width < 500) {
									heightImg = width - 40;
								}
						
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgOport.getLayoutParams().width, heightImg);
						
								imgOport.setLayoutParams(layoutParams);
						
								// Curtidas da oportunidade
								JSONObject objCurtiu = objOport.getJSONObject("curtiu");
								final String tipo = objOport.getString("tipo");
								if (objCurtiu.getBoolean("success")) {
									if (objCurtiu.isNull("quemCurtidas")) {
										txtGostaram.setText(objCurtiu.optString("curtidas").replace("curtir", "gostar"));
										// Like tag format is "count-id-flag", where flag 1 means
										// the current user already liked the item.
										btnLikeOport.setTag("0-" + objOport.getString("id")+ "-0");
									} else {
										JSONArray arrayQuemCurtidas = objCurtiu.optJSONArray("quemCurtidas");
										JSONObject objVips;
										String preTexto, txtPossivelString = "";
										boolean gostei = false;
										int qtdCurtidas = objCurtiu.getInt("curtidas");
										if (objCurtiu.getInt("curti") > 0) {
											gostei = true;
										}

										for (int j = 0; j < arrayQuemCurtidas.length(); j++) {
											objVips = arrayQuemCurtidas.getJSONObject(j);

											// No separator goes before the first name, " e " goes
											// before the entry at index qtdCurtidas - 1, and ", "
											// goes before every other entry. With two likers this
											// gives "A e B".
											if (j == 0) {
												preTexto = "";
											} else if (j == qtdCurtidas - 1) {
												preTexto = " e ";
											} else {
												preTexto = ", ";
											}
											// The current user's own nickname, read from
											// PrefSessao, is left out of the list because that
											// case is shown as "Você".
											if (!objVips.optString("apelido").equals(new JSONObject(settings.getString("PrefSessao", "")).getJSONObject("dadosVip").getString("apelido"))) {
												txtPossivelString += preTexto+ objVips.optString("apelido");
											}
										}

										// Above two likes only a count is shown. With 5 likes the
										// text is "Você e outros 4 VIPs" if the user liked,
										// otherwise the first nickname followed by " e outros 4
										// VIPs".
										if (qtdCurtidas > 2) {
											if (gostei) {
												txtGostaram.setText("Você e outros " + (qtdCurtidas - 1) + " VIPs");
											} else {
												txtGostaram.setText(arrayQuemCurtidas.getJSONObject(0).optString("apelido") + " e outros " + (qtdCurtidas - 1) + " VIPs");
											}
										} else {
											if (gostei) {
												// If the user's like is the only one, the text is
												// just "Você".
												if(qtdCurtidas == 1){
													txtGostaram.setText("Você");
												}else{
													txtGostaram.setText("Você e " + txtPossivelString);
												}
											} else {
												txtGostaram.setText(txtPossivelString);
											}
										}
										if (gostei) {
											btnLikeOport.setImageResource(R.drawable.ico_joia_cor);
											btnLikeOport.setTag(qtdCurtidas + "-" + objOport.getString("id")+ "-1");
										} else {
											btnLikeOport.setTag(qtdCurtidas + "-" + objOport.getString("id")+ "-0");
										}
										
										if (qtdCurtidas == 1) {
											txtGostaram.append(" gostou deste produto");
										} else {
											txtGostaram.append(" gostaram deste produto");
										}
									}
								}

								// The likers dialog opens only when the server sent a list of who
								// liked.
								if (objCurtiu.getBoolean("success") && !objCurtiu.isNull("quemCurtidas")) {
									txtGostaram.setTag(objOport.getString("tipo")+ "-" + objOport.getString("id"));
									txtGostaram.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											abrirDialogGostaramOport(v);
										}
									});
								}
								btnLikeOport.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Without a network the tap is ignored, with no feedback.
										if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
											curtirOportunidade(v, txtGostaram, tipo);
										}
									}
								});

								if (objOport.getString("tipo").equals("oferta")) {
									// These counters track how many offers and draws were
									// rendered.
									contIduo++;
									txtTituloSorteio.setVisibility(View.GONE);
									imgIcoPremio.setVisibility(View.GONE);
									layoutCronPremio.setVisibility(View.GONE);
									txtSorteioRealizado.setVisibility(View.GONE);
									// quantidadeLimitada 0 hides the quantity, the action text and
									// the coin button, and centers the partner image. Such items
									// are tagged "ce-", reservable offers "o-", and draws "p-".
									if (objOport.getInt("quantidadeLimitada")==0) {
										TextView  txtValorReal = (TextView) vi.findViewById(R.id.txtValorReal);
										lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
										layoutImgParceiroOport.setLayoutParams(lp);
										txtQtdLtda.setVisibility(View.GONE);
										txtAcaoOport.setVisibility(View.GONE);
										btnMoedas.setVisibility(View.GONE);
										imgOport.setTag("ce-"+objOport.getString("id"));
										// Double.valueOf("0") is 0.0, so a zero saved value hides
										// the real-price text.
										if (objOport.getDouble("valoraproveitado") == Double.valueOf("0")) {
											txtValorReal.setVisibility(View.GONE);
										}
									} else {
										lp.addRule(RelativeLayout.ALIGN_LEFT);
										layoutImgParceiroOport.setLayoutParams(lp);
										
										txtAcaoOport.setVisibility(View.VISIBLE);
										btnMoedas.setVisibility(View.VISIBLE);
										txtQtdLtda.setVisibility(View.VISIBLE);
										btnMoedas.setTag("o-" + objOport.getString("id"));
										imgOport.setTag("o-"+objOport.getString("id"));
										txtAcaoOport.setText("Reserve agora por:");
										// A cost of "0" or the literal "null" string is shown as
										// 0.
										if(objOport.getString("custoReserva").equals("0") || objOport.getString("custoReserva").equals("null")){
											btnMoedas.setText("0");	
										} else {
											btnMoedas.setText(objOport.getString("custoReserva"));	
										}
									}
									titOport.setText(objOport.getString("nome"));
						
									iLoader.displayImage(objOport.getString("imgParceiro"), imgParceiroOport, optDefault);
						
									iLoader.displayImage(objOport.getString("imgOferta"), imgOport, optDefault);
						
									// Remaining quantity is limited minus reserved: 1 uses
									// "resta", more than 1 uses "restam", and 0 or less shows the
									// sold-out text.
									int qtdRestante = objOport.getInt("quantidadeLimitada")- objOport.getInt("quantidadeReservada");
									// tipovalor 0 is a percentage, with 100 shown as "Grátis".
									// tipovalor 1 shows the struck-through real price and the net
									// price.
									if (objOport.getInt("tipovalor") == 0) {
										String txtOport;
										if(objOport.getInt("valoraproveitado") == 100){
											txtOport = "Grátis";
										}else{
											txtOport = objOport.getInt("valoraproveitado")+ "% de desconto";
										}
										txtDescontoPorcentagem.setText(txtOport);
										txtDescontoPorcentagem.setVisibility(View.VISIBLE);
										layoutDescontoDePor.setVisibility(View.GONE);
										
									} else if (objOport.getInt("tipovalor") == 1) {
										TextView  txtValorReal = (TextView) vi.findViewById(R.id.txtValorReal), txtValorDesconto = (TextView) vi.findViewById(R.id.txtValorDesconto);
										txtValorReal.setText("R$ "+ String.format("%.2f",objOport.getDouble("valorreal")));
										txtValorReal.setPaintFlags(txtValorReal.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
										// String.format uses the default locale. A real price of
										// 50 with 12.5 off shows "R$ 37,50" under a Portuguese
										// locale.
										txtValorDesconto.setText("R$ "+ String.format("%.2f",objOport.getDouble("valorreal") - objOport.getDouble("valoraproveitado")));
										txtDescontoPorcentagem.setVisibility(View.GONE);
										layoutDescontoDePor.setVisibility(View.VISIBLE);
									}
									if (qtdRestante == 1) {
										txtQtdLtda.setText(getString(R.string.resta, qtdRestante));
									} else if (qtdRestante > 1) {
										txtQtdLtda.setText(getString(R.string.restam, qtdRestante));
									} else {
										txtQtdLtda.setText(getString(R.string.esgotada));
									}
								} else if (objOport.getString("tipo").equals("sorteio")) {
									contIdup++;
									// A title of the literal "null" swaps vi for the separate draw
									// layout. Views looked up earlier belong to the discarded
									// layout.
									if (objOport.getString("titulo").equals("null")) {
										vi = inflater.inflate(R.layout.layout_sorteio, null);
										// inicioInscricao arrives as seconds from now, so it is
										// added to the current time in milliseconds. For example,
										// 90061 seconds displays as 01 day, 01 h, 01 min, 01 s.
										final long inicioInscricao = objOport.getInt("inicioInscricao") * 1000L+ System.currentTimeMillis();
										// new cronometro
										final Chronometer cronDiasSorteio = (Chronometer) vi.findViewById(R.id.cronDiasSorteio), cronHorasSorteio = (Chronometer) vi.findViewById(R.id.cronHorasSorteio), cronMinSorteio = (Chronometer) vi.findViewById(R.id.cronMinSorteio), cronSegSorteio = (Chronometer) vi.findViewById(R.id.cronSegSorteio);
										// setando o dia
										cronDiasSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												// 86400 * 1000 is 86,400,000, which still fits in an
												// int. Days are not capped, so 100 or more days show
												// three digits.
												int d = (int) ((inicioInscricao - System.currentTimeMillis()) / (86400 * 1000));
												cArg.setText(d < 10 ? "0" + d : d + "");
											}
										});
										cronDiasSorteio.start();
						
										// setando a hora
										cronHorasSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												int h = (int) (((inicioInscricao - System.currentTimeMillis()) / (3600 * 1000)) % 24);
												cArg.setText(h < 10 ? "0" + h : h + "");
											}
										});
										cronHorasSorteio.start();
						
										// setando a min
										cronMinSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												int m = (int) (((inicioInscricao - System.currentTimeMillis()) / (60 * 1000)) % 60);
												cArg.setText(m < 10 ? "0" + m : m + "");
											}
										});
										cronMinSorteio.start();
						
										// setando a seg
										cronSegSorteio.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												int s = (int) ((inicioInscricao - System.currentTimeMillis()) / 1000) % 60;
												cArg.setText(s < 10 ? "0" + s : s + "");
											}
										});
										cronSegSorteio.start();
						
									} else {
										txtQtdLtda.setVisibility(View.GONE);
										txtDescontoPorcentagem.setVisibility(View.GONE);
										layoutDescontoDePor.setVisibility(View.GONE);
										txtTituloSorteio.setVisibility(View.VISIBLE);
										imgIcoPremio.setVisibility(View.VISIBLE);
										layoutCronPremio.setVisibility(View.VISIBLE);
										txtAcaoOport.setVisibility(View.VISIBLE);
										btnMoedas.setVisibility(View.VISIBLE);
										
										final Chronometer cronSegOferta = (Chronometer) vi
												.findViewById(R.id.cronSegOferta);
										final TextView txtDiaOferta = (TextView) vi
												.findViewById(R.id.txtDiaOferta), txtHoraOferta = (TextView) vi
												.findViewById(R.id.txtHoraOferta), txtMinOferta = (TextView) vi
												.findViewById(R.id.txtMinOferta), txtSegOferta = (TextView) vi
												.findViewById(R.id.txtSegOferta);
						
										String img;
										if (objOport.isNull("logo")) {
											img = objOport.getString("imgParceiro");
										} else {
											img = objOport.getString("logo");
										}
						
										titOport.setText(objOport.getString("titulo"));
										txtAcaoOport.setText("Garanta seu cupom");
						
										iLoader.displayImage(img, imgParceiroOport,optDefault);
						
										iLoader.displayImage(objOport.getString("imagem"), imgOport,optDefault);
						
										btnMoedas.setText(objOport.getString("valorInvestido"));
										btnMoedas.setBackgroundResource(R.drawable.button_selector_vermelho);
						
										// fimInscricao is an absolute time in epoch seconds,
										// compared against currentTimeMillis. The 1000L multiplier
										// keeps the product in long and avoids int overflow.
										final int vencimento = Integer.parseInt(objOport.getString("fimInscricao"));
										btnMoedas.setTag("p-" + objOport.getString("id"));
										imgOport.setTag("p-" + objOport.getString("id"));
										handlerCronFeedOport.removeCallbacks(updateCronFeedOport);
										cronSegOferta.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
											@Override
											public void onChronometerTick(Chronometer cArg) {
												// tempo is a shared field that every ticker
												// overwrites on each tick.
												tempo = (vencimento * 1000L)- System.currentTimeMillis();
												if (tempo <= 0) {
													txtSorteioRealizado.setVisibility(View.VISIBLE);
													layoutCronPremio.setVisibility(View.GONE);
												} else {
													int s = (int) (tempo / 1000) % 60;
													int m = (int) ((tempo / (1000 * 60)) % 60);
													int h = (int) ((tempo / (1000 * 60 * 60)) % 24);
													int d = (int) (tempo / (1000 * 60 * 60 * 24));
						
													String ss, mm, hh, sd;
						
													ss = s < 10 ? "0" + s : s + "";
													mm = m < 10 ? "0" + m : m + "";
													hh = h < 10 ? "0" + h : h + "";
													sd = d < 10 ? "0" + d : d + "";
						
													// Each field is rewritten only when the unit below
													// it rolls over, or when the field is still empty on
													// the first tick. This cuts down redraws on every
													// one-second tick.
													if (hh.equals("23") || txtDiaOferta.getText().equals("")) {
														txtDiaOferta.setText(sd);
													}
						
													if (mm.equals("59") || txtHoraOferta.getText().equals("")) {
														txtHoraOferta.setText(hh);
													}
						
													if (ss.equals("59") || txtMinOferta.getText().equals("")) {
														txtMinOferta.setText(mm);
													}
						
													// The seconds label changes only at 45, 30, 15 and
													// 00, so it moves in 15-second steps while counting
													// down.
													if (ss.equals("00") || ss.equals("15") || ss.equals("30")
															|| ss.equals("45") || txtSegOferta.getText().equals("")) {
														txtSegOferta.setText(ss);
													}
						
												}
											}
										});
										cronSegOferta.start();
									}
								}
								linearLayoutOport.addView(vi);
						
								linearLayoutOport.setVisibility(View.VISIBLE);
								// The flag is set once the layout pass after adding this item has
								// run.
								linearLayoutOport.post(new Runnable() {
									@Override
									public void run() {
										fimPrimeiraVez = true;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// After a partner page, its id is marked and the post cursor is reset to
						// "0" before loading that partner's posts.
						if (!idParceiro.equals("")) {
							idObjMarcado = objInfoParceiro.getString("id");
							idUltimoPostParceiro = "0";
							montarExperiencias(8);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					progBarFeedOport.setVisibility(View.GONE);
					podeExecutarPull = true;
				}
			}
		};
		// Without a stored city, a list request is not run here. Its eight arguments are saved in
		// parameter order for getLocation, and conteudoAberto is forced to 1.
		if (idParceiro.equals("") && (settings.getString("PrefIdCidade", "").equals("null") || settings.getString("PrefIdCidade", "").equals(""))) {
			parametrosMontarOfertas[0] = q;
			parametrosMontarOfertas[1] = acesso;
			parametrosMontarOfertas[2] = iduo;
			parametrosMontarOfertas[3] = idup;
			parametrosMontarOfertas[4] = idpo;
			parametrosMontarOfertas[5] = idpp;
			parametrosMontarOfertas[6] = tipo;
			parametrosMontarOfertas[7] = idParceiro;
			conteudoAberto = 1;
			getLocation();
		} else {
			// From API 11 on, plain execute() runs tasks one at a time. The thread pool lets this
			// load run alongside other tasks.
			if (Build.VERSION.SDK_INT >= 11) {
				task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task2.execute((Void[]) null);
			}
		}
	}
}
