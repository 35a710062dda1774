package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.Locale;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener,
ScrollViewListener, ScrollViewExt.Callbacks {

    private ConnectivityManager connectivityManager;
    private ProgressBar progBarFeedOport;
    private ImageLoader iLoader;

    private SharedPreferences settings;

    private DisplayImageOptions optRounded;
    private LayoutInflater inflater = null;
    private boolean miniPerfilAberto = false;

    private JSONObject dadosVip;
    private ScrollViewExt layoutScrollOport;
    private View mPlaceholderView;
    private RelativeLayout mQuickReturnView;
    private int scrollDicas;
    private int scrollEmpresas;
    private int scrollOport;
    private boolean fimPrimeiraVez = true;
    private String semInternet = "Verifique sua conex\u00e3o da internet e tente novamente!";
    private String idvExperiencias = "0";
    private String paramsOldOfertas = "";
    private String paramsOldPromocoes = "";
    /**
     * Delay in milliseconds after a search edit before input_finish_checker runs.
     */
    private long idle_min = 1000L;
    private long last_text_edit = 0L;
    private Handler h = new Handler();

    public void abrirDialogGostaramOport(final View v){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            JSONObject objCurtir;
            final ProgressDialog pd = new ProgressDialog(ctx);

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
                    // Tag is expected as "type-id", with type "oferta" or "sorteio", which selects
                    // the ido or idp query parameter.
                    String[] tag = v.getTag().toString().split("-");
                    String url = "";
                    String tipoId = "";

                    if(tag[0].equals("oferta"))
                    {
                        tipoId = "ido";
                    }else if(tag[0].equals("sorteio"))
                    {
                        tipoId = "idp";
                    }

                    url = "c=Site&o=quemCurtiu&"+tipoId+"="+tag[1]+"&n=1";

                    String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, url);
                    objCurtir = new JSONObject(jsonResult);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Dismissed before the result is read, so the spinner closes even when the request
                // failed and objCurtir is null.
                if (pd!=null) {
                    pd.dismiss();
                }

                try{
                    // A null objCurtir after a failed request throws here and is caught below, so
                    // no dialog opens.
                    if(objCurtir.getBoolean("success")){
                        JSONArray vips = objCurtir.getJSONArray("quemCurtidas");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                        View vLayoutCurtidas = inflater.inflate(R.layout.layout_curtidas, null);

                        LinearLayout layoutCurtidas = (LinearLayout) vLayoutCurtidas.findViewById(R.id.layoutCurtidas);

                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setView(vLayoutCurtidas, 0, 0, 0, 0);

                        // The dialog is shown first and filled afterwards. Rows added to
                        // layoutCurtidas after show() still appear.
                        alertDialog.show();

                        for (int j = 0; j < vips.length(); j++) {
                            JSONObject pessoasLike = vips.getJSONObject(j);
                            View vListSeguir = inflater.inflate(R.layout.list_seguir, null);

                            TextView txtNomeVip = (TextView) vListSeguir.findViewById(R.id.txtNomeVip);
                            ImageView imgListParceiros = (ImageView)vListSeguir.findViewById(R.id.imgListParceiros);
                            Button bntSeguirPerfil = (Button) vListSeguir.findViewById(R.id.bntSeguirPerfil);

                            if(!pessoasLike.getString("foto").equals("null")){
                                // Photo URLs containing "facebook" get a size request of 65dp
                                // converted to pixels for this device.
                                if(pessoasLike.getString("foto").contains("facebook")){
                                    iLoader.displayImage(pessoasLike.getString("foto")+
                                            "?width="+Conversor.dpToPx(65, ctx)+
                                            "&height="+Conversor.dpToPx(65, ctx), imgListParceiros, optRounded);
                                }else{
                                    iLoader.displayImage(pessoasLike.getString("foto"), imgListParceiros, optRounded);
                                }
                            }else{
                                imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
                            }

                            // The logged-in user's own row has no follow button, and the name is
                            // centred vertically to fill the gap.
                            if(new JSONObject(settings.getString("PrefSessao", ""))
                                    .getJSONObject("dadosVip")
                                    .getString("id").equals(pessoasLike.getString("idVip"))){
                                bntSeguirPerfil.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtNomeVip.getLayoutParams();
                                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                                txtNomeVip.setLayoutParams(lp);
                            }else{
                                bntSeguirPerfil.setTag(pessoasLike.getString("idVip"));

                                // Any "seguindo" value other than "0" marks the button as already
                                // following.
                                if(!pessoasLike.getString("seguindo").equals("0")){
                                    bntSeguirPerfil.setSelected(true);
                                    bntSeguirPerfil.setText("Seguindo");
                                }

                                bntSeguirPerfil.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        seguirBotao(v);
                                    }
                                });
                            }

                            txtNomeVip.setText(pessoasLike.getString("apelido"));

                            imgListParceiros.setTag(pessoasLike.getString("idVip"));
                            txtNomeVip.setTag(pessoasLike.getString("idVip"));

                            View.OnClickListener abrirPerfil = new View.OnClickListener() {
                                public void onClick(View v) {
                                    // All three saved scroll positions take the current offset
                                    // before the content is switched.
                                    scrollDicas = scrollEmpresas = scrollOport = layoutScrollOport.getScrollY();
                                    alertDialog.cancel();

                                    // The profile view is opened only with a connection. Otherwise
                                    // a toast is shown and the dialog still closes.
                                    if(ConexaoHttpClient.isNetworkAvailable(connectivityManager)){
                                        idvExperiencias = v.getTag().toString();
                                        alterarSelecaoBotao(null);
                                        selectItem("6", 4);
                                    }else{
                                        Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
                                    }
                                }
                            };

                            imgListParceiros.setOnClickListener(abrirPerfil);
                            txtNomeVip.setOnClickListener(abrirPerfil);

                            layoutCurtidas.addView(vListSeguir);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//Esse comando vai permitir a lista rodar paralela a outra thread
        else
            task.execute((Void[])null);
    }

    /**
     * Tag is expected as "count-id-state", where state is "1" when the current user already liked
     * the item. The UI is updated before the request is sent, so the icon and text change at once.
     * Example: tag "3-42-0" becomes "4-42-1" after a like.
     */
    private void curtirOportunidade(final View v, final TextView txtGostaram, final String tipo){
        String[] tag = v.getTag().toString().split("-");

        final String qtdCurtidas = tag[0];
        final String id = tag[1];
        final String opcao = tag[2];

        // A like on an offer clears both saved parameter strings, while a like on a draw clears
        // only the offers one.
        if(tipo.equals("oferta")){
            paramsOldOfertas = "";
            paramsOldPromocoes = "";
        }else if(tipo.equals("sorteio")){
            paramsOldOfertas = "";
        }

        if(opcao.equals("0")){
            ((ImageView)v).setImageResource(R.drawable.ico_joia_cor);
            ((ImageView)v).setTag(String.valueOf(Integer.parseInt(qtdCurtidas)+1)+"-"+id+"-1");

            if(qtdCurtidas.equals("0")){
                txtGostaram.setText("Você gostou deste produto");
            }else if(qtdCurtidas.equals("1")){
                txtGostaram.setText("Você e "+txtGostaram.getText().toString().replace("gostou", "gostaram"));
            }else{
                // With two or more prior likes the label's first character decides the wording: a
                // digit gives "Você e outros N...", anything else is treated as a list of names
                // and gets "Você, " in front.
                boolean eInt=false;
                try {
                    Integer.parseInt(txtGostaram.getText().toString().substring(0, 1));
                    eInt = true;
                } catch(NumberFormatException e) {}

                if(eInt){
                    txtGostaram.setText("Você e outros "+txtGostaram.getText());
                }else{
                    txtGostaram.setText("Você, "+txtGostaram.getText());
                }

            }
        }else{
            ((ImageView)v).setImageResource(R.drawable.ico_joia);
            ((ImageView)v).setTag(String.valueOf(Integer.parseInt(qtdCurtidas)-1)+"-"+id+"-0");

            if(qtdCurtidas.equals("1")){
                txtGostaram.setText("Seja o primeiro a gostar!");
            }else if(qtdCurtidas.equals("2")){
                txtGostaram.setText(txtGostaram.getText().toString().replace("Você e ", "").replace("gostaram", "gostou"));
            }else{
                txtGostaram.setText(txtGostaram.getText().toString().replace("Você e outros ", ""));
                txtGostaram.setText(txtGostaram.getText().toString().replace("Você, ", ""));
            }
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            JSONObject objCurtir;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String url = "";

                    String tipoId = "";

                    if(tipo.equals("oferta"))
                    {
                        tipoId = "ido";
                    }else if(tipo.equals("sorteio"))
                    {
                        tipoId = "idp";
                    }

                    url = "c=Gerenciador&o=curtir&"+tipoId+"="+id+"&n=1";

                    String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, url);
                    objCurtir = new JSONObject(jsonResult);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                try{
                    // Only a parsed response with success false reverts the icon. If the request
                    // or parsing fails, objCurtir stays null, the exception is caught and the
                    // optimistic change stays.
                    if(!objCurtir.getBoolean("success")){
                        Toast.makeText(ctx, objCurtir.getString("errors"), Toast.LENGTH_LONG).show();
                        ((ImageView)v).setImageResource(R.drawable.ico_joia);
                        ((ImageView)v).setTag(id+"-0");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//Esse comando vai permitir a lista rodar paralela a outra thread
        else
            task.execute((Void[])null);
    }

    ///-----------------------------------Galera Vip----------------------------------------------///
    private LinearLayout linearGaleraVIP;
    private TextView txtQtdMoedas;
    private TextView	txtCatada;
    private EditText 	edtBuscaVip;
    private FlowLayout  flowGaleraVip;

    private View vGaleraVip;
    /**
     * Players collected across all loaded pages, deduplicated by id. It serves as the cache for
     * the in-memory paging above.
     */
    private JSONArray meusVips = new JSONArray();
    private String buscaVip;

    private int qtdVisaoGaleraVip;

    private JSONObject objPntAcum;
    /**
     * Initial text for the txtCatada counter.
     */
    private String numCatadas = "10";
    public void montarGaleraVIP(){
        AsyncTask<Void, Void, Void> taskNotificacoes = new AsyncTask<Void, Void, Void>() {
            JSONObject objDadosVips;
            boolean possuiEmMemoria = false;

            @Override
            protected void onPreExecute() {
                // Pull-to-refresh is blocked while loading and is always re-enabled at the end of
                // onPostExecute, even after an error.
                podeExecutarPull = false;
                mQuickReturnView.clearAnimation();
                mQuickReturnView.setVisibility(View.GONE);
                mPlaceholderView.setVisibility(View.GONE);

                progBarFeedOport.setVisibility(View.VISIBLE);
                // Title and previous-content bookkeeping change only when entering screen 5 from
                // another screen, so paging within it keeps ultConteudoAberto pointing at the
                // earlier screen.
                if(conteudoAberto != 5){
                    setTitle("Catar Moedas");
                    ultConteudoAberto = conteudoAberto;
                    conteudoAberto  = 5;
                }
            }

            protected Void doInBackground(Void... params) {
                try {
                    // A page of 30 is served from the accumulated list when at least 30 players
                    // are cached and the offset is still inside it. No request is made and
                    // objDadosVips stays null.
                    if(meusVips.length() >= 30 && meusVips.length() > qtdVisaoGaleraVip){
                        possuiEmMemoria = true;
                        vips = new JSONArray();

                        for(int i=qtdVisaoGaleraVip; i<(qtdVisaoGaleraVip+30); i++){
                            vips.put(meusVips.getJSONObject(i));
                        }
                        return null;
                    }

                    // Asks the server for 60 players starting at offset qtdVisaoGaleraVip.
                    String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=ControlePontos&o=getJogadores&q=60&qtdVisao="+qtdVisaoGaleraVip);
                    Log.e("teste", "jsonResult: "+jsonResult);
                    objDadosVips = new JSONObject(jsonResult);

                    if(objDadosVips.getBoolean("success")){
                        vips = objDadosVips.getJSONArray("dados");

                        for(int i=0; i<vips.length(); i++){
                            JSONObject objVip = vips.getJSONObject(i);

                            // Deduplication searches the serialized list for the text "id":"<id>",
                            // so it depends on ids being stored as strings. Players whose apelido
                            // is empty or "null" are not added to meusVips.
                            if(!meusVips.toString().contains("\"id\":\""+objVip.getInt("id")+"\"")
                                    && !(objVip.getString("apelido").equals("") || objVip.getString("apelido").equals("null"))){
                                meusVips.put(vips.getJSONObject(i));
                            }
                        }
                    }else{
                        // An unsuccessful response clears fimPrimeiraVez.
                        fimPrimeiraVez = false;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                boolean possuiDadosVip = false;
                try{
                    // When the page came from memory, objDadosVips is null. This throws, is
                    // caught, and possuiDadosVip stays false, so possuiEmMemoria decides instead.
                    possuiDadosVip = objDadosVips.getBoolean("success");
                }catch(Exception e){
                    e.printStackTrace();
                }

                try{
                    // Nothing is drawn if the user left screen 5 while the task ran.
                    if (conteudoAberto == 5 && (possuiDadosVip || possuiEmMemoria)) {
                        super.onPostExecute(result);

                        if(ultConteudoAberto != 5){
                            // The header view is inflated and the container cleared only for the
                            // first page (offset 0). Later pages reuse the existing vGaleraVip.
                            if(qtdVisaoGaleraVip == 0){
                                linearGaleraVIP.setVisibility(View.VISIBLE);
                                linearGaleraVIP.removeAllViews();

                                vGaleraVip = inflater.inflate(R.layout.layout_galera_vip, null);
                            }

                            final ImageView imgFoto = (ImageView) vGaleraVip.findViewById(R.id.imgFoto);
                            TextView txtNome = (TextView) vGaleraVip.findViewById(R.id.txtNome);
                            TextView txtNivel = (TextView) vGaleraVip.findViewById(R.id.txtNivel);
                            TextView txtQtdMoedas = (TextView) vGaleraVip.findViewById(R.id.txtQtdMoedas);
                            txtCatada = (TextView) vGaleraVip.findViewById(R.id.txtCatada);
                            edtBuscaVip = (EditText)vGaleraVip.findViewById(R.id.edtBuscaVip);
                            flowGaleraVip = (FlowLayout)vGaleraVip.findViewById(R.id.flowGaleraVip);
                            final Button btnLimparEdtBuscaVip = (Button)vGaleraVip.findViewById(R.id.btnLimparEdtBuscaVip);

                            JSONObject dadosVip = new JSONObject(settings.getString("PrefSessao", ""))
                                    .getJSONObject("dadosVip");

                            iLoader.displayImage(settings.getString("PrefFoto",""), imgFoto, optRounded);
                            txtNome.setText(dadosVip.getString("apelido"));
                            txtNivel.setText(objPntAcum.getString("nivel"));
                            txtQtdMoedas.setText(objPntAcum.getString("pontos"));
                            txtCatada.setText(numCatadas);

                            atualizarPoteNovo();

                            btnLimparEdtBuscaVip.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Setting empty text also fires the watcher below, which
                                    // resets the offset and starts the search delay.
                                    edtBuscaVip.setText("");

                                    qtdVisaoGaleraVip = 0;
                                    fimPrimeiraVez = true;

                                    edtBuscaVip.requestFocus();
                                }
                            });

                            edtBuscaVip.addTextChangedListener(new TextWatcher() {
                                // Guards against re-entry if afterTextChanged runs again while
                                // this handler is working.
                                boolean mEditing = false;

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    // Results are cleared before every edit, so stale players
                                    // never mix with a new query.
                                    flowGaleraVip.removeAllViews();
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (!mEditing) {
                                        // The query is lower-cased with the device locale, and
                                        // each edit restarts paging from offset 0.
                                        String n = s.toString().toLowerCase(Locale.getDefault());
                                        mEditing=true;
                                        qtdVisaoGaleraVip = 0;
                                        miniPerfilAberto = false;
                                        podePesquisar = true;
                                        buscaVip = n;

                                        // Records the edit time and schedules input_finish_checker
                                        // idle_min (1000 ms) later. Every keystroke posts another
                                        // run.
                                        last_text_edit = System.currentTimeMillis();
                                        h.postDelayed(input_finish_checker, idle_min);

                                        if(edtBuscaVip.getText().toString().equals("")){
                                            btnLimparEdtBuscaVip.setVisibility(View.GONE);
                                        }else{
                                            btnLimparEdtBuscaVip.setVisibility(View.VISIBLE);
                                        }

                                        mEditing=false;
                                    }
                                }
                            });
                        }

                        // Runs for every successful load, whether or not the header was rebuilt.
                        popularVipsGaleraVip(true);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                progBarFeedOport.setVisibility(View.GONE);
                podeExecutarPull = true;
            }
        };

        if (Build.VERSION.SDK_INT >= 11)
            taskNotificacoes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//Esse comando vai permitir a lista rodar paralela a outra thread
        else
            taskNotificacoes.execute((Void[])null);
    }

    private boolean podeExecutarPull = true;
    private boolean podePesquisar = false;
    /**
     * Field initializer, so it refers to this activity instance from construction.
     */
    private Context ctx = this;
    private int ultConteudoAberto;

    /**
     * Value 5 marks the player list screen in this class.
     */
    private int conteudoAberto;
    /**
     * Current page of players. It is shared between the load task and popularVipsGaleraVip and is
     * replaced on every load.
     */
    private JSONArray vips = new JSONArray();
}
