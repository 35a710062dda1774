/*
 * Lets the user compose a post from free text, one tagged company, tagged people, an image
 * (camera, gallery or a share intent) and an optional Facebook share. onCreate wires the views and
 * reads the launching intent. onActivityResult takes the camera, gallery and company-picker
 * results. onResume rebuilds the people part of the tag line from the list kept on the Codevip
 * application object. The action-bar post button checks the draft, copies it into Codevip fields
 * and ends through finalizarPostagem, which sets the result and may reopen OfertasPremios. State
 * is shared with other screens through those Codevip fields and the "Preferences"
 * SharedPreferences, and the Facebook UiLifecycleHelper must receive each lifecycle call for its
 * session callback to run.
 */
package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.ralveno.util.AsyncTask;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.ImageHelper;
import br.com.ralveno.util.ImageHelper.ScalingLogic;
import br.com.ralveno.util.ImageLoaderRounded;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * NewApi is suppressed for the whole class, so calls such as executeOnExecutor and Switch are not
 * flagged; the code guards some of them with Build.VERSION checks by hand.
 */
@SuppressLint("NewApi")
public class Postagem extends ActionBarActivity{

	/**
	 * Built in onCreate with the session callback; onResume, onPause and onDestroy forward to it
	 * so the Facebook SDK can track the session around this activity's lifecycle.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * edtCompartExp holds the visible post text; edtCompartExpGone is a hidden mirror where
	 * selectItem writes a bracketed id in place of the typed "@" search.
	 */
	EditText edtCompartExp;
	EditText edtCompartExpGone;
	Context ctx;
	Activity act;
	public static final int REQ_CODE_POST = 300;
	private static final int REQ_COD_CAPTURE_IMAGE_FULLSIZE = 1777;
	/**
	 * Flags for the inline "@" search list; selectItem and ocutarProcuraMarcacao reset them once a
	 * match is chosen.
	 */
	boolean procurar=false;
	boolean procurarAberto=false;
	/**
	 * When true, finalizarPostagem starts OfertasPremios before finishing. It is set by a launch
	 * with an id, by a share intent, by each successful picker result, and by every onPause.
	 */
	boolean reAbrirExperiencias=false;
	/**
	 * True only between onPreExecute and onPostExecute of taskUpLoadImage; while set, the home
	 * button asks before discarding the post.
	 */
	boolean carregandoImagem=false;
	/**
	 * Asks updateUI to tick the Facebook share option once the user and session are ready;
	 * onResume clears it again.
	 */
	boolean marcarFacebook=false;
	boolean compFacebook=false;
	/**
	 * possuiImagem and possuiMarcacao, with the text, decide whether the post button accepts the
	 * draft: at least one of the three must be present.
	 */
	boolean possuiImagem=false;
	boolean possuiMarcacao=false;
	/**
	 * Starts true to match the "— comprou em" wording that onCreate and the company picker write;
	 * the switch flips it, and postarOutraActivity maps it to post type "4" (true) or "1" (false).
	 */
	boolean comprouEm=true;
	ListView listPesquisa;
	String txtPesquisa;
	/**
	 * Filled only when the launch id is an empty string, from the int extra "idCidade".
	 */
	String idCidade;
	RelativeLayout layoutMarcar;
	
	/**
	 * Until the user taps the Facebook sign-in control, updateUI leaves the Facebook layouts as
	 * the layout file has them.
	 */
	boolean clicouEntrarFacebook=false;
	
	// FACEBOOK
	private GraphUser user;
	/**
	 * Chooses the path in postarOutraActivity: when the native share dialog is unavailable and
	 * Facebook sharing is ticked, a Graph status update is tried there instead of handing the post
	 * to Codevip.
	 */
	private boolean canPresentShareDialog;
	
	TextView txtMarcacao;
	TextView txtBtnFacebook;
	
	// IMAGE
	private static final String DIRETORIO_IMAGEM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "CodeVIP";
	/**
	 * Server-side path returned by the temporary image upload; stays "" until an upload reports
	 * success.
	 */
	String caminhoImagem="";
	Bitmap postImage;
	/**
	 * Holds the upload task built in onActivityResult, so the home-button discard dialog can
	 * cancel it.
	 */
	AsyncTask<Void, Void, Void> taskUpLoadImage;
	
	private static final int REQ_CODE_PICK_IMAGE = 100;
	private static final int REQ_CODE_MARCACAO = 200;
	
	ImageView imgFotoPost;
	ImageView imgRotate;
	ImageView imgLogoFacebook;
	
	RelativeLayout layoutImgPost;
	
	RelativeLayout layoutCompartExp;
	
	RelativeLayout layoutCompFacebook;
	RelativeLayout layoutCompFacebookLogar;
	
	/**
	 * Parallel lists: index i of listEmpresas is the company id and index i of listNomeEmpresas
	 * its display name. An empty id means the company is known only by name; postar then sends the
	 * name with id "0".
	 */
	List<String> listEmpresas = new ArrayList<String>();
	List<String> listNomeEmpresas = new ArrayList<String>();
	
	String empresa;
	/**
	 * Set from the active session token inside acessarFacebookServidor and handed to Codevip when
	 * the post is created.
	 */
	String tokenFacebook;
	ConnectivityManager connectivityManager;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook helper is created right after setContentView and before anything reads the
        // session, so a restored savedInstanceState reaches it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postagem);
        
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        
        ctx = this;
        act = this;
        
        // Kept for ConexaoHttpClient, which receives it with each request made here.
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
             
        ((Codevip)getApplication()).ePull = false;
        
     // PEGANDO A ACTIONBAR
     		ActionBar actionBar = getSupportActionBar();
     		
     		// The home arrow enabled below is handled in onOptionsItemSelected under
     		// android.R.id.home.
     		actionBar.setTitle("Publicação");
     			
     		// SETA PADRAO PARA HABILITAR O CLIQUE NO ICONE DA ACTIONBAR
     		actionBar.setDisplayHomeAsUpEnabled(true);
     		
        ((Codevip)getApplication()).caminhoImagemPost = "";
        
        // Clearing caminhoImagemPost above means an image from an earlier post is not reused; only
        // handleSendImage and the picker results set it again.
        layoutImgPost = (RelativeLayout) findViewById(R.id.layoutImgPost);
        
        listPesquisa = (ListView) findViewById(R.id.listPesquisa);
        edtCompartExp=(EditText) findViewById(R.id.edtCompartExp);
        edtCompartExpGone=(EditText) findViewById(R.id.edtCompartExpGone);
        txtMarcacao=(TextView)findViewById(R.id.txtMarcacao);
        imgRotate=(ImageView)findViewById(R.id.imgRotate);
        
        imgLogoFacebook=(ImageView)findViewById(R.id.imgLogoFacebook);
		
		txtBtnFacebook=(TextView)findViewById(R.id.txtBtnFacebook);
		
		layoutCompFacebook=(RelativeLayout)findViewById(R.id.layoutCompFacebook);
		layoutCompFacebookLogar=(RelativeLayout)findViewById(R.id.layoutCompFacebookLogar);
		
		// Shows the user's own photo from the "PrefFoto" preference, rounded, with a placeholder
		// when the preference is missing or empty.
		ImageView imgEu = (ImageView) findViewById(R.id.imgEu);
		ImageLoaderRounded ilrEu = new ImageLoaderRounded(ctx);
		SharedPreferences settings = ctx.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		ilrEu.DisplayImage(settings.getString("PrefFoto", ""), imgEu, R.drawable.sem_foto_redondo);
		

