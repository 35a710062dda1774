package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import java.text.Normalizer;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Activity that lets the user pick the city used for searches and shows the details of a
 * solicitation, with the option to remove it.
 */
@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks{

	private Context ctx = this;
	private LayoutInflater inflater = null;
	private SharedPreferences settings;
	private ImageLoader iLoader;
	private DisplayImageOptions optDefault;
	private ConnectivityManager connectivityManager;

	private int tipoPesquisa = 0;
	private boolean mostrarOpcoesVisualizacao = true;
	private String oldPesquisaLocal = "";
	private int conteudoAberto;
	private String jRCidadeVisiveis = "";
	
	private String cidadeUf;
	private TextView txtCidade;

	@SuppressLint("NewApi")
	public void mostrarResultadosPesqLocais(String txtPesquisa, JSONArray dadosEmpresas, EditText edtProcurarMarc, final AlertDialog alertDialog, LinearLayout layoutOpcoes){
		// A repeated search text is ignored. Because oldPesquisaLocal starts empty, an empty first
		// search adds nothing.
		if(!oldPesquisaLocal.equals(txtPesquisa)){
			oldPesquisaLocal = txtPesquisa;
			try{
				int count = 0;
				layoutOpcoes.removeAllViews();
				
				for(int i=0;i<dadosEmpresas.length();i++){
					JSONObject objEmpresa = dadosEmpresas.getJSONObject(i);
					
					// Strips accents so the search ignores them
					String nomeSemAcento;
					// NFD splits each accented letter into a base letter plus a combining mark,
					// and removing non-ASCII drops the marks, so "são paulo" becomes "sao paulo".
					// Below API 9 the name is only lowercased.
					if(android.os.Build.VERSION.SDK_INT >= 9){
						nomeSemAcento = java.text.Normalizer.normalize(objEmpresa.getString("nome").toLowerCase(Locale.getDefault()), java.text.Normalizer.Form.NFD);
						nomeSemAcento = nomeSemAcento.replaceAll("[^\\p{ASCII}]", "");
					}
					else{
						nomeSemAcento = objEmpresa.getString("nome").toLowerCase(Locale.getDefault());
					}

					String estado = objEmpresa.getString("uf").toLowerCase(Locale.getDefault());
					
					// A city matches if the text occurs in its accent-free name or in its state
					// code.
					if((nomeSemAcento.contains(txtPesquisa) || estado.contains(txtPesquisa))){
						
						// At most five matches are shown. The loop stops at the sixth match
						// instead of scanning the rest.
						if(count < 5){
							count++;
							this.montarCidadesVisiveis(alertDialog, objEmpresa, layoutOpcoes);
						}
						else{
							break;
						}
					}
					
				}
				// Checked on the layout rather than on count, since a row whose JSON fails to read
				// is counted but never added.
				if(layoutOpcoes.getChildCount() == 0){
					Toast.makeText(ctx, "Nenhum resultado encontrado!", Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
			
	}
	
	public void montarCidadesVisiveis(final AlertDialog alertDialog, final JSONObject dado, LinearLayout layoutOpcoes){
		View vlistOpcoes = inflater.inflate(R.layout.list_opcoes, null);
		
		RelativeLayout layoutLista = (RelativeLayout)vlistOpcoes.findViewById(R.id.layoutLista);
		ImageView imgListParceiros = (ImageView)vlistOpcoes.findViewById(R.id.imgListParceiros);
		TextView txtNomeParceiro = (TextView)vlistOpcoes.findViewById(R.id.txtNomeParceiro);
		
		View.OnClickListener listenerOpcao = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.cancel();
				try {
					alterarTipoPesquisa(1);

					// The city preferences are committed before selectItem runs.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PrefIdCidade", dado.getString("id"));
					editor.putString("PrefCidade", dado.getString("nome"));
					editor.putString("PrefUf", dado.getString("uf"));
					editor.commit();

					// Only these content codes trigger selectItem. Any other value leaves the
					// screen as it is.
					switch(conteudoAberto){
					case 1:
						selectItem("2", 2);
						break;
					case 2:
						selectItem("3", 3);
						break;
					case 6:
						selectItem("5", 5);
						break;
					case 7:
						selectItem("6", 0);
						break;
					}
					
					setCidadeUf(dado.getString("nome"), dado.getString("uf"));
					txtCidade.setText(Html.fromHtml("Em <b>"+cidadeUf+"</b>"));
					
					// Keeps a short history of recent cities, excluding the online stores entry
					if(dado.getInt("id") != 5566){
						// The picked city goes first unless it is already in the history, then at
						// most four old entries follow, so the list never exceeds five. With four
						// old entries and a new city there are five. With five old entries
						// including the picked one, the first four are kept in their old order.
						String txtPesq = settings.getString("PrefCidadesRecentes", "");
						JSONArray arrayRecentes = new JSONArray();
						if(!txtPesq.equals("")){
							JSONArray arrayRecentesOld = new JSONArray(txtPesq);
							
							int qtd = arrayRecentesOld.length();
							
							boolean estaHistorico = false;
							for(int j=0; j<qtd; j++){
								if(dado.getInt("id") == arrayRecentesOld.getJSONObject(j).getInt("id")){
									estaHistorico = true;
									break;
								}
							}
							
							if(!estaHistorico){
								arrayRecentes.put(dado);
							}
							
							if(qtd>4){
								qtd = 4;
							}
							for(int j=0; j<qtd;j++){
								arrayRecentes.put(arrayRecentesOld.getJSONObject(j));
							}
						}
						else{
							arrayRecentes.put(dado);
						}
						
						editor.putString("PrefCidadesRecentes", arrayRecentes.toString());
						editor.commit();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		
		layoutLista.setOnClickListener(listenerOpcao);
		try {
			// A state code of "vi", as in the online stores entry, is shown without the ", UF"
			// suffix.
			if(dado.getString("uf").toLowerCase(Locale.getDefault()).equals("vi")){
				txtNomeParceiro.setText(dado.getString("nome"));
			}
			else{
				txtNomeParceiro.setText(dado.getString("nome")+", "+dado.getString("uf"));
			}
			
			imgListParceiros.setImageResource(R.drawable.icon_locais_grande);
			layoutOpcoes.addView(vlistOpcoes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The search type is stored as a string under PrefTipoPesquisa.
	 */
	private void alterarTipoPesquisa(int pesquisa){
		tipoPesquisa = pesquisa;
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PrefTipoPesquisa", String.valueOf(pesquisa));
		editor.commit();
	}

	public void mostrarDialogOpcoesVisualizacao(View v){
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objCidades;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Reset on every call, so a cancel from an earlier load does not block this one.
				mostrarOpcoesVisualizacao = true;
				pd.setMessage("Carregando...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
				
				// Cancelling clears the flag, so doInBackground skips the request and
				// onPostExecute does not open the options dialog.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						mostrarOpcoesVisualizacao = false;
					}
				});
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				if(mostrarOpcoesVisualizacao){
					try {
						String jsonResult;
						// The city list is fetched once and then reused from jRCidadeVisiveis for
						// as long as this activity lives.
						if(jRCidadeVisiveis.equals("")){
							jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Site&o=carregarCidadesEstados");
							jRCidadeVisiveis = jsonResult;
						}
						else{
							jsonResult = jRCidadeVisiveis;
						}
						
						objCidades = new JSONObject(jsonResult);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd!=null) {
		            pd.dismiss();
		        }
				try {
					if(objCidades.getBoolean("success")){
						if(mostrarOpcoesVisualizacao){
							View vLayoutOpcoesVisualizacao = inflater.inflate(R.layout.layout_opcoes_visualizacao, null);
							AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
							
							final LinearLayout layoutOpcoes = (LinearLayout) vLayoutOpcoesVisualizacao.findViewById(R.id.layoutOpcoes);

							final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
							alertDialog.setView(vLayoutOpcoesVisualizacao, 0, 0, 0, 0);
							// Not cancelable, so the dialog closes only when the user picks an
							// option.
							alertDialog.setCancelable(false);
							alertDialog.show();
							
							final EditText edtProcurarMarc = (EditText) vLayoutOpcoesVisualizacao.findViewById(R.id.edtProcurarMarc);
							edtProcurarMarc.addTextChangedListener(new TextWatcher() {
								
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									
								}
								
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  

							    // Blocks a nested call while a search is rebuilding the list.
							    boolean mEditing = false;

								@Override
								public void afterTextChanged(Editable s) {
									if(!mEditing){
							            mEditing = true;
										
										try {
											mostrarResultadosPesqLocais(s.toString().toLowerCase(Locale.getDefault()), objCidades.getJSONArray("dados"), edtProcurarMarc, alertDialog, layoutOpcoes);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										mEditing = false;
									}
								}
							});
							
							// The "Pessoas que sigo" option appears only when conteudoAberto is 7,
							// and it switches the search type back to 0.
							if(conteudoAberto == 7){
								View vlistOpcoesSeguir = inflater.inflate(R.layout.list_opcoes, null);
								
								RelativeLayout layoutListaSeguir = (RelativeLayout)vlistOpcoesSeguir.findViewById(R.id.layoutLista);
								ImageView imgListParceirosSeguir = (ImageView)vlistOpcoesSeguir.findViewById(R.id.imgListParceiros);
								TextView txtNomeParceiroSeguir = (TextView)vlistOpcoesSeguir.findViewById(R.id.txtNomeParceiro);
								
								layoutListaSeguir.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										alertDialog.cancel();
										
										alterarTipoPesquisa(0);
										selectItem("6", 9);
										txtCidade.setText("Pessoas que sigo");
									}
								});
								txtNomeParceiroSeguir.setText("Pessoas que sigo");
								imgListParceirosSeguir.setImageResource(R.drawable.ic_feed);
								layoutOpcoes.addView(vlistOpcoesSeguir);
							}
							
							// The online stores entry is always listed, ahead of the recent cities
							// or search results.
							JSONObject dadoOnLine = new JSONObject("{\"id\":\"5566\",\"nome\":\"Lojas Online\",\"uf\":\"VI\"}");
							montarCidadesVisiveis(alertDialog, dadoOnLine, layoutOpcoes);
								
							
							// An empty field shows the saved recent cities. Otherwise the first
							// five cities from the list are shown.
							if(edtProcurarMarc.getText().toString().equals("")){
								
								String txtPesq = settings.getString("PrefCidadesRecentes", "");
								if(!txtPesq.equals("")){
									JSONArray arraySug = new JSONArray(txtPesq);
									for(int i=0; i<arraySug.length();i++){
										JSONObject dado = arraySug.getJSONObject(i);
										
										montarCidadesVisiveis(alertDialog, dado, layoutOpcoes);
									}
								}
							}
							else{
								int qtd = objCidades.getJSONArray("dados").length();
								if(qtd > 5){
									qtd = 5;
								}
								for (int i=0; i<qtd; i++) {
									JSONObject dado = objCidades.getJSONArray("dados").getJSONObject(i);
									
									montarCidadesVisiveis(alertDialog, dado, layoutOpcoes);
								}
							}
						}
						
						
					}
					else{
						Toast.makeText(ctx, objCidades.getString("errors"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// From API 11 the task runs on the thread pool so it runs alongside other tasks. Earlier
		// versions use plain execute.
		if (android.os.Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			task.execute((Void[])null);
		}
		
		
	}

	/**
	 * For example, ("Natal", "RN") gives "Natal, RN", while ("Lojas Online", "VI") gives "Lojas
	 * Online".
	 */
	public void setCidadeUf(String cidade, String uf) {
		if(uf.toLowerCase(Locale.getDefault()).equals("vi")){
			cidadeUf = cidade;
		}
		else{
			cidadeUf = cidade+", "+uf;
		}
	}

	private void excluirSolicitacao(final String id){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objExcluir;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				pd.setMessage("Removendo solicitação...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
				
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The id is appended to the query string as given.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSolicitacao&o=excluirSolicitacao&idS="+id);
					objExcluir = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd!=null) {
		            pd.dismiss();
		        }
				try {
					if(objExcluir.getBoolean("success")){
						selectItem("14",14);
					}
					else{
						Toast.makeText(ctx, objExcluir.getString("errors"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		if(android.os.Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			task.execute((Void[])null);
		}
	}
	
	private void mostrarDialogDetSolicitacao(View v){
		try{
			// The view's tag holds the solicitation as a JSON string.
			final JSONObject objSolicit = new JSONObject(v.getTag().toString());

			AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
			View vSolicitacoesItem = inflater.inflate(R.layout.layout_detalhe_solicitacao, null);

			final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
			alertDialog.setView(vSolicitacoesItem, 0, 0, 0, 0);
			alertDialog.show();
			
			ImageView imgListParceiros = (ImageView) vSolicitacoesItem.findViewById(R.id.imgListParceiros);
			TextView txtNomeParceiro = (TextView) vSolicitacoesItem.findViewById(R.id.txtNomeParceiro);
			TextView txtData = (TextView)vSolicitacoesItem.findViewById(R.id.txtData);
			TextView txtValor = (TextView)vSolicitacoesItem.findViewById(R.id.txtValor);
			TextView txtNNota = (TextView)vSolicitacoesItem.findViewById(R.id.txtNNota);
			TextView txtStatus = (TextView)vSolicitacoesItem.findViewById(R.id.txtStatus);
			TextView txtResposta = (TextView)vSolicitacoesItem.findViewById(R.id.txtResposta);
			TextView txtRemover = (TextView)vSolicitacoesItem.findViewById(R.id.txtRemover);
			
			View imgStatus = vSolicitacoesItem.findViewById(R.id.imgStatus);

			// getString throws if "foto" is missing, which leaves the already shown dialog
			// unfilled. The fields below use optString and fall back to "".
			iLoader.displayImage(objSolicit.getString("foto"), imgListParceiros, optDefault);
			
			txtNomeParceiro.setText(objSolicit.optString("nomeFantasia"));
			txtData.setText(objSolicit.optString("dataCompra"));

			txtValor.setText("R$ " + Conversor.numeroParaReal(objSolicit.optString("valor")));
			txtNNota.setText(objSolicit.optString("numeroNota"));
			txtResposta.setText(objSolicit.optString("resposta"));
			
			// The solicitation id travels in the link's tag and is read back on click.
			txtRemover.setTag(objSolicit.optString("idSolicitacao"));
			
			txtRemover.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			txtRemover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
					excluirSolicitacao(v.getTag().toString());
				}
			});

			// A missing "confirmado" reads as 0 and shows as under analysis. Only status 0 shows
			// the remove link. Other values keep the layout defaults.
			switch(objSolicit.optInt("confirmado")){
			case 0:
				txtStatus.setText("em Análise");
				imgStatus.setBackgroundResource(R.drawable.round_corners_status_cinza);
				txtRemover.setVisibility(View.VISIBLE);
				break;
			case 1:
				txtStatus.setText("Aprovada");
				txtStatus.setTextColor(getResources().getColor(R.color.verde_43B51F));
				imgStatus.setBackgroundResource(R.drawable.round_corners_status_verde);
				break;
			case 2:
				txtStatus.setText("Negada");
				txtStatus.setTextColor(getResources().getColor(R.color.vermelho_BE0707));
				imgStatus.setBackgroundResource(R.drawable.round_corners_status_vermelho);
				break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
