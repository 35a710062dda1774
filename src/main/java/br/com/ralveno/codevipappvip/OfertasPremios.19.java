package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

// This file is an excerpt of a larger class: it holds the method that builds post, profile and
// partner sections in the feed. The members below are declared elsewhere in the class and are used here:
//   public void alterarSelecaoBotao(View v)
//   public void selectItem(String id, int position)
//   public void montarExperiencias(int tipoExp)
//   public void seguirBotao(View v)
//   public void favoritarBotao(View v)
//   public void montarSeguidores(String tag)
//   public void montarLocais(String id)
//   public void montarDescontos(String id)
//   private void adicionarComentario(JSONObject objComentarios, RelativeLayout layoutCarreg, LinearLayout layoutPostComentarios, String id)
//   private void removerMarcacao(String id)
//   public void excluirPost(View vImgFechar, View vPost, int tipo)
//   public void montarCurtidas(View v)
//   public void montarPessoasMarcadas(String id)
//   public void postarComentario(String idPost, TextView txtComentario, View v, View vPost)
//   public void abrirImagemTelaCheia(View v)
//   public void curtirPost(String id)
//   public void executarPull()
@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity 
implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {
	// Variaveis globais	
	private SharedPreferences settings;
	private ConnectivityManager connectivityManager;
	private ScrollViewExt layoutScrollOport;
	private RelativeLayout layoutNovasDicas, layoutBtnEmpresas, layoutPost, layoutCabecalhoExperiencias;
	private LinearLayout linearExperiencias, linearExperienciasPerfil, linearLayoutOport;
	private View vPost, vSeuComent;
	
	private ImageLoader iLoader;
	private DisplayImageOptions optDica, optRounded;
	
	private int conteudoAberto;
	private int scrollDicas, scrollEmpresas, scrollOport;
	private int qtdLikes;
	private int tipoPesquisa = 0;
	
	private PullToRefreshLayout mPullToRefreshLayout;
	private boolean fimPrimeiraVez = true, mostrarTecladoComentario = true;
	
	private String semInternet = "Verifique sua conexão da internet e tente novamente!";
	private String cidadeUf;
	private String idObjMarcado;
	
	/**
	 * These cursors start at "0", and a cursor is set back to "0" to load a list from the start.
	 */
	private String idUltimoPostExperiencia = "0";
	private String idUltimoPostPerfil = "0";
	private String idUltimoPostParceiro = "0";					
	
	private String idvExperiencias = "0";
	private String paramsOldDicas = "";
	
	private JSONObject objInfoVip;
	private JSONObject dadosVip;
	
	private ImageView imgConteudoPost;
	private ProgressBar progBarFeedOport, progBarFeedTopo;
	private JSONArray vips = new JSONArray();
	
	private Context ctx = this;
	private LayoutInflater inflater = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	String idEmpresa;
	
	/**
	 * Builds feed views from the server JSON. For tipo 4 it builds the profile header and for tipo
	 * 5 the partner header, each in its own try, so a failure there still lets the posts be built.
	 * Then it adds one view per post and records the last post id as the cursor for its list.
	 */
	@SuppressWarnings("deprecation")
	public void montarPost(JSONObject jsonReturnPost, boolean novoPost, int tipo, String resultInfoEmpresa){
		try {		
			// This local dadosVip shadows the field of the same name. The comment box further down
			// reads the field.
			if(tipo == 4 && objInfoVip.getBoolean("success")){
				JSONObject dadosVip = objInfoVip.getJSONObject("dados");
				
				View vCabecalho = inflater.inflate(R.layout.layout_cabecalho_perfil, null);
				
				TextView
				txtNomePerfil = (TextView) vCabecalho.findViewById(R.id.txtNomePerfil),
				txtDicas = (TextView) vCabecalho.findViewById(R.id.txtDicas),
				txtCode = (TextView) vCabecalho.findViewById(R.id.txtCode),
				txtNivel = (TextView) vCabecalho.findViewById(R.id.txtNivel),
				txtLocal = (TextView) vCabecalho.findViewById(R.id.txtLocal),
				txtPerfil = (TextView) vCabecalho.findViewById(R.id.txtPerfil),
				txtLabelLocal = (TextView) vCabecalho.findViewById(R.id.txtLabelLocal),
				
				txtSeguindo = (TextView) vCabecalho.findViewById(R.id.txtSeguindo),
				txtSeguidores = (TextView) vCabecalho.findViewById(R.id.txtSeguidores);
				
				ImageView
				imgVipPerfil = (ImageView) vCabecalho.findViewById(R.id.imgVipPerfil),
				imgIcoLocal = (ImageView) vCabecalho.findViewById(R.id.imgIcoLocal),
				imgIcoCodeVip = (ImageView) vCabecalho.findViewById(R.id.imgIcoCodeVip);
				
				RelativeLayout 
				layoutImgVipPerfil = (RelativeLayout) vCabecalho.findViewById(R.id.layoutImgVipPerfil),
				layoutLocais = (RelativeLayout) vCabecalho.findViewById(R.id.layoutLocais),
				layoutDescontos = (RelativeLayout) vCabecalho.findViewById(R.id.layoutDescontos),
				layoutSeguindo = (RelativeLayout) vCabecalho.findViewById(R.id.layoutSeguindo),
				layoutSeguidores = (RelativeLayout) vCabecalho.findViewById(R.id.layoutSeguidores),
				layoutDicas = (RelativeLayout) vCabecalho.findViewById(R.id.layoutDicas);
				
				Button 
				bntSeguirPerfil = (Button) vCabecalho.findViewById(R.id.bntSeguirPerfil),
				bntEditarPerfil = (Button) vCabecalho.findViewById(R.id.bntEditarPerfil);
				
				
				setTitle(dadosVip.getString("apelido"));
				
				// The edit button replaces the follow button when the profile belongs to the
				// signed-in user. Otherwise the follow button starts selected if the user already
				// follows this person.
				if((new JSONObject(settings.getString("PrefSessao", ""))).getJSONObject("dadosVip").getString("id").equals(dadosVip.getString("id"))){
					bntSeguirPerfil.setVisibility(View.GONE);
					bntEditarPerfil.setVisibility(View.VISIBLE);					
				}else{
					if(dadosVip.getInt("estouSeguindo") > 0){
						bntSeguirPerfil.setSelected(true);
						bntSeguirPerfil.setText("Seguindo");
					}
				}
				
				if(!dadosVip.getString("textoperfil").equals("null")){					
					txtPerfil.setText(objInfoVip.getString("textoperfil"));
				}else
					txtPerfil.setVisibility(View.GONE);
				
				// Null fields from the server arrive as the text "null", which is why they are
				// compared to that text.
				if(!dadosVip.getString("cidade").equals("null"))
					txtLocal.setText(dadosVip.getString("cidade") + " - " + dadosVip.getString("estado"));
				else{					
					// Without a city, the location row is hidden and the code icon gets a 10dp top
					// margin to take its place.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgIcoCodeVip.getLayoutParams();
					params.setMargins(0, Conversor.dpToPx(10, ctx), 0, 0);					
					imgIcoCodeVip.setLayoutParams(params);
					
					imgIcoLocal.setVisibility(View.GONE);
					txtLabelLocal.setVisibility(View.GONE);
					
				}
				
				if(!dadosVip.getString("foto").equals("null")){
					// Facebook photo addresses get a width and height, in pixels, for the 90dp
					// avatar.
					if(dadosVip.getString("foto").contains("facebook"))
						iLoader.displayImage(dadosVip.getString("foto") + "?width=" + Conversor.dpToPx(90, ctx) + "&height=" + Conversor.dpToPx(90, ctx), imgVipPerfil, optRounded);
					else
						iLoader.displayImage(dadosVip.getString("foto"), imgVipPerfil, optRounded);
				}else
					imgVipPerfil.setImageResource(R.drawable.sem_foto_redondo);
				
				txtNomePerfil.setText(dadosVip.getString("apelido"));
				txtDicas.setText(dadosVip.getString("dicas"));
				txtCode.setText(dadosVip.getString("codigo"));
				txtNivel.setText(dadosVip.getString("nivel"));
				txtSeguindo.setText(dadosVip.getString("seguindo"));
				txtSeguidores.setText(dadosVip.getString("seguidores"));
				
				layoutLocais.setTag(dadosVip.getString("id"));
				layoutDescontos.setTag(dadosVip.getString("id"));
				
				// The "-0" suffix opens the list of people followed and "-1" opens the followers.
				// montarSeguidores gets the whole tag.
				layoutSeguindo.setTag(dadosVip.getString("id") + "-0");
				layoutSeguidores.setTag(dadosVip.getString("id") + "-1");
				
				bntSeguirPerfil.setTag(dadosVip.getString("id"));
				
				// The photo opens full screen only when it has a non-empty address, which is kept
				// in the tag.
				if(!dadosVip.getString("foto").equals("null") && !dadosVip.getString("foto").equals("")){
					layoutImgVipPerfil.setTag(dadosVip.getString("foto"));
					layoutImgVipPerfil.setClickable(true);
					
					layoutImgVipPerfil.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							abrirImagemTelaCheia(v);
						}
					});
				}else					
					layoutImgVipPerfil.setVisibility(View.GONE);
				
