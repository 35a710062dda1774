package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements
		OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {

	private RelativeLayout layoutPai;
	private int ultConteudoAberto;
	private int conteudoAberto;
	private TextView txtNumNotif;
	private ImageView imgNotif;
	private String notifCount = "0";
	private boolean jaVibrou = false;
	private DisplayImageOptions optDefault;
	private ArrayList<String> notificacoes = new ArrayList<String>();
	private ActionBar actionBar;
	private RelativeLayout layoutReservar;
	private String tipo;
	private String idPost = "";
	private RelativeLayout layoutNovasDicas;
	private Handler h = new Handler();
	private View mPlaceholderView;
	private String dtUltNotif;
	private JSONObject objNotif;
	private boolean podeExecutarPull = true;
	private PullToRefreshLayout mPullToRefreshLayout;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout layoutInfoExp;

	private AlertDialog dialogTrancarPote;

	/**
	 * Fetches the lock plans in the background and shows the purchase dialog. A countdown appears
	 * while the next purchase is not yet allowed.
	 */
	public void opcoesTrancarPote(View v) {
		// Executa em segundo plano
		AsyncTask<Void, Void, Void> taskOpcTrancar = new AsyncTask<Void, Void, Void>() {
			JSONObject objplanosCadeado;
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
					// Para usar a API HTTP
					String jsonPlanosCadeado = ConexaoHttpClient
							.executaHttpGet(connectivityManager,
									"c=ControlePontos&o=planosCadeado");

					objplanosCadeado = new JSONObject(jsonPlanosCadeado);

				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				// The progress dialog is dismissed before the result is inspected, so it also
				// closes when the request failed.
				if (pd != null) {
					pd.dismiss();
				}
				try {
					// If the request threw, objplanosCadeado is null. getBoolean then throws, and
					// the generic error toast below is shown.
					if (objplanosCadeado.getBoolean("success")) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								ctx);

						View vLayoutComprarCad = inflater.inflate(
								R.layout.layout_comprar_cadeado, null);

						final Chronometer cronCad = (Chronometer) vLayoutComprarCad
								.findViewById(R.id.cronCad);
						final TextView txtProximaCompra = (TextView) vLayoutComprarCad
								.findViewById(R.id.txtProximaCompra);
						Button btnMoedasCadPrata = (Button) vLayoutComprarCad
								.findViewById(R.id.btnMoedasCadPrata);

						final int tempoRestante = objplanosCadeado
								.getInt("tempoRestante");

						// tempoRestante is an absolute deadline in epoch seconds, so subtracting
						// the current epoch seconds gives the seconds left. If the deadline is
						// 3725 s ahead, the value is 3725. At zero or below, the countdown is
						// never started and the silver-coin button stays visible.
						long tempoCronCad = tempoRestante
								- (System.currentTimeMillis() / 1000L);

						cronCad.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

							@Override
							public void onChronometerTick(Chronometer cArg) {
								// The time left is recomputed from the wall clock on every tick
								// rather than counted down, so the display stays correct after the
								// dialog was paused or ticks were delayed.
								long tempoCronCad = tempoRestante
										- (System.currentTimeMillis() / 1000L);

								if (tempoCronCad >= 0) {
									// A value of 3725 gives h=1, m=2, s=5, shown as "01:02:05".
									// Hours wrap at 24, so 90000 s (25 h) shows "01:00:00".
									int s = (int) tempoCronCad % 60;
									int m = (int) (tempoCronCad / 60) % 60;
									int h = (int) (tempoCronCad / (60 * 60) % 24);

									String ss, mm, s1;

									ss = s < 10 ? "0" + s : s + "";
									mm = m < 10 ? "0" + m : m + "";
									s1 = h < 10 ? "0" + h : h + "";

									txtProximaCompra.setText("Próxima compra em: "
											+ s1 + ":" + mm + ":" + ss);
								} else {
									// Once the deadline has passed, the screen is refreshed and
									// the chronometer is stopped. Without stop() the refresh would
									// fire again on every following tick.
									executarPull();
									cronCad.stop();
								}
							}
						});

						if (tempoCronCad > 0) {
							btnMoedasCadPrata.setVisibility(View.GONE);
							txtProximaCompra.setVisibility(View.VISIBLE);
							cronCad.start();
						}

						dialogTrancarPote = alertDialogBuilder.create();
						dialogTrancarPote.setCanceledOnTouchOutside(true);
						// Zero padding and a transparent background make only the inflated layout
						// visible.
						dialogTrancarPote.setView(vLayoutComprarCad, 0, 0, 0, 0);
						dialogTrancarPote.getWindow().setBackgroundDrawable(
								new ColorDrawable(0));
						dialogTrancarPote.show();

					} else {
						Toast.makeText(ctx,
								objplanosCadeado.getString("errors"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx, "Ops, um erro ocorreu.\nTente novamente!",
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// Inicia a tarefa em segundo plano
		if (Build.VERSION.SDK_INT >= 11)
			taskOpcTrancar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			taskOpcTrancar.execute((Void) null);
	}

	/**
	 * Asks for confirmation before destrancarPote runs. "Não" only closes the dialog.
	 */
	public void destrancarPoteCadeado(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

		// set title
		alertDialogBuilder.setTitle("Atenção!");

		// set dialog message
		alertDialogBuilder
				.setMessage(
						"Deseja destrancar seu pote? Lembre-se que para trancá-lo novamente custará algumas moedas.")
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						destrancarPote();

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(ns);
		// Removes every notification this app has posted, not only the ones listed here.
		nMgr.cancelAll();
	}

	private boolean fimPrimeiraVez = true;
	private CharSequence mTitle;
	/**
	 * Inner listeners and tasks use this reference to reach the activity.
	 */
	private Context ctx = this;
	private LinearLayout linearLayoutOport;
	private LinearLayout linearLayoutNotif;
	private LinearLayout linearDetalheOport;
	private LinearLayout linearEmpresas;
	private LinearLayout linearExperiencias;
	private LinearLayout linearGaleraVIP;
	private LinearLayout linearSolicitacoes;
	private RelativeLayout layoutBtnDicas;
	private RelativeLayout layoutBtnEmpresas;
	private RelativeLayout layoutBtnOfertas;
	private RelativeLayout layoutBtnPromocoes;
	private ProgressBar progBarFeedOport;
	private String semInternet = "Verifique sua conexão da internet e tente novamente!";
	private View vi = null;
	private ConnectivityManager connectivityManager;
	private LayoutInflater inflater = null;
	private ImageLoader iLoader;
	private SharedPreferences settings;

	/**
	 * Toggles the notification screen. visualRapida true while it is open restores the previous
	 * screen; otherwise the list is loaded.
	 */
	public void visualizarNotificacoes(final Boolean visualRapida) {
		try {
			txtNumNotif.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With conteudoAberto == 0 the notification list is on screen. A quick view then closes it
		// and restores the screen saved in ultConteudoAberto instead of reloading the list.
		if (conteudoAberto == 0 && visualRapida) {
			imgNotif.setImageResource(R.drawable.not_desativ);
			linearLayoutNotif.setVisibility(View.GONE);
			mPlaceholderView.setVisibility(View.VISIBLE);
			if (ultConteudoAberto == 1 || ultConteudoAberto == 2
					|| ultConteudoAberto == 3) {
				if (ultConteudoAberto == 1) {
					alterarSelecaoBotao(layoutBtnOfertas);
				} else if (ultConteudoAberto == 2) {
					alterarSelecaoBotao(layoutBtnPromocoes);
				} else if (ultConteudoAberto == 3) {
					alterarSelecaoBotao(layoutBtnEmpresas);
				}

				linearLayoutOport.setVisibility(View.VISIBLE);
				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
			} else if (ultConteudoAberto == 4) {
				alterarSelecaoBotao(layoutBtnOfertas);
				linearDetalheOport.setVisibility(View.VISIBLE);
				layoutReservar.setVisibility(View.VISIBLE);

				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
				// Returning to the detail screen (4) resets the saved screen to 1, so leaving the
				// detail later goes back to the list of offers.
				ultConteudoAberto = 1;
			} else if (ultConteudoAberto == 5) {
				linearGaleraVIP.setVisibility(View.VISIBLE);
				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
			} else if (ultConteudoAberto == 6) {
				alterarSelecaoBotao(layoutBtnEmpresas);
				linearEmpresas.setVisibility(View.VISIBLE);
				getSupportActionBar().setTitle(mTitle);
				conteudoAberto = ultConteudoAberto;
			} else if (ultConteudoAberto == 7 || ultConteudoAberto == 8
					|| ultConteudoAberto == 9) {
				if (Build.VERSION.SDK_INT >= 11) {
					mPullToRefreshLayout.setEnabled(true);
				}

				if (ultConteudoAberto == 7) {
					alterarSelecaoBotao(layoutBtnDicas);
					layoutInfoExp.setVisibility(View.VISIBLE);
				}

				linearExperiencias.setVisibility(View.VISIBLE);
				actionBar.setTitle(mTitle);

				actionBar.setLogo(R.drawable.logo);

				conteudoAberto = ultConteudoAberto;

			} else {
				Log.i("teste", "default: " + ultConteudoAberto);
				alterarSelecaoBotao(layoutBtnDicas);
				layoutInfoExp.setVisibility(View.VISIBLE);

				linearExperiencias.setVisibility(View.VISIBLE);
				actionBar.setTitle(mTitle);

				actionBar.setLogo(R.drawable.logo);

				conteudoAberto = ultConteudoAberto;
			}
		} else if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
			// Pull-to-refresh is disabled while notifications are shown and re-enabled only when
			// returning to screens 7 to 9.
			if (Build.VERSION.SDK_INT >= 11) {
				mPullToRefreshLayout.setEnabled(false);
			}

			layoutInfoExp.setVisibility(View.GONE);
			linearLayoutOport.setVisibility(View.GONE);
			linearDetalheOport.setVisibility(View.GONE);
			linearGaleraVIP.setVisibility(View.GONE);
			linearEmpresas.setVisibility(View.GONE);
			linearExperiencias.setVisibility(View.GONE);
			layoutReservar.setVisibility(View.GONE);
			layoutNovasDicas.setVisibility(View.GONE);
			mPlaceholderView.setVisibility(View.GONE);
			linearSolicitacoes.setVisibility(View.GONE);

			layoutPai.setPadding(0, 0, 0, 0);

			alterarSelecaoBotao(null);

			cancelNotification();
			// The list is being viewed, so the unread count resets to zero.
			notifCount = "0";
			try {
				imgNotif.setImageResource(R.drawable.not_ativ);
			} catch (Exception e) {

			}

			// The current screen is saved only when one is open, so opening notifications twice in
			// a row never overwrites the saved screen with 0. The double negation means the logo
			// is swapped only when leaving screen 7 or 9.
			if (conteudoAberto != 0) {
				if (!(conteudoAberto != 7 && conteudoAberto != 9)) {
					actionBar.setLogo(R.drawable.ic_launcher);
				}
				ultConteudoAberto = conteudoAberto;
			}
			conteudoAberto = 0;
			getSupportActionBar().setTitle("Notificações");

			// Executa em segundo plano
			AsyncTask<Void, Void, Void> taskNotificacoes = new AsyncTask<Void, Void, Void>() {

				JSONArray arrayNotif;

				@Override
				protected void onPreExecute() {
					progBarFeedOport.setVisibility(View.VISIBLE);
					// Blocks pull-to-refresh while the request runs. onPostExecute sets it back to
					// true on every path, including failures and results that are discarded.
					podeExecutarPull = false;
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						if (ConexaoHttpClient
								.isNetworkAvailable(connectivityManager)) {
							// A quick view loads the first 7 items once and reuses the cached
							// objNotif afterwards. Otherwise the next 20 items are requested, with
							// dtUltNotif as the paging cursor.
							if (visualRapida) {
								if (objNotif == null) {
									// Para usar a API HTTP
									String jsonResult = ConexaoHttpClient
											.executaHttpGet(
													connectivityManager,
													"c=Gerenciador&o=retornarNotificacoes&q="
															+ 7);

									objNotif = new JSONObject(jsonResult);
								}

								arrayNotif = objNotif
										.getJSONArray("notificacoes");
								notifCount = "0";
								jaVibrou = false;
								notificacoes = new ArrayList<String>();
							} else {
								// Para usar a API HTTP
								String jsonResult = ConexaoHttpClient
										.executaHttpGet(
												connectivityManager,
												"c=Gerenciador&o=retornarNotificacoes&q="
														+ 20
														+ "&dt="
														+ URLEncoder.encode(
																dtUltNotif,
																"UTF-8"));

								arrayNotif = new JSONObject(jsonResult)
										.getJSONArray("notificacoes");
							}
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ctx, semInternet,
											Toast.LENGTH_LONG).show();

								}
							});
						}
					} catch (JSONException e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ctx, "Sem notificações",
										Toast.LENGTH_LONG).show();
							}
						});

						arrayNotif = null;
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;

				}

				@Override
				protected void onPostExecute(Void result) {
					// If the user left the notification screen while the request ran, the result
					// is dropped. Only a quick view clears the list; paging appends to it.
					if (conteudoAberto == 0) {
						if (visualRapida)
							linearLayoutNotif.removeAllViews();

						try {

							for (int i = 0; i < arrayNotif.length(); i++) {
								// This local shadows the cached objNotif field. The click
								// listeners below capture this per-item object.
								final JSONObject objNotif = arrayNotif
										.getJSONObject(i);

								View vi = inflater.inflate(
										R.layout.list_notificacoes, null);

								final RelativeLayout layoutPaiListaNotificacao = (RelativeLayout) vi
										.findViewById(R.id.layoutPaiListaNotificacao);
								ImageView imgListParceiros = (ImageView) vi
										.findViewById(R.id.imgListNotif);
								TextView txtTituloNotif = (TextView) vi
										.findViewById(R.id.txtTituloNotif);
								TextView txtTempoNotif = (TextView) vi
										.findViewById(R.id.txtTempoNotif);

								if (objNotif.getInt("visualizada") == 0)
									layoutPaiListaNotificacao
											.setBackgroundResource(R.color.cinza_F0F0F0);

								switch (objNotif.getInt("tipoacao_id")) {
								case 7: {
									String tipo = "p";
									// The tag carries a type prefix and the item id as
									// "p-<acao_id>" or "o-<acao_id>". The same view is then passed
									// to abrirDetalheOport.
									layoutPaiListaNotificacao.setTag(tipo
											+ "-" + objNotif.getString("acao_id"));

									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													if (ConexaoHttpClient
															.isNetworkAvailable(connectivityManager)) {
														// The notification screen is closed first, so the
														// saved screen is restored before the detail view
														// opens.
														visualizarNotificacoes(true);
														actionBar
																.setLogo(R.drawable.ic_launcher);
														abrirDetalheOport(layoutPaiListaNotificacao);
													} else {
														mDrawerLayout.closeDrawers();

														Toast.makeText(ctx,
																semInternet,
																Toast.LENGTH_LONG)
																.show();
													}
												}
											});
									break;
								}
								case 35:
								case 42: {
									String tipo = "o";
									layoutPaiListaNotificacao.setTag(tipo
											+ "-" + objNotif.getString("acao_id"));
									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													if (ConexaoHttpClient
															.isNetworkAvailable(connectivityManager)) {
														visualizarNotificacoes(true);
														abrirDetalheOport(layoutPaiListaNotificacao);
														actionBar
																.setLogo(R.drawable.ic_launcher);
													} else {
														mDrawerLayout.closeDrawers();

														Toast.makeText(ctx,
																semInternet,
																Toast.LENGTH_LONG)
																.show();
													}

												}
											});
									break;
								}

								case 27:
									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													mDrawerLayout.openDrawer(3);
												}
											});
									break;
								case 40:
								case 41:
								case 44:
									layoutPaiListaNotificacao
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													visualizarNotificacoes(true);
													try {
														idPost = objNotif
																.getString("acao_id");
													} catch (Exception e) {
														e.printStackTrace();
													}

													selectItem("6", 3);

												}
											});
									break;
								}

								String nomeAtor = objNotif
										.getString("nomeAtor");
								String objetoAcao = objNotif
										.getString("objetoAcao");
								String posTexto = objNotif
										.getString("posTexto");
								String preTexto = objNotif
										.getString("preTexto");

								try {
									SharedPreferences settings = ctx.getSharedPreferences(
											"Preferences", Context.MODE_PRIVATE);
									JSONObject objSessao = new JSONObject(
											settings.getString("PrefSessao", ""));

									// The author is shown as "Você" when it matches the nickname
									// in the stored session. If the session is missing or
									// unreadable, the raw texts are kept.
									if (nomeAtor.equals(objSessao
											.getJSONObject("dadosVip").getString(
													"apelido"))) {
										nomeAtor = "Você";
									}

									// Absent fields arrive as the literal string "null".
									// objetoAcao gets a leading space unless it already starts
									// with ": ".
									if (objetoAcao.equals("null"))
										objetoAcao = "";
									else if (!objetoAcao.startsWith(": "))
										objetoAcao = " " + objetoAcao;

									if (posTexto.equals("null"))
										posTexto = "";

									if (preTexto.equals("null"))
										preTexto = "";
								} catch (Exception e) {
									e.printStackTrace();
								}

								txtTituloNotif.setText(nomeAtor + " "
										+ objNotif.getString("preTexto")
										+ objetoAcao + " "
										+ posTexto);

								txtTempoNotif.setText("há "
										+ objNotif.getString("momentoUsar")
										+ " atrás");

								// Exibe a imagem
								iLoader.displayImage(objNotif.getString("foto"),
										imgListParceiros, optDefault);

								linearLayoutNotif.setVisibility(View.VISIBLE);
								linearLayoutNotif.addView(vi);

								// The last item's "momento" becomes the cursor for the next page
								// request.
								if (i == (arrayNotif.length() - 1))
									dtUltNotif = objNotif.getString("momento");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						visualizarTodasNotificacoes();

						progBarFeedOport.setVisibility(View.GONE);
						fimPrimeiraVez = true;
					}

					podeExecutarPull = true;
				}

			};

			// Inicia a tarefa em segundo plano
			if (Build.VERSION.SDK_INT >= 11)
				taskNotificacoes
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				taskNotificacoes.execute((Void) null);
		} else
			Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();

	}

}
