package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Shows coupons, prizes, followers, visited places and recent discounts, each in its own dialog.
 * Every list is fetched in an AsyncTask and filled in on the UI thread.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks{

	private ConnectivityManager connectivityManager;
	private SharedPreferences settings;
	private LayoutInflater inflater = null;
	private Context ctx = this;

	private ActionBar actionBar;
	private RelativeLayout layoutBtnOfertas;
	private DisplayImageOptions optDefault, optRounded;
	private ImageLoader iLoader;
	
	private TextView txtCidade;
	private String cidadeUf, idvExperiencias = "0", tipo;
	
	private String semInternet = "Verifique sua conexão da internet e tente novamente!";
	private AlertDialog alertDialogLocais, alertDialogDescontos;

	/* MEUS CUPONS (tipo 0) E MEUS PREMIOS (tipo 1) */
	private void montarCuponsSorteios(final int tipo) {

		// Loads either the coupon list (tipo 0) or the reservations list (tipo 1) and shows it in
		// a dialog. Cancelling the progress dialog does not stop the task, and the result dialog
		// still opens.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objPremios;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage(getString(R.string.carregando));
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = null;
					if (tipo == 0) {
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControleSorteio&o=meusSorteiosDetalhes");
					} else if (tipo == 1) {
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControleOportunidade&o=minhasReservas");			
					}
					
					
					// If the request or parsing failed, objPremios stays null. onPostExecute then
					// throws on it and shows the error toast.
					objPremios = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				final AlertDialog alertDialog = alertDialogBuilder.create();
				
				if (pd != null) {
					pd.dismiss();
				}				

				try {
					// A null objPremios, a missing "success" key or a bad row all end in the catch
					// below, which closes the dialog and shows a generic error.
					if (objPremios.getBoolean("success") == true) {

						View vLayoutCupons = inflater.inflate(R.layout.layout_meus_cupons, null);
						LinearLayout layoutDescontos = (LinearLayout) vLayoutCupons.findViewById(R.id.layoutDescontos);
						TextView txtTitle = (TextView) vLayoutCupons.findViewById(R.id.txtTitle);
						JSONArray meusItems = null;
						
						
						// The dialog is shown before the rows exist. Rows are added to its already
						// visible layout as the loop runs.
						alertDialog.setView(vLayoutCupons, 0, 0, 0, 0);
						alertDialog.show();
						
						
						if(tipo == 0){
							 meusItems = objPremios.getJSONArray("meusSorteios");
						}else if(tipo == 1){
							meusItems = objPremios.getJSONArray("minhasReservas");
						}

						for (int i = 0; i < meusItems.length(); i++) {

							final JSONObject objCupons = meusItems.getJSONObject(i);
								
							View vListCupons = inflater.inflate(R.layout.list_meus_cupons, null);
							RelativeLayout layoutLista = (RelativeLayout) vListCupons.findViewById(R.id.layoutLista);
							TextView txtNome = (TextView) vListCupons.findViewById(R.id.txtNome);
							TextView txtData = (TextView) vListCupons.findViewById(R.id.txtData);
							TextView txtQtdCupom = (TextView) vListCupons.findViewById(R.id.txtQtdCupom);
							ImageView imgCupom = (ImageView) vListCupons.findViewById(R.id.imgCupom);
							
							if (tipo == 0) {
								// The title is only set inside the loop, so an empty array leaves
								// the layout's default title.
								txtTitle.setText(getString(R.string.meus_cupons));
								
								// A count of exactly 1 uses the singular string, and every other
								// count uses the plural.
								if(objCupons.getInt("cupom") == 1){
									txtQtdCupom.setText(getString(R.string.qtd_cupom, objCupons.getString("cupom")));
								}else{
									txtQtdCupom.setText(getString(R.string.qtd_cupons, objCupons.getString("cupom")));
								}
								
							}else if (tipo == 1) {
								txtTitle.setText(getString(R.string.meus_premios));
								txtQtdCupom.setVisibility(View.GONE);
							}
							
								
								iLoader.displayImage(objCupons.getString("imagem"), imgCupom, optDefault);
								txtNome.setText(objCupons.getString("nome"));
								txtData.setText(objCupons.getString("momento"));
								// This plain id is overwritten on click by the "p-" or "o-" form,
								// so abrirDetalheOport always gets the prefixed tag.
								layoutLista.setTag(objCupons.getString("id"));
								
								
								OnClickListener abrirPerfil = new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The list dialog is closed before the network check, so
										// it also closes when offline.
										alertDialog.cancel();
										if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
											try {	
												
												if (tipo == 0) {
													v.setTag("p-" + objCupons.getString("id"));
												}else if (tipo == 1) {
													v.setTag("o-" + objCupons.getString("id"));
												}
												actionBar.setLogo(R.drawable.ic_launcher);
												alterarSelecaoBotao(layoutBtnOfertas);
												abrirDetalheOport(v);
				
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
										}
										
									}
								};						
								
								layoutLista.setOnClickListener(abrirPerfil);
								layoutDescontos.addView(vListCupons);
							}
						
					} else {
						
						if(tipo == 0){
							Toast.makeText(ctx, getString(R.string.nenhum_cupom), Toast.LENGTH_LONG).show();
						}else if(tipo == 1){
							Toast.makeText(ctx, getString(R.string.nenhum_premio), Toast.LENGTH_LONG).show();
						}
						
					}

				} catch (Exception e) {
					e.printStackTrace();
					alertDialog.cancel();
					Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
				}
			}
		
		};
		// From API 11 on, plain execute() runs tasks one after another. The thread pool lets these
		// requests run in parallel with other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}
	
	
	/* OBTER SEGUIDORES / SEGUINDO */
	public void montarSeguidores(final String tag) {

		// Loads who a profile follows or is followed by and lists them in a dialog with follow
		// buttons.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objLocais;
			// The tag must be "id-tipo", e.g. "12-0". With no "-" the split fails here, while the
			// task is being built in montarSeguidores, before any dialog opens and outside every
			// try block.
			String id = tag.split("-")[0];
			String tipo = tag.split("-")[1];

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult;
					
					// The mapping is inverted: tag tipo "0" sends tipo=1 to the server and gets
					// the "Seguindo" title, and any other value sends tipo=0 and gets
					// "Seguidores".
					if(tipo.equals("0")){
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePerfil&o=seguindo&tipo=1&idV=" + id);
					}else{
						jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePerfil&o=seguindo&tipo=0&idV=" + id);
					}
					objLocais = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				final AlertDialog alertDialog = alertDialogBuilder.create();

				if (pd != null) {
					pd.dismiss();
				}

				try {
					if (objLocais.getBoolean("success") == true) {
						
						View vLayoutSeguir = inflater.inflate(R.layout.layout_seguir, null);
						LinearLayout layoutSeguir = (LinearLayout) vLayoutSeguir.findViewById(R.id.layoutSeguir);
						TextView txtTitleSeguir = (TextView) vLayoutSeguir.findViewById(R.id.txtTitleSeguir);
						
						if(tipo.equals("0")){
							txtTitleSeguir.setText("Seguindo");
						}else{
							txtTitleSeguir.setText("Seguidores");
						}						
						
						alertDialog.setView(vLayoutSeguir, 0, 0, 0, 0);
						alertDialog.show();

						for (int i = 0; i < objLocais.getJSONArray("dados").length(); i++) {

							JSONObject objEmpresa = objLocais.getJSONArray("dados").getJSONObject(i);
							
							View vListSeguir = inflater.inflate(R.layout.list_seguir, null);								
							TextView txtNomeVip = (TextView) vListSeguir.findViewById(R.id.txtNomeVip);
							ImageView imgListParceiros = (ImageView) vListSeguir.findViewById(R.id.imgListParceiros);
							Button bntSeguirPerfil = (Button) vListSeguir.findViewById(R.id.bntSeguirPerfil);
							
							
							// A JSON null comes back from getString as the text "null", so it is
							// compared as a string here.
							if(!objEmpresa.getString("foto").equals("null")){
								// Facebook picture URLs get a size of 65 dp converted to pixels
								// for this screen.
								if(objEmpresa.getString("foto").contains("facebook")){
									iLoader.displayImage(objEmpresa.getString("foto") + "?width=" + Conversor.dpToPx(65, ctx) + "&height=" + 
											Conversor.dpToPx(65, ctx), imgListParceiros, optRounded);
								}else{
									iLoader.displayImage(objEmpresa.getString("foto"), imgListParceiros, optRounded);
								}

							}else{
								imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
							}
							
							txtNomeVip.setText(objEmpresa.getString("nome"));
							imgListParceiros.setTag(objEmpresa.getString("id"));
							txtNomeVip.setTag(objEmpresa.getString("id"));
							bntSeguirPerfil.setTag(objEmpresa.getString("id"));
							
							// se o item listado é o próprio vip da sessão, oculto o botao seguir
							JSONObject objVip = new JSONObject(settings.getString("PrefSessao",""));
							if(objVip.getJSONObject("dadosVip").getString("id").equals(objEmpresa.getString("id"))){							
								// The follow button is hidden for the session's own profile. The
								// name is centred vertically to fill the freed space.
								bntSeguirPerfil.setVisibility(View.GONE);
											
								RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) txtNomeVip.getLayoutParams();
								lp.addRule(RelativeLayout.CENTER_VERTICAL);
								txtNomeVip.setLayoutParams(lp);
									
								
							// senão, marco o botao se já sigo o item
							}else{
										
								// Any value other than "0" counts as already following.
								if(!objEmpresa.getString("estouSeguindo").equals("0")){
									bntSeguirPerfil.setSelected(true);
									bntSeguirPerfil.setText("Seguindo");
								}
								
								bntSeguirPerfil.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										seguirBotao(v);
									}
								});
							}
							
							
							// redirecionar para perfil
							OnClickListener abrirPerfil = new OnClickListener() {
								@Override
								public void onClick(View v) {
									
									alertDialog.cancel();

									if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
										// The chosen id is stored in idvExperiencias before
										// montarExperiencias(4) runs.
										idvExperiencias = v.getTag().toString();
										montarExperiencias(4);
										
									} else {
										Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
									}
								}
							};							
							
							imgListParceiros.setOnClickListener(abrirPerfil);
							txtNomeVip.setOnClickListener(abrirPerfil);

							layoutSeguir.addView(vListSeguir);
						}						

					} else {
						Toast.makeText(ctx, objLocais.getString("errors"), Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					alertDialog.cancel();
					Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}


	/* OBTER LOCAIS FREQUENTADOS */
	public void montarLocais(final String id) {

		// Loads the places a profile visits. Each row opens the place by id, or by idEmpresa when
		// id is null.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objLocais;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
				
				// The city label is updated before the request, so it changes even when loading
				// fails.
				txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=getLocaisQFrequento&idVip=" + id);

					objLocais = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (pd != null) {
					pd.dismiss();
				}

				try {
					if (objLocais.getBoolean("success") == true) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);						
						final View vLayoutLocais = inflater.inflate(R.layout.layout_locais, null);
						LinearLayout layoutLocais = (LinearLayout) vLayoutLocais.findViewById(R.id.layoutLocais);

						for (int i = 0; i < objLocais.getJSONArray("dados").length(); i++) {							

							final JSONObject objEmpresa = objLocais.getJSONArray("dados").getJSONObject(i);
							String id = objEmpresa.getString("id");
							
							View vListLocais = inflater.inflate(R.layout.list_locais, null);								
							ImageView imgListParceiros = (ImageView) vListLocais.findViewById(R.id.imgListParceiros);
							TextView txtNomeParceiro = (TextView) vListLocais.findViewById(R.id.txtNomeParceiro);
							RelativeLayout layoutPaiLista = (RelativeLayout) vListLocais.findViewById(R.id.layoutPaiLista);
							
							txtNomeParceiro.setText(objEmpresa.getString("nomefantasia"));
							iLoader.displayImage(objEmpresa.getString("foto"), imgListParceiros, optDefault);
							
							
							// sem id: o local é aberto pelo idEmpresa
							if(id.equals("null")){
								objEmpresa.getString("idEmpresa");
								layoutPaiLista.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// getInt runs at click time, so a non-numeric
											// idEmpresa only fails here and is just logged.
											selectItem("12", objEmpresa.getInt("idEmpresa"));
											
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}else{
								
								layoutPaiLista.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											selectItem("7", objEmpresa.getInt("id"));
											
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});							
							
							}
							
							layoutLocais.addView(vListLocais);							
						}
						
						
						// Unlike the other lists, this dialog is created after all rows are added.
						// It is kept in a field, and each call replaces the previous reference.
						alertDialogLocais = alertDialogBuilder.create();
						alertDialogLocais.setView(vLayoutLocais, 0, 0, 0, 0);
						alertDialogLocais.show();
						
					} else {
						Toast.makeText(ctx, "Nenhum local encontrado!", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx, "Não foi possível encontrar locais!", Toast.LENGTH_LONG).show();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}	

	// ULTIMOS DESCONTOS
	public void montarDescontos(final String id) {

		// Loads a profile's recent offers and prizes and lists them in a dialog. Failures are only
		// logged, with no toast.
		AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objDescontos;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=ultimasAcoes&idVip=" + id);

					objDescontos = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (pd != null) {
					pd.dismiss();
				}				

				// The layout is inflated before the success check, so it is built even when
				// nothing is shown.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				final View vLayoutLocais = inflater.inflate(R.layout.layout_descontos, null);
				LinearLayout layoutDescontos = (LinearLayout) vLayoutLocais.findViewById(R.id.layoutDescontos);				

				try {
					if (objDescontos.getBoolean("success") == true) {						

						// An empty "dados" array still opens an empty dialog, because only
						// success=false shows the toast.
						final JSONArray ultAcoes = objDescontos.getJSONArray("dados");

						for (int i = 0; i < ultAcoes.length(); i++) {
							
							final JSONObject objDesconto = ultAcoes.getJSONObject(i);
							View vListDescontos = inflater.inflate(R.layout.list_descontos, null);	
							TextView txtNomeParceiro = (TextView) vListDescontos.findViewById(R.id.txtNomeParceiro);
							ImageView imgListParceiros = (ImageView) vListDescontos.findViewById(R.id.imgListParceiros);
							RelativeLayout layoutPaiLista = (RelativeLayout) vListDescontos.findViewById(R.id.layoutPaiLista);
							
							iLoader.displayImage(objDesconto.getString("imagem"), imgListParceiros, optDefault);
							txtNomeParceiro.setText(objDesconto.getString("nome"));
							
							layoutPaiLista.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										int tipo = 0;
										
										if(objDesconto.getString("tipo").equals("oferta")){
											tipo = 1;
										}else if(objDesconto.getString("tipo").equals("premio")){
											tipo = 2;
										}
										
										// o tipo vai como primeiro dígito antes do id
										selectItem("8", Integer.parseInt(tipo + objDesconto.getString("id")));
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

							layoutDescontos.addView(vListDescontos);
						}
						
						// The dialog is stored in alertDialogDescontos, and each call replaces the
						// previous one.
						alertDialogDescontos = alertDialogBuilder.create();							
						alertDialogDescontos.setView(vLayoutLocais, 0, 0, 0, 0);
						alertDialogDescontos.show();							


					} else {
						Toast.makeText(ctx, "Não foram encontrados descontos e prêmios!", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= 11) {
			tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			tarefa.execute((Void[]) null);
		}
	}// FIM ULTIMOS DESCONTOS
	
}
