package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import br.com.ralveno.util.SecurePreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener,ScrollViewListener,ScrollViewExt.Callbacks {
    
    private int posicaoVips = 0;
    private boolean fimPrimeiraVez = true;//indica se ainda está na primeira "excução" do conteudo
    private boolean miniPerfilAberto = false;//indica se o mini perfil do vip foi aberto (na radar VIP)
    private Integer contIduo = 0; // Contagem das Oportunidades
    private Integer contIdup = 0; // Contagem dos Premios
    private boolean isIdParceiro = false;
    private Context ctx = this;
    private SharedPreferences settings;
    private DisplayImageOptions optRounded;
    private ImageLoader iLoader;
    private SecurePreferences preferences; 
    String regid;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout linearLayoutOport,linearLayoutNotif = null;
    private LinearLayout linearExperienciasPerfil, linearDetalheOport;
    private LinearLayout linearExperiencias;
   
    private LinearLayout linearEmpresas;

    private LinearLayout linearGaleraVIP;
    private LocationListener ll;
    private LocationManager locationManager;
    public static Activity a;
    private JSONObject dadosVip, objPntAcum;
    private LinearLayout linearSolicitacoes;
    private LinearLayout linearComoFunciona;
	private LinearLayout linearExtrato;
    private LinearLayout linearRanking;
    private RelativeLayout layoutNovasDicas;
    private RelativeLayout layoutBtnEmpresas;
    private RelativeLayout layoutInfoExp;
    private RelativeLayout layoutReservar;
    private RelativeLayout layoutBtnOfertas;
    private RelativeLayout layoutBtnPromocoes;
    private RelativeLayout layoutCabecalhoExperiencias;
    private TextView txtQtdMoedas;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ProgressBar progBarFeedOport;
    private ProgressBar progBarFeedTopo;
    private String qtdMoeda;
    private DrawerLayout mDrawerLayout;
    private ScrollView mDrawerListRight;
    private AlertDialog alertDialogLocais,alertDialogDescontos;
    private LinearLayout linearVisita;
    private ConnectivityManager connectivityManager;
    private ProgressDialog pdLocation;
    private int scrollEmpresas,scrollDicas,scrollOport,qtdVisaoGaleraVip;
    private int conteudoAberto;
    private String idUltimoPostParceiro = "0",idvExperiencias = "0";
    private String semInternet = "Verifique sua conexão da internet e tente novamente!";
    private CharSequence mTitle;
    private ScrollViewExt layoutScrollOport;
    private View mPlaceholderView;
    private RelativeLayout mQuickReturnView;
    private String idObjMarcado;
    /**
     * Receives location updates; only onLocationChanged does any work.
     */
    private class GpsListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
			// Updates are removed after the first fix, so each getLocation call yields a single
			// location.
			locationManager.removeUpdates(ll);
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	
	} //Fim classe interna para pegar a localização
    
    /**
     * Drawer dispatcher. The id string picks the screen and position carries an id or mode for
     * that screen.
     */
    @SuppressWarnings("deprecation")
    public void selectItem(String id, int position) {
		// Every selection starts with the top feed and header hidden and pull-to-refresh off. Only
		// cases 2, 3, 5, 6 and 12 turn it back on.
		progBarFeedTopo.setVisibility(View.GONE);
		layoutNovasDicas.setVisibility(View.GONE);
		layoutCabecalhoExperiencias.setVisibility(View.GONE);

		// PullToRefreshLayout is only driven on Honeycomb and later, matching the other SDK checks
		// in this method.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mPullToRefreshLayout.setEnabled(false);
			mPullToRefreshLayout.setRefreshComplete();	
		}
			
		// Without network only id "0" goes on, because the about dialog needs no request. Every
		// other id just closes the drawer and shows the message.
		if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager) && !id.equals("0")) {
			mDrawerLayout.closeDrawer(mDrawerListRight);
			Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
		} else {
			try {
				
				// Ids 0, 10, 13, 17, 18, 19 and 22 skip the reset below. They open a dialog,
				// another activity or a coupon screen, so the content already on screen is kept.
				if(!id.equals("0") && !id.equals("10") && !id.equals("13") && !id.equals("17") && !id.equals("18") && !id.equals("19") && !id.equals("22") ) {
					
					layoutInfoExp.setVisibility(View.GONE);
					if(conteudoAberto == 0) //Contéudo aberto - Inbox
						visualizarNotificacoes(true);
					
					if(conteudoAberto == 4) { //Contéudo aberto - Aba oportunidade
						linearDetalheOport.setVisibility(View.INVISIBLE);
						layoutReservar.setVisibility(View.INVISIBLE);
					}

					// The Inbox (conteudoAberto 0) keeps its counters and lists. Any other open
					// content has both counters zeroed and its containers cleared before the new
					// screen is built.
					if(conteudoAberto != 0) { //Se conteudo aberto for diferente do Inbox reinicia os seguintes dados
						contIduo = 0;
						contIdup = 0;
						fimPrimeiraVez = false;
						
						// These ids hide the list instead of emptying it. The other ids clear it
						// so they can refill it.
						if(Integer.parseInt(id) == 4 ||Integer.parseInt(id) == 5 || Integer.parseInt(id) == 6 || Integer.parseInt(id) == 14 || Integer.parseInt(id) == 16 || Integer.parseInt(id) == 20|| Integer.parseInt(id) == 21) //Essas telas nao usam essa LinearLayout
							linearLayoutOport.setVisibility(View.GONE);
						else
							linearLayoutOport.removeAllViews();
		
						if(Integer.parseInt(id) == 2 || Integer.parseInt(id) == 3  || Integer.parseInt(id) == 4|| Integer.parseInt(id) == 5 || Integer.parseInt(id) == 8 || Integer.parseInt(id) == 9 || Integer.parseInt(id) == 14 || Integer.parseInt(id) == 16 || Integer.parseInt(id) == 20|| Integer.parseInt(id) == 21) //Essas telas nao usam essa LinearLayout
							linearExperiencias.setVisibility(View.GONE);
						else
							linearExperiencias.removeAllViews();
						linearDetalheOport.removeAllViews();
						linearGaleraVIP.removeAllViews();
						linearEmpresas.setVisibility(View.GONE);
						linearExperienciasPerfil.removeAllViews();
						linearSolicitacoes.removeAllViews();
						linearComoFunciona.removeAllViews();
						linearExtrato.removeAllViews();
						linearRanking.removeAllViews();
						linearVisita.removeAllViews();
							    
					} //Fim if conteudo aberto
				} 
		    } catch (Exception t) {
		    	Toast.makeText(ctx, t.toString(), Toast.LENGTH_LONG).show();
				t.printStackTrace();
		    }
		    
			// The id must be a decimal string. This parseInt is outside the try above, so a
			// non-numeric id throws out of selectItem.
			switch (Integer.parseInt(id)) {
			case 1:
				AsyncTask<Void, Void, Void> taskSair = new AsyncTask<Void, Void, Void>(){
					JSONObject objSair;
					final ProgressDialog pd = new ProgressDialog(ctx);
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						pd.setMessage("Saindo...");
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
							String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=Acessar&o=sairDoSistema&regId="+regid);
				        	objSair = new JSONObject(jsonResult);
						} catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						pd.dismiss();
						try {
							// If the request or parse failed, objSair is still null. getBoolean
							// then throws and the generic error toast below is shown.
							if(objSair.getBoolean("success")) {
								//Apaga as preferencias
								SharedPreferences settings = getSharedPreferences("Preferences", 0);	  
								final SharedPreferences.Editor editor = settings.edit();   
								editor.putString("PrefUsuario","");
								editor.putString("PrefSenha","");
								editor.putString("PrefFacebook","");
								// PrefBalaoInfo is reset to "1" rather than emptied, unlike the
								// other keys.
								editor.putString("PrefBalaoInfo","1");
								editor.putString("PrefLogarFacebook","");
								editor.putString("PrefPesqRecentes","");
								editor.putString("PrefTokenFacebook","");
								editor.putString("PrefPontos","");
								editor.putString("PrefCidadesRecentes","");
								// The commit has to come before the two reads below. Those reads
								// copy the now-empty user and password into SecurePreferences so
								// both stores stay in step.
								editor.commit();
								preferences.put("PrefUsuario", settings.getString("PrefUsuario",""));
								preferences.put("PrefSenha", settings.getString("PrefSenha",""));
								Intent it;
								it = new Intent(a, Login.class);
								startActivity(it);
							} else {
								Toast.makeText(ctx, objSair.getString("errors"), Toast.LENGTH_LONG).show();
							}
						}catch (Exception t) {
							Toast.makeText(ctx, "Um erro ocorreu!", Toast.LENGTH_LONG).show();
						}
					}

				};
				// On Honeycomb and later the parallel pool is used, so logout is not queued behind
				// other AsyncTasks on the serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					taskSair.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					taskSair.execute((Void[])null);
				break;
			case 2:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				montarOfertasEPremios("8","1","","","","","op","");
				break;
			case 3:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				montarOfertasEPremios("8","1","","","","","ce","");
				break;
			case 4:
				// The current scroll offset is stored for all three content types so each can
				// restore it on return.
				scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
				alterarSelecaoBotao(null);
				qtdVisaoGaleraVip = 0;
				posicaoVips = 0;
				miniPerfilAberto = false;
				montarGaleraVIP();
				break;
			case 5:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				montarEmpresas();
				break;
			case 6:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);

				progBarFeedOport.setVisibility(View.GONE);
				// Position 6 is mapped to montarExperiencias(0); any other position is passed
				// through as the mode.
				if(position == 6)
					montarExperiencias(0);
				else
					montarExperiencias(position);
				break;
			case 9:
				// Position carries the profile id here. It is kept as a string for the experiences
				// screen, which is opened in mode 4.
				idvExperiencias = String.valueOf(position);
				alterarSelecaoBotao(null);

				scrollDicas = layoutScrollOport.getScrollY();
				montarExperiencias(4);
				break;
			case 10:
				Intent it;
				it = new Intent(ctx, EditarPerfil.class);
				startActivity(it);
				break;
			case 11:
				linearLayoutNotif.setVisibility(View.VISIBLE);
				break;
			case 12:
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mPullToRefreshLayout.setEnabled(true);
				// The dialog may never have been shown, so any failure to cancel it is ignored.
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { e.printStackTrace();}
				
				progBarFeedOport.setVisibility(View.GONE);
				// Stores the chosen place id and resets the last-post cursor to "0", so the
				// partner feed loads from the start.
				idObjMarcado = String.valueOf(position);
				
				idUltimoPostParceiro = "0";
				montarExperiencias(5);
				break;
			case 13:
				Intent in = new Intent(ctx,EncontrarAmigos.class);
				startActivityForResult(in,11);
				break;
			case 14:
				scrollEmpresas =  scrollDicas =  scrollOport = layoutScrollOport.getScrollY();
				alterarSelecaoBotao(null);
				montarSolicitacoes();
				break;
			case 15:
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { }
				
				mQuickReturnView.clearAnimation();
				mQuickReturnView.setVisibility(View.GONE);
				mPlaceholderView.setVisibility(View.GONE);
				
				alterarSelecaoBotao(layoutBtnEmpresas);
				// Cases 15 and 7 differ only in this flag. Position is passed as the last argument
				// in both.
				isIdParceiro = false;
				montarOfertasEPremios("","","","","","","",String.valueOf(position));
				break;
			case 0:
				montarSobre();
				break;
			case 22:
				startActivity(new Intent(ctx,VisitaPremiada.class));
				break;
			case 16:
				scrollEmpresas =  scrollDicas =  scrollOport = layoutScrollOport.getScrollY();
				alterarSelecaoBotao(null);
				
				montarComoFunciona();
				break;
			case 17:
				startActivity(new Intent(ctx,Desafios.class));
				break;
			case 18:
				montarCuponsSorteios(1);
				break;
			case 19:
				montarCuponsSorteios(0);
				break;
			case 20:
				montarExtrato();
				break;
			case 21:
				montarRanking();
				break;
			case 7:
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { }
				alterarSelecaoBotao(layoutBtnEmpresas);
				isIdParceiro = true;
				montarOfertasEPremios("","","","","","","",String.valueOf(position));
				break;
			case 8:
				try {
					alertDialogDescontos.cancel();
				} catch (Exception e) { e.printStackTrace();}
				
				// Position packs the type into its first digit and the id into the rest. A leading
				// 1 gives "o", a leading 2 gives "p", anything else gives "ce". The first digit is
				// always dropped: 2345 gives tag "p-345" and 345 gives "ce-45".
				View view  = new View(ctx);
				
				String tipoOport = "ce";
				String tag = String.valueOf(position);
				alterarSelecaoBotao(layoutBtnPromocoes);
				if(tag.substring(0, 1).equals("1")) {
					tipoOport = "o";
					alterarSelecaoBotao(layoutBtnOfertas);
				} else if(tag.substring(0, 1).equals("2")) {
					tipoOport = "p";
					alterarSelecaoBotao(layoutBtnOfertas);
				}
					
				view.setTag(tipoOport+"-"+tag.substring(1, tag.length()));
				abrirDetalheOport(view);
				break;
			default:
				try {
					alertDialogLocais.cancel();
				} catch (Exception e) { }
				alterarSelecaoBotao(layoutBtnEmpresas);
				montarOfertasEPremios("","","","","","","",id);
				break;
			}
			// Reached by every case except the no-network branch, which closes the drawer itself.
			mDrawerLayout.closeDrawer(mDrawerListRight);
		}
	}
    
    @Override
    public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The drawer toggle handles its own icon first; other items go to the superclass.
		return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}
    
    public void preencherPerfil(View vi) {
    	try {
	 		// A missing or malformed PrefPontos falls back to an all-zero score object, so the
	 		// fields below still have values.
	 		objPntAcum = new JSONObject(settings.getString("PrefPontos", ""));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				objPntAcum = new JSONObject("{\"porcentagem\":0,\"pontos\":\"0\",\"posTopVip\":\"0\",\"success\":true,\"nivel\":0}");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    	
    	 try {
	    		String codigo = dadosVip.getString("codigo");
				String posTopVip = "";
				
				try {
					posTopVip = objPntAcum.getString("posTopVip");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// JSONObject.getString returns the text "null" for a JSON null. A profile without
				// a code is shown as "Visitante".
				if(codigo.equals("null"))
					codigo = "Visitante";
				if(posTopVip.equals("null")) {
				}
				
				((Codevip) a.getApplication()).setvPerfilVip(vi);
				ImageView imgFotoVip = (ImageView) vi.findViewById(R.id.imgListFotoVip);

				TextView txtCodigo = (TextView) vi.findViewById(R.id.txtListCodigo);
				TextView txtApelido = (TextView) vi.findViewById(R.id.txtListApelidoVip);
				TextView txtListNivelVip = (TextView) vi.findViewById(R.id.txtListNivelVip);
				TextView txtListPorcent = (TextView) vi.findViewById(R.id.txtListPorcent);
				// This local shadows the field of the same name. The check at the end of the
				// method updates the field, not this view.
				TextView txtQtdMoedas = (TextView) vi.findViewById(R.id.txtQtdMoedas);
				TextView txtListNivelLocal = (TextView) vi.findViewById(R.id.txtListNivelLocal);
				TextView txtDicas = (TextView) vi.findViewById(R.id.txtDicas);
				TextView txtSeguindo = (TextView) vi.findViewById(R.id.txtSeguindo);
				TextView txtSeguidores = (TextView) vi.findViewById(R.id.txtSeguidores);
				RelativeLayout layoutSeguindo = (RelativeLayout) vi.findViewById(R.id.layoutSeguindo);
				RelativeLayout layoutSeguidores = (RelativeLayout) vi.findViewById(R.id.layoutSeguidores);
				RelativeLayout layoutDicas = (RelativeLayout) vi.findViewById(R.id.layoutDicas);

				ProgressBar pbNivel = (ProgressBar) vi.findViewById(R.id.progBarListInfoVip);

				iLoader.displayImage(settings.getString("PrefFoto", ""), imgFotoVip, optRounded);			
				txtCodigo.setText(codigo);
				txtApelido.setText(dadosVip.getString("apelido"));
				txtListNivelVip.setText(objPntAcum.getString("nivel"));
				txtListPorcent.setText(objPntAcum.getString("porcentagem")+"% concluído deste nível");
				txtQtdMoedas.setText(objPntAcum.getString("pontos"));
				txtListNivelLocal.setText(dadosVip.getString("cidade")+"-"+dadosVip.getString("estado"));
				txtDicas.setText(dadosVip.getString("dicas"));
				txtSeguindo.setText(dadosVip.getString("seguindo"));
				txtSeguidores.setText(dadosVip.getString("seguidores"));
				// A porcentagem that is not an integer string throws here. The outer catch then
				// skips attaching the click listeners below.
				pbNivel.setProgress(Integer.parseInt(objPntAcum.getString("porcentagem")));
				
				layoutSeguindo.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) {
						try {
							montarSeguidores(dadosVip.getString("id")+"-0"); //0 = seguindo
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				
				layoutSeguidores.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) {
						try {
							montarSeguidores(dadosVip.getString("id")+"-1"); //1 = seguidores
						} catch (Exception e) {
							e.printStackTrace();
						}		}
				});
				
				View.OnClickListener abrirPerfil = new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
						try {
							// Opens the profile through the drawer path with id "9", passing the
							// user's id as position. That id must parse as an int.
							selectItem("9",Integer.parseInt(dadosVip.getString("id")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					}
				};
				
				layoutDicas.setOnClickListener(abrirPerfil);
				imgFotoVip.setOnClickListener(abrirPerfil);
				txtApelido.setOnClickListener(abrirPerfil);	
						
				} catch (Exception e) {
					e.printStackTrace();
					
				}      
    	
         try {
        	qtdMoeda = objPntAcum.getString("pontos");
        	// A JSON null score is shown as "0".
        	if(qtdMoeda.equals("null"))
        		qtdMoeda  = "0";
        	
        	// The text is only rewritten when it changed.
        	if(!txtQtdMoedas.getText().equals(qtdMoeda))
				txtQtdMoedas.setText(qtdMoeda);
		} catch (Exception e) {
			e.printStackTrace();
		}
         
    }
        
    public void montarSobre() {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // If the package lookup fails, the dialog shows version "0".
        String appVer = "0";
        try {
			appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
        }

		alertDialogBuilder.setTitle("Sobre")
        					.setMessage("Versão: "+appVer+"\n"+getResources().getString(R.string.menu_sobre))
        					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                        @Override
								public void onClick(DialogInterface dialog, int which) {
		                            dialog.cancel();
		                        }
		                    }).setNeutralButton("Termos", new DialogInterface.OnClickListener() {
		                        @Override
								public void onClick(DialogInterface dialog, int which) {
		                        	Uri uri = Uri.parse("https://app.example/regulamento.pdf");
		                        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                        	startActivity(intent);
		                        }
		                    });
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
    }
    
    private void getLocation() {
    	// Not cancelable, so the user cannot dismiss it while the location is being found.
    	pdLocation = new ProgressDialog(ctx);    
        pdLocation.setMessage(getString(R.string.encontrando_localizacao));   
        pdLocation.setCancelable(false);
        pdLocation.setIndeterminate(true);
        pdLocation.show(); 
        //Atualizar localização
		ll = new GpsListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Uses the network provider with no minimum time or distance, so the first fix arrives as
		// soon as one is available.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, ll);
    }
	
}
