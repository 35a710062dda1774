package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener,ScrollViewListener, ScrollViewExt.Callbacks{
	private DisplayImageOptions optRounded;
	private ImageLoader iLoader;
	private ScrollViewExt layoutScrollOport;
	private String semInternet= "Verifique sua conexão da internet e tente novamente!";
	private View vPost;
	private String idvExperiencias="0";
	private ConnectivityManager connectivityManager;
	private int scrollDicas,scrollEmpresas,scrollOport;
	private String paramsOldDicas="";
	private SharedPreferences settings;
	private Context ctx=this;
	private LayoutInflater inflater = null;

	/**
	 * Builds one row per comment in objComentarios and wires its like, delete, likers, profile and
	 * load-more actions. id is the post id.
	 */
	private void adicionarComentario(JSONObject objComentarios, final RelativeLayout layoutCarreg,
			final LinearLayout layoutPostComentarios, final String id) {
		try{

			// Walks the batch from last to first and inserts each row at index 0, so the rows keep
			// the array's order above any rows already shown. For [A,B,C]: C, then B C, then A B
			// C.
			for(int j=objComentarios.getJSONArray("dados").length()-1;j>=0; j--){
				final JSONObject comentarios = objComentarios.getJSONArray("dados").getJSONObject(j);
				View vComent= (inflater.inflate(R.layout.layout_comentario_experiencia, null));
				ImageView imgVipComent=(ImageView)vComent.findViewById(R.id.imgVipComent);
				ImageView imgGostarComent=(ImageView)vComent.findViewById(R.id.imgGostarComent);
				ImageView imgExcluirComent=(ImageView)vComent.findViewById(R.id.imgExcluirComent);
				RelativeLayout layoutImgVipPost=(RelativeLayout)vComent.findViewById(R.id.layoutImgVipPost);
				TextView txtNomeVip=(TextView)vComent.findViewById(R.id.txtNomeVip);
				TextView txtPost=(TextView)vComent.findViewById(R.id.txtPost);
				TextView txtTempoComent=(TextView)vComent.findViewById(R.id.txtTempoComent);
				final TextView txtGostarComent=(TextView)vComent.findViewById(R.id.txtGostarComent);
				int qtdGostaramComent=comentarios.getInt("qtdCurtida");
				// Parsed again for every comment. With no stored session, "" fails to parse, and
				// the outer catch stops the loop, so no further comments are added.
				JSONObject objSessao = new JSONObject(settings.getString("PrefSessao",""));
				
				// Only the viewer's own comments get the delete icon. Its tag holds the comment id
				// that excluirPost sends.
				if(objSessao.getInt("idVip")==comentarios.getInt("idVip")){
					imgExcluirComent.setVisibility(View.VISIBLE);
					imgExcluirComent.setTag(comentarios.getString("id"));
					imgExcluirComent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
							alertDialogBuilder.setMessage("Deseja excluir esse comentário?")
									.setPositiveButton("Excluir",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											excluirPost(v, vPost, 1);
										}
									})
									.setNegativeButton("Não",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					});
				}

				// A count of 0 shows the like prompt, 1 uses the singular string, and anything
				// else uses the plural one.
				if(qtdGostaramComent==0){
					txtGostarComent.setText(getString(R.string.gostar_coment));
				} else if(qtdGostaramComent==1){
					txtGostarComent.setText(getString(R.string.gostou_coment,comentarios.getInt("qtdCurtida")));
				} else txtGostarComent.setText(getString(R.string.gostaram_coment,comentarios.getInt("qtdCurtida")));

				// The "curti" flag sets both the icon and the state half of the tag that the like
				// handler reads.
				if(comentarios.getInt("curti")==0){
					imgGostarComent.setTag(comentarios.getString("id")+"-0");
					imgGostarComent.setImageResource(R.drawable.ico_joia);
				} else {
					imgGostarComent.setTag(comentarios.getString("id")+"-1");
					imgGostarComent.setImageResource(R.drawable.ico_joia_cor);
				}

				// A full batch of 25, the page size asked for in procurarMaisComentarios, means
				// more may exist. The load-more control then carries the id of element 0, which is
				// sent next as idUltPost. A shorter batch hides the control.
				if(objComentarios.getJSONArray("dados").length()>=25){
					if(j==0){
						layoutCarreg.setVisibility(View.VISIBLE);
						layoutCarreg.setTag(comentarios.getString("id"));
						layoutCarreg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								procurarMaisComentarios(id,v.getTag().toString(),layoutCarreg,layoutPostComentarios);
							}
						});
					}
				} else layoutCarreg.setVisibility(View.GONE);

				iLoader.displayImage(comentarios.getString("foto"), imgVipComent,optRounded);
				layoutImgVipPost.setTag(comentarios.getString("idVip"));
				txtNomeVip.setText(comentarios.getString("apelido"));
				txtNomeVip.setTag(comentarios.getString("idVip"));
				txtPost.setText(comentarios.getString("texto"));
				txtTempoComent.setText(comentarios.getString("momento"));
				txtGostarComent.setTag(comentarios.getString("id"));
				txtGostarComent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The likers list opens only when there is at least one like, that is,
						// when the label is not the zero-likes prompt.
						if(!txtGostarComent.getText().toString().equals(getString(R.string.gostar_coment))){
							txtGostarComent.setBackgroundResource(R.drawable.layout_curtidas);
							montarCurtidas(v);
						}
					}
				});

				imgGostarComent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						v.requestFocus();
						if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
							// The like icon's tag has the form "id-state", where state 0 means not
							// liked and 1 means liked. This split assumes the id contains no
							// hyphen.
							String[]tag =v.getTag().toString().split("-");
							final String id=tag[0];
							final int estado=Integer.parseInt(tag[1]);
							int qtdGostouAtual=0;
							try{
								// Reads the count from the first word of the label. If the label
								// does not begin with a number, the count stays 0.
								qtdGostouAtual=Integer.parseInt(txtGostarComent.getText().toString().split(" ")[0]);
							}catch(Exception e){}							
							// The label and icon change before curtirPost is sent and are not
							// rolled back here. Liking 1 gives 2 with the plural string. Unliking
							// 2 gives 1 with the singular string, and unliking 1 restores the
							// zero-likes prompt.
							if(estado==0){
								v.setTag(id+"-1");
								try{
									if(qtdGostouAtual==0){
										txtGostarComent.setText(getString(R.string.gostou_coment,qtdGostouAtual+1));
									} else {
										txtGostarComent.setText(getString(R.string.gostaram_coment, qtdGostouAtual+1));
									}	
								} catch (Exception e){
									e.printStackTrace();
								}
								((ImageView)v).setImageResource(R.drawable.ico_joia_cor);
							} else{
								v.setTag(id+"-0");
								try{
									if(qtdGostouAtual==2){
										txtGostarComent.setText(getString(R.string.gostou_coment,qtdGostouAtual-1));
									} else if(qtdGostouAtual==1){
										txtGostarComent.setText(getString(R.string.gostar_coment));
									}else txtGostarComent.setText(getString(R.string.gostaram_coment,qtdGostouAtual-1));
								}catch (Exception e) {
									e.printStackTrace();
								}
								((ImageView)v).setImageResource(R.drawable.ico_joia);
							}
							curtirPost(id);
						} else Toast.makeText(ctx,semInternet,Toast.LENGTH_LONG).show();
					}
				});

				View.OnClickListener abrirPerfil = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
							// The clicked view's tag holds the author's idVip, and
							// montarExperiencias(4) is called to show that author's profile.
							idvExperiencias=v.getTag().toString();
							montarExperiencias(4);
						} else Toast.makeText(ctx,semInternet,Toast.LENGTH_LONG).show();
					}
				};
				txtNomeVip.setOnClickListener(abrirPerfil);
				layoutImgVipPost.setOnClickListener(abrirPerfil);
				layoutPostComentarios.addView(vComent,0);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void procurarMaisComentarios(final String idPost,final String id,final RelativeLayout layoutCarreg,final LinearLayout layoutPostComentarios) {

		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objComentarios;
			ProgressBar pBarCarregAnt=(ProgressBar)layoutCarreg.findViewById(R.id.pBarCarregAnt);
			ImageView imgCarregAnt=(ImageView)layoutCarreg.findViewById(R.id.imgCarregAnt);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				imgCarregAnt.setVisibility(View.INVISIBLE);
				pBarCarregAnt.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Asks for up to 25 comments of idPost, using id as the cursor of the last one
					// already loaded.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=ControlePostagem&o=returnPost&fide=2&ordem=1&q=25&idPost="+idPost+"&idUltPost="+id);
					objComentarios = new JSONObject(jsonResult);					
				} catch (Exception e) {}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				imgCarregAnt.setVisibility(View.VISIBLE);
				pBarCarregAnt.setVisibility(View.GONE);
				// Runs on the UI thread after the spinner is restored. If the request failed,
				// objComentarios is still null, and adicionarComentario's catch ends the call
				// without adding rows.
				adicionarComentario(objComentarios, layoutCarreg,layoutPostComentarios, idPost);
			}
		};
		// From API 11 on, tasks go to the thread pool so they can run in parallel. Older versions
		// use plain execute.
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	private void removerMarcacao(final String id) {
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objRemover;
			final ProgressDialog pd=new ProgressDialog(ctx);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Removendo...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePerfil&o=excluirMarcacao&idPost="+id);
					objRemover = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				try {
					// When the request failed, objRemover is null, the catch swallows it, and no
					// message is shown.
					if(!objRemover.getBoolean("success")){
						Toast.makeText(ctx, objRemover.getString("erros"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	/**
	 * tipo selects the refresh done after a successful delete: 0 for a whole post, 1 for a single
	 * comment.
	 */
	public void excluirPost(final View vImgFechar,final View vPost,final int tipo) {
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objExcluir;
			final ProgressDialog pd=new ProgressDialog(ctx);
			String id=vImgFechar.getTag().toString();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Excluindo...");
				pd.setCancelable(true);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=excluirPost&idPost="+id);
					objExcluir = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				try {
					if(!objExcluir.getBoolean("success")){
						Toast.makeText(ctx, objExcluir.getString("erros"), Toast.LENGTH_LONG).show();
					} else{
						// Cleared after a successful delete.
						paramsOldDicas="";
						// Type 0 reloads the whole list and the notifications. Type 1 only hides
						// the comment's row in place and lowers the counter on vPost.
						if(tipo==0){
							montarExperiencias(1);
							atualizarNotificacoes();
						} else if(tipo == 1){
							((ViewGroup)vImgFechar.getParent()).setVisibility(View.GONE);
							TextView txtComentario=(TextView)vPost.findViewById(R.id.txtComentario);
							// The comment count is the first word of the post's label. Going from
							// 2 to 1 uses the singular string, and any other result, including 0,
							// uses the plural one.
							int qtdComentAtual=Integer.parseInt(txtComentario.getText().toString().split(" ")[0]);
							if(qtdComentAtual==2){
								txtComentario.setText(getString(R.string.comentario, String.valueOf(qtdComentAtual-1)));
							} else txtComentario.setText(getString(R.string.comentarios, String.valueOf(qtdComentAtual-1)));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	public void montarCurtidas(final View v){
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objCurtidas;
			final ProgressDialog pd=new ProgressDialog(ctx);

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
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=curtidasPost&idPost="+v.getTag().toString());
					objCurtidas = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				// Type 0 shows the dialog as the likers list, with its own icon and title.
				montarDialogPessoas(objCurtidas, 0);
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	public void montarPessoasMarcadas(final String id){
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
			JSONObject objPes;
			final ProgressDialog pd=new ProgressDialog(ctx);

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
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePostagem&o=PessoasMarcadas&idPost="+id);
					objPes = new JSONObject(jsonResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (pd != null) pd.dismiss();
				// Type 1 reuses the likers dialog with its icon hidden and the title "Pessoas".
				montarDialogPessoas(objPes, 1);
			}
		};
		if (Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute((Void[])null);
	}

	private void montarDialogPessoas(final JSONObject objCurtidas, int tipo) {
		try {
			if(objCurtidas.getBoolean("success")){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				View vLayoutCurtidas = inflater.inflate(R.layout.layout_curtidas, null);		
				LinearLayout layoutCurtidas = (LinearLayout)vLayoutCurtidas.findViewById(R.id.layoutCurtidas);
				if(tipo==1){
					ImageView imgIcoCurtidas=(ImageView)vLayoutCurtidas.findViewById(R.id.imgIcoCurtidas);
					TextView txtTitleCurtidas=(TextView)vLayoutCurtidas.findViewById(R.id.txtTitleCurtidas);
					imgIcoCurtidas.setVisibility(View.GONE);
					txtTitleCurtidas.setText("Pessoas");
				}
				// The dialog is shown first, and the rows are then added to its layout while it is
				// visible.
				final AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setView(vLayoutCurtidas,0,0,0,0);
				alertDialog.show();
				for(int j=0; j<objCurtidas.getJSONArray("dados").length(); j++){
					final JSONObject pessoasLike = objCurtidas.getJSONArray("dados").getJSONObject(j);
					View vListSeguir= (inflater.inflate(R.layout.list_seguir, null));
					TextView txtNomeVip=(TextView)vListSeguir.findViewById(R.id.txtNomeVip);
					ImageView imgListParceiros=(ImageView)vListSeguir.findViewById(R.id.imgListParceiros);
					Button bntSeguirPerfil=(Button)vListSeguir.findViewById(R.id.bntSeguirPerfil);
					// The server's "null" photo value falls back to the round placeholder image.
					if(!pessoasLike.getString("foto").equals("null")){
						if(pessoasLike.getString("foto").contains("facebook")){
							// Photos from Facebook are requested at 65dp converted to device
							// pixels, for both width and height.
							iLoader.displayImage(pessoasLike.getString("foto")+"?width="+Conversor.dpToPx(65, ctx)+"&height="+Conversor.dpToPx(65, ctx), imgListParceiros,optRounded);
						}else iLoader.displayImage(pessoasLike.getString("foto"), imgListParceiros,optRounded);
					}else imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
					JSONObject objSessao = new JSONObject(settings.getString("PrefSessao",""));

					// The viewer's own row has no follow button, and the name is centred
					// vertically in its place.
					if(objSessao.getJSONObject("dadosVip").getString("id").equals(pessoasLike.getString("idVip"))){
						bntSeguirPerfil.setVisibility(View.GONE);
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)txtNomeVip.getLayoutParams();
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						txtNomeVip.setLayoutParams(lp);
					}else {
						bntSeguirPerfil.setTag(pessoasLike.getString("idVip"));
						// Any "seguindo" value other than "0" marks the person as already
						// followed.
						if(!pessoasLike.getString("seguindo").equals("0")){
							bntSeguirPerfil.setSelected(true);
							bntSeguirPerfil.setText("Seguindo");
						}
						bntSeguirPerfil.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								seguirBotao(v);
							}
						});
					}
					txtNomeVip.setText(pessoasLike.getString("apelido"));
					imgListParceiros.setTag(pessoasLike.getString("idVip"));
					txtNomeVip.setTag(pessoasLike.getString("idVip"));
					View.OnClickListener abrirPerfil = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the current scroll position in all three saved offsets before
							// the profile replaces the list.
							scrollOport=scrollEmpresas=scrollDicas=layoutScrollOport.getScrollY();
							alertDialog.cancel();
							if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
								idvExperiencias=v.getTag().toString();
								montarExperiencias(4);
							} else Toast.makeText(ctx,semInternet,Toast.LENGTH_LONG).show();
						}
					};
					imgListParceiros.setOnClickListener(abrirPerfil);
					txtNomeVip.setOnClickListener(abrirPerfil);
					layoutCurtidas.addView(vListSeguir);
				}
			}else Toast.makeText(ctx, objCurtidas.getString("errors"), Toast.LENGTH_LONG).show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
