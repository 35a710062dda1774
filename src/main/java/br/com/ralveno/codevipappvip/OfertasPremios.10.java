package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.text.Normalizer;
import java.util.Locale;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements
OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {


	private ImageLoader iLoader;
	private DisplayImageOptions optRounded;
	private ScrollViewExt layoutScrollOport;
	private ConnectivityManager connectivityManager;
	private ProgressBar progBarFeedOport;
	private int posicaoVips = 0;
	private int conteudoAberto;
	private int ultConteudoAberto;
	private boolean fimPrimeiraVez = true;

	private EditText edtBuscaVip;

	private boolean miniPerfilAberto = false;
	private String oldN = "";
	String oldNBD = "";

	private String idVipPerfilAberto = "0";

	private RelativeLayout mQuickReturnView;

	private View mPlaceholderView;

	private SharedPreferences settings;

	private DisplayImageOptions optEmpresa;
	private LinearLayout linearEmpresas;
	private String jREmpresas = "";
	String idEmpresa;

	private TextView txtCidade;

	private String paramsOldEmpresas = "";

	private LinearLayout linearGaleraVIP;

	private View vGaleraVip;
	private JSONArray vips = new JSONArray();
	private FlowLayout flowGaleraVip;
	private int qtdVisaoGaleraVip;

	private String buscaVip;

	private String cidadeUf;

	private JSONArray meusVips = new JSONArray();
	private boolean podeExecutarPull = true;

	private Context ctx = this;


	private LayoutInflater inflater = null;
	private boolean podePesquisar = false;



	public void montarEmpresas() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private JSONObject objParceiros;

			@Override
			protected void onPreExecute() {
				// Blocks pull to refresh until onPostExecute sets it back, whether or not the load
				// succeeded.
				podeExecutarPull = false;
				progBarFeedOport.setVisibility(View.VISIBLE);
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				linearEmpresas.removeAllViews();
				// Must run before conteudoAberto is overwritten; doInBackground compares the two
				// to tell whether this screen is being entered from another one.
				ultConteudoAberto = conteudoAberto;
				conteudoAberto = 6;
				setTitle("Locais");
				txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf
						+ "</b>"));
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String parametros = "&idc="
							+ settings.getString(
									"PrefIdCidade", "");
					String jsonParceiros;

					// Reuses the last response when returning from another screen with the same city
					if (ultConteudoAberto != conteudoAberto
							&& parametros.equals(paramsOldEmpresas)) {
						jsonParceiros = jREmpresas;
					} else {
						jsonParceiros = ConexaoHttpClient
								.executaHttpGet(
										connectivityManager,
										"c=Site&o=carregarPaginaParceiros"
												+ parametros);
						jREmpresas = jsonParceiros;
						paramsOldEmpresas = parametros;
					}

					// If anything here throws, objParceiros stays null; the getBoolean call in
					// onPostExecute then throws inside its own catch, so the progress bar is still
					// hidden and pull is re-enabled.
					objParceiros = new JSONObject(jsonParceiros);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					if (objParceiros.getBoolean("success")) {

						JSONArray arrayParceiros = objParceiros
								.getJSONArray("parceiros");

						View vEmpresas = inflater.inflate(
								  R.layout.layout_empresas, null);
						FlowLayout flowEmpresas = (FlowLayout) vEmpresas
								.findViewById(R.id.flowEmpresas);

						FlowLayout flowEmpresasTrocar = (FlowLayout) vEmpresas
								.findViewById(R.id.flowEmpresasTrocar);

						TextView txtSaibaOndeAcumular = (TextView) vEmpresas
								.findViewById(R.id.txtSaibaOndeAcumular);
						TextView txtSaibaOndeTrocar = (TextView) vEmpresas
								.findViewById(R.id.txtSaibaOndeTrocar);

						for (int i = 0; i < arrayParceiros.length(); i++) {
							JSONObject objPar = new JSONObject(
									arrayParceiros.get(i).toString());
							if (!objPar.getString("id").equals("181")) {

								View vEmpresa = inflater
										.inflate(R.layout.layout_empresa, null);
								RelativeLayout layoutPaiEmpresas = (RelativeLayout) vEmpresa
										.findViewById(R.id.layoutPaiEmpresas);
								RelativeLayout layoutMoedas = (RelativeLayout) vEmpresa
										.findViewById(R.id.layoutMoedas);

								ImageView imgEmpresa = (ImageView) vEmpresa
										.findViewById(R.id.imgEmpresa);

								Button bntFavEmpresa = (Button) vEmpresa
										.findViewById(R.id.bntFavEmpresa);
								bntFavEmpresa.setTag(objPar
										.getString("idEmpresa"));
								layoutPaiEmpresas
										.setTag(objPar.getString("id"));

								iLoader.displayImage(
										objPar.getString("foto"), imgEmpresa,
										optEmpresa);

								if (objPar.optInt("estouSeguindo") > 0) {
									bntFavEmpresa.setSelected(true);
								}

								bntFavEmpresa.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										favoritarBotao(v);
									}
								});

								if (objPar.getString("moedasPorReal").equals(
										"0")) {
									layoutMoedas.setVisibility(View.GONE);
									flowEmpresasTrocar.addView(vEmpresa);
								} else {

									int qtdMoedaReal = 1;

									TextView txtQtdMoeda = (TextView) vEmpresa
											.findViewById(R.id.txtQtdMoeda);
									TextView txtACada = (TextView) vEmpresa
											.findViewById(R.id.txtACada);

									// Values below 1 are shown as one coin per N reais: 0.25 gives
									// qtdMoedaReal = round(1/0.25) = 4, so txtQtdMoeda shows
									// round(0.25*4) = 1 and txtACada shows 4. A value of 0.3 gives
									// N = 3 and 1 coin.
									if (objPar.getDouble("moedasPorReal") < (double)1) {
										qtdMoedaReal = (int) Math.round(((double)1 / objPar.getDouble("moedasPorReal")));
										txtACada.setText(getString(
												R.string.qtd_moeda_por_real,
												qtdMoedaReal));
									} else {
										txtACada.setText(getString(
												R.string.qtd_moeda_por_real,
												1));
									}

									txtQtdMoeda.setText(String.valueOf((int) Math
											.round(objPar
													.getDouble("moedasPorReal")
													* qtdMoedaReal)));
									flowEmpresas.addView(vEmpresa);
								}

								// Each header is shown once its flow holds at least one partner.
								if (flowEmpresasTrocar.getChildCount() > 0) {
									txtSaibaOndeTrocar.setVisibility(View.VISIBLE);
								}

								if (flowEmpresas.getChildCount() > 0) {
									txtSaibaOndeAcumular.setVisibility(View.VISIBLE);
								}
							}
						}

						linearEmpresas.setVisibility(View.VISIBLE);
						linearEmpresas.addView(vEmpresas);
					} else if (linearEmpresas.getChildCount() == 0) {
						View vSemResultados = inflater.inflate(R.layout.layout_sem_resultados, null);
						TextView txtTexto = (TextView) vSemResultados
								.findViewById(R.id.txtTexto);
						txtTexto.setText("Ainda não há locais de " + cidadeUf);

						linearEmpresas.setVisibility(View.VISIBLE);
						linearEmpresas.addView(vSemResultados);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				progBarFeedOport.setVisibility(View.GONE);
				podeExecutarPull = true;

			}
		};
		// The city id must be neither empty nor the text "null". Otherwise the locations screen is
		// marked open before getLocation is called.
		if (!settings.getString("PrefIdCidade", "")
				.equals("null")
				&& !settings.getString("PrefIdCidade",
						"").equals("")) {
			// From API 11, execute() runs tasks one at a time; the thread pool lets this load run
			// beside other tasks.
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute((Void) null);
			}
		} else {
			conteudoAberto = 6;
			getLocation();
		}
	}
	public void mostrarDetalheEmpresa(View v) {
		mQuickReturnView.clearAnimation();
		mQuickReturnView.setVisibility(View.GONE);
		mPlaceholderView.setVisibility(View.GONE);

		// The tag is the partner "id" set on layoutPaiEmpresas; parseInt throws if it is not
		// numeric.
		idEmpresa = v.getTag().toString();
		selectItem("7", Integer.parseInt(idEmpresa));
	}

	public void mostrarVipsPesquisados(final String n) {
		AsyncTask<Void, Void, Void> taskPesqVip = new AsyncTask<Void, Void, Void>() {
			// Shadows the activity field; it is looked up in vGaleraVip when the task is created.
			EditText edtBuscaVip = 
					(EditText) vGaleraVip.findViewById(R.id.edtBuscaVip);
			private String paramN;
			private boolean pesquisarBD = false;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A "-" suffix in the search text also queries the server
				String[] txtPesq = n.split("-");
				paramN = txtPesq[0];
				if (txtPesq.length > 1) {
					pesquisarBD = true;
				}
				flowGaleraVip.removeAllViews();
				progBarFeedOport.setVisibility(View.VISIBLE);
				
				podeExecutarPull = false;
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (!paramN.equals("")) {
						String nSemAcento = "";
						String apelido = "";
						vips = new JSONArray();
						String jsonResult;
						JSONObject objVip;
						for (int i = 0; i < meusVips.length(); i++) {
							JSONObject objMeusVips = meusVips.getJSONObject(i);
							if (android.os.Build.VERSION.SDK_INT >= 9) {
								// Lower-casing, NFD decomposition and dropping non-ASCII turn
								// "José" into "jose". The search text itself is compared as given.
								apelido = Normalizer.normalize(
										objMeusVips.getString("apelido")
												.toLowerCase(Locale.getDefault()),
										Normalizer.Form.NFD);

								apelido = apelido.replaceAll(
										"[^\\p{ASCII}]", "");
							} else {
								apelido = objMeusVips.getString("apelido")
										.toLowerCase(Locale.getDefault());
							}
							// The duplicate test searches the serialized array for "id":"<id>", so
							// it only matches ids stored as JSON strings.
							if (apelido.contains(paramN)
									&& !vips.toString()
											.contains(
													"\"id\":\""
															+ objMeusVips
																	.getString("id")
															+ "\"")) {
								vips.put(objMeusVips);
							}
						}
						if (pesquisarBD) {
							jsonResult = ConexaoHttpClient
									.executaHttpGet(
											connectivityManager,
											"c=ControlePontos&o=getJogadores&q=30"
													+ "&n=" + paramN);

							JSONObject objDadosVips = new JSONObject(jsonResult);

							if (objDadosVips.getBoolean("success")) {
								JSONArray arrayVips = objDadosVips
										.getJSONArray("dados");

								// Matches the q=30 page size sent in the request.
								int q = 30;
								for (int i = 0; i < q; i++) {
									objVip = arrayVips.getJSONObject(i);
									if (android.os.Build.VERSION.SDK_INT >= 9) {
										nSemAcento = objVip.getString("apelido")
												.toLowerCase(Locale.getDefault());
										nSemAcento = Normalizer.normalize(
												nSemAcento,
												Normalizer.Form.NFD);

										nSemAcento = nSemAcento.replaceAll(
												"[^\\p{ASCII}]", "");
									} else {
										nSemAcento = objVip.getString("apelido")
												.toLowerCase(Locale.getDefault());
									}

									if (nSemAcento.contains(paramN)) {
										if (!meusVips.toString().contains(
												"\"id\":\""
														+ objVip.getString("id")
														+ "\"")) {
											vips.put(objVip);
											// Server matches are also added to meusVips, so later
											// local searches find them and this duplicate check
											// skips them.
											meusVips.put(objVip);
										} else {
											// VIPs already known don't count, so scan one more
											q++;
										}
									}
								}
	
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Zero means no mini profile view is inserted in flowGaleraVip, which was cleared
				// in onPreExecute.
				posicaoVips = 0;
				
				// An empty search rebuilds the full gallery instead of showing filtered results.
				if (n.equals("")) {
					qtdVisaoGaleraVip = 0;
					fimPrimeiraVez = true;
					montarGaleraVIP();
					edtBuscaVip.requestFocus();
				} else {
					fimPrimeiraVez = false;
					popularVipsGaleraVip(false);
					
				}
				
				
				
				podeExecutarPull = true;
				progBarFeedOport.setVisibility(View.GONE);

			}
		};
		
		String[] txtPesq = n.split("-");
		if (txtPesq.length > 1) {
			oldNBD = n;
		} else {
			oldN = n;
		}
		
		if (!oldN.equals(n) || !oldNBD.equals(n)) {
			if (Build.VERSION.SDK_INT >= 11) {
				taskPesqVip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				taskPesqVip.execute((Void) null);
			}
		}

	}

	/**
	 * With scroll true, existing views and the qtdVisaoGaleraVip counter are kept and new views
	 * are appended. With false, the list is rebuilt from position 1.
	 */
	public void popularVipsGaleraVip(boolean scroll) {
		try {

			if (!scroll) {
				flowGaleraVip.removeAllViews();
				qtdVisaoGaleraVip = 0;
			}
			int qtdExibir = 0;
			if (vips.length() > 30) {
				qtdExibir = vips.length();
			} else {
				qtdExibir = vips.length();
			}

			for (int i = 0; i < qtdExibir; i++) {
				qtdVisaoGaleraVip++;
				final JSONObject objVip = vips.getJSONObject(i);
				View vVips = inflater.inflate(R.layout.list_reservas,
						null);
				layoutScrollOport = (ScrollViewExt) findViewById(R.id.layoutScrollOport);
				final RelativeLayout layoutPaiListaVips = (RelativeLayout) vVips
						.findViewById(R.id.layoutPaiListaVips);
				TextView txtNomeVip = (TextView) vVips
						.findViewById(R.id.txtNomeVip);
				ImageView imgListReservas = (ImageView) vVips
						.findViewById(R.id.imgListReservas);

				if (!objVip.getString("foto").equals("null")) {
					// Facebook photos are requested at 60dp converted to pixels, matching the
					// displayed size.
					if (objVip.getString("foto").contains("facebook")) {
						iLoader.displayImage(
								objVip.getString("foto") + "?width="
										+ Conversor.dpToPx(60, ctx)
										+ "&height="
										+ Conversor.dpToPx(60, ctx),
								imgListReservas, optRounded);
					} else {
						iLoader.displayImage(objVip.getString("foto"),
								imgListReservas, optRounded);
					}
				} else {
					imgListReservas.setImageResource(R.drawable.sem_foto_redondo);
				}
				imgListReservas.setPadding(0, 0, 0, 0);
				txtNomeVip.setText(objVip.getString("apelido"));

				// The tag holds the id and the 1-based list position: the third VIP with id 57
				// gets "57-3". The click handler compares that position with posicaoVips.
				layoutPaiListaVips.setTag(objVip.getString("id") + "-"
						+ qtdVisaoGaleraVip);

				layoutPaiListaVips.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) 
								getSystemService(Context
								.INPUT_METHOD_SERVICE);
					    // Hides the keyboard left open by the search field before the list
					    // scrolls.
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					    try {
							if (!miniPerfilAberto) {
								layoutScrollOport.smoothScrollTo(
										0,
										layoutPaiListaVips
												.getBottom()
												+ Conversor.dpToPx(180, ctx));
								miniPerfilAberto = true;
								idVipPerfilAberto = objVip.getString("id");
								montarPerfilReduzido(layoutPaiListaVips);
							} else if (miniPerfilAberto
									&& idVipPerfilAberto != objVip
											.getString("id")) {
								// The scroll offset depends on whether the clicked item sits at or
								// before the open mini profile's position.
								if (Integer
										.parseInt(layoutPaiListaVips
												.getTag().toString()
												.split("-")[1]) <= posicaoVips) {
									layoutScrollOport.smoothScrollTo(
											0,
											layoutPaiListaVips
													.getBottom()
													+ Conversor.dpToPx(180,
															ctx));
								} else {
									layoutScrollOport.smoothScrollTo(
											0,
											layoutPaiListaVips
													.getBottom()
													- Conversor.dpToPx(120, ctx));
								}
								// The open mini profile's view is removed before another one is
								// built, so only one is inserted at a time.
								if (posicaoVips != 0) {
									flowGaleraVip.removeViewAt(posicaoVips);
								}

								idVipPerfilAberto = objVip
										.getString("id");
								montarPerfilReduzido(layoutPaiListaVips);
							} else if (miniPerfilAberto) {
								miniPerfilAberto = false;
								if (posicaoVips != 0) {
									flowGaleraVip.removeViewAt(posicaoVips);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				flowGaleraVip.addView(vVips);
				// Posted so the flag is set only after the added views have been laid out.
				flowGaleraVip.post(new Runnable() {

					@Override
					public void run() {
						fimPrimeiraVez = true;
					}
				});
			}

			linearGaleraVIP.addView(vGaleraVip);
			linearGaleraVIP.post(new Runnable() {

				@Override
				public void run() {
					fimPrimeiraVez = true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The server is searched only on a full rebuild, with fewer than 12 results, and only
		// while podePesquisar is set.
		if (scroll || vips.length() >= 12 || !podePesquisar) {
			return;
		}

		// Few local results: search the server too
		mostrarVipsPesquisados(buscaVip + "-s");
		podePesquisar = false;
	}
}
