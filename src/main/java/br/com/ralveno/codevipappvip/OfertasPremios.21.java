package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import br.com.ralveno.util.SecurePreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Calls to newer APIs are guarded by SDK_INT checks, so the NewApi lint warning is suppressed.
 */
@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {

    public static Activity a;

    private ConnectivityManager connectivityManager;
    private GoogleCloudMessaging gcm;
    String regid;
    private View vSeuComent;
    /**
     * Selects which content onRefreshStarted reloads.
     */
    private int conteudoAberto;
    private String semInternet = "Verifique sua conexão da internet e tente novamente!";

    private RelativeLayout layoutNovasDicas;

    private String paramsOldDicas = "";

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Holds the stored credentials PrefUsuario and PrefSenha used to log in again when a post
     * fails.
     */
    private SecurePreferences preferences;
    private SharedPreferences settings;

    //////// FRAMEWORK ANDROID PARA SOLICITAR
    //////// ATUALIZAÇÃO DAS POSTAGENS POR HANDS FREE
    private PullToRefreshLayout mPullToRefreshLayout;

    private ScrollViewExt layoutScrollOport;
    private Context ctx = this;

    private RelativeLayout layoutEnviandoPost;
    private ProgressBar progBarPost;

    public void postarComentario(final String idPost, final TextView txtComentario, final View v, final View vPost) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            JSONObject objPostComentario;
            ProgressBar pBarComentario = ((ProgressBar) vSeuComent.findViewById(R.id.pBarComentario));
            ImageButton imgPostar = ((ImageButton) vSeuComent.findViewById(R.id.imgPostar));
            ImageButton imgPostarClick = ((ImageButton) vSeuComent.findViewById(R.id.imgPostarClick));

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                imgPostarClick.setVisibility(View.GONE);
                pBarComentario.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("textoPost", txtComentario.getText().toString()));

                    String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControlePostagem&o=postar&tipoPost=2&idPost=" + idPost, nameValuePairs);

                    objPostComentario = new JSONObject(jsonResult);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // If the background request threw, objPostComentario is still null; the call
                    // then throws and the catch shows the generic error toast.
                    if (objPostComentario.getBoolean("success")) {
                        TextView txtComent = ((TextView) vPost.findViewById(R.id.txtComentario));
                        // The count is the first word of the label, e.g. "3 comentários" gives 3
                        // and the label becomes 4 with the plural string. A label not starting
                        // with a number throws here, and the catch shows the generic error toast.
                        int qtdComentAtual = Integer.parseInt(txtComent.getText().toString().split(" ")[0]);

                        paramsOldDicas = "";

                        // Only a count of 0 takes the singular string, since 0 + 1 is exactly one
                        // comment.
                        if (qtdComentAtual == 0) {
                            txtComent.setText(getString(R.string.comentario, String.valueOf(qtdComentAtual + 1)));
                        } else {
                            txtComent.setText(getString(R.string.comentarios, String.valueOf(qtdComentAtual + 1)));
                        }

                        txtComentario.setText("");

                        // The click handler of v runs twice, so a view that toggles on click ends
                        // in the state it started in, with its handler having run again after the
                        // new comment.
                        v.performClick();
                        v.performClick();
                    } else {
                        Toast.makeText(ctx, objPostComentario.getString("errors"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
                }

                imgPostar.setVisibility(View.VISIBLE);
                pBarComentario.setVisibility(View.GONE);
            }
        };

        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
        // thread pool lets this task run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute((Void) null);
    }

    public void abrirImagemTelaCheia(View v) {
        Intent it = new Intent(ctx, ImagemTelaCheia.class);
        it.putExtra("url", v.getTag().toString());
        startActivity(it);
    }

    public void abrirPostagem(View v) {
        if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
            Intent it = new Intent(ctx, Postagem.class);
            startActivity(it);
        } else {
            Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
        }
    }

    public void abrirPostagemComEmpresa(View v) {
        if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
            // The tag must be "id-empresa", e.g. "12-Loja" gives id "12" and empresa "Loja".
            // Without a "-" the second element is missing and this throws; text after a second "-"
            // is dropped.
            final String[] params = v.getTag().toString().split("-");
            Intent it = new Intent(ctx, Postagem.class);
            it.putExtra("id", params[0]);
            it.putExtra("empresa", params[1]);
            startActivity(it);
        } else {
            Toast.makeText(ctx, semInternet, Toast.LENGTH_LONG).show();
        }
    }

    public void mostrarNovasDicas(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mPullToRefreshLayout.setRefreshing(true);
        montarExperiencias(1);
        layoutNovasDicas.setVisibility(View.GONE);
        layoutScrollOport.fullScroll(View.FOCUS_UP);
    }

    /**
     * Verifica GCM apk no aparelho
     **/
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // 9000 is the request code the error dialog reports back with. Both recoverable
                // and unrecoverable results return false; only the unrecoverable one finishes the
                // activity.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("teste", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Obter registrationId
     **/
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(ctx);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.equals("")) {
            Log.i("teste", "Registration not found.");
            return "";
        }

        // MIN_VALUE as default never matches a real versionCode, which is positive, so an id
        // without a stored version counts as missing.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        // An id saved under another app version is treated as absent, forcing registration after
        // an upgrade.
        if (registeredVersion != currentVersion) {
            Log.i("teste", "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * @return Variaveis SharedPreference App
     **/
    private SharedPreferences getGCMPreferences(Context context) {
        // The file name comes from the class name, so renaming this class starts a new, empty
        // store and drops saved registration ids.
        return getSharedPreferences(OfertasPremios.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Aplicativo versao
     **/
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this only wraps a checked exception
            // that should not occur.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Rodar o registro no background
     **/
    private void registerInBackground() {

        @SuppressWarnings("unchecked")
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";
                try {
                    Log.i("teste", "entrou try");
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(ctx);
                    }
                    // Order matters: the id is sent to the server and then stored locally. On
                    // IOException nothing is stored, so getRegistrationId returns "" and
                    // registration is tried again.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered";

                    // manda regId para o servidor.
                    sendRegistrationIdToBackend();

                    // salva registrationId no aplicativo.
                    storeRegistrationId(ctx, regid);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("teste", "msg: " + msg);
            }
        };
        // Uses the default executor, so on Honeycomb and later it queues behind other tasks
        // started with execute().
        task.execute(null, null, null);
    }

    /**
     * Mandar registrar ID para o servidor.
     **/
    private void sendRegistrationIdToBackend() {
        try {
            @SuppressWarnings("unchecked")
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Defaults to "0" when the version name cannot be read. regid is read from
                        // the field when the task runs.
                        String appVer = "0";
                        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

                        try {
                            appVer = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Acessar&o=registrarAparelho&regAp=" + regid + "&idAndroide=" + androidId + "&versaoapp=" + appVer);

                        Log.i("teste", "registrarAparelho: " + jsonResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Armazenar reg id na variavel SharedPreference
     **/
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("teste", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // The version is saved alongside the id so getRegistrationId can reject it after an
        // upgrade.
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    private void cleanRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        Log.i("teste", "Cleaning regId");
        SharedPreferences.Editor editor = prefs.edit();
        // An empty string is the "not registered" marker getRegistrationId checks; the stored
        // version is left as is.
        editor.putString("registration_id", "");
        editor.commit();
    }

    public void curtirPost(final String id) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ConexaoHttpClient.executaHttpGet(connectivityManager, "c=Gerenciador&o=curtir&idPost=" + id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute((Void) null);
    }


    @Override
    public void onRefreshStarted(View view) {

        // doInBackground does nothing; the reload runs in onPostExecute on the UI thread after a
        // pass through the executor.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // recarrega o conteúdo que está aberto
                switch (conteudoAberto) {
                    case 1: {
                        selectItem("2", 2);
                    }
                    break;
                    case 2: {
                        selectItem("3", 2);
                    }
                    break;
                    case 6: {
                        selectItem("5", 5);
                    }
                    break;
                    case 7: {
                        montarExperiencias(1);
                    }
                    break;
                    case 8: {
                        montarExperiencias(4);
                    }
                    break;
                    case 9: {
                        montarExperiencias(3);
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute((Void) null);
        }
    }

    public void criarNovoPost() {
        // An empty image path means a text-only post, so progress jumps straight to 7; otherwise
        // the image is uploaded first and postar follows on success.
        if (((Codevip) getApplication()).caminhoImagemPost.equals("")) {
            layoutEnviandoPost.setVisibility(View.VISIBLE);
            progBarPost.setProgress(7);
            postar();
        } else {
            postarImagem();
        }
    }

    public void postarImagem() {
        AsyncTask<Void, Void, Void> taskUpLoadImage = new AsyncTask<Void, Void, Void>() {
            JSONObject objEnviarImagem;
            boolean imagemEnviada = true;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                layoutEnviandoPost.setVisibility(View.VISIBLE);
                // Progress steps across the flow: 2 while uploading, 7 before postar, 9 while
                // posting, 10 when done.
                progBarPost.setProgress(2);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (!isCancelled()) {
                    try {

                        String jsonResult;

                        if (((Codevip) ctx.getApplicationContext()).manipularImagem) {
                            jsonResult = ConexaoHttpClient.sendPostManipular(connectivityManager, "c=Pagina&o=enviarImagemTemporaria&l=5000&h=5000&id=0", ((Codevip) a.getApplication()).caminhoImagemPost, ((Codevip) a.getApplication()).rotacoesImagem);
                        } else {
                            jsonResult = ConexaoHttpClient.sendPost(connectivityManager, "c=Pagina&o=enviarImagemTemporaria&l=5000&h=5000&id=0", ((Codevip) a.getApplication()).caminhoImagemPost);
                        }

                        objEnviarImagem = new JSONObject(jsonResult);

                        // A failed upload with no login object in the application triggers a fresh
                        // login with the stored credentials. The session is saved and the upload
                        // is retried from onPostExecute.
                        if (!objEnviarImagem.getBoolean("success") && ((Codevip) ctx.getApplicationContext()).getObjLogin() == null) {
                            // Cleared before the login calls, so the retry in onPostExecute
                            // happens even if the re-login below throws.
                            imagemEnviada = false;

                            final SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                            ArrayList<NameValuePair> nameValuePairsLogar = new ArrayList<NameValuePair>();

                            nameValuePairsLogar.add(new BasicNameValuePair("usuarioLogin", preferences.getString("PrefUsuario")));

                            nameValuePairsLogar.add(new BasicNameValuePair("senhaLogin", preferences.getString("PrefSenha")));

                            String jsonResult2;
                            jsonResult2 = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso", nameValuePairsLogar);

                            ((Codevip) ctx.getApplicationContext()).setObjLogin(new JSONObject(jsonResult2));

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("PrefSessao", jsonResult2);
                            editor.commit();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (imagemEnviada) {
                    try {
                        if (!objEnviarImagem.getBoolean("success")) {
                            JSONObject objErrors = objEnviarImagem.getJSONObject("errors");

                            String nomeParam = "";

                            // Scans keys "0" up to and including length() and keeps the last
                            // numeric key found, e.g. keys "0" and "2" with length 2 give "2".
                            // With no numeric keys the whole errors object is shown as text.
                            for (int i = 0; i <= objErrors.length(); i++) {
                                if (objErrors.has(String.valueOf(i))) {
                                    nomeParam = String.valueOf(i);
                                }
                            }

                            if (!nomeParam.equals("")) {
                                Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").getString(nomeParam), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").toString(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            progBarPost.setProgress(7);
                            postar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Retries the whole upload once the session has been renewed in the
                    // background.
                    postarImagem();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                ConexaoHttpClient.abortarHttpPost();
            }

            // From API 11 this overload is called instead of onCancelled() and does not call
            // super, so the HTTP abort runs once per cancellation on any API level.
            @Override
            protected void onCancelled(Void result) {

                ConexaoHttpClient.abortarHttpPost();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            taskUpLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            taskUpLoadImage.execute((Void) null);
    }

    public void postar() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            String jsonResultPostar;
            JSONObject objPostar;
            boolean postadoRealizado = true;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progBarPost.setProgress(9);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    String paramFacebook = "0";

                    for (int i = 0; i < ((Codevip) a.getApplication()).listEmpresasMarcacao.size(); i++) {
                        // An empty id marks a company that is not registered. It is sent by name
                        // with id 0 and the current city. listNomesEmpresasMarcacao must be
                        // index-aligned with listEmpresasMarcacao.
                        if (((Codevip) a.getApplication()).listEmpresasMarcacao.get(i).toString().equals("")) {
                            nameValuePairs.add(new BasicNameValuePair("nome_empresa[]", ((Codevip) a.getApplication()).listNomesEmpresasMarcacao.get(i)));

                            nameValuePairs.add(new BasicNameValuePair("id_empresa[]", "0"));

                            nameValuePairs.add(new BasicNameValuePair("cidade_empresa[]", ((Codevip) a.getApplication()).idCidade));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("id_empresa[]", ((Codevip) a.getApplication()).listEmpresasMarcacao.get(i)));
                        }
                    }

                    for (int j = 0; j < ((Codevip) a.getApplication()).listPessoas.size(); j++) {
                        nameValuePairs.add(new BasicNameValuePair("vipMarcacao[]", ((Codevip) a.getApplication()).listPessoas.get(j).id));
                    }

                    ((Codevip) a.getApplication()).listPessoas = new ArrayList<>();

                    nameValuePairs.add(new BasicNameValuePair("textoPost", ((Codevip) a.getApplication()).textoPost));

                    // The Facebook share flag is sent as "1" or "0" in the query.
                    if (((Codevip) ctx.getApplicationContext()).compartilharFacebook) {
                        paramFacebook = "1";
                    }

                    jsonResultPostar = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControlePostagem&o=postar&re=1&facebook=" + paramFacebook + "&tipoPost=" + ((Codevip) ctx.getApplicationContext()).tipoPost + "&token=" + ((Codevip) ctx.getApplicationContext()).tokenFacebook, nameValuePairs);

                    objPostar = new JSONObject(jsonResultPostar);

                    // Same re-login and retry rule as the image upload: no success and no login
                    // object means log in again, then call postar again.
                    if (!objPostar.getBoolean("success") && ((Codevip) ctx.getApplicationContext()).getObjLogin() == null) {
                        postadoRealizado = false;

                        final SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

                        ArrayList<NameValuePair> nameValuePairsLogar = new ArrayList<NameValuePair>();

                        nameValuePairsLogar.add(new BasicNameValuePair("usuarioLogin", preferences.getString("PrefUsuario")));

                        nameValuePairsLogar.add(new BasicNameValuePair("senhaLogin", preferences.getString("PrefSenha")));

                        String jsonResult;
                        jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso", nameValuePairsLogar);

                        ((Codevip) ctx.getApplicationContext()).setObjLogin(new JSONObject(jsonResult));

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("PrefSessao", jsonResult);
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (postadoRealizado) {
                    try {
                        if (objPostar.getBoolean("success")) {
                            // Cleared after a successful post, as after a comment.
                            paramsOldDicas = "";
                            progBarPost.setProgress(10);
                            layoutEnviandoPost.setVisibility(View.GONE);

                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    mPullToRefreshLayout.setEnabled(true);
                                // The new post is built from the server response, so it shows the
                                // data the server stored.
                                montarPost(new JSONObject(jsonResultPostar), true, 0, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ctx, objPostar.getString("errors"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        layoutEnviandoPost.setVisibility(View.GONE);
                        Toast.makeText(ctx, "Não foi possível enviar a publicação", Toast.LENGTH_LONG).show();
                    }
                } else {
                    postar();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute((Void) null);
    }

}
