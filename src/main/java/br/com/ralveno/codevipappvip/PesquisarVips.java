/*
 * Runs a type-ahead search screen. Each edit to the search box records the lowercased text and a
 * timestamp, and a delayed check on the main-thread handler starts a background HTTP query only
 * once typing has paused. The JSON reply is turned into rows grouped by the item's tipo, and so is
 * the recent-items history kept in shared preferences under PrefPesqRecentes, which is shown when
 * the screen opens. Each group shows five rows, and the rest go into a hidden list that verMais
 * reveals. Tapping a row moves that item into the stored history and finishes the activity with
 * its fields in the result intent, while back finishes with RESULT_CANCELED. limparPesquisa must
 * run before each new fill, since rows are only ever appended.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralveno.util.AsyncTask;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ImageHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PesquisarVips extends ActionBarActivity {

	/**
	 * buscaVip holds the latest lowercased search text, which the delayed checker reads. oldN is
	 * the last query actually sent, used to skip sending the same text again.
	 */
	private String buscaVip, oldN = "";
	// The search in flight: a newer one cancels it, so its answer is not shown.
	private AsyncTask<Void, Void, Void> taskPesquisa;
	
	/**
	 * idle_min is the debounce delay in milliseconds. last_text_edit is the time of the latest
	 * edit, which input_finish_checker compares against it.
	 */
	private long idle_min = 1000, last_text_edit = 0;
	
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread,
	 * where the views may be touched.
	 */
	private Handler h = new Handler();
	
	private Context ctx;
	
	private ImageLoader iLoader;
	/**
	 * optDefault is used for non-person images and optRounded for person photos. Both cache on
	 * disk only, so the loader keeps no decoded bitmaps in memory.
	 */
	private DisplayImageOptions optDefault,optRounded;
	
	/**
	 * Raised only while carregarPesquisa runs inside the checker and lowered right after it
	 * returns.
	 */
	private boolean already_queried = false;
	
	private LayoutInflater inflater;
	private ConnectivityManager connectivityManager;
	
	private TextView txtTitPessoas,txtTitDicas,txtTitLocais,txtTitPremios,txtTitPromocoes,txtTitSorteios;
	private TextView txtVerMaisPessoas,txtVerMaisLocais,txtVerMaisPremios,txtVerMaisPromocoes,txtVerMaisSorteios,txtVerMaisDicas,txtLimparHistorico;
	private LinearLayout linearPesquisaPremios,linearPesquisaPromocoes,linearPesquisaSorteios,linearPesquisaLocais,linearPesquisaPessoas,linearPesquisaDicas;
	private LinearLayout linearPesquisaPessoasHide,linearPesquisaDicasHide,linearPesquisaLocaisHide,linearPesquisaPremiosHide,linearPesquisaPromocoesHide,linearPesquisaSorteiosHide;
	private LinearLayout layoutSemResultado;
	private View viewLinhaPessoas,viewLinhaDicas,viewLinhaLocais,viewLinhaPremios,viewLinhaPromocoes,viewLinhaSorteios;
	
	private ProgressBar pBarPesquisar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pesquisar);
	    
		getSupportActionBar().hide();
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		ctx = this;
		iLoader = ImageLoader.getInstance();
		
		// Power-of-two subsampling decodes large images at a reduced size. One placeholder covers
		// loading, an empty URI and failure alike.
		optDefault = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_oferta_padrao) // resource or drawable
		.showImageForEmptyUri(R.drawable.icon_oferta_padrao) // resource or drawable
		.showImageOnFail(R.drawable.icon_oferta_padrao) // resource or drawable
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
		
		// Integer subsampling allows any whole-number sample size before the photo is rounded with
		// a 45dp corner radius.
		optRounded = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.sem_foto_redondo) // resource or drawable
		.showImageForEmptyUri(R.drawable.sem_foto_redondo) // resource or drawable
		.showImageOnFail(R.drawable.sem_foto_redondo) // resource or drawable
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new RoundedBitmapDisplayer(Conversor.dpToPx(45, ctx))) // corner radius
		.preProcessor(new BitmapProcessor() {
			// crops non-square images to a square before rounding
			@Override
			public Bitmap process(Bitmap bitmap) {
				// The larger side is passed as both target sizes, so a 200x300 photo becomes
				// 300x300 under CROP scaling. Square bitmaps are returned unchanged.
				if(bitmap.getWidth() != bitmap.getHeight()){
					int tamanho;
					if (bitmap.getWidth() < bitmap.getHeight())
						tamanho = bitmap.getHeight();
					else
						tamanho = bitmap.getWidth();
					
					bitmap = ImageHelper.createScaledBitmap(bitmap, tamanho, tamanho, ImageHelper.ScalingLogic.CROP);
				}			
				return bitmap;
			}
		})
		.build();
		
		linearPesquisaPessoas = (LinearLayout) findViewById(R.id.linearPesquisaPessoas);
		linearPesquisaDicas = (LinearLayout) findViewById(R.id.linearPesquisaDicas);
		linearPesquisaLocais = (LinearLayout) findViewById(R.id.linearPesquisaLocais);
		linearPesquisaPremios = (LinearLayout) findViewById(R.id.linearPesquisaPremios);
		linearPesquisaPromocoes = (LinearLayout) findViewById(R.id.linearPesquisaPromocoes);
		linearPesquisaSorteios = (LinearLayout) findViewById(R.id.linearPesquisaSorteios);
		
		linearPesquisaPessoasHide = (LinearLayout) findViewById(R.id.linearPesquisaPessoasHide);
		linearPesquisaDicasHide = (LinearLayout) findViewById(R.id.linearPesquisaDicasHide);
		linearPesquisaLocaisHide = (LinearLayout) findViewById(R.id.linearPesquisaLocaisHide);
		linearPesquisaPremiosHide = (LinearLayout) findViewById(R.id.linearPesquisaPremiosHide);
		linearPesquisaPromocoesHide = (LinearLayout) findViewById(R.id.linearPesquisaPromocoesHide);
		linearPesquisaSorteiosHide = (LinearLayout) findViewById(R.id.linearPesquisaSorteiosHide);
		
		layoutSemResultado = (LinearLayout) findViewById(R.id.layoutSemResultado);
				
		txtTitPessoas = (TextView) findViewById(R.id.txtTitPessoas);
		txtTitDicas = (TextView) findViewById(R.id.txtTitDicas);
		txtTitLocais = (TextView) findViewById(R.id.txtTitLocais);
		txtTitPremios = (TextView) findViewById(R.id.txtTitPremios);
		txtTitPromocoes = (TextView) findViewById(R.id.txtTitPromocoes);
		txtTitSorteios = (TextView) findViewById(R.id.txtTitSorteios);
		
		txtVerMaisPessoas = (TextView) findViewById(R.id.txtVerMaisPessoas);
		txtVerMaisLocais = (TextView) findViewById(R.id.txtVerMaisLocais);
		txtVerMaisDicas = (TextView) findViewById(R.id.txtVerMaisDicas);
		txtVerMaisPremios = (TextView) findViewById(R.id.txtVerMaisPremios);
		txtVerMaisPromocoes = (TextView) findViewById(R.id.txtVerMaisPromocoes);
		txtVerMaisSorteios = (TextView) findViewById(R.id.txtVerMaisSorteios);
		
		txtLimparHistorico = (TextView) findViewById(R.id.txtLimparHistorico);
		
		viewLinhaPessoas = findViewById(R.id.viewLinhaPessoas);
		viewLinhaDicas = findViewById(R.id.viewLinhaDicas);
		viewLinhaLocais = findViewById(R.id.viewLinhaLocais);
		viewLinhaPremios = findViewById(R.id.viewLinhaPremios);
		viewLinhaPromocoes = findViewById(R.id.viewLinhaPromocoes);
		viewLinhaSorteios = findViewById(R.id.viewLinhaSorteios);
		
		pBarPesquisar = (ProgressBar) findViewById(R.id.pBarPesquisar);
		
		EditText edtBusca = (EditText) findViewById(R.id.edtBuscaPessoas);
		edtBusca.addTextChangedListener(new TextWatcher(){
		    boolean mEditing = false;
		    public void onTextChanged(CharSequence s, int start, int before, int count){}
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void afterTextChanged(Editable s) {
		        if(!mEditing && !s.equals("")) {
		            mEditing = true;
		            // The text is stored for the checker to read later. Each edit posts its own
		            // check, so several checks can be pending at once.
		            buscaVip = s.toString().toLowerCase(Locale.getDefault());
		            // the search only runs once typing has paused for idle_min
		            last_text_edit = System.currentTimeMillis();
		            h.postDelayed(input_finish_checker, idle_min);
		            mEditing = false;
		        }
		    }
		});
		
		// The stored history is shown on open with opcao 1, which is what lets the clear-history
		// link appear. A corrupt stored string is only logged, leaving the screen empty.
		SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		String txtPesq = settings.getString("PrefPesqRecentes", "");
		
		if (!txtPesq.equals(""))
		{
			try {
				preencherVips(new JSONArray(txtPesq),1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns true without inflating anything, so no menu items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Each posted copy fires idle_min after its edit and proceeds only if the latest edit is more
	 * than 500 ms old. With edits at t=0 and t=800, the run at t=1000 stops (1000 > 1300 is false)
	 * and the run at t=1800 searches.
	 */
	private Runnable input_finish_checker = new Runnable(){
        public void run()  {
            if( (System.currentTimeMillis() > (last_text_edit + idle_min - 500) ) && !already_queried) {
                already_queried = true;
                carregarPesquisa(buscaVip);
                already_queried = false;
            }
        }
    };
	
    /**
     * Builds a task that clears the current rows, fetches results for txtPesq and fills them in.
     * The task is started only when the text differs from oldN, so repeated checks with unchanged
     * text send nothing.
     */
    @SuppressLint("NewApi")
	public void carregarPesquisa(String txtPesq){
    	
    	final String txtPesqFinal = txtPesq;
    	
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
		
			JSONObject objPesquisa;
	
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clearing here, on the UI thread before the request, keeps rows from an earlier
				// query or from the history from mixing with the new ones.
				limparPesquisa();
				pBarPesquisar.setVisibility(View.VISIBLE);
			}
	
			@Override
			protected Void doInBackground(Void... params) {
				try {					
					// The text is URL-encoded as UTF-8 so that spaces and accented letters survive
					// in the query string. If the request or the parsing throws, objPesquisa stays
					// null.
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager,"c=Site&o=buscarQQ&text=" + URLEncoder.encode(txtPesqFinal,"UTF-8"));
					objPesquisa = new JSONObject(jsonResult);				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
	
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// A null objPesquisa makes getBoolean throw NullPointerException, which lands
					// in the catch below and shows the error toast. A failed request and a
					// malformed reply therefore end the same way.
					if(objPesquisa.getBoolean("success")){
						JSONArray arrayDados = objPesquisa.getJSONArray("dados");
						
						// opcao 0 marks live results, which keeps the clear-history link hidden.
						preencherVips(arrayDados,0);
					}
					else{
						pBarPesquisar.setVisibility(View.GONE);
						// The no-results view is inflated fresh each time, names the searched text
						// and replaces any earlier one in layoutSemResultado.
						View vSemResultados = inflater.inflate(R.layout.layout_sem_resultados, null);
						TextView txtTexto = (TextView) vSemResultados.findViewById(R.id.txtTexto);
						txtTexto.setText("Não foram encontrados resultados para " + txtPesqFinal);
						layoutSemResultado.setVisibility(View.VISIBLE);
						layoutSemResultado.removeAllViews();
						layoutSemResultado.addView(vSemResultados);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					pBarPesquisar.setVisibility(View.GONE);
					Toast.makeText(ctx, "Um erro ocorreu\nTente novamente!", Toast.LENGTH_LONG).show();
				}
			}
		};
	
		// oldN changes only for texts longer than one character. A single letter typed again is
		// searched again, while "ab" followed by the same "ab" is skipped.
		if (!oldN.equals(txtPesqFinal)){
			if (taskPesquisa != null)
				taskPesquisa.cancel(false);
			taskPesquisa = task;
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		    else
		    	task.execute(null);
			if (txtPesqFinal.length() > 1)
				oldN = txtPesqFinal;
		}
    }
    
    @SuppressLint("NewApi")
	public void preencherVips(JSONArray arrayDados, int opcao){
    	try {
			int qtd = arrayDados.length();
			
			// At most 50 items become rows, though the history check at the end uses the full
			// array length.
			if (qtd > 50)
				qtd = 50;
			
			for (int i = 0; i < qtd;i++){

				JSONObject objDado = arrayDados.getJSONObject(i);
				final JSONObject objDadoFinal = objDado;
				
				String tituloSemAcento = null;
				
				if (android.os.Build.VERSION.SDK_INT >= 9)
				{
					tituloSemAcento = Normalizer.normalize(objDado.getString("titulo").toLowerCase(Locale.getDefault()), Normalizer.Form.NFD);
					tituloSemAcento = tituloSemAcento.replaceAll("[^\\p{ASCII}]", "");
				}
				else
				{
					tituloSemAcento = objDado.getString("titulo").toLowerCase(Locale.getDefault());
				}
				
				// Inflated without a parent. The row is attached only if tipo matches one of the
				// six groups below; otherwise it is built and dropped.
				View vListPesquisa = inflater.inflate(R.layout.list_pesquisa, null);
				
				RelativeLayout layoutPaiLista = (RelativeLayout) vListPesquisa.findViewById(R.id.layoutLista);
				TextView txtNomeObj = (TextView) vListPesquisa.findViewById(R.id.txtNomeObj);
				TextView txtCidadeUf = (TextView) vListPesquisa.findViewById(R.id.txtCidadeUf);
				
				ImageView imgListParceiros = (ImageView)vListPesquisa.findViewById(R.id.imgListParceiros);
				
				// Person photos use the rounded options. A missing image, which arrives as the
				// text null, falls back to the round placeholder.
				if (objDado.getString("tipo").equals("pessoas")){
					
					if (!objDado.getString("imagem").equals("null")){
						if (objDado.getString("imagem").contains("facebook")){
							// Facebook image URLs get a width and height of 65dp converted to
							// pixels, so the served picture matches the row size.
							iLoader.displayImage((objDado.getString("imagem") + "?width=" + Conversor.dpToPx(65, ctx) + "&height=" + Conversor.dpToPx(65, ctx)), imgListParceiros, optRounded);
						}else
							iLoader.displayImage(objDado.getString("imagem"), imgListParceiros, optRounded);
						
					}
					else
						imgListParceiros.setImageResource(R.drawable.sem_foto_redondo);
					
				}
				else{
					// Other types show their image with the default options, or else a
					// placeholder: a company icon for locais and the offer icon for the rest.
					if (!objDado.getString("imagem").equals("null"))
						iLoader.displayImage(objDado.getString("imagem"), imgListParceiros, optDefault);
					else if (objDado.getString("tipo").equals("locais"))
						imgListParceiros.setImageResource(R.drawable.icon_nova_empresa_grande);
					else
						imgListParceiros.setImageResource(R.drawable.icon_oferta_padrao);
				}
				
				// Without a city the line is hidden. When uf equals VI only the city is shown;
				// otherwise the text is "city, uf".
				if (objDado.getString("cidade").equals("null"))
					txtCidadeUf.setVisibility(View.GONE);
				else{
					if(objDado.getString("uf").equals("VI")){
						txtCidadeUf.setText(objDado.getString("cidade"));
					}
					else{						
						txtCidadeUf.setText(objDado.getString("cidade") + ", " + objDado.getString("uf"));
					}
				}
					
				txtNomeObj.setText(objDado.getString("titulo"));
				
				// The listener captures objDadoFinal, so each row saves and returns its own item.
				layoutPaiLista.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try
						{
							SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
							String txtPesq = settings.getString("PrefPesqRecentes", "");

							JSONArray arrayRecentesOld;
							JSONArray arrayRecentes = new JSONArray();
							boolean estaHistorico = false;
							int j;
							
							// the clicked item goes first, followed by up to 25 earlier entries
							if (!txtPesq.equals(""))
							{
								arrayRecentesOld = new JSONArray(txtPesq);
								int qtd = arrayRecentesOld.length();
								
								for (j = 0;j < qtd;j++){
									// If the clicked id is already in the history, it is not
									// prepended and the list keeps its order; an item at position
									// 10 stays there.
									if(objDadoFinal.getInt("id") == arrayRecentesOld.getJSONObject(j).getInt("id")){
										estaHistorico = true;
										break;
									}
								}
								if(!estaHistorico)
									arrayRecentes.put(objDadoFinal);
								
								// Copies at most the first 25 old entries. With 30 stored and a
								// new item, the result has 26 entries and the last 5 old ones are
								// dropped.
								if (qtd > 25)
									qtd = 25;
									
								for (j = 0;j < qtd;j++)
									arrayRecentes.put(arrayRecentesOld.getJSONObject(j));
							}
							else
								arrayRecentes.put(objDadoFinal);

							SharedPreferences.Editor editor = settings.edit();
							editor.putString("PrefPesqRecentes", arrayRecentes.toString());

							// commit writes synchronously, so the history is saved before the
							// activity finishes.
							editor.commit();
							
							((Codevip)ctx.getApplicationContext()).ePull = false;
							// The result carries ePull, set to false on the application object
							// just above, plus the item's tipo, imagem, cidade and id, with id
							// read as a string.
							Intent returnIntent = new Intent();
							returnIntent.putExtra("ePull",((Codevip)ctx.getApplicationContext()).ePull);
							returnIntent.putExtra("tipo",objDadoFinal.getString("tipo"));
							returnIntent.putExtra("imagem",objDadoFinal.getString("imagem"));
							returnIntent.putExtra("cidade",objDadoFinal.getString("cidade"));
							returnIntent.putExtra("id",objDadoFinal.getString("id"));

							setResult(RESULT_OK,returnIntent);
							finish();
						}
						catch (Exception e){e.printStackTrace();}
					}
					
				});
						
				// Each group shows its header and divider with the first row and keeps up to five
				// visible rows. From the sixth row on, rows go to the hidden list and the see-more
				// link appears, so 7 locais results give 5 visible rows and 2 hidden ones.
				if (objDado.getString("tipo").equals("post")){
					if (linearPesquisaDicas.getChildCount() < 5)
					{
						txtTitDicas.setVisibility(View.VISIBLE);
						viewLinhaDicas.setVisibility(View.VISIBLE);
						linearPesquisaDicas.addView(vListPesquisa);
					}
					else
					{
						txtVerMaisDicas.setVisibility(View.VISIBLE);
						linearPesquisaDicasHide.addView(vListPesquisa);
					}
				}
				else if (objDado.getString("tipo").equals("pessoas")){
					if (linearPesquisaPessoas.getChildCount() < 5)
					{
						txtTitPessoas.setVisibility(View.VISIBLE);
						viewLinhaPessoas.setVisibility(View.VISIBLE);
						linearPesquisaPessoas.addView(vListPesquisa);
					}
					else
					{
						txtVerMaisPessoas.setVisibility(View.VISIBLE);
						linearPesquisaPessoasHide.addView(vListPesquisa);
					}
				}
				else if (objDado.getString("tipo").equals("locais")){
					if (linearPesquisaLocais.getChildCount() < 5)
					{
						txtTitLocais.setVisibility(View.VISIBLE);
						viewLinhaLocais.setVisibility(View.VISIBLE);
						linearPesquisaLocais.addView(vListPesquisa);
					}
					else
					{
						txtVerMaisLocais.setVisibility(View.VISIBLE);
						linearPesquisaLocaisHide.addView(vListPesquisa);
					}
				}
				else if (objDado.getString("tipo").equals("prêmio")){
					if (linearPesquisaPremios.getChildCount() < 5)
					{
						txtTitPremios.setVisibility(View.VISIBLE);
						viewLinhaPremios.setVisibility(View.VISIBLE);
						linearPesquisaPremios.addView(vListPesquisa);
					}
					else
					{
						txtVerMaisPremios.setVisibility(View.VISIBLE);
						linearPesquisaPremiosHide.addView(vListPesquisa);
					}
				}
				else if (objDado.getString("tipo").equals("promoção")){
					if (linearPesquisaPromocoes.getChildCount() < 5)
					{
						txtTitPromocoes.setVisibility(View.VISIBLE);
						viewLinhaPromocoes.setVisibility(View.VISIBLE);
						linearPesquisaPromocoes.addView(vListPesquisa);
					}
					else
					{
						txtVerMaisPromocoes.setVisibility(View.VISIBLE);
						linearPesquisaPromocoesHide.addView(vListPesquisa);
					}
				}
				else if (objDado.getString("tipo").equals("sorteios")){
					if (linearPesquisaSorteios.getChildCount() < 5)
					{
						txtTitSorteios.setVisibility(View.VISIBLE);
						viewLinhaSorteios.setVisibility(View.VISIBLE);
						linearPesquisaSorteios.addView(vListPesquisa);
					}
					else
					{
						txtVerMaisSorteios.setVisibility(View.VISIBLE);
						linearPesquisaSorteiosHide.addView(vListPesquisa);
					}
				}
			}
			
			// The clear-history link shows only when a non-empty history is loaded with opcao 1.
			// Search results always hide it.
			if (arrayDados.length() > 0 && opcao == 1)
				txtLimparHistorico.setVisibility(View.VISIBLE);
			else
				txtLimparHistorico.setVisibility(View.GONE);
			
		} catch (Exception e) {
			// A bad field aborts the remaining items, but rows already added stay, and the
			// progress bar is still hidden below.
			e.printStackTrace();
		}
    	
    	pBarPesquisar.setVisibility(View.GONE);
    }
    
    /**
     * Handles the see-more links by the tapped view's tag: 0 pessoas, 1 locais, 2 premios, 3
     * promocoes, 4 sorteios, 5 dicas. It hides the link and reveals the hidden list. Other numbers
     * do nothing, and a non-numeric tag throws NumberFormatException.
     */
    public void verMais(View v){
    	int tag = Integer.parseInt(v.getTag().toString());
    	
    	switch (tag) {
		case 0:
			txtVerMaisPessoas.setVisibility(View.GONE);
			linearPesquisaPessoasHide.setVisibility(View.VISIBLE);
			break;
		case 1:
			txtVerMaisLocais.setVisibility(View.GONE);
			linearPesquisaLocaisHide.setVisibility(View.VISIBLE);
			break;
		case 2:
			txtVerMaisPremios.setVisibility(View.GONE);
			linearPesquisaPremiosHide.setVisibility(View.VISIBLE);
			break;
		case 3:
			txtVerMaisPromocoes.setVisibility(View.GONE);
			linearPesquisaPromocoesHide.setVisibility(View.VISIBLE);
			break;
		case 4:
			txtVerMaisSorteios.setVisibility(View.GONE);
			linearPesquisaSorteiosHide.setVisibility(View.VISIBLE);
			break;
		case 5:
			txtVerMaisDicas.setVisibility(View.GONE);
			linearPesquisaDicasHide.setVisibility(View.VISIBLE);
			break;
    	}
    }
    
    /**
     * Empties the stored history, so the next onCreate finds an empty string and loads nothing. It
     * then clears the rows shown.
     */
    public void limparHistorico(View v){
    	SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PrefPesqRecentes", "");
		editor.commit();
		
		txtLimparHistorico.setVisibility(View.GONE);
		
		limparPesquisa();
    }
    
    /**
     * Returns every group to its empty state, with headers, dividers, see-more links and hidden
     * lists gone and all rows removed. The hidden lists go back to GONE, so after a new search the
     * extra rows need another see-more tap.
     */
    private void limparPesquisa(){		
		txtTitPessoas.setVisibility(View.GONE);
		txtTitDicas.setVisibility(View.GONE);
		txtTitLocais.setVisibility(View.GONE);
		txtTitPremios.setVisibility(View.GONE);
		txtTitPromocoes.setVisibility(View.GONE);
		txtTitSorteios.setVisibility(View.GONE);
		
		viewLinhaPessoas.setVisibility(View.GONE);
		viewLinhaDicas.setVisibility(View.GONE);
		viewLinhaLocais.setVisibility(View.GONE);
		viewLinhaPremios.setVisibility(View.GONE);
		viewLinhaPromocoes.setVisibility(View.GONE);
		viewLinhaSorteios.setVisibility(View.GONE);
		
		txtVerMaisPessoas.setVisibility(View.GONE);
		txtVerMaisLocais.setVisibility(View.GONE);
		txtVerMaisPremios.setVisibility(View.GONE);
		txtVerMaisPromocoes.setVisibility(View.GONE);
		txtVerMaisSorteios.setVisibility(View.GONE);
		txtVerMaisDicas.setVisibility(View.GONE);
		
		txtLimparHistorico.setVisibility(View.GONE);
		
		linearPesquisaPessoasHide.setVisibility(View.GONE);
		linearPesquisaDicasHide.setVisibility(View.GONE);
		linearPesquisaLocaisHide.setVisibility(View.GONE);
		linearPesquisaPremiosHide.setVisibility(View.GONE);
		linearPesquisaPromocoesHide.setVisibility(View.GONE);
		linearPesquisaSorteiosHide.setVisibility(View.GONE);
		
		layoutSemResultado.setVisibility(View.GONE);
		
		linearPesquisaPessoas.removeAllViews();
		linearPesquisaDicas.removeAllViews();
		linearPesquisaLocais.removeAllViews();
		linearPesquisaPremios.removeAllViews();
		linearPesquisaPromocoes.removeAllViews();
		linearPesquisaSorteios.removeAllViews();
		
		linearPesquisaPessoasHide.removeAllViews();
		linearPesquisaDicasHide.removeAllViews();
		linearPesquisaLocaisHide.removeAllViews();
		linearPesquisaPremiosHide.removeAllViews();
		linearPesquisaPromocoesHide.removeAllViews();
		linearPesquisaSorteiosHide.removeAllViews();

		
	}
    
   @Override
   public void onBackPressed() {
	   // Sets RESULT_CANCELED with an empty intent before the superclass finishes the activity, so
	   // the caller can tell a back press from a pick.
	   Intent returnIntent = new Intent();
       setResult(RESULT_CANCELED,returnIntent);
	   super.onBackPressed();
	   finish();
   }
}
