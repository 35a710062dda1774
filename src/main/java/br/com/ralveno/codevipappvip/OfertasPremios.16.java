package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Item;
import br.com.ralveno.util.PerfilVipItem;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import java.util.ArrayList;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks{
	

	/**
	 * atualizarPerfil reaches the application through this static reference. It must be set before
	 * that method runs.
	 */
	public static Activity a;
	private View mPlaceholderView;
	private TextView txtGuardarVip;
	private TextView txtTransDuende;
	private TextView txtQtdMoedas;
	private RelativeLayout mQuickReturnView;
	private View vGaleraVip;
	private long tempoCroPote = 0;
	/**
	 * Each pot branch sets this flag; it is false when the pot is locked or holds no coins.
	 */
	private boolean possuiMoedasNoPote = true;
	private View vLayoutGuardarTransformar;
	private AlertDialog dialogGuardarTransformar;
	private String numCatadas = "10";
	private SharedPreferences settings;
	private ArrayList<Item> items = new ArrayList<Item>();
	private JSONObject dadosVip, objPntAcum, objVerPontos;
	private Context ctx = this;
	private ConnectivityManager connectivityManager;
	private LayoutInflater inflater = null;
	private android.os.Handler h = new Handler();


	public void mostrarMeusCupons(final View v){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfertasPremios.this);
		final View meusCuponsView = inflater.inflate(R.layout.activity_meus_cupom_dialog, null);
		AsyncTask<Void, Void, Void> taskMeusCupons = new AsyncTask<Void, Void, Void>(){
			JSONArray arrayNrosComprados;
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				try{
					// The view's tag is sent as the ids parameter of the request.
					String jsonMeusNros = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControleSorteio&o=meusNumerosCupons&ids="+v.getTag());
					JSONObject objMeusNros = new JSONObject(jsonMeusNros);
					if(objMeusNros.getBoolean("success")){
						arrayNrosComprados = objMeusNros.getJSONArray("numeros");
					}else{
						// An unsuccessful reply leaves an empty array, so the dialog shows a count
						// of 0.
						arrayNrosComprados = new JSONArray();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				try{
					FlowLayout flowLayoutNroCuponsComprados = (FlowLayout) meusCuponsView.findViewById(R.id.flowLayoutNroCuponsComprados);
					TextView txtqtdCupomComprados = (TextView) meusCuponsView.findViewById(R.id.txtqtdCupomComprados);
					TextView txtNrosEscolhidos = (TextView) meusCuponsView.findViewById(R.id.txtNrosEscolhidos);
					View viewLinhaMeusCupons1 = (View) meusCuponsView.findViewById(R.id.viewLinhaMeusCupons1);

					flowLayoutNroCuponsComprados.removeAllViews();
					txtqtdCupomComprados.setText(String.valueOf(arrayNrosComprados.length()));

					// The heading and divider are made visible only when at least one number was
					// returned.
					if(arrayNrosComprados.length() != 0){
						txtNrosEscolhidos.setVisibility(View.VISIBLE);
						viewLinhaMeusCupons1.setVisibility(View.VISIBLE);
					}

					for(int i = 0; i < arrayNrosComprados.length(); i++){
						View viewNroCupons = inflater.inflate(R.layout.list_nro_cupons, null);
						TextView txtNroCupom = (TextView) viewNroCupons.findViewById(R.id.txtNroCupom);
						txtNroCupom.setOnClickListener(null);
						txtNroCupom.setText(arrayNrosComprados.getJSONObject(i).getString("numero"));
						flowLayoutNroCuponsComprados.addView(viewNroCupons);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		// On API 11 and later this runs on the thread pool, so it does not wait behind other
		// AsyncTasks on the serial executor.
		if(Build.VERSION.SDK_INT >= 11){
			taskMeusCupons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			taskMeusCupons.execute(null);
		}

		alertDialogBuilder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.cancel();
			}
		});
		// The dialog opens at once; the number list fills in when the background task finishes.
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setView(meusCuponsView);
		alertDialog.show();
	}

	public void visualizarParceiro(View v){
		// The tag must look like "prefix-id"; the part after the first dash is parsed as an int.
		// Without a dash or a number this throws.
		String idParceiro = v.getTag().toString().split("-")[1];

		mQuickReturnView.clearAnimation();
		mQuickReturnView.setVisibility(View.GONE);
		mPlaceholderView.setVisibility(View.GONE);
		selectItem("7",Integer.parseInt(idParceiro));
	}

	//Atualiza a tela de perfil com os pontos atuais
	public void atualizarPerfil(){
		try{
			String codigo = dadosVip.getString("codigo");
			String posTopVip = "";
			try{
				posTopVip = objPntAcum.getString("posTopVip");
			}catch (Exception e){
				e.printStackTrace();
			}

			// JSON nulls arrive from getString as the text "null", so the literal is compared
			// here. posTopVip stays "" if the lookup above failed.
			if(codigo.equals("null")){
				codigo = "Visitante";
			}
			if(posTopVip.equals("null")){
				posTopVip = "0";
			}
			if(posTopVip.equals("null")){
				posTopVip = "0";
			}
			// Slot 0 of items holds the profile entry and is replaced in place. With an empty
			// list, or any missing key, the exception is swallowed and the old entry stays.
			items.remove(0);
			items.add(0,
					new PerfilVipItem(3,
							dadosVip.getString("id"),
							codigo,
							dadosVip.getString("apelido"),
							settings.getString("PrefFoto", ""),
							objPntAcum.getString("nivel"),
							objPntAcum.getString("porcentagem"),
							posTopVip,
							numCatadas,
							objPntAcum.getString("pontos"),
							dadosVip.getString("cidade")+"-"+dadosVip.getString("uf"),
							dadosVip.getString("dicas"),
							dadosVip.getString("seguidores"),
							dadosVip.getString("seguindo")));
		}catch (Exception e){
		}
		// This local shadows the settings field. It stores the whole objPntAcum JSON under
		// "PrefPontos" even when rebuilding the list entry failed.
		SharedPreferences settings = getSharedPreferences("Preferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PrefPontos", objPntAcum.toString());
		editor.commit();

		View vPerfilVip = ((Codevip)a.getApplication()).getvPerfilVip();

		try{
			TextView txtListNivelVip = (TextView) vPerfilVip.findViewById(R.id.txtListNivelVip);
			TextView txtListPorcent = (TextView) vPerfilVip.findViewById(R.id.txtListPorcent);
			// This reassigns the field to the counter inside the shared profile view kept by the
			// Codevip application.
			txtQtdMoedas = (TextView) vPerfilVip.findViewById(R.id.txtQtdMoedas);
			ProgressBar progBarListInfoVip = (ProgressBar) vPerfilVip.findViewById(R.id.progBarListInfoVip);
			TextView txtDicas = (TextView) vPerfilVip.findViewById(R.id.txtDicas);
			TextView txtSeguindo = (TextView) vPerfilVip.findViewById(R.id.txtSeguindo);
			TextView txtSeguidores = (TextView) vPerfilVip.findViewById(R.id.txtSeguidores);

			// The PerfilVipItem above was built with the previous numCatadas. The value read here
			// is only used by the next call.
			numCatadas = objVerPontos.getString("catadas");
			txtListNivelVip.setText(objPntAcum.getString("nivel"));
			txtListPorcent.setText(objPntAcum.getString("porcentagem")+"% concluído deste nível");
			txtQtdMoedas.setText(objPntAcum.getString("pontos"));
			progBarListInfoVip.setProgress(objPntAcum.getInt("porcentagem"));

			txtDicas.setText(dadosVip.getString("dicas"));
			txtSeguindo.setText(dadosVip.getString("seguindo"));
			txtSeguidores.setText(dadosVip.getString("seguidores"));
		} catch (Exception e){
			e.printStackTrace();
			Log.i("exception", "perfil2: " + e);
		}
	}

	private int tempoCronometro = 0;
	//Metodo para ajuste de todos os acessorios do pote (cadeado imagem do pote e etc)
	public void atualizarPoteNovo(){
		// This local shadows the field and points at the counter in vGaleraVip instead.
		TextView txtQtdMoedas = (TextView) vGaleraVip.findViewById(R.id.txtQtdMoedas);
		final ImageView imgPoteVazio = (ImageView) vGaleraVip.findViewById(R.id.imgPoteVazio);
		final ImageView imgPoteCheio = (ImageView) vGaleraVip.findViewById(R.id.imgPoteCheio);
		final ImageView imgPoteOuroFalso = (ImageView) vGaleraVip.findViewById(R.id.imgPoteOuroFalso);
		final ImageView imgPoteTrancadoOuro = (ImageView) vGaleraVip.findViewById(R.id.imgPoteTrancadoOuro);
		final ImageView imgPoteTrancadoPrata = (ImageView) vGaleraVip.findViewById(R.id.imgPoteTrancadoPrata);
		final View layoutRodape = (View) vGaleraVip.findViewById(R.id.layoutRodape);
		final ImageView imgCadeadoAberto = (ImageView) vGaleraVip.findViewById(R.id.imgCadeadoAberto);
		ImageView imgCadeadoFechado = (ImageView) vGaleraVip.findViewById(R.id.imgCadeadoFechado);
		final TextView txtAvisoPote = (TextView) vGaleraVip.findViewById(R.id.txtAvisoPote);
		final TextView txtNumMoedasMeuPote = (TextView) vGaleraVip.findViewById(R.id.txtNumMoedasMeuPote);
		final Chronometer cronPote = (Chronometer) vGaleraVip.findViewById(R.id.cronPote);

		try{
			txtQtdMoedas.setText(objPntAcum.getString("pontos"));
			tempoCronometro = objVerPontos.getInt("tempoCronometro");
			// tempoPre is the end of a three-hour window in epoch seconds (3*60*60 = 10800). Each
			// tick shows tempoPre minus now minus tempoCronometro. For example, with
			// tempoCronometro = 3600 the display starts at 7200 s, shown as "02h 00min".
			final long tempoPre = (3 *  60 * 60) + System.currentTimeMillis() / 1000;

			// Every pot image, padlock and label is reset first, so each branch below only has to
			// show its own pieces. The view is reused between calls. The empty pot is INVISIBLE
			// rather than GONE, so it keeps its space in the layout.
			imgPoteVazio.setVisibility(View.INVISIBLE);
			imgPoteCheio.setVisibility(View.GONE);
			imgPoteOuroFalso.setVisibility(View.GONE);
			imgPoteTrancadoOuro.setVisibility(View.GONE);
			imgPoteTrancadoPrata.setVisibility(View.GONE);
			imgCadeadoAberto.setVisibility(View.GONE);
			imgCadeadoFechado.setVisibility(View.GONE);
			txtNumMoedasMeuPote.setVisibility(View.GONE);
			txtAvisoPote.setVisibility(View.VISIBLE);
			layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_laranja);

			// Order matters: a locked pot wins over fake gold, and fake gold wins over the open
			// pot. A gold padlock shows no countdown; only a silver one does.
			if(objVerPontos.getBoolean("trancado")){
				possuiMoedasNoPote = false;
				imgCadeadoFechado.setVisibility(View.VISIBLE);
				if(objVerPontos.getString("tipoCadeado").equals("ouro")){
					imgPoteTrancadoOuro.setVisibility(View.VISIBLE);
					txtAvisoPote.setText(getString(R.string.pote_protegido));
				}else if(objVerPontos.getString("tipoCadeado").equals("prata")){
					// This converts the server's relative tempoRestante (seconds) into an absolute
					// epoch-second deadline. The countdown then stays correct however late each
					// tick fires.
					final long tempoRestantePrata = objVerPontos.getInt("tempoRestante") + (System.currentTimeMillis() / 1000);

					imgPoteTrancadoPrata.setVisibility(View.VISIBLE);
					layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_prata);

					cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
						public void onChronometerTick(Chronometer cArg) {
							tempoCroPote = tempoRestantePrata - (System.currentTimeMillis() / 1000);
							// Once the deadline has passed the chronometer is stopped before
							// executarPull, so the listener cannot trigger the refresh again.
							if (tempoCroPote >= 0) {
								// Hours wrap at 24 and minutes at 60, so 3725 s shows as "01h
								// 02min". Periods of a day or more lose the whole days.
								int s = (int) tempoCroPote % 60;
								int m = (int) ((tempoCroPote / 60) % 60);
								int h = (int) ((tempoCroPote / 3600) % 24);

								String mm = m < 10 ? "0" + m : m + "";
								String hh = h < 10 ? "0" + h : h + "";

								txtAvisoPote.setText(getString(R.string.desbloqueio, hh+"h "+mm+"min"));
							} else {
								cronPote.stop();
								try {
									Thread.sleep(5000);
									executarPull();
								} catch (InterruptedException ex) {
									Thread.currentThread().interrupt();
								}
							}
						}
					});
					cronPote.start();
				}
			}
			else if(!objVerPontos.isNull("ouroFalso") && objVerPontos.getBoolean("ouroFalso")){
				possuiMoedasNoPote = true;
				imgPoteOuroFalso.setVisibility(View.VISIBLE);
				txtNumMoedasMeuPote.setText(objVerPontos.getString("total"));
				txtNumMoedasMeuPote.setBackgroundResource(R.drawable.textview_moedas_pote_verde);
				txtNumMoedasMeuPote.setVisibility(View.VISIBLE);
				layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_verde);
				cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
					public void onChronometerTick(Chronometer cArg) {
						tempoCroPote = tempoPre - (System.currentTimeMillis() / 1000) - tempoCronometro;
						if (tempoCroPote >= 0) {
							int m = (int) ((tempoCroPote / 60) % 60);
							int h = (int) ((tempoCroPote / 3600) % 24);

							String mm = m < 10 ? "0" + m : m + "";
							String hh = h < 10 ? "0" + h : h + "";

							txtAvisoPote.setText(getString(R.string.proximo_turno, hh+"h "+mm+"min"));
						} else {
							cronPote.stop();
							try {
								Thread.sleep(5000);
								executarPull();
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();
							}
						}
					}
				});
				cronPote.start();
			}
			else{
				imgCadeadoAberto.setVisibility(View.VISIBLE);
				int saldo;
				// A JSON null comes back from getString as the text "null", so it is read here as
				// a balance of zero.
				if(objVerPontos.getString("saldo").equals("null")){
					saldo = 0;
				}else{
					saldo = objVerPontos.getInt("saldo");
				}
				// The pot counts as empty only when both saldo and total are at or below zero.
				// With a positive saldo and no total, the else branch below still shows the empty
				// image but runs the turn countdown.
				if(saldo <= 0 && objVerPontos.getInt("total") <= 0){
					possuiMoedasNoPote = false;
					imgPoteVazio.setVisibility(View.VISIBLE);
					txtAvisoPote.setVisibility(View.VISIBLE);
					txtAvisoPote.setText("Sem moedas");
				}else{
					possuiMoedasNoPote = true;
					if(objVerPontos.getInt("total") > 0){
						imgPoteCheio.setVisibility(View.VISIBLE);
						txtNumMoedasMeuPote.setBackgroundResource(R.drawable.textview_moedas_pote);
						txtNumMoedasMeuPote.setText(objVerPontos.getString("total"));
						txtNumMoedasMeuPote.setVisibility(View.VISIBLE);
						cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
							public void onChronometerTick(Chronometer cArg) {
								tempoCroPote = tempoPre - (System.currentTimeMillis() / 1000) - tempoCronometro;
								if (tempoCroPote >= 0) {
									int m = (int) ((tempoCroPote / 60) % 60);
									int h = (int) ((tempoCroPote / 3600) % 24);

									String mm = m < 10 ? "0" + m : m + "";
									String hh = h < 10 ? "0" + h : h + "";

									txtAvisoPote.setText(getString(R.string.proximo_turno, hh+"h "+mm+"min"));
								} else {
									cronPote.stop();
									try {
										Thread.sleep(5000);
										executarPull();
									} catch (InterruptedException ex) {
										Thread.currentThread().interrupt();
									}
								}
							}
						});
						cronPote.start();
					}else{
						imgPoteVazio.setVisibility(View.VISIBLE);
						layoutRodape.setBackgroundResource(R.drawable.relative_bottom_pote_laranja);
						cronPote.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
							public void onChronometerTick(Chronometer cArg) {
								tempoCroPote = tempoPre - (System.currentTimeMillis() / 1000) - tempoCronometro;
								if (tempoCroPote >= 0) {
									int m = (int) ((tempoCroPote / 60) % 60);
									int h = (int) ((tempoCroPote / 3600) % 24);

									String mm = m < 10 ? "0" + m : m + "";
									String hh = h < 10 ? "0" + h : h + "";

									txtAvisoPote.setText(getString(R.string.proximo_turno, hh+"h "+mm+"min"));
								} else {
									cronPote.stop();
									try {
										Thread.sleep(5000);
										executarPull();
									} catch (InterruptedException ex) {
										Thread.currentThread().interrupt();
									}
								}
							}
						});
						cronPote.start();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void abrirGuardarMoeda(View v){
		// The tag must be an integer: 0 means no coins, 1 means coins can be saved or transformed,
		// 2 means already transformed. Any other value keeps the layout's own texts.
		int tag = Integer.parseInt(v.getTag().toString());
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfertasPremios.this);
		vLayoutGuardarTransformar = inflater.inflate(R.layout.layout_dialog_guardar_transformar, null);

		TextView txtExplicacao = (TextView) vLayoutGuardarTransformar.findViewById(R.id.txtExplicacao);
		txtGuardarVip = (TextView) vLayoutGuardarTransformar.findViewById(R.id.txtGuardarVip);
		txtTransDuende = (TextView) vLayoutGuardarTransformar.findViewById(R.id.txtTransDuende);

		txtExplicacao.setMovementMethod(LinkMovementMethod.getInstance());
		// ORing in the underline keeps the paint flags already set on the text.
		txtExplicacao.setPaintFlags(txtExplicacao.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtExplicacao.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				View vLayoutExplicacao = inflater.inflate(R.layout.layout_explicacao, null);
				AlertDialog dialogExplicacao = alertDialogBuilder.create();
				dialogExplicacao.setView(vLayoutExplicacao, 0, 0, 0, 0);
				dialogExplicacao.show();
			}
		});

		switch(tag){
			case 0:
				txtGuardarVip.setText("Você não tem moedas para guardar!");
				txtTransDuende.setText("Você não tem moedas para apostar!");
				break;
			case 1:
				txtGuardarVip.setText("Guardar moedas!");
				txtTransDuende.setText("Transformar em ouro falso!");
				break;
			case 2:
				txtGuardarVip.setText("Suas moedas são falsas!");
				txtTransDuende.setText("Você apostou suas moedas, agora é só esperar!");
				break;
			default:
				break;
		}
		dialogGuardarTransformar = alertDialogBuilder.create();
		dialogGuardarTransformar.setCanceledOnTouchOutside(true);
		// Zero spacing lets the custom layout fill the whole dialog.
		dialogGuardarTransformar.setView(vLayoutGuardarTransformar, 0, 0, 0, 0);
		dialogGuardarTransformar.show();
	}
}