		// API 14 and up use a Switch, older devices a ToggleButton with another id; both listeners
		// store the state in comprouEm and rewrite the tag line through alterarTextoMarcacao. A
		// missing view just prints the exception.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				Switch switchPublico = (Switch)findViewById(R.id.switchComprou);
				switchPublico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    	if(isChecked){
				    		comprouEm = true;
				    		alterarTextoMarcacao(comprouEm);
				    	}else{
				    		comprouEm = false;
				    		alterarTextoMarcacao(comprouEm);
				    	}
				    }
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				ToggleButton togglePublico = (ToggleButton)findViewById(R.id.toggleComprou);
				togglePublico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    	if(isChecked){
				    		comprouEm = true;
				    		alterarTextoMarcacao(comprouEm);
				    	}else{
				    		comprouEm = false;
				    		alterarTextoMarcacao(comprouEm);
				    	}
				    }
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        // Checked once at creation; postarOutraActivity reads the stored value.
        canPresentShareDialog = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
        
		// CAPTURA @PROCURAR
		edtCompartExp.addTextChangedListener(new TextWatcher()  
	    {
		    boolean mEditing = false;
			 
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		    	if(!mEditing){
		    		mEditing = true;
		    		
		    		mEditing = false;
		    	}
		    }
	
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
		    @Override  
		    public void afterTextChanged(Editable s) {}
	    });
		
        // A caller that already knows the company passes "id" and "empresa"; when "id" is absent
        // the company and tag rows start hidden.
        Intent it = getIntent();
  		String id = it.getStringExtra("id");
  		empresa = it.getStringExtra("empresa");
  		
  		layoutCompartExp = (RelativeLayout) findViewById (R.id.layoutCompartExp);
  		layoutMarcar = (RelativeLayout) findViewById (R.id.layoutMarcar);
  		
  		// A present id, even "", marks the draft as tagged, so the post button accepts it without
  		// text or image.
  		if(id!=null){
  			Log.w("teste", "id: "+id);
  			reAbrirExperiencias=true;
  			possuiMarcacao=true;
  			layoutCompartExp.setVisibility(View.VISIBLE);
  			layoutMarcar.setVisibility(View.VISIBLE);  			
  			// Only an empty id takes the city from the intent; with id "" and idCidade 7 the field
  			// becomes "7", while any non-empty id leaves idCidade null.
  			if(id.equals(""))
  				idCidade = String.valueOf(it.getIntExtra("idCidade",0));
  			Log.w("teste", "idCidade: "+idCidade);
  			txtMarcacao.setVisibility(View.VISIBLE);
  			txtMarcacao.setText(Html.fromHtml("— comprou em <b>"+empresa+"</b>"));
  			
  			// Replaces the lists with a single entry so the launch company is index 0 of both.
  			listEmpresas = new ArrayList<String>();
  	   		listNomeEmpresas = new ArrayList<String>();
  	   
  	   		listEmpresas.add(id);
  	   		listNomeEmpresas.add(empresa);
  		}else{
  			layoutCompartExp.setVisibility(View.GONE);
  			layoutMarcar.setVisibility(View.GONE);  
  		}
  		
  		// ENTRADA VIA COMPARTILHAMENTO
        String action = it.getAction();
        String type = it.getType();
        Parcelable parcelable = it.getParcelableExtra(Intent.EXTRA_STREAM);
        String txtExtra = it.getStringExtra(Intent.EXTRA_TEXT);
        
        Log.v("teste", "action2: "+action+", type2: "+type);
        if (Intent.ACTION_SEND.equals(action) && type != null) {
        	reAbrirExperiencias=true;
            if ("text/plain".equals(type)) {
                handleSendText(txtExtra);
            } else if (type.startsWith("image/")) {
                handleSendImage(parcelable); 
            }
        }
    }
			
	
	// @Facebook
	private boolean hasFriendListsPermission() {
	    // Used by teste to decide whether the permission list must be requested or the existing
	    // session can be reused.
	    Session session = Session.getActiveSession();
	    return (session != null && session.getPermissions().contains("read_friendlists"));
	}	
	
	public void teste(View v){
		
		// From here on updateUI is allowed to switch between the sign-in layout and the
		// share-option layout.
		clicouEntrarFacebook = true;
		
		List<String> permissions = new ArrayList<String>();
		 // The list replaces the empty ArrayList above; it is only used when read_friendlists has
		 // not been granted yet.
		 permissions = Arrays.asList("email",
				"friends_online_presence",
				"public_profile",
				"read_friendlists",
				"share_item",
				"user_birthday",
				"user_friends",
				"user_hometown",
				"user_location",
				"user_online_presence",
				"user_photos",
				"user_status");
		
		// On an opened session: ticks the Facebook option, refreshes the layouts, logs the stored
		// PrefFacebook value and asks the app server to link the token through
		// acessarFacebookServidor.
		Session.StatusCallback callbackStatus = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	        	if (session.isOpened()){
	        		marcarFacebook = true;
	        		updateUI();
	        		
	        		// PEGANDO O FACEBOOK
	        		SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	        		String pFacebook = settings.getString("PrefFacebook", "");
	        		Log.i("teste","face: "+pFacebook);
	        		
	        		acessarFacebookServidor();
	        	}
	        }
	    };
		
	    // With read_friendlists already granted the SDK's own openActiveSession reuses the
	    // session; otherwise the private overload below opens a new one asking for the listed
	    // permissions.
	    if (hasFriendListsPermission())
        	Session.openActiveSession(this, true, callbackStatus);
	    else
	    	openActiveSession(this, true, callbackStatus, permissions);
	}
	
	/**
	 * Builds a fresh Session and opens it for read with the given permissions and callback, making
	 * it the active session. It returns null only when allowLoginUI is false and no cached token
	 * was loaded; teste passes true, so it always opens.
	 */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI,
            Session.StatusCallback callback, List<String> permissions) {
        Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI){
            Session.setActiveSession(session);
            session.openForRead(openRequest);
            return session;
        }
        return null;
    }
	
	/**
	 * Receives the EXTRA_STREAM parcelable from a share intent; a null value leaves the screen
	 * unchanged.
	 */
	void handleSendImage(Parcelable parcelable) {
        Uri imageUri = (Uri) parcelable;        
        if(imageUri != null) {
        	
        	imgFotoPost = (ImageView) findViewById (R.id.imgFotoPost);
        	// Setting null first makes the ImageView drop its current content, so the same URI is
        	// loaded again.
        	imgFotoPost.setImageURI(null);
        	imgFotoPost.setImageURI(imageUri);
        	Log.i("teste", "imageUri: "+imageUri);
        	// Stays null when the content resolver fails; the scaling step below then falls back
        	// to the default icon.
        	Bitmap mLogoBitmapRawBeforeRotation = null;
			try {
				mLogoBitmapRawBeforeRotation = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        	
        	// DEIXANDO A IMAGEM DA POSTAGEM VISIVEL
        	layoutImgPost.setVisibility(View.VISIBLE);
        	
        	// The file path must resolve or the image is dropped: the preview is hidden, a toast
        	// is shown and nothing else is changed.
        	try {
        		((Codevip)getApplication()).caminhoImagemPost = getRealPathFromURI(this, imageUri);
        	} catch (Exception e) {
        		// Without the file's path the image can't be sent.
        		layoutImgPost.setVisibility(View.GONE);
        		Toast.makeText(ctx, "Não foi possível enviar a imagem.", Toast.LENGTH_SHORT).show();
        		e.printStackTrace();
        		return;
        	}
        	
        	// Preview is cropped to 120x120 dp. On success rotation is enabled and
        	// Codevip.manipularImagem is true; on any failure the default offer icon is shown and
        	// manipularImagem is false.
        	try{
            	imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(mLogoBitmapRawBeforeRotation, Conversor.dpToPx(120, ctx), Conversor.dpToPx(120, ctx), ScalingLogic.CROP));
            	imgRotate.setVisibility(View.VISIBLE);
        		((Codevip)getApplication()).manipularImagem=true;
            }
            catch (Exception e){
            	e.printStackTrace();
            	imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_oferta_padrao_grande), Conversor.dpToPx(120, ctx), Conversor.dpToPx(120, ctx), ScalingLogic.CROP));
        		((Codevip)getApplication()).manipularImagem=false;
            }
        }
    }

    /**
     * Only sets the post box when the shared text is non-null.
     */
    public void handleSendText(String txtExtra) {
        String sharedText = txtExtra;
        Log.i("teste", "sharedText: "+sharedText);
        if (sharedText != null) {
        	// PEGANDO O TEXTO
        	edtCompartExp.setText(sharedText);
        }
    }
  
	/**
	 * Reads the MediaStore DATA column of the first row for the URI. A null cursor or missing
	 * column throws, and handleSendImage catches that as "cannot send image"; the cursor is closed
	 * in every case.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		  Cursor cursor = null;
		  try { 
		    String[] proj = { MediaStore.Images.Media.DATA };
		    cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    return cursor.getString(column_index);
		  } finally {
		    if (cursor != null) {
		      cursor.close();
		    }
		  }
	}
    
    /**
     * Rebuilds the people part of the tag line each time the screen returns, since ProcurarPessoas
     * changes Codevip.listPessoas while this activity is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
		
		// Strips the previous people suffix before appending the new one. For "— comprou em Loja
		// com X" the sub is " com ", so the text becomes "— comprou em Loja"; for "— com X" it
		// becomes "".
		String oldTxt = txtMarcacao.getText().toString();
		String prefixo = "— com ";
		String sub;
		if(oldTxt.contains("com ")){
			if(oldTxt.contains("— com "))
				sub = "— com ";
			else
				sub = " com ";
			
			oldTxt = oldTxt.replace(oldTxt.substring(oldTxt.indexOf(sub), oldTxt.length()), "");
			txtMarcacao.setText(Html.fromHtml(oldTxt));
		}
		
		((Codevip)getApplication()).criarPost=false;
		
		// With a company present the people part continues the sentence (" com "); without one it
		// starts it ("— com ").
		if(listEmpresas.size()>0)
  			prefixo=" com ";
  			
		// Any tagged person marks the draft as tagged and shows the tag area; possuiMarcacao stays
		// true once set.
		if(((Codevip) act.getApplication()).listPessoas.size()>0||possuiMarcacao){
			possuiMarcacao=true;
			layoutCompartExp.setVisibility(View.VISIBLE);
		}
		// One person gives "X", two give "X e Y", and five give "X e outras 4 pessoas".
		if(((Codevip) act.getApplication()).listPessoas.size()==1)
			txtMarcacao.append(prefixo+((Codevip) act.getApplication()).listPessoas.get(0).nome);
        else if(((Codevip) act.getApplication()).listPessoas.size()==2)
        	txtMarcacao.append(prefixo+((Codevip) act.getApplication()).listPessoas.get(0).nome+" e "+((Codevip) act.getApplication()).listPessoas.get(1).nome);
        else if(((Codevip) act.getApplication()).listPessoas.size()>2)
        	txtMarcacao.append(prefixo+((Codevip) act.getApplication()).listPessoas.get(0).nome+" e outras "+(((Codevip) act.getApplication()).listPessoas.size()-1)+" pessoas");
		
		AppEventsLogger.activateApp(this);
        // Clears the auto-tick request, so updateUI here only syncs layouts with the session and
        // does not re-select the Facebook option.
        marcarFacebook=false;
        updateUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        ((Codevip) getApplication()).ePull = true;
        // Every pause (camera, gallery, picker, background) marks that finishing through
        // finalizarPostagem should reopen OfertasPremios, and Codevip.ePull is set for other
        // screens.
        reAbrirExperiencias = true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
    
    /**
     * Every SDK state change only refreshes the Facebook layouts; opening and server linking
     * happen in teste's own callback.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	updateUI();
    }
    
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    // MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_postagem, menu);
		
		// The post button is a custom action view, so taps reach the listener below rather than
		// onOptionsItemSelected, whose switch has no case for itemPostar.
		MenuItem itemPostar = menu.findItem(R.id.itemPostar);
		MenuItemCompat.setActionView(itemPostar, R.layout.actionbar_enviar_layout);
		RelativeLayout textPostar = (RelativeLayout) MenuItemCompat.getActionView(itemPostar);
		
		RelativeLayout layoutPostar = (RelativeLayout)textPostar.findViewById(R.id.layoutPostar);
		
		layoutPostar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				// SE A CAIXA DE TEXTO ESTIVER VAZIA E NÃO TIVER NENHUMA IMAGEM NEM MARCAÇÃO
				if(edtCompartExp.getText().toString().equals("") && !possuiImagem && !possuiMarcacao){
					// Empty text, no image and no tag: the draft is refused with a toast placed 90
					// dp from the top; any one of the three lets postarOutraActivity run.
					Toast toast = Toast.makeText(ctx, "Compartilhe sua compra, marque algo ou envie uma imagem!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, Conversor.dpToPx(90, ctx));
					toast.show();
				}else{
					postarOutraActivity();
				}
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// During an upload the user must confirm the discard; otherwise home simply ends
			// through finalizarPostagem.
			if(carregandoImagem){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder
					.setTitle("Sobre")
					.setMessage("Tem certeza que deseja descartar esta publicação?")
					.setPositiveButton("Descartar",new DialogInterface.OnClickListener() {
					    @SuppressLint("NewApi")
						public void onClick(DialogInterface dialog,int id) {
					    	// Discard order: cancel the upload task, finish the screen, then abort
					    	// the shared HTTP post on a pool thread so the network call is not
					    	// made on the UI thread.
					    	taskUpLoadImage.cancel(true);
					    	
					    	Log.i("teste", "taskUpLoadImage isCancelled:"+taskUpLoadImage.isCancelled());
					    	finalizarPostagem(); 
					    	
							AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
								@Override
								protected Void doInBackground(Void... params) {
									ConexaoHttpClient.abortarHttpPost();
									return null;
								}
							};
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					    }
					  })
					.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
					    	dialog.cancel();
					    }
					  });
		 
					
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
		 
					// show it
					alertDialog.show();
					
			}else{
				finalizarPostagem();
			}
			
			return true;
		
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Back ends the screen without finalizarPostagem, so no result is set and OfertasPremios is
	 * not reopened.
	 */
	@Override
	public void onBackPressed() {		
		finish();
	}
	
	// ALTERAR TEXTO
	public void alterarTextoMarcacao(boolean comprouEm){
		// Swaps the lead-in between "— comprou em" and "— em" while keeping the company name and
		// any people part. It assumes the text currently starts with the other lead-in, since the
		// cut offset is that lead-in's length.
		String txtAtual = txtMarcacao.getText().toString();

		Spanned texto;
		// Switch off: "— comprou em Loja com X" becomes "— em" + bold " Loja" + " com X"; without
		// " com " the whole tail after the lead-in becomes the bold name.
		if(!comprouEm){
			if (txtAtual.contains(" com "))
				texto = Html.fromHtml("— em<b>"+txtAtual.substring("— comprou em".length(), txtAtual.indexOf(" com "))+"</b>"+txtAtual.substring(txtAtual.indexOf(" com "), txtAtual.length()));
			else
				texto = Html.fromHtml("— em<b>"+txtAtual.substring("— comprou em".length(), txtAtual.length())+"</b>");
		}else{
			// Switch on: "— em Loja" is cut after four characters, giving "— comprou em" + bold "
			// Loja".
			if (txtAtual.contains(" com "))
				texto = Html.fromHtml("— comprou em<b>"+txtAtual.substring("— em".length(), txtAtual.indexOf(" com "))+"</b>"+txtAtual.substring(txtAtual.indexOf(" com "), txtAtual.length()));
			else
				texto = Html.fromHtml("— comprou em<b>"+txtAtual.substring("— em".length(), txtAtual.length())+"</b>");
		}
		
		txtMarcacao.setText(texto);
    }
	
	
	// DECODE IMAGEM
	public static Bitmap decodeSampledBitmapFromFile(String path,
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // Two passes: the first decodes only the bounds to read the size, the second decodes
	    // pixels with a sample size so a large photo is not loaded at full resolution. RGB_565
	    // uses 2 bytes per pixel instead of 4.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	    
	    int height = options.outHeight;
	    int width = options.outWidth;
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    int inSampleSize = 1;
	    
	    // The height sets the first sample size. For 4000 wide by 3000 high with reqWidth 1000 and
	    // reqHeight 700: round(3000/700)=4, the expected width 1000 is not above 1000, so the size
	    // stays 4.
	    if (height > reqHeight) {
	        inSampleSize = Math.round((float)height / (float)reqHeight);
	    }
	    int expectedWidth = width / inSampleSize;
	    
	    // When the width still exceeds the limit, its own ratio replaces the height ratio rather
	    // than taking the larger: 6000x1400 first gives round(1400/700)=2, the expected width 3000
	    // exceeds 1000, so the size becomes round(6000/1000)=6.
	    if (expectedWidth > reqWidth) {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	    }
	    options.inSampleSize = inSampleSize;
	    
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(path, options);
	}
	
	
	
	// CLIQUES
	public void acoesPostar(View v){
		// The clicked view's tag picks the action: "0" opens the company picker, "2" the photo
		// source choice, "3" the people search; other numbers do nothing, and a non-numeric tag
		// throws NumberFormatException.
		Log.e("teste", "acoesPostar");
		int tag = Integer.parseInt(v.getTag().toString());		
		switch(tag){
		case 0:
			abrirProcurarMarcacao();
		break;
		
		case 2:
			opcoesEscolherFoto();
		break;
		
		case 3: 
			
			Intent it = new Intent(ctx, ProcurarPessoas.class);
            startActivity(it);
		break;
		}
	}
	
	/**
	 * Shows a borderless dialog with camera and gallery choices; each choice closes the dialog
	 * before starting its intent.
	 */
	private void opcoesEscolherFoto() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vLayoutOpcoesVisualizacao = inflater.inflate(R.layout.layout_opcoes_foto, null);
        
		// create alert dialog
        AlertDialog.Builder opcoesVisualDialogBuilder = new AlertDialog.Builder(ctx);
        
        LinearLayout layoutCamera = (LinearLayout) vLayoutOpcoesVisualizacao.findViewById(R.id.layoutCamera);
        LinearLayout layoutGaleria = (LinearLayout) vLayoutOpcoesVisualizacao.findViewById(R.id.layoutGaleria);
		
        final AlertDialog alertDialog = opcoesVisualDialogBuilder.create();
		alertDialog.setView(vLayoutOpcoesVisualizacao, 0, 0, 0, 0);
		alertDialog.show();
        
        layoutCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				abrirCamera();
			}
		});
        
        layoutGaleria.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				abrirGaleria();
			}
		});
    }
	
	/**
	 * Any failure to finish the static OfertasPremios instance is only printed, so the gallery
	 * opens anyway; the pick returns in onActivityResult under REQ_CODE_PICK_IMAGE.
	 */
	private void abrirGaleria(){	
		try{
        	OfertasPremios.instancia.finish();
        }catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQ_CODE_PICK_IMAGE);		
	}
	
	
	// CAMERA
	public void abrirCamera(){		
		// CRIA O DIRETORIO, SE NECESSÁRIO !!
		File folder = new File(DIRETORIO_IMAGEM);
		// success stays true when the folder already exists; the camera only starts when the
		// folder exists or mkdirs created it.
		boolean success = true;

		if (!folder.exists()) {
			success = folder.mkdirs();
		}
		
		Log.i("teste", "galery: "+Environment.DIRECTORY_DCIM);	
		Log.i("teste", "galery teste: "+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		
		if (success) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			((Codevip)getApplication()).setNomeImagem("CV_IMG_" + System.currentTimeMillis() + ".jpg");
			Log.i("teste", "nomeImagemAntes abrirCamera(): "+((Codevip)getApplication()).getNomeImagem());
		    
		    // SALVANDO COM SHARED PREFERENCES O NOME DA IMAGEM
			SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		    // The name is kept in SharedPreferences, which outlive this activity instance, so
		    // onActivityResult can rebuild the same path when the camera returns.
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString("PrefImagem", "CV_IMG_" + System.currentTimeMillis() + ".jpg");
		    editor.commit();
		    
		    // EXTRA_OUTPUT makes the camera write the full-size file to the stored name in
		    // DIRETORIO_IMAGEM; the result comes back under REQ_COD_CAPTURE_IMAGE_FULLSIZE.
		    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
		    		Uri.fromFile(new File(DIRETORIO_IMAGEM + File.separator + settings.getString("PrefImagem", ""))));
		    startActivityForResult(intent, REQ_COD_CAPTURE_IMAGE_FULLSIZE);
		} else {
			Log.e("teste", "um erro ocorreu");
		}
	}
	
	public void ocutarProcuraMarcacao(){
		procurarAberto=false;
		listPesquisa.setVisibility(View.GONE);
	}
	
	 /**
	  * Replaces the typed "@"+txtPesquisa in the post box with the chosen name shown bold on a
	  * grey background, then closes the search list.
	  */
	 public void selectItem(String id, String nome) 
	 {
		 	String txtPost = edtCompartExp.getText().toString();
		 	String txtPostGone = edtCompartExpGone.getText().toString();
			String txtMarcacao = nome;
			String finalString = txtMarcacao;
			String textoPesquisado = "@"+txtPesquisa;
			SpannableStringBuilder sb = new SpannableStringBuilder(finalString);
			 
			BackgroundColorSpan bgColor = new BackgroundColorSpan(getResources().getColor(R.color.cinza_E6E6E6));		  
			 
			// Spans are built on a builder whose text is just the name, so indexOf gives 0 and
			// both spans cover the whole name.
			int startPost = txtPost.indexOf(textoPesquisado);
			int endPost = startPost+textoPesquisado.length();
			
			int startPostGone = txtPostGone.indexOf(textoPesquisado);
			int endPostGone = txtPostGone.length()+1;
			 
			// Span to make text bold
			sb.setSpan(new StyleSpan(Typeface.BOLD),finalString.indexOf(txtMarcacao), finalString.indexOf(txtMarcacao) + txtMarcacao.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Span to set background color
			sb.setSpan(bgColor, finalString.indexOf(txtMarcacao), finalString.indexOf(txtMarcacao) + txtMarcacao.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  
			edtCompartExp.getText().replace(startPost, endPost, sb);
			edtCompartExp.setSelection(edtCompartExp.getText().length());
		 
			ocutarProcuraMarcacao();
			
			procurar=false;
			
			edtCompartExpGone.getText().replace(startPostGone, endPostGone, "["+id+"]");
	 }
	
	/**
	 * The picker's result comes back under REQ_CODE_MARCACAO and replaces the tagged company.
	 */
	public void abrirProcurarMarcacao(){
		Log.e("teste", "abrirProcurarMarcacao");
        Intent it = new Intent(ctx, ProcurarMarcacao.class);
        startActivityForResult(it, REQ_CODE_MARCACAO);
	}
    
	/**
	 * Two paths. Without the native share dialog and with Facebook ticked, a Graph status update
	 * is posted or publish permission requested, and the screen stays open. Otherwise the draft is
	 * copied into Codevip fields with criarPost true and the screen ends.
	 */
	public void postarOutraActivity(){
		if(!canPresentShareDialog&&compFacebook){
			// The status update needs the loaded GraphUser and publish_actions; without the
			// permission a request is made and the user has to press post again.
			if (user != null && hasPublishPermission()) {
		    	final String message = getString(R.string.status_update, user.getFirstName(), (new Date().toString()));
		        Request request = Request
		                .newStatusUpdateRequest(Session.getActiveSession(), message, 
		                		new Request.Callback() {
				                    @Override
				                    public void onCompleted(Response response) {
				                    	showPublishResult(message, response.getGraphObject(), response.getError());
				                    }
				                });
		        request.executeAsync();
		    } else if(!hasPublishPermission()){
		    	Session session = Session.getActiveSession();
	            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions")));
		    }
		}else{
			// Type "4" is the "comprou em" form and "1" the plain "em" form, matching the switch
			// state.
			if(comprouEm)
				((Codevip)getApplication()).tipoPost="4";
			else
				((Codevip)getApplication()).tipoPost="1";
			((Codevip)getApplication()).criarPost=true;
			((Codevip)getApplication()).compartilharFacebook=compFacebook;
			((Codevip)getApplication()).tokenFacebook=tokenFacebook;
			
			((Codevip)getApplication()).textoPost = edtCompartExp.getText().toString();
			
			((Codevip)getApplication()).listEmpresasMarcacao = new ArrayList<String>();
			((Codevip)getApplication()).listNomesEmpresasMarcacao = new ArrayList<String>();
			
			((Codevip)getApplication()).idCidade = idCidade;
			
			
			// Fresh Codevip lists receive element copies of both tag lists, so later changes to
			// this activity's lists do not reach the posted data.
			for (int i=0;i<listEmpresas.size();i++)
				((Codevip)getApplication()).listEmpresasMarcacao.add(listEmpresas.get(i));
			for (int i=0;i<listNomeEmpresas.size();i++)
				((Codevip)getApplication()).listNomesEmpresasMarcacao.add(listNomeEmpresas.get(i));
		
			// Called last, after every Codevip field is set, since it finishes the activity.
			finalizarPostagem();
		}
	}
	
	/**
	 * Sends the text and tagged companies to the server on a pool thread and shows a
	 * non-cancelable progress dialog while it runs.
	 */
	public void postar(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			final ProgressDialog pd = new ProgressDialog(ctx);
			JSONObject objPostar;
			String jsonResultPostar;
			boolean possuTexto=true;
			boolean postadoRealizado = true;
			
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				pd.setMessage("Enviando publicação...");
		        pd.setCancelable(false);
		        pd.setIndeterminate(true);
		        
		        pd.show();
			}
			
			@SuppressWarnings("deprecation")
			@Override
			protected Void doInBackground(Void... params) {
				// Empty text skips the request; onPostExecute then only shows "Diga sua
				// experiência.".
				if(!edtCompartExp.getText().toString().equals("")){
				try {
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Companies without an id are sent by name with id_empresa[] "0"; the others
					// send only their id. The [] suffix repeats the key once per company.
					for(int i=0;i<listEmpresas.size();i++){
						if(listEmpresas.get(i).toString().equals("")){
							nameValuePairs.add(new BasicNameValuePair("nome_empresa[]", listNomeEmpresas.get(i)));
							nameValuePairs.add(new BasicNameValuePair("id_empresa[]", "0"));
						}else
							nameValuePairs.add(new BasicNameValuePair("id_empresa[]", listEmpresas.get(i)));
					}
						        				
					nameValuePairs.add(new BasicNameValuePair("textoPost", edtCompartExp.getText().toString()));
					
					Log.i("teste", "caminhoImagem: "+caminhoImagem);
					
					jsonResultPostar = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=ControlePostagem&o=postar", nameValuePairs);
					Log.i("teste", "jsonResultPostar: "+jsonResultPostar);
					// A reply that cannot be parsed leaves objPostar null, and onPostExecute's
					// catch then shows nothing.
					objPostar = new JSONObject(jsonResultPostar);
					
					// CASO A SESSÃO DO USUÁRIO TENHA SIDO ENCERRADA E ELE ESTIVER TENTANDO POSTAR
					if(!objPostar.getBoolean("success")&&objPostar.getString("errors").contains("Sem permiss")){
						
						// A "Sem permiss" error means the server session ended: the stored
						// credentials log in again, the reply is saved as PrefSessao, and
						// onPostExecute runs postar() again instead of reporting.
						postadoRealizado=false;
						
						SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						
						ArrayList<NameValuePair> nameValuePairsLogar = new ArrayList<NameValuePair>();
						nameValuePairsLogar.add(new BasicNameValuePair("usuarioLogin", settings.getString("PrefUsuario", "")));
						nameValuePairsLogar.add(new BasicNameValuePair("senhaLogin", settings.getString("PrefSenha", "")));
						
						String jsonResult = ConexaoHttpClient.executaHttpPost(connectivityManager, "c=Acessar&o=validarAcesso&m=1", nameValuePairsLogar);
						
						// SALVANDO COM SHARED PREFERENCES A NOVA SESSÃO
					    SharedPreferences.Editor editor = settings.edit();
					    editor.putString("PrefSessao", jsonResult);
					    editor.commit();
					}	            
	            } catch (Exception e) {e.printStackTrace();}
				}else{
					possuTexto=false;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				
				// On a completed attempt the dialog is closed. Success returns the server JSON as
				// "jsonPost" with RESULT_OK and then finalizarPostagem; a failure shows the
				// server's "errors" text.
				if(postadoRealizado){
					 if(pd != null)
				            pd.dismiss();
				 
					try {
    				 	if(possuTexto){
    				 		if(objPostar.getBoolean("success")){
		    		 			
	    						Intent returnIntent = new Intent();
	    						returnIntent.putExtra("jsonPost", jsonResultPostar);
	    						setResult(RESULT_OK,returnIntent);
	    						
	    						finalizarPostagem();
	    						
			            	} else {
			            		
			            		Toast.makeText(ctx, objPostar.getString("errors")
	        						, Toast.LENGTH_SHORT).show();
			            		
			            	}
				        }else
    				 		Toast.makeText(ctx, "Diga sua experiência.", Toast.LENGTH_SHORT).show();
    					} catch (Exception e) {}
				}else{
					postar();
				}						
			}
			
		};
		
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Each tap turns the shown preview 90 degrees and rescales it to 120 dp;
	 * Codevip.rotacoesImagem keeps the quarter turns modulo 4, so 5 taps store 1. The preview must
	 * hold a BitmapDrawable.
	 */
	public void rotateImage(View v){
		rotate++;
		((Codevip)getApplication()).rotacoesImagem = rotate%4;
		Log.i("teste", "rotate: "+rotate);
		Log.i("teste", "resto: "+rotate%4);
		
		Bitmap bRotate = ImageHelper.RotateBitmap(((BitmapDrawable) imgFotoPost.getDrawable()).getBitmap(), 90);
		
		imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(bRotate, Conversor.dpToPx(120, ctx), Conversor.dpToPx(120, ctx), ScalingLogic.CROP));
	}
	
	/**
	 * Total taps on the rotate control since the screen opened; only its value modulo 4 is passed
	 * on.
	 */
	int rotate=0;
	/**
	 * Tag "0" toggles the Facebook share option by its current selected state; other tags do
	 * nothing.
	 */
	public void marcarCompartilhar(View v){
		int tag=0;
		tag = Integer.parseInt(v.getTag().toString());
		switch(tag){
		case 0: 
				if(layoutCompFacebook.isSelected()){
					marcarFacebook(false);
				}else{
					marcarFacebook(true);
				}				
		break;
		}
	}
	
	/**
	 * Keeps the layout's selected look and compFacebook equal, so the share flag sent with the
	 * post matches what the user sees.
	 */
	public void marcarFacebook(boolean marcar){		
		if(marcar){
			layoutCompFacebook.setSelected(true);
			compFacebook=true;
		}else{
			layoutCompFacebook.setSelected(false);
			compFacebook=false;
		}
	}
	
	/**
	 * With reAbrirExperiencias set, OfertasPremios is started and ePull is true; otherwise ePull
	 * is false. In both cases the flag is returned as "ePull" with RESULT_OK before finishing.
	 */
	public void finalizarPostagem(){
		
		Log.i("teste", "finalizarPostagem "+reAbrirExperiencias);
		if(reAbrirExperiencias){
			((Codevip) getApplication()).ePull = true;
			Intent it = new Intent(ctx, OfertasPremios.class);
			startActivity(it);
		}else{
			((Codevip) getApplication()).ePull = false;
		}
		
		Intent returnIntent = new Intent();
        returnIntent.putExtra("ePull", ((Codevip) getApplication()).ePull);
        setResult(RESULT_OK,returnIntent);
		
		Log.i("teste", "finalizarPostagem ePull "+((Codevip) getApplication()).ePull);
		finish();
	}
	
	/**
	 * Syncs the Facebook area with the session. The "me" request runs asynchronously, so on the
	 * first call user is still null and the sign-in layout stays until a later call finds it
	 * loaded.
	 */
	private void updateUI() {
	    Session session = Session.getActiveSession();
	    boolean enableButtons = (session != null && session.isOpened());
	    
	    if (user == null) {
	        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
	            @Override
	            public void onCompleted(GraphUser user, Response response) {
	                Postagem.this.user = user;
	            }
	        });
	        Request.executeBatchAsync(request);
	    }
	    
	    // Only after the sign-in tap: an open session with a loaded user shows the share option,
	    // ticking it when marcarFacebook asks; anything else shows sign-in and unticks sharing.
	    if(clicouEntrarFacebook){
	    
			if (enableButtons && user!=null){
				layoutCompFacebookLogar.setVisibility(View.GONE);
				layoutCompFacebook.setVisibility(View.VISIBLE);
				
				if(marcarFacebook)
					marcarFacebook(true);
			}else{
				layoutCompFacebookLogar.setVisibility(View.VISIBLE);
				layoutCompFacebook.setVisibility(View.GONE);
				marcarFacebook(false);
			}
	    }
	}
	
	/**
	 * Sends the session token to the app server and uses the reply to show the share option or the
	 * sign-in layout, and to ask for publish_actions when the server reports no post permission.
	 */
	public void acessarFacebookServidor(){
    	Log.i("teste", "acessarFacebookServidor");
    		
    	// The session is captured when the task is built, on the UI thread, and the background
    	// step reads its token from that reference.
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
    		
    		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    		final ProgressDialog pd = new ProgressDialog(ctx);
    		JSONObject objAcessarApp;
    		final Session session = Session.getActiveSession();
    		
    		@Override
    		protected void onPreExecute(){
    			super.onPreExecute();    			
    			pd.setMessage("Carregando Facebook...");
    	        pd.setCancelable(true);
    	        pd.setIndeterminate(true);
    	        
    	        pd.show();
    		}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				 try {
					 // tokenFacebook is stored before the request, so it is kept even when the
					 // server call fails.
					 tokenFacebook = session.getAccessToken();
					String jsonResult = ConexaoHttpClient.executaHttpGet(connectivityManager, "c=AcessoFacebook&o=acessarApp&tp=1&cd=&app=1&token="+session.getAccessToken());
					objAcessarApp = new JSONObject(jsonResult);
				} catch (Exception e) {}
						 
				
				return null;
			}
			
    		@Override
    		protected void onPostExecute(Void result){
    			super.onPostExecute(result);
    			    			
			     if(pd != null){
			         pd.dismiss();
			     }
			     
			     try {
					 
			    	 SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			    	 SharedPreferences.Editor editor = settings.edit();
			    	 
					 // A failed request leaves objAcessarApp null; the catch below then prints the
					 // error and the editor is never committed.
					 if(!objAcessarApp.getBoolean("success")){
						
						layoutCompFacebookLogar.setVisibility(View.VISIBLE);
						layoutCompFacebook.setVisibility(View.GONE);
						editor.putString("PrefFacebook", "");
						marcarFacebook(false);
					
						// PERMISSÃO PARA POSTAR					
						if (!hasPublishPermission()) {
					    	Session session = Session.getActiveSession();
				            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(Postagem.this, Arrays.asList("publish_actions")));
					     }
					}else{
						// Accepted token: ticks the share option, refreshes the layouts and stores
						// PrefFacebook "ok"; a false "permissaoPost" still asks for
						// publish_actions when the session lacks it.
						marcarFacebook = true;
						updateUI(); // SETA O FACEBOOK DO MEIO
						
						editor.putString("PrefFacebook", "ok");			 

						if(!objAcessarApp.getBoolean("permissaoPost")){
							
							// PERMISSÃO PARA POSTAR
							if (!hasPublishPermission()) {
						    	Session session = Session.getActiveSession();
					            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(Postagem.this, Arrays.asList("publish_actions")));
						     }
						}		
					}
					// One commit covers whichever PrefFacebook value the branch above wrote.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	};
    	
    	// Below API 11 executeOnExecutor is unavailable, so the plain execute is used.
    	if (Build.VERSION.SDK_INT >= 11)
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else	            		
			task.execute();
    }
	
	/**
	 * Typed view over the Graph result so showPublishResult can read the new post's id.
	 */
	private interface GraphObjectWithId extends GraphObject {
        String getId();
    }
	
	/**
	 * Shows either the success text built from the message and the returned post id, or the SDK's
	 * error message, in a dialog with one OK button.
	 */
	@SuppressWarnings("deprecation")
	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
	    String title = null;
	    String alertMessage = null;
	    if (error == null) {
	        title = getString(R.string.success);
	        String id = result.cast(GraphObjectWithId.class).getId();
	        alertMessage = getString(R.string.successfully_posted_post, message, id);
	    } else {
	        title = getString(R.string.error);
	        alertMessage = error.getErrorMessage();
	    }
	    new AlertDialog.Builder(this)
	        .setTitle(title)
	        .setMessage(alertMessage)
	        .setPositiveButton(R.string.ok, null)
	        .show();
	}

	/**
	 * Checks the active session's granted permissions for publish_actions; false when no session
	 * is active.
	 */
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("publish_actions");
	}
	
	// CONVIDAR AMIGOS
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void sendRequestDialog(View v) {
		
	    // The "app_non_users" filter limits the friend list to people who have not used the app
	    // yet.
	    Bundle params = new Bundle();
	    params.putString("message", "Convidar");
	    params.putString("filters", "app_non_users");
	  
	    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
	            Session.getActiveSession(),
	            params))
	                .setTitle("Convide seus amigos")
	                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                    @Override
	                    public void onComplete(Bundle values,
	                            FacebookException error) {
	                    	
	                		// EM CASO DE ERRO OU CANCELAMENTO NADA É EXIBIDO
	                		if (error == null) {
	                            // A completed dialog without a "request" value, as with cancel,
	                            // shows nothing.
	                            String requestId = values.getString("request");
	                            if (requestId != null) {
	                            	Toast.makeText(ctx, "Convite enviado!", Toast.LENGTH_SHORT).show();
	                            }
	                        }   
	                    }
	                })
	                .build();
	        requestsDialog.show();
	}
	
	/**
	 * Opens the active session for read when it is closed; when it is already open the SDK helper
	 * reuses it. Both paths report through the shared callback, which only refreshes the layouts.
	 */
	public void performFacebookLogin1(View v){
		// PEGANDO A SESSÃO DO FACEBOOK
		Session session = Session.getActiveSession();	
		Log.i("teste", "session: "+session);
		if (!session.isOpened()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(callback));
        }else{
        	Session.openActiveSession(this, true, callback);
        }
	}
	
	/**
	 * Routes every returned result; the Facebook session sees it first so its login and permission
	 * flows can finish.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, returnedIntent);
		
		// Looked up again here because handleSendImage may not have run, leaving the field unset.
		imgFotoPost = (ImageView) findViewById(R.id.imgFotoPost);
	
		switch (requestCode) {
		// Request code 1 shows the image named in Codevip as an 80 dp preview, using the name
		// abrirCamera stored there.
		case 1:
		{
			layoutImgPost.setVisibility(View.VISIBLE);
			Bitmap imagemCapturada = BitmapFactory.decodeFile(DIRETORIO_IMAGEM + File.separator + ((Codevip)getApplication()).getNomeImagem());
			imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(imagemCapturada, Conversor.dpToPx(80, ctx), Conversor.dpToPx(80, ctx), ScalingLogic.CROP));
		}
		break;
		
		// The full-size camera file is found again from the name in the "PrefImagem" preference
		// and shown as a 120 dp preview, and an upload task for it is built. Without RESULT_OK
		// nothing changes.
		case REQ_COD_CAPTURE_IMAGE_FULLSIZE:	
			if (resultCode == RESULT_OK) {
				
				reAbrirExperiencias=true;
				possuiImagem=true;
				
				try {
					SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
					
					// LOCALIZA A IMAGEM NO DIRETÓRIO
					String filePath = DIRETORIO_IMAGEM+ File.separator+settings.getString("PrefImagem", "");
					
					// DEIXANDO A IMAGEM DA POSTAGEM VISIVEL
		        	layoutImgPost.setVisibility(View.VISIBLE);
					
					// Limits the decoded photo to about 1000 wide by 700 high through
					// decodeSampledBitmapFromFile before the preview is cropped.
					postImage = decodeSampledBitmapFromFile(filePath, 1000, 700);
		        	
		        	((Codevip)getApplication()).caminhoImagemPost = filePath;
					
		        	try{
		            	imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(postImage, Conversor.dpToPx(120, ctx), Conversor.dpToPx(120, ctx), ScalingLogic.CROP));
		            	imgRotate.setVisibility(View.VISIBLE);
		        		((Codevip)getApplication()).manipularImagem=true;
		            }
		            catch (Exception e){
		            	e.printStackTrace();
		            	imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_galeria), Conversor.dpToPx(120, ctx), Conversor.dpToPx(120, ctx), ScalingLogic.CROP));
		        		((Codevip)getApplication()).manipularImagem=false;
		            }
		        	
		        	// Copied into a final local so the anonymous task can read it.
		        	final String caminhoUpload = filePath;	        	
		        	
		    		// The task posts the file to the temporary-image endpoint. On success its
		    		// server path goes to caminhoImagem; on failure the preview is hidden and an
		    		// error is shown. Cancelling it also aborts the shared HTTP post.
		    		taskUpLoadImage = new AsyncTask<Void, Void, Void>(){
	    
		    			JSONObject objEnviarImagem;
		    			
			           @Override
			           protected void onPreExecute(){
			              super.onPreExecute();
			              carregandoImagem=true;
			           }
			 
			           @SuppressLint("NewApi")
					@Override
			           protected Void doInBackground(Void... params){
			        	   // A task cancelled before it starts skips the upload; objEnviarImagem
			        	   // then stays null and onPostExecute's catch only prints.
			        	   if(!isCancelled()){
				              try { 
				            	  String jsonResult = ConexaoHttpClient.sendPost(connectivityManager, "c=Pagina&o=enviarImagemTemporaria&id=0", caminhoUpload);
				            	  objEnviarImagem = new JSONObject(jsonResult);
				              } catch (Exception e) {
				            	  e.printStackTrace();
				              }  
			        	   }
			        	   return null;
			           }
			           
			            @Override
			           protected void onPostExecute(Void result){
			        	   super.onPostExecute(result);
			        	   carregandoImagem=false;
			        	   try {
			        		   // Errors come as an object keyed "0", "1" and so on. The loop runs
			        		   // i from 0 up to its length inclusive and keeps the highest key
			        		   // found: for keys "0" and "2" the length is 2, so i covers 0..2 and
			        		   // "2" is shown. With no numeric key the whole object is shown.
			        		   if(!objEnviarImagem.getBoolean("success")){
			        			   layoutImgPost.setVisibility(View.GONE);
			        			   String nomeParam="";
		        				   JSONObject objErrors = objEnviarImagem.getJSONObject("errors");
		        				   for(int i=0; i<=objErrors.length();i++){
		        					   if(objErrors.has(String.valueOf(i)))
		        						   nomeParam = String.valueOf(i);
		        				   }
		        				   
		        				   if(!nomeParam.equals("")){
		        					   Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").getString(nomeParam), Toast.LENGTH_LONG).show();
		        				   }else{
		        					   Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").toString(), Toast.LENGTH_LONG).show();
		        				   }
		        				   
		        			   }else{
		        				   caminhoImagem = objEnviarImagem.getString("caminho");
		        			   }		        			   
							} catch (Exception e) {
								e.printStackTrace();
			        		  }
			        	   
			           }
			           
			           // Both cancel callbacks abort the shared HTTP post, covering platforms that
			           // call either variant.
			           @Override
				       protected void onCancelled() {
				               super.onCancelled();
				               ConexaoHttpClient.abortarHttpPost();
				       }
			           
			           @SuppressLint("NewApi")
					@Override
				       protected void onCancelled(Void result) {
					       ConexaoHttpClient.abortarHttpPost();
				       }
			        };
			        
				} catch (Exception e) {
					// Any failure while preparing the preview or task hides the image area and
					// tells the user the image cannot be sent.
					layoutImgPost.setVisibility(View.GONE);
					Toast.makeText(ctx, "Não foi possível enviar a imagem.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			break;
			
		// A picked company replaces any earlier one: both lists are rebuilt holding only the new
		// id and name, and the line is reset to "— comprou em" with comprouEm true.
		case REQ_CODE_MARCACAO:
			
			if (resultCode == RESULT_OK) {
				
				reAbrirExperiencias=true;
				possuiMarcacao=true;
				
	            String id = returnedIntent.getStringExtra("id");
	            String empresa = returnedIntent.getStringExtra("empresa");
	            
	            // Clearing the line drops the old people suffix too; onResume appends it again
	            // after this result.
	            txtMarcacao.setText("");
	            
	            layoutCompartExp.setVisibility(View.VISIBLE);
	    		layoutMarcar.setVisibility(View.VISIBLE);
	    		txtMarcacao.setVisibility(View.VISIBLE);
	    		
	    		listEmpresas = new ArrayList<String>();
	    		listNomeEmpresas = new ArrayList<String>();
	    		listEmpresas.add(id);
	    		listNomeEmpresas.add(empresa);
	    		
	    		Log.v("teste", "listEmpresas.size(): "+listEmpresas.size());
	    		if(listEmpresas.size()==1){
	    			txtMarcacao.setText(Html.fromHtml("— comprou em <b>"+empresa+"</b>"));
	    			comprouEm=true;
	    		}else if (listEmpresas.size()>1)
	    			txtMarcacao.append(", "+empresa);
			}
			break;
			
		// The gallery pick is resolved to a file path through the MediaStore DATA column, then
		// previewed and prepared for upload as in the camera case.
		case REQ_CODE_PICK_IMAGE:
 
            if (resultCode == RESULT_OK) {
            	
            	reAbrirExperiencias=true;
            	possuiImagem=true;

            	try {
            		// A null cursor or a missing column throws here and lands in the catch at the
            		// end, which hides the image area.
            		Uri selectedImage = returnedIntent.getData();
            		
            		String[] filePathColumn = { MediaStore.Images.Media.DATA };

            		// Get the cursor
            		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

            		// Move to first row
            		cursor.moveToFirst();

            		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            		String filePath = cursor.getString(columnIndex);
            		cursor.close();
            		            		
            		postImage = decodeSampledBitmapFromFile(filePath, 1000, 700);
		        	
		        	Log.i("teste", "filePath: "+filePath);
		        	
                	// DEIXANDO A IMAGEM DA POSTAGEM VISIVEL
		        	layoutImgPost.setVisibility(View.VISIBLE);		        	
		        	
		        	((Codevip)getApplication()).caminhoImagemPost = filePath;
		        	
		        	
		        	try{
		            	imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(postImage, Conversor.dpToPx(120, ctx), Conversor.dpToPx(120, ctx), ScalingLogic.CROP));
		            	imgRotate.setVisibility(View.VISIBLE);
		        		((Codevip)getApplication()).manipularImagem=true;
		            }
		            catch (Exception e){
		            	e.printStackTrace();
		            	imgFotoPost.setImageBitmap(ImageHelper.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_galeria), Conversor.dpToPx(120, ctx), Conversor.dpToPx(120, ctx), ScalingLogic.CROP));
		        		((Codevip)getApplication()).manipularImagem=false;
		            }
		        	
		        	// Same upload task as the camera case, built for the picked file.
		        	final String caminhoUpload = filePath;		        	
		        	
		    		taskUpLoadImage = new AsyncTask<Void, Void, Void>(){
	    
		    			JSONObject objEnviarImagem;
		    			
			           @Override
			           protected void onPreExecute(){
			              super.onPreExecute();
			              carregandoImagem=true;
			           }
			 
			           @SuppressLint("NewApi")
					@Override
			           protected Void doInBackground(Void... params){
			        	   if(!isCancelled()){
				              try { 
				            	  String jsonResult = ConexaoHttpClient.sendPost(connectivityManager, "c=Pagina&o=enviarImagemTemporaria&id=0", caminhoUpload);
				            	  objEnviarImagem = new JSONObject(jsonResult);
				              } catch (Exception e) {
				            	  e.printStackTrace();
				              }  
			        	   }
			        	   return null;
			           }
			           
			            @Override
			           protected void onPostExecute(Void result){
			        	   super.onPostExecute(result);
			        	   carregandoImagem=false;
			        	   try {
			        		   if(!objEnviarImagem.getBoolean("success")){
			        			   layoutImgPost.setVisibility(View.GONE);
			        			   
			        			   String nomeParam="";
		        				   JSONObject objErrors = objEnviarImagem.getJSONObject("errors");
		        				   for(int i=0; i<=objErrors.length();i++){
		        					   if(objErrors.has(String.valueOf(i)))
		        						   nomeParam = String.valueOf(i);
		        				   }
		        				   
		        				   if(!nomeParam.equals("")){
		        					   Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").getString(nomeParam), Toast.LENGTH_LONG).show();
		        				   }else{
		        					   Toast.makeText(ctx, objEnviarImagem.getJSONObject("errors").toString(), Toast.LENGTH_LONG).show();
		        				   }
		        				   
		        			   }else{
		        				   // The server path returned for the temporary image is kept in
		        				   // caminhoImagem.
		        				   caminhoImagem = objEnviarImagem.getString("caminho");
		        			   }	        			   
							} catch (Exception e) {
								e.printStackTrace();
			        		  }
			        	   
			           }
			           
			           @Override
				       protected void onCancelled() {
				               super.onCancelled();
				               ConexaoHttpClient.abortarHttpPost();
				       }
			           
			           @SuppressLint("NewApi")
					@Override
				       protected void onCancelled(Void result) {
					       ConexaoHttpClient.abortarHttpPost();
				       }
			        };
			        
                
                } catch (Exception e) {
                	// Any failure from reading the result to building the task ends with no image
                	// shown and a toast.
                	layoutImgPost.setVisibility(View.GONE);
                	Toast.makeText(ctx, "Não foi possível enviar a imagem.", Toast.LENGTH_SHORT).show();
                	e.printStackTrace();
                }
        }
         
        break;
		}
    }
	
}
