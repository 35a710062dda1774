package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {
	
	private LayoutInflater inflater = null;
	private Context ctx = this;
	private PullToRefreshLayout mPullToRefreshLayout;
	private boolean fimPrimeiraVez = true;
	private SharedPreferences settings;
	private ActionBar actionBar;
	
	private JSONObject objInfoVip;
	
	/* Linear layout geral */
	private LinearLayout linearExperiencias;
	
	/**
	 * Paging cursors start at "0". montarExperiencias copies the profile or experience cursor into
	 * idUltimoPost before each load.
	 */
	private String idUltimoPost = "0", idUltimoPostExperiencia = "0", idUltimoPostPerfil = "0";
	private String tipo, idPost = "", cidadeUf;
	/**
	 * jRDicas holds the last type 0 response and paramsOldDicas holds the query it came from. An
	 * empty key never equals a built query, so clearing it forces a refetch.
	 */
	private String jRDicas = "", paramsOldEmpresas = "", paramsOldDicas = "";
	
	private int conteudoAberto;
	
	/* Layout Placeholder */
	private View mPlaceholderView;
	private RelativeLayout mQuickReturnView;
	
	private TextView txtGuardarVip, txtTransDuende;
	private View vLayoutGuardarTransformar;
	private AlertDialog dialogGuardarTransformar;
	private ConnectivityManager connectivityManager;
	private ProgressBar progBarFeedTopo, progBarFeedOport;
	
	private LinearLayout linearExperienciasPerfil;
	private RelativeLayout layoutCabecalhoExperiencias, layoutInfoExp;
	private int ultConteudoAberto;
	private TextView txtCidade;
	private String idUltimoPostParceiro = "0", idObjMarcado, idvExperiencias = "0";
	
	public void guardarMoedas(View v) {
		AsyncTask<Void, Void, Void> taskGuardarMoeda = new AsyncTask<Void, Void, Void>() {
			JSONObject objGuardarPontos;
			ProgressBar pBarGuardar;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				pBarGuardar = (ProgressBar) vLayoutGuardarTransformar.findViewById(R.id.pBarGuardar);

				pBarGuardar.setVisibility(View.VISIBLE);
				txtGuardarVip.setText("");
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePontos&o=guardarPontos");
					// If the request or parse fails, objGuardarPontos stays null and the catch in
					// onPostExecute absorbs the resulting exception.
					objGuardarPontos = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (objGuardarPontos.getBoolean("success")) {
						dialogGuardarTransformar.dismiss();
						// On success the dialog closes, the feed refreshes and the device vibrates
						// for 500 ms. On failure the server's "errors" text replaces the emptied
						// label.
						executarPull();
						
						Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(500);
					} else {
						txtGuardarVip.setText(objGuardarPontos.getString("errors"));
					}

					pBarGuardar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			taskGuardarMoeda.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskGuardarMoeda.execute((Void[]) null);
		}
	}
	
	public void exibirLayoutApostaDuende(View v) {
		RelativeLayout layoutApostaDuende = (RelativeLayout) vLayoutGuardarTransformar
				.findViewById(R.id.layoutApostaDuende);

		txtTransDuende.setVisibility(View.GONE);
		layoutApostaDuende.setVisibility(View.VISIBLE);
	}

	public void transformarAposta(View v) {
		AsyncTask<Void, Void, Void> taskAposta = new AsyncTask<Void, Void, Void>() {
			JSONObject objAposta;
			final ProgressDialog pd = new ProgressDialog(ctx);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Transformando moedas...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					EditText txtNumAposta = (EditText) vLayoutGuardarTransformar.findViewById(R.id.edtNumAposta);
					String txtNumAposta2 = txtNumAposta.getText().toString();
					// Text that is not an integer throws NumberFormatException. objAposta then
					// stays null and onPostExecute falls into its catch.
					int numAposta = Integer.parseInt(txtNumAposta2);

					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("aumentoAposta",
							String.valueOf(numAposta)));

					String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager,
							"c=ControlePontos&o=vipApostaPontosDuende", nameValuePairs);
					objAposta = new JSONObject(jsonResult);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (objAposta.getBoolean("success")) {
						executarPull();
						dialogGuardarTransformar.dismiss();
						
						Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(500);
					} else {
						// On failure the view returns from the bet input to the message text, the
						// reverse of exibirLayoutApostaDuende, and shows the server's "errors"
						// text there.
						TextView txtTransDuende2 = (TextView) vLayoutGuardarTransformar
								.findViewById(R.id.txtTransDuende);
						RelativeLayout layoutApostaDuende = (RelativeLayout) vLayoutGuardarTransformar
								.findViewById(R.id.layoutApostaDuende);
						txtTransDuende2.setVisibility(View.VISIBLE);
						layoutApostaDuende.setVisibility(View.GONE);

						txtTransDuende2.setText(objAposta.getString("errors"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pd != null)
					pd.dismiss();
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			taskAposta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			taskAposta.execute((Void[]) null);
		}
	}
	
	public void fazerLigacao(View v) {
		
		String nro = (String) v.getTag();
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// A "0" is prefixed to the tag, so tag "11999" dials "011999". ACTION_DIAL only opens the
		// dialer with the number filled in and does not place the call.
		callIntent.setData(Uri.parse("tel:0"+nro));
		startActivity(callIntent);
	}
			
	public void abrirCadastroCompleto(View v) {
		Intent it = new Intent(ctx, CompletarCadastro.class);
		
		String tag = (String) v.getTag().toString();
		// The tag is split on "-". "0-abc" gives tipo 1 and emailCel "abc". "abc-x" gives tipo 0
		// and emailCel "abc".
		if (tag.split("-")[0].equals("0")) {
			it.putExtra("tipo", 1);
			it.putExtra("emailCel", tag.split("-")[1]);
	    } else {
	    	it.putExtra("tipo", 0);
	    	it.putExtra("emailCel", tag.split("-")[0]);
		}

    	startActivity(it);
	}
	
	public void mostrarExperiencias(View v) {
		selectItem("6", 6);
	}
		
	private int tipoPesquisa = 0;
	
	@SuppressLint("NewApi")
	public void montarExperiencias(final int tipoExp) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject jsonReturnPost;
			String resultInfoEmpresa = "";
			int tipo;
			
			{
				// The instance initializer copies the final parameter into a mutable field,
				// because doInBackground reassigns tipo for 11.
				tipo = tipoExp;
			}
			
			protected void onPreExecute() {
				super.onPreExecute();
				
				fimPrimeiraVez = false;
				
				if (tipoPesquisa == 0) {
					txtCidade.setText("Pessoas que sigo");
				} else {
					txtCidade.setText(Html.fromHtml("Em <b>" + cidadeUf + "</b>"));
				}

				// Chooses the paging cursor before doInBackground reads it: types 4 and 10 page
				// through a profile feed, every other type pages through the experiences feed.
				if (tipo == 4 || tipo == 10) {
					idUltimoPost = idUltimoPostPerfil;
				} else {
					idUltimoPost = idUltimoPostExperiencia;
				}
				
				// Types 0, 3, 4, 5, 7 and 11 start a fresh listing and clear the containers. Types
				// 2, 8, 9, 12 and 10 append below the current content and only show the lower
				// progress bar.
				if (tipo == 0 || tipo == 3 || tipo == 4 || tipo == 5 || tipo == 7 || tipo == 11) {
					if (tipo == 0) {
						conteudoAberto = 7;
						
						try {
							mQuickReturnView.clearAnimation();
							mQuickReturnView.setVisibility(View.GONE);
							mPlaceholderView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (tipo == 3 || tipo == 5 || tipo == 7 || tipo == 11) {
							if (tipo == 5) {
								conteudoAberto = 12;
								
								if (Build.VERSION.SDK_INT >= 11) {
									// Pull-to-refresh is switched off for type 5 and any running
									// refresh indicator is stopped. Below API 11 it is left as is.
									mPullToRefreshLayout.setEnabled(false);
									mPullToRefreshLayout.setRefreshComplete();
								}
								
							}  else {
								conteudoAberto = 9;
							}
							
							alterarSelecaoBotao(null);
							
							actionBar.setLogo(R.drawable.logo);
							
							mQuickReturnView.clearAnimation();
							mQuickReturnView.setVisibility(View.GONE);
							mPlaceholderView.setVisibility(View.GONE);
						} else {
							// The current screen code is saved before switching to 8, so the
							// previous content stays recorded.
							ultConteudoAberto = conteudoAberto;
							conteudoAberto = 8;
							
							actionBar.setLogo(R.drawable.ic_launcher);
							mQuickReturnView.clearAnimation();
							mQuickReturnView.setVisibility(View.GONE);
							mPlaceholderView.setVisibility(View.GONE);
						}
					}
					setTitle("");

					if (tipo == 4) {
						linearExperiencias.setVisibility(View.GONE);
						layoutCabecalhoExperiencias.setVisibility(View.GONE);
						linearExperienciasPerfil.setVisibility(View.VISIBLE);
						
						linearExperienciasPerfil.removeAllViews();
					} else {
						linearExperienciasPerfil.setVisibility(View.GONE);
						linearExperiencias.setVisibility(View.VISIBLE);
						
						linearExperiencias.removeAllViews();
						linearExperienciasPerfil.removeAllViews();
					}
					
					progBarFeedTopo.setVisibility(View.VISIBLE);
					progBarFeedOport.setVisibility(View.GONE);
				}
				else if (tipo == 2 || tipo == 8 || tipo == 9 || tipo == 12) {
					progBarFeedOport.setVisibility(View.VISIBLE);
					linearExperiencias.setVisibility(View.VISIBLE);
				}
				else if (tipo == 10) {
					progBarFeedOport.setVisibility(View.VISIBLE);
					linearExperiencias.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.VISIBLE);
				}
				
				try {
					final SharedPreferences settings = getSharedPreferences(
							"Preferences", MODE_PRIVATE);
					
					// Type 1 never sets conteudoAberto here, so for it the balloon depends on the
					// value left by an earlier load. Once the user closes it, PrefBalaoInfo
					// becomes "0" and it stays hidden.
					if ((tipo == 0 || tipo == 1) && conteudoAberto == 7 && !settings.getString("PrefBalaoInfo", "").equals("0")) {
						View vBalaoInfo = inflater.inflate(R.layout.layout_balao_info, null);

						final RelativeLayout layoutBalao = (RelativeLayout) vBalaoInfo.findViewById(R.id.layoutBalao);
						ImageView imgFechar = (ImageView) vBalaoInfo.findViewById(R.id.imgFechar);

						layoutBalao.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								selectItem("10",
										10);
							}
						});
						imgFechar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								layoutBalao.setVisibility(View.GONE);

								SharedPreferences.Editor editor = settings.edit();
								editor.putString("PrefBalaoInfo", "0");
								editor.commit();
							}
						});
						
						layoutInfoExp.setVisibility(View.VISIBLE);
						layoutInfoExp.addView(vBalaoInfo);
					} else {
						layoutInfoExp.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String parametros = "";
					if (tipo == 2) {
						parametros = "&idUltPost=" + idUltimoPost;
					} else if (tipo == 3) {
						parametros = "&fide=3&idPost=" + idPost;
					} else if (tipo == 4) {
						parametros = "&fide=1&idv=" + idvExperiencias;
						
						String resultInfoVip = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePerfil&o=getPerfil&idVip=" + idvExperiencias);
						objInfoVip = new JSONObject(resultInfoVip);
					} else if (tipo == 10) {
						parametros = "&idUltPost=" + idUltimoPost + "&fide=1&idv=" + idvExperiencias;
					} else if (tipo == 11) {
						parametros = "&fide=4&idPost=" + idPost;
						// The 11 request is built with fide=4 and then handled as 3, so
						// onPostExecute passes 3 to montarPost, never 11.
						tipo = 3;
					}
				
					String resultPost;
					// Types 5 and 12 query by "empresa", 7 and 8 by "parceiro", and both pass the
					// partner cursor. Only 5 also loads the partner page, so resultInfoEmpresa
					// stays "" for the others.
					if (tipo == 5 || tipo == 7 || tipo == 8 || tipo == 12) {
						if (tipo == 5 || tipo == 12) {
							parametros = "empresa&idUltPost="
									+ idUltimoPostParceiro + "&q=12";
							
							if (tipo == 5) {
								resultInfoEmpresa = ConexaoHttpClient.executaHttpGet(connectivityManager,
									"c=Site&o=carregarPaginaParceiro&idEmp="
										+ idObjMarcado);
							}
						} else if (tipo == 7 || tipo == 8) {
							parametros = "parceiro&idUltPost="
									+ idUltimoPostParceiro + "&q=12";
						}

						resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
								"c=ControlePostagem&o=retrunPostMarcacao&idObjM="
										+ idObjMarcado + "&tipoM=" + parametros);
					} else {
						if (tipoPesquisa == 0 && conteudoAberto == 7) {
							if (tipo == 2) {
								// Type 2 keeps its idUltPost cursor and adds the filter. Every
								// other type replaces its parameters with the filter alone.
								parametros = parametros + "&seguindo=1";
							} else {
								parametros = "&seguindo=1";
							}
							
							String parametroComp = "&q=12" + parametros;
							// Only type 0 reads or fills the jRDicas cache, and only when the
							// query string matches exactly. The two branches build their keys
							// differently ("&q=12..." here, "q=12&idc=..." below), so an entry
							// stored by one branch never matches in the other.
							if (parametroComp.equals(paramsOldDicas) && tipo == 0) {
								resultPost = jRDicas;
							} else {
								resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
										"c=ControlePostagem&o=returnPost&q=12" + parametros);
								
								if (tipo == 0) {
									jRDicas = resultPost;
									paramsOldDicas = "&q=12" + parametros;
								}
							}
						} else {
							if (tipo == 3 || tipo == 4 || tipo == 10 || tipo == 11) {
								resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
										"c=ControlePostagem&o=returnPost&q=12" + parametros);
							} else {
								String parametroComp = "q=12&idc="
										+ settings.getString("PrefIdCidade", "") + parametros;
								
								if (parametroComp.equals(paramsOldDicas) && tipo == 0) {
									resultPost = jRDicas;
								} else {
									resultPost = ConexaoHttpClient.executaHttpGet(connectivityManager,
											"c=ControlePostagem&o=returnPost&q=12"
													+ "&idc="
													+ settings.getString("PrefIdCidade", "") + parametros);
									
									if (tipo == 0) {
										jRDicas = resultPost;
										paramsOldDicas = "q=12&idc=" + settings.getString("PrefIdCidade", "") + parametros;
									}
								}
							}
						}
					}
					
					// If any request or parse fails, jsonReturnPost stays null and montarPost
					// receives null.
					jsonReturnPost = new JSONObject(resultPost);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				montarPost(jsonReturnPost, false, tipo, resultInfoEmpresa);
			}
		};
		// From API 11 on, execute() runs tasks one after another. executeOnExecutor lets this load
		// run alongside other tasks. The same pattern appears in every method of this class.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
	
	public void seguirBotao(final View v) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objSeguir;
			Button bntSeguir;
 
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				 
				bntSeguir = (Button) v;
				
				// Clears the cache key so the next type 0 load refetches the list and reflects the
				// new follow state.
				paramsOldDicas = "";
				// The button is toggled before the request. onPostExecute flips it back when the
				// server does not report success.
				if (bntSeguir.isSelected()) {
					bntSeguir.setSelected(false);
					bntSeguir.setText("Seguir");
				} else {
					bntSeguir.setSelected(true);
					bntSeguir.setText("Seguindo");
				}
			}
 
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=seguir&idVip="+v.getTag().toString());
					objSeguir = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
 
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (!objSeguir.getBoolean("success")) {
						if (bntSeguir.isSelected()) {
							bntSeguir.setSelected(false);
							bntSeguir.setText("Seguir");
						} else {
							bntSeguir.setSelected(true);
							bntSeguir.setText("Seguindo");
						}
						
						Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
	
	public void favoritarBotao(final View v) {
		final Button bntSeguir = (Button) v;
		
		// Clears the cache key for the company list. The selection toggles immediately and the
		// server response is ignored.
		paramsOldEmpresas = "";
		if (bntSeguir.isSelected()) {
			bntSeguir.setSelected(false);
		} else {
			bntSeguir.setSelected(true);
		}
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
 
			@Override
			protected Void doInBackground(Void... params) {
				try {
					ConexaoHttpClient.executaHttpGet(connectivityManager,
							"c=ControlePerfil&o=seguir&idEmpresa="+v.getTag().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
	
	public void convidarBotao(View v) {
		Button bntConvidar = (Button) v;
		
		if (bntConvidar.isSelected()) {
			bntConvidar.setSelected(false);
			bntConvidar.setText("Convidar");
		} else {
			bntConvidar.setSelected(true);
			bntConvidar.setText("Convidado");
		}
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
 
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			// From API 11 on, executeOnExecutor runs the task on the thread pool. Older versions
			// use execute().
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute((Void[]) null);
		}
	}
}