				layoutLocais.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {											
						montarLocais(v.getTag().toString());
					}
				});
				
				layoutDescontos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						montarDescontos(v.getTag().toString());
					}
				});
				
				layoutDicas.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						final LinearLayout layoutBotoesPerfil = (LinearLayout) vCabecalho.findViewById(R.id.layoutBotoesPerfil);
						// Scrolls so the posts just below the profile buttons, 5dp past their
						// bottom, come to the top.
						layoutScrollOport.smoothScrollTo(0, layoutBotoesPerfil.getBottom() + Conversor.dpToPx(5, ctx));
					}
				});
				
				bntSeguirPerfil.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The follower count is changed before seguirBotao. A selected button
						// means the user is following, so a tap lowers the count by one.
						if(v.isSelected())
							txtSeguidores.setText(String.valueOf(Integer.parseInt(txtSeguidores.getText().toString()) - 1));
						else
							txtSeguidores.setText(String.valueOf(Integer.parseInt(txtSeguidores.getText().toString()) + 1));
						
						seguirBotao(v);
					}
				});
				
				bntEditarPerfil.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(ctx, EditarPerfil.class);
						startActivity(it);
					}
				});
				
				OnClickListener montarSeguidores = new OnClickListener() {
					@Override
					public void onClick(View v) {
						montarSeguidores(v.getTag().toString());
					}
				};
				
				layoutSeguindo.setOnClickListener(montarSeguidores);
				layoutSeguidores.setOnClickListener(montarSeguidores);
				
				// The header is added before the posts, so it stays first in the profile list.
				linearExperienciasPerfil.addView(vCabecalho);
				
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		// Laço para montar a view da empresa/parceiro
		if(tipo == 5){
			try{
				JSONObject objInfoEmp = new JSONObject(resultInfoEmpresa);
				View vInfoEmpresa = inflater.inflate(R.layout.layout_info_empresa, null);
				TextView 
				txtNomeParceiroInfo = (TextView) vInfoEmpresa.findViewById(R.id.txtNomeParceiroInfo),
				txtCidadeParceiroInfo = (TextView) vInfoEmpresa.findViewById(R.id.txtCidadeParceiroInfo);
				
				Button bntSeguirLocal = (Button) vInfoEmpresa.findViewById(R.id.bntSeguirLocal);

				
				if(objInfoEmp.getBoolean("success")){
					JSONObject objPar = objInfoEmp.getJSONObject("parceiro");
					
					JSONArray imgsCapa = null;
					try{
						imgsCapa = objPar.optJSONArray("imagensCapa");
					}catch(Exception ex){ex.printStackTrace();}
					
					// When the state is "vi", only the city is shown.
					if(objPar.getString("estado").equalsIgnoreCase("vi"))
						txtCidadeParceiroInfo.setText(objPar.getString("cidade"));
					else
						txtCidadeParceiroInfo.setText(objPar.getString("cidade") + ", " + objPar.getString("estado"));
					
					txtNomeParceiroInfo.setText(objPar.getString("nomeFantasia"));
					
					bntSeguirLocal.setTag(objPar.getString("idEmpresa"));
					
					
					if(imgsCapa != null){
						// Banners load only when there are at least three cover images. With
						// fewer, all three stay empty.
						if(imgsCapa.length() >= 3){
							ImageView
							imgBanner1 = (ImageView) vInfoEmpresa.findViewById(R.id.imgBanner1),
							imgBanner2 = (ImageView) vInfoEmpresa.findViewById(R.id.imgBanner2),
							imgBanner3 = (ImageView) vInfoEmpresa.findViewById(R.id.imgBanner3);
							
							iLoader.displayImage(imgsCapa.getJSONObject(0).getString("endereco").replace("origem", "agg"), imgBanner1, optDica, animateFirstListener);
							iLoader.displayImage(imgsCapa.getJSONObject(1).getString("endereco").replace("origem", "agg"), imgBanner2, optDica, animateFirstListener);
							iLoader.displayImage(imgsCapa.getJSONObject(2).getString("endereco").replace("origem", "agg"), imgBanner3, optDica, animateFirstListener);
						}
					}
					
					// optInt gives 0 when the field is missing, which leaves the button
					// unselected.
					if(objPar.optInt("estouSeguindo") != 0)
						bntSeguirLocal.setSelected(true);
					
					
					bntSeguirLocal.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							favoritarBotao(v);
						}
					});
				}
				// The partner view is added even when success is false, but then its fields are
				// left unfilled.
				linearExperiencias.addView(vInfoEmpresa);
				
			}catch(Exception ex){ex.printStackTrace();}
		}
		// Fim do laço para montar a view da empresa/parceiro
		
		try {
			if(jsonReturnPost.getBoolean("success")){
				// Instanciando o json de dicas
				JSONArray dadosPosts = jsonReturnPost.getJSONArray("dados");
				
				// For tipo 8 the header is shown only when there is at least one post.
				if(tipo == 8 && dadosPosts.length() > 0)
					layoutCabecalhoExperiencias.setVisibility(View.VISIBLE);
					
				int i, j;
				
				// tipo 1 replaces the whole feed. Every other type appends to what is already
				// there.
				if(tipo == 1)
					linearExperiencias.removeAllViews();
				
				for(i = 0; i < dadosPosts.length(); i++){
					JSONObject objPost = dadosPosts.getJSONObject(i);
										
					// Instanciando os arrays de empresas, vips e ofertas marcadas.
					JSONArray
					empresas = new JSONArray(), 
					vips = new JSONArray(),
					oports = new JSONArray();
					// Fim do instanciamento
					
					vPost = inflater.inflate(R.layout.layout_post_experiencia, null);
					
					LinearLayout
					layoutPostSeuComentario =	(LinearLayout) vPost.findViewById(R.id.layoutPostSeuComentario),
					layoutPostComentarios =	(LinearLayout) vPost.findViewById(R.id.layoutPostComentarios);
					
					RelativeLayout 
					layoutCarreg = (RelativeLayout) vPost.findViewById(R.id.layoutCarreg),
					layoutPBarComentarios = (RelativeLayout) vPost.findViewById(R.id.layoutPBarComentarios);
					
					layoutPost =	(RelativeLayout) vPost.findViewById(R.id.layoutPost);
					
					RelativeLayout 
					layoutComentario =	(RelativeLayout) vPost.findViewById(R.id.layoutComentario),
					layoutImgPost =	(RelativeLayout) vPost.findViewById(R.id.layoutImgPost),
					layoutImgVipPost = (RelativeLayout) vPost.findViewById(R.id.layoutImgVipPost),
					layoutLike = (RelativeLayout) vPost.findViewById(R.id.layoutLike);
					
					imgConteudoPost = (ImageView) vPost.findViewById(R.id.imgConteudoPost);										
					
					ImageView
					imgCurir	= (ImageView) vPost.findViewById(R.id.imgCurir),
					imgComentar	= (ImageView) vPost.findViewById(R.id.imgComentar);
					
					TextView 
					txtGostou	= (TextView) vPost.findViewById(R.id.txtGostou),
					txtComentario	= (TextView) vPost.findViewById(R.id.txtComentario),
					
					txtPost	= (TextView) vPost.findViewById(R.id.txtPost),
					txtPostImg	= (TextView) vPost.findViewById(R.id.txtPostImg),
					txtPostRestam	= (TextView) vPost.findViewById(R.id.txtPostRestam), 					
					
					txtNomeVip	= (TextView) vPost.findViewById(R.id.txtNomeVip),
					txtTempoPost	= (TextView) vPost.findViewById(R.id.txtTempoPost);
					
					ImageView
					imgVipPost = (ImageView) vPost.findViewById(R.id.imgVipPost),
					imgSetaOpcoes = (ImageView) vPost.findViewById(R.id.imgSetaOpcoes);					
										
					// Post text is shown only when present and the type is not 5 or 6. Those types
					// get their line from the company tag prefix instead.
					if(!objPost.getString("texto").equals("null") && !objPost.getString("texto").equals("") 
							&& objPost.getInt("tipoPost") != 5 && objPost.getInt("tipoPost") != 6){
						txtPost.setText(objPost.getString("texto"));
						txtPost.setVisibility(View.VISIBLE);
					}
					
					
					if(!objPost.getString("foto").equals("null")){
						if(objPost.getString("foto").contains("facebook"))
							iLoader.displayImage(objPost.getString("foto") + "?width=" + Conversor.dpToPx(60, ctx) 
									+ "&height=" + Conversor.dpToPx(60, ctx), imgVipPost, optRounded);
						else
							iLoader.displayImage(objPost.getString("foto"), imgVipPost, optRounded);
					}else
						imgVipPost.setImageResource(R.drawable.sem_foto_redondo);
					
					txtNomeVip.setText(objPost.getString("apelido"));
					txtNomeVip.setTag(objPost.getString("idVip"));
					txtTempoPost.setText(objPost.getString("momento"));
					layoutImgVipPost.setTag(objPost.getString("idVip"));
					
					qtdLikes = objPost.getInt("qtdCurtida");
					
					SharedPreferences settings = getSharedPreferences("Preferences", 0);
					
					JSONObject objSessao = new JSONObject(settings.getString("PrefSessao", ""));
					// Only the author of the post sees the options arrow, which offers to delete
					// it.
					if(objSessao.getInt("idVip") == objPost.getInt("idVip")){
						imgSetaOpcoes.setVisibility(View.VISIBLE);
						imgSetaOpcoes.setTag(objPost.getString("id"));
						
						imgSetaOpcoes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
								alertDialogBuilder.setMessage("Deseja excluir esta publicação?").setPositiveButton("Excluir",
									new DialogInterface.OnClickListener() {
										    	public void onClick(DialogInterface dialog,int id) {											        	
										    		dialog.cancel();
										    		excluirPost(v, v, 0);										    		
										    	}
									}).setNegativeButton("Não",
									new DialogInterface.OnClickListener() {
										    	public void onClick(DialogInterface dialog,int id) {
										    		dialog.cancel();
										    	}
									});
							 
									AlertDialog alertDialog = alertDialogBuilder.create();
											 
									alertDialog.show();
							}
						});
					}
					
					
					
					// The singular form is used only for exactly "1". A count of zero uses the
					// plural.
					if(objPost.getString("qtdCurtida").equals("1"))
						txtGostou.setText(getString(R.string.gostou, objPost.getString("qtdCurtida")));
					else
						txtGostou.setText(getString(R.string.gostaram, objPost.getString("qtdCurtida")));
					
					if(objPost.getString("qtdCometario").equals("1"))
						txtComentario.setText(getString(R.string.comentario, objPost.getString("qtdCometario")));
					else
						txtComentario.setText(getString(R.string.comentarios, objPost.getString("qtdCometario")));					

					// Laço para as imagens
					if(objPost.has("imagem")){
						layoutImgPost.setVisibility(View.VISIBLE);
						// The tag keeps the first image's address for the full-screen view, while
						// the feed loads the variant with "origem" replaced by "agg". Only the
						// first image of the array is used.
						imgConteudoPost.setTag(objPost.getJSONArray("imagem").getJSONObject(0).getString("enderecoImagem"));
						
						ProgressBar pBarImgPost = (ProgressBar) vPost.findViewById(R.id.pBarImgPost);
						pBarImgPost.setTag(objPost.getString("id"));
						
						iLoader.displayImage(objPost.getJSONArray("imagem").getJSONObject(0).getString("enderecoImagem").replace("origem", "agg"), imgConteudoPost, optDica);
						imgConteudoPost.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Reservation and prize posts (types 5 and 6) do not open full
									// screen. Posts with an oferta or sorteio tag get this
									// listener replaced below.
									if(objPost.getInt("tipoPost") != 5 && objPost.getInt("tipoPost") != 6)
										abrirImagemTelaCheia(v);								
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						});
					}
					
					// Se tem marcação, verifica quantas marcações tem, e coloca em cada array.
					if(objPost.has("marcacao")){
						
						JSONArray marcacoes = objPost.getJSONArray("marcacao");
						JSONObject marcacao;
						
						// Tags are sorted by type: "empresa" to empresas, "oferta" and "sorteio"
						// to oports, and "vip" to vips. Any other type is ignored.
						for(j = 0; j < marcacoes.length(); j++){
							marcacao = marcacoes.getJSONObject(j);
							
							if(marcacao.getString("tipo").equals("empresa"))
								empresas.put(marcacao);
							else {
								if(marcacao.getString("tipo").equals("oferta") || marcacao.getString("tipo").equals("sorteio")){
									oports.put(marcacao);
								}else if(marcacao.getString("tipo").equals("vip")){
									
									vips.put(marcacao);
									// When the signed-in user is tagged in the post, the arrow
									// offers to remove the tag instead. This replaces any delete
									// listener set above for the same arrow.
									if(marcacao.getInt("idObjMarcado") == (new JSONObject(settings.getString("PrefSessao", ""))).getJSONObject("dadosVip").getInt("id")){
										imgSetaOpcoes.setVisibility(View.VISIBLE);
										imgSetaOpcoes.setTag(objPost.getString("id"));
										
										imgSetaOpcoes.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
												alertDialogBuilder.setMessage("Deseja remover esta marcação?").setPositiveButton("Remover",
													new DialogInterface.OnClickListener() {
														    	public void onClick(DialogInterface dialog,int id) {											        	
														    		dialog.cancel();
														    		// The arrow's tag is the post id, so removerMarcacao
														    		// receives the post id.
														    		removerMarcacao(v.getTag().toString());										    		
														    	}
													}).setNegativeButton("Não",
													new DialogInterface.OnClickListener() {
														    	public void onClick(DialogInterface dialog,int id) {
														    		dialog.cancel();
														    	}
													});
											 
													AlertDialog alertDialog = alertDialogBuilder.create();
															 
													alertDialog.show();
											}
										});
									}
								}
							}
							
						}
					}
					
					// Laço montar view empresas marcadas
					for(j = 0; j < empresas.length(); j++){
						JSONObject empresa = empresas.getJSONObject(j);
						String prefixoMarcacao = "";
						
						// The prefix depends on the post type and on whether there is text. Types
						// 5 and 6 read "Reservou em" and "Ganhou em". Type 1 reads "Em"/" — em"
						// and types 3 and 4 read "Comprou em". Any other type gets " — " after
						// text and nothing at all without text.
						if(objPost.getInt("tipoPost") == 5)
							prefixoMarcacao = "Reservou em ";
						else
							if(objPost.getInt("tipoPost") == 6)
								prefixoMarcacao = "Ganhou em ";
						else{
						
							if(!objPost.getString("texto").equals("null") && !objPost.getString("texto").equals("")){
								if(objPost.getInt("tipoPost") == 1)
									prefixoMarcacao = " — em ";
								else
									if(objPost.getInt("tipoPost") == 3 || objPost.getInt("tipoPost") == 4)
										prefixoMarcacao = " — Comprou em ";
								else
									prefixoMarcacao = " — ";
							}else{
								if(objPost.getInt("tipoPost") == 1)
									prefixoMarcacao = "Em ";
								else
									if(objPost.getInt("tipoPost") == 3 || objPost.getInt("tipoPost") == 4)
										prefixoMarcacao = "Comprou em ";
							}
						}
						
						
						SpannableString txtMarcacao = new SpannableString(prefixoMarcacao + empresa.getString("texto"));
						ClickableSpan clickableSpan = new ClickableSpan() {
					         @Override
					         public void onClick(View textView) {
					        	 try {
									alterarSelecaoBotao(layoutBtnEmpresas);
									
									// The current scroll is saved for all three tabs before
									// navigating, so returning to any of them lands at the same
									// place.
									scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
									
									// A company tag without a partner id opens item 6 with the
									// tagged object's id, and the partner cursor is reset so that
									// list starts over. A partner opens item 7 by its numeric id.
									if(empresa.getString("idParceiro").equals("null")){
										idObjMarcado = empresa.getString("idObjMarcado");
										idUltimoPostParceiro ="0"; 
										selectItem("6", 5);
									}else{
										idEmpresa = empresa.getString("idParceiro");
										selectItem("7", Integer.parseInt(idEmpresa));
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
					   
					         }
					         @Override
					         public void updateDrawState(TextPaint ds)
					         {
					            ds.setColor(ds.linkColor);
					            ds.setColor(getResources().getColor(R.color.cinza_808080));
					            ds.setUnderlineText(false);
					         }
						};
						
						// The span covers the prefix and the company name, which is the whole
						// appended string.
						txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + empresa.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						txtPost.append(txtMarcacao);
						// A ClickableSpan only receives taps when the TextView uses
						// LinkMovementMethod.
						txtPost.setMovementMethod(LinkMovementMethod.getInstance());
						txtPost.setVisibility(View.VISIBLE);
						
					}
					// Fim do laço montar view empresas marcadas
					
					// Laço montar view oportunidades marcadas
					for(j = 0; j < oports.length(); j++){
						JSONObject oport = oports.getJSONObject(j);
						txtPostImg.setText(oport.getString("texto"));					
						txtPostImg.setVisibility(View.VISIBLE);
						
						if(oport.getString("tipo").equals("oferta")){	// Se for oferta, exibe quantas restam
							int qtdRestante = oport.getInt("aindaRestam");
							// Exactly one left uses the singular, more than one uses the plural,
							// and zero or a negative count shows the sold-out text.
							if(qtdRestante == 1)
								txtPostRestam.setText(getString(R.string.resta, qtdRestante)); // Exibe singular
							else
								if(qtdRestante > 1)
									txtPostRestam.setText(getString(R.string.restam, qtdRestante)); // Exibe plural
								else
									txtPostRestam.setText(getString(R.string.esgotada)); // Se não terem restado esgotou-se
							
							txtPostRestam.setVisibility(View.VISIBLE);
						}
					
						imgConteudoPost.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									
									int tipoOport = 0;
									
									scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
									
									if(oport.getString("tipo").equals("oferta"))
										tipoOport = 1;
									else
										if(oport.getString("tipo").equals("sorteio"))
											tipoOport = 2;
									
									// The id passed on is the type digit written in front of the
									// object id, then parsed: an oferta with id 42 gives 142, a
									// sorteio gives 242, and any other type gives 042, which is
									// 42. A non-numeric id, or one too long for an int, throws and
									// is caught below.
									selectItem("8", Integer.parseInt(tipoOport + oport.getString("idObjMarcado")));
									
								}catch(Exception ex){ex.printStackTrace();}
								
							}
						});
					}
					// Fim do laço montar view oportunidades marcadas
					
					// Laço montar view vips marcados
					for(j = 0; j < vips.length(); j++){
						final JSONObject vip = vips.getJSONObject(j);
						
						String prefixoMarcacao = "";
						
						// Only the first tagged person gets a prefix. It is " com " after a
						// company tag, "Com " when nothing comes before it, and " — com " after
						// the post text.
						if(j == 0){
							if(objPost.getString("texto").equals("null") || objPost.getString("texto").equals("")){
								if(empresas.length() > 0)
									prefixoMarcacao = " com ";
								else
									prefixoMarcacao = "Com ";
							}else
								if(empresas.length() > 0)
									prefixoMarcacao = " com ";
								else
									prefixoMarcacao = " — com ";
						}
						
						final SpannableString txtMarcacao = new SpannableString(prefixoMarcacao + vip.getString("texto"));
						
						ClickableSpan clickableSpan = new ClickableSpan() {
					         @Override
					         public void onClick(View textView) {
					        	 try {
										if(!ConexaoHttpClient.isNetworkAvailable(connectivityManager))				
											Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
										else{											
											scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
											
											if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
												
												idvExperiencias = vip.getString("idObjMarcado");
												alterarSelecaoBotao(null);
												montarExperiencias(4);
											}else				
												Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
					   
					         }
					         @Override
					         public void updateDrawState(TextPaint ds)
					         {
					            ds.setColor(ds.linkColor);
					            ds.setColor(getResources().getColor(R.color.cinza_808080));
					            ds.setUnderlineText(false);
					         }
						};
						
						// Tagged people read as "Com Ana" for one, "Com Ana e Bia" for two, and
						// "Com Ana e outras 2 pessoas" for three or more.
						if(vips.length() == 1){
							txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + vip.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							txtPost.append(txtMarcacao);
						}else{
							if(vips.length() == 2){
								txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + vip.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								if(j == 0)
									txtPost.append(txtMarcacao);
								else{
									// Concatenating with a SpannableString yields plain text, so
									// the span is set again over the whole " e ..." string.
									SpannableString txtMarcacaoDuas = new SpannableString(" e " + txtMarcacao);
									txtMarcacaoDuas.setSpan(clickableSpan, 0, txtMarcacaoDuas.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									txtPost.append(txtMarcacaoDuas);
								}
							}else
								if(vips.length() >= 3){
									if(j == 0){
										txtMarcacao.setSpan(clickableSpan, 0, prefixoMarcacao.length() + vip.getString("texto").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										txtPost.append(txtMarcacao);
									}else{							
										SpannableString txtMarcacaoOutros = new SpannableString(" e outras " + (vips.length() - 1) + " pessoas");
										
										ClickableSpan clickableSpanOutro = new ClickableSpan() {
									         @Override
									         public void onClick(View textView) {
									        	 try {
													montarPessoasMarcadas(objPost.getString("id"));
												} catch (Exception e) {
													e.printStackTrace();
												}
									   
									         }
									         @Override
									         public void updateDrawState(TextPaint ds)
									         {
									            ds.setColor(ds.linkColor);
									            ds.setColor(getResources().getColor(R.color.cinza_808080));
									            ds.setUnderlineText(false);
									         }
										};
										
										txtMarcacaoOutros.setSpan(clickableSpanOutro, 0, txtMarcacaoOutros.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										txtPost.append(txtMarcacaoOutros);
										
										// With three or more people, only the first name and the
										// "outras N pessoas" link are appended. The break stops
										// the other names from being added.
										break;
									}
								}
						}
						
						txtPost.setMovementMethod(LinkMovementMethod.getInstance());
						txtPost.setVisibility(View.VISIBLE);
						
					}
					// Fim do laço montar view vips marcados
					
					
					
					
					// Laço que verifica se foi curtido pelo usuario ou não
					if(objPost.getInt("curti") == 0){
						layoutLike.setTag(objPost.getString("id") + "-0");	// Curtir - 0
						imgCurir.setImageResource(R.drawable.ico_joia);
					}else{
						layoutLike.setTag(objPost.getString("id") + "-1");	// Descurtir - 1
						imgCurir.setImageResource(R.drawable.ico_joia_cor);
					}
					// Fim do laço verificar like
					
					
					OnClickListener abrirPerfil = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
								idvExperiencias = v.getTag().toString();
								alterarSelecaoBotao(null);
								
								linearLayoutOport.setVisibility(View.GONE);
								layoutCabecalhoExperiencias.setVisibility(View.GONE);
								
								scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
								
								montarExperiencias(4);
								linearExperiencias.setVisibility(View.GONE);
								
							}else
								Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
						}
					};
					
					
					txtNomeVip.setOnClickListener(abrirPerfil);
					layoutImgVipPost.setOnClickListener(abrirPerfil);
					
					
					layoutLike.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {v.requestFocus();
							if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
								
								String[] tag = v.getTag().toString().split("-");
								String id = tag[0];
								int estado = Integer.parseInt(tag[1]);
								// The current count is the first word of the label, so the gostou
								// and gostaram strings must begin with the number. For example, "3
								// ..." gives 3.
								final int qtdGostouAtual = Integer.parseInt((txtGostou.getText().toString()).split(" ")[0]);
								paramsOldDicas = "";
								
								if(estado == 0){
									// Marcou. Setar a tag como 1.
									v.setTag(id +"-1");
									
									try {
										// The singular or plural choice uses qtdLikes, the server
										// count, not the label. A count of 0 becomes 1 after
										// liking, so it uses the singular.
										if(qtdLikes == 0)
											txtGostou.setText(getString(R.string.gostou, String.valueOf(qtdGostouAtual + 1)));
										else
											txtGostou.setText(getString(R.string.gostaram, String.valueOf(qtdGostouAtual + 1)));
									}catch(Exception ex){ex.printStackTrace();}
									
									
									imgCurir.setImageResource(R.drawable.ico_joia_cor);
								}else{ // já tinha marcado. Remover marcação. 
									v.setTag(id +"-0");
									
									try {
										
										// On unliking, a count of 2 becomes 1, so this case takes
										// the singular string.
										if(qtdLikes == 2)
											txtGostou.setText(getString(R.string.gostou, String.valueOf(qtdGostouAtual - 1)));
										else
										txtGostou.setText(getString(R.string.gostaram, String.valueOf(qtdGostouAtual - 1)));
										
									}catch(Exception ex){ex.printStackTrace();}
									
									
									imgCurir.setImageResource(R.drawable.ico_joia);

								}
								// The tag, icon and count are all switched before the request is
								// made. The screen shows the new state before curtirPost runs.
								curtirPost(id);
							}else
								Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
						}
					});
					
					
				// Listener do layout de comentário
				layoutComentario.setTag(objPost.getString("id") + "-0"); // [0] - id                [1] - (0 ou 1) para Comentado ou não.
				layoutComentario.setOnClickListener(new OnClickListener() {					
					
					@Override
					public void onClick(View view) {
						
						if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
							
							String[] tag = view.getTag().toString().split("-");
							String id = tag[0];
							int estado = Integer.parseInt(tag[1]);
							
							// Não está comentado.
							if(estado == 0){
									// Opening the comments turns on focus styling, adds the input
									// box, and loads up to 25 comments for this post.
									view.setTag(id + "-1");
									imgComentar.setImageResource(R.drawable.ico_comentar_foco);
									
									layoutPost.setBackgroundResource(R.drawable.relative_branco_cinza_corner_posts_coments);
									
									AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
										
										private JSONObject objComentarios;
										
										protected void onPreExecute() {
											super.onPreExecute();
											
											layoutPBarComentarios.setVisibility(View.VISIBLE);
											
											layoutPostComentarios.setVisibility(View.VISIBLE);
											layoutPostSeuComentario.setVisibility(View.VISIBLE);
											
											try {
												vSeuComent = inflater.inflate(R.layout.layout_seu_comentario, null);
												
												ImageView imgVipSeuComent = (ImageView) vSeuComent.findViewById(R.id.imgVipSeuComent);
												final ImageButton 
												imgPostar = (ImageButton) vSeuComent.findViewById(R.id.imgPostar),
												imgPostarClick = (ImageButton) vSeuComent.findViewById(R.id.imgPostarClick);
												final TextView edtComentarPost = (TextView) vSeuComent.findViewById(R.id.edtComentarPost);
												
												// The keyboard is forced open unless the flag was
												// cleared by the caller. The flag is set back to
												// true right after, so each clear suppresses only
												// one opening.
												if(mostrarTecladoComentario){
													((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
															.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
												}
												
												mostrarTecladoComentario = true;

												iLoader.displayImage(dadosVip.getString("foto"), imgVipSeuComent, optRounded);
												
												edtComentarPost.addTextChangedListener(new TextWatcher() {
													@Override
													public void onTextChanged(CharSequence s, int start,
															int before, int count) {
													}
													@Override
													public void beforeTextChanged(CharSequence s, int start,
															int count, int after) {
													}
													@Override
													public void afterTextChanged(Editable s) {
														// The active send button is shown only while the box
														// has text. When the box is empty, the idle button
														// comes back.
														if(s.length() > 0){
															if(imgPostarClick.getVisibility() == View.GONE){
																imgPostarClick.setVisibility(View.VISIBLE);
																imgPostar.setVisibility(View.GONE);
															}
														}else{
															imgPostar.setVisibility(View.VISIBLE);
															imgPostarClick.setVisibility(View.GONE);
														}
														
													}
												});
												
												imgPostarClick.setTag(id);
												imgPostarClick.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														
														// Clearing the flag stops the keyboard from being
														// forced open when postarComentario rebuilds the
														// comment box.
														mostrarTecladoComentario = false;
														
														postarComentario(v.getTag().toString(), edtComentarPost, view, vPost);
													}
												});
												
												layoutPostSeuComentario.addView(vSeuComent);
												
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										};
										
										@Override
										protected Void doInBackground(Void... params) {
											
											try {
												String jsonResult =  ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=returnPost&fide=2&ordem=1&q=25&idPost=" + id);
												objComentarios = new JSONObject(jsonResult);												
											
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											return null;
										}
										
										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);
											
											layoutPBarComentarios.setVisibility(View.GONE);
											
											layoutPostComentarios.removeAllViews();
											
											try {
												// If the request threw in the background,
												// objComentarios is still null here. The exception
												// is caught, and the comment area stays empty with
												// the loader hidden.
												if(objComentarios.getBoolean("success"))
													adicionarComentario(objComentarios, layoutCarreg, layoutPostComentarios, id);													
												
											} catch (Exception e) {
												e.printStackTrace();
											}								
											
										};
										
										
									};
																		

				    				// From Honeycomb on, execute() runs tasks one after another.
				    				// The thread pool lets this comment load run alongside other
				    				// tasks.
				    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					            		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    				else
					            		task.execute((Void[])null);
				    				
								}else{	// Já tinha comentado. Remover marcação.
										
										// Closing hides the keyboard, the comments and the loader,
										// and removes the input box. The old comments stay hidden
										// until the next opening clears them.
										view.setTag(id + "-0");
										imgComentar.setImageResource(R.drawable.ico_comentario);
										layoutPost.setBackgroundResource(R.drawable.relative_branco_cinza_corner_posts);
										
										InputMethodManager imm = (InputMethodManager)getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
										
										layoutPostComentarios.setVisibility(View.GONE);
										layoutCarreg.setVisibility(View.GONE);
										layoutPostSeuComentario.removeAllViews();
								}
							}else
								Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
					}
				});
							
			
				// tipo 3 opens this post's comments at once, without the keyboard.
				if(tipo == 3){
					mostrarTecladoComentario = false;
					layoutComentario.performClick();
				}
					
				// Fim do listener do layout de comentário
				

				txtGostou.setTag(objPost.getString("id"));
				txtGostou.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						montarCurtidas(v);
					}
				});
				
				txtComentario.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Tapping the comment count toggles the comments like the button does, but
						// never raises the keyboard.
						mostrarTecladoComentario = false;
						layoutComentario.performClick();
					}
				});
				
				// New posts go to the top. Others are appended, into the profile list for tipo 4
				// and 10 and into the main list otherwise.
				if(novoPost)
					linearExperiencias.addView(vPost, 0);
				else{									
					
					if(tipo == 2 || tipo == 10 || tipo == 12)
						progBarFeedOport.setVisibility(View.GONE);
					
					
					if(tipo == 4 || tipo == 10){						
						linearExperienciasPerfil.addView(vPost);
						// The flag is set back to true only when the queued runnable runs after
						// this view is added.
						linearExperienciasPerfil.post(new Runnable() {					
							@Override
							public void run() {
								fimPrimeiraVez = true;							
							}
						});
					}else{						
						linearExperiencias.addView(vPost);
						linearExperiencias.post(new Runnable() {					
							@Override
							public void run() {
								fimPrimeiraVez = true;
							}
						});
					}
					
					
				}
				
				// The id of the batch's last post becomes the cursor: the profile cursor for tipo
				// 4 and 10, the partner cursor for 5, 8 and 12, and the experiences cursor
				// otherwise.
				if(i == (dadosPosts.length() - 1)){
					// Verifica se é a view de perfil/parceiro
					if(tipo == 4 || tipo == 10)
						idUltimoPostPerfil = objPost.getString("id");
					else
						if(tipo == 5 || tipo == 8 || tipo == 12)
							idUltimoPostParceiro = objPost.getString("id");
					else
						idUltimoPostExperiencia = objPost.getString("id");
				}
				}			
				
					
					// New posts hide the new-tips banner. Otherwise the pull refresh is ended and
					// the top loader hidden, except for tipo 1.
					if(novoPost)
						layoutNovasDicas.setVisibility(View.GONE);
					else{						
						try{
							mPullToRefreshLayout.setRefreshComplete();
						}catch(Exception ex){}
						
						if(tipo != 1)
							progBarFeedTopo.setVisibility(View.GONE);
					}
					
					
					
				}else{
					paramsOldDicas = "";
					
					// Only this exact connection message sends the user to the login screen. Any
					// other error falls through to the branch below.
					if(jsonReturnPost.getString("errors").equals("Verifique sua conexão da internet e tente novamente!")){
						try {
							Toast.makeText(ctx, jsonReturnPost.getString("errors"), Toast.LENGTH_LONG).show();
							Intent it = new Intent(ctx, Login.class);
			    			startActivity(it);
						} catch (Exception e) {e.printStackTrace();}
					}else{
						// The nested blocks below run only while a login object exists. The else
						// that follows belongs to the tipo == 1 check.
						if(((Codevip)ctx.getApplicationContext()).getObjLogin() != null){
							if(tipo == 1){
								if (Build.VERSION.SDK_INT >=
				    		       Build.VERSION_CODES.HONEYCOMB)		    			
				    				mPullToRefreshLayout.setRefreshComplete();
								executarPull();
						}else
							progBarFeedTopo.setVisibility(View.GONE);
							
	
							if(tipo != 7 && tipo != 4){
								// An error is shown as a toast only when it does not contain
								// "infeli", the list already has posts, and screen 7 is not open.
								if(!jsonReturnPost.getString("errors").toLowerCase(Locale.getDefault()).contains("infeli")
										&& linearExperiencias.getChildCount() != 0 && conteudoAberto != 7){
									if(linearExperiencias.getChildCount() == 0 && conteudoAberto == 3)
										layoutCabecalhoExperiencias.setVisibility(View.GONE);
									else
										Toast.makeText(ctx, jsonReturnPost.getString("errors"), Toast.LENGTH_LONG).show();
								}
								
								progBarFeedOport.setVisibility(View.GONE);
							}else 
								if(tipo == 7){
									selectItem("6", 6);
									Toast.makeText(ctx, "Não foi encontrada nenhuma dica para esta empresa.\nVeja outras!", Toast.LENGTH_LONG).show();
								}
							
							// An empty list on screen 7 gets an empty-state view. It is added
							// right away, so suggestions loaded later appear below it.
							if(linearExperiencias.getChildCount() == 0 && conteudoAberto == 7) {
								View vSemResultados = inflater.inflate(R.layout.layout_sem_resultados, null);
								TextView txtTexto = (TextView) vSemResultados.findViewById(R.id.txtTexto);
								
								if(tipoPesquisa == 0){
									txtTexto.setText("Ainda não há publicações das pessoas que você segue.\n\nQue tal começar a seguir mais pessoas?");
									
									AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {									
										JSONObject objVipsSeguir;
										
										@Override
										protected Void doInBackground(Void... params) {
											try {				
												// Up to three follow suggestions are requested for
												// the empty feed.
												String jsonResult =  ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePerfil&o=sugestaoSeguir&q=3&qtdVisao=0");
												objVipsSeguir = new JSONObject(jsonResult);
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											return null;
										}
										
										@Override
										protected void onPostExecute(Void result) {											
											super.onPostExecute(result);
											
											try {
												// objVipsSeguir is null if the request threw, and
												// then nothing is added.
												if(objVipsSeguir.getBoolean("success")){
													
													View vSugestaoSeguir = inflater.inflate(R.layout.layout_sugestao_seguir, null);
													LinearLayout layoutSugestaoSeguir = (LinearLayout) vSugestaoSeguir.findViewById(R.id.layoutSugestaoSeguir);
													TextView txtVerMais = (TextView) vSugestaoSeguir.findViewById(R.id.txtVerMais);
													
													for(int i = 0; i < objVipsSeguir.getJSONArray("dados").length(); i++){
														JSONObject vipsSeguir = objVipsSeguir.getJSONArray("dados").getJSONObject(i);
														View vListSeguir = inflater.inflate(R.layout.list_seguir, null);
														
														TextView txtNomeVip = (TextView) vListSeguir.findViewById(R.id.txtNomeVip);
														ImageView imgListParceiros = (ImageView) vListSeguir.findViewById(R.id.imgListParceiros);
														Button bntSeguirPerfil = (Button) vListSeguir.findViewById(R.id.bntSeguirPerfil);
														
														
														if(!vipsSeguir.getString("foto").equals("null")){
															if(vipsSeguir.getString("foto").contains("facebook"))
																iLoader.displayImage(vipsSeguir.getString("foto") + "?width=" + Conversor.dpToPx(65, ctx) + "&height=" + Conversor.dpToPx(65, ctx), imgListParceiros, optRounded);
															else
																iLoader.displayImage(vipsSeguir.getString("foto"), imgListParceiros, optRounded);
														}else
															imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
														
														bntSeguirPerfil.setTag(vipsSeguir.getString("id"));
														bntSeguirPerfil.setOnClickListener(new OnClickListener() {						
															@Override
															public void onClick(View v) {
																seguirBotao(v);
															}
														});
														
														txtNomeVip.setText(vipsSeguir.getString("apelido"));
														imgListParceiros.setTag(vipsSeguir.getString("id"));
														txtNomeVip.setTag(vipsSeguir.getString("id"));
														
														
														OnClickListener abrirPerfil = new OnClickListener() {
															@Override
															public void onClick(View v) {
																scrollEmpresas = scrollOport = scrollDicas = layoutScrollOport.getScrollY();
																
																if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
																	
																	idvExperiencias = v.getTag().toString();
																	montarExperiencias(4);
																}else
																	Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
															}
														};
														
														
														// "Abrir" perfil
														imgListParceiros.setOnClickListener(abrirPerfil);
														txtNomeVip.setOnClickListener(abrirPerfil);
														// Fim - "Abrir" perfil
														
														layoutSugestaoSeguir.addView(vListSeguir);
													}
													
													txtVerMais.setOnClickListener(new OnClickListener() {														
														@Override
														public void onClick(View v) {
															selectItem("13", 13);
														}
													});
													
													linearExperiencias.addView(vSugestaoSeguir);
												}
												
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
									};
			
									
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									else
										task.execute((Void[])null);
									
									
								}else
									txtTexto.setText("Ainda não há publicações de " + cidadeUf + "\n\nSeja o primeiro!");
								
								linearExperiencias.addView(vSemResultados);
								
							}
						}
					}
				}
				
				
				
				
				
			} catch (Exception e2) {
				e2.printStackTrace();
				
			// The spinner for this load is cleared even when building failed, so it does not keep
			// turning.
			if(tipo == 1){
					if (Build.VERSION.SDK_INT >=
	    		       Build.VERSION_CODES.HONEYCOMB)
	    		    		mPullToRefreshLayout.setRefreshComplete();
				}else{					
					progBarFeedTopo.setVisibility(View.GONE);
			}
		}
			
			
			
			// Visibility is set by the open screen after every call, whether it succeeded or not.
			if(conteudoAberto == 7 || conteudoAberto == 9 || conteudoAberto == 3)
				linearExperiencias.setVisibility(View.VISIBLE);
			else
				if(conteudoAberto == 8){
					linearExperiencias.setVisibility(View.GONE);
					linearExperienciasPerfil.setVisibility(View.VISIBLE);
				}
			
			
			
			
	}
}
