package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import br.com.ralveno.util.ConexaoHttpClient;
import br.com.ralveno.util.Conversor;
import br.com.ralveno.util.QuickAction;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.json.JSONArray;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks  {

    private Context ctx = this;
    private RelativeLayout mQuickReturnView;
    private int mQuickReturnHeight;
    private int mState = 0;
    private int mMinRawY = 0;
    private PullToRefreshLayout mPullToRefreshLayout;
    private int scrollOport;
    private int scrollEmpresas;
    private int scrollDicas;
    private DisplayImageOptions optRounded;
    private ImageLoader iLoader;
    private SharedPreferences settings;
    private ActionBar actionBar;
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout menuSelected;
    QuickAction quickAction;
    private ConnectivityManager connectivityManager;
    private String semInternet = "Verifique sua conexão da internet e tente novamente!";
    private TranslateAnimation anim;
    JSONArray arrayNotifDialog = new JSONArray();
    private boolean noAnimation = false;
    int rawY;
    private ScrollViewExt layoutScrollOport;
    private TextView txtNumNotif;
    private ImageView imgNotif;
    private DrawerLayout mDrawerLayout;
    private ScrollView mDrawerListRight;
    private int conteudoAberto;
 
    
    public boolean onCreateOptionsMenu(Menu menu) {
	
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.activity_acoes_principais, menu);

	MenuItem itemLupa = menu.findItem(R.id.itemLupa);
	MenuItemCompat.setActionView(itemLupa, R.layout.actionbar_lupa_layout);
	RelativeLayout layLupa = (RelativeLayout) MenuItemCompat.getActionView(itemLupa);
	RelativeLayout layoutPesquisa = (RelativeLayout) layLupa.findViewById(R.id.layoutPesquisa);
	
	layoutPesquisa.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
		    // Copies the current scroll offset into all three section fields before leaving, so
		    // whichever section is shown on return keeps the same position.
		    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
		    Intent it = new Intent(ctx, PesquisarVips.class);
		    // Request code 10 marks the result that comes back from the search screen.
		    startActivityForResult(it, 10);
		}else{
		    Toast.makeText(ctx, semInternet, Toast.LENGTH_SHORT).show();
		}
	    }
	});



	MenuItem item = menu.findItem(R.id.badge);
	MenuItemCompat.setActionView(item, R.layout.actionbar_badge_layout_teste);
	RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(item);
	RelativeLayout layoutNotif = (RelativeLayout) notifCount.findViewById(R.id.layoutNotif);
	txtNumNotif = (TextView) notifCount.findViewById(R.id.actionbar_notifcation_textview_teste);
	imgNotif = (ImageView) notifCount.findViewById(R.id.actionbar_notifcation_imageview_teste);
	// The badge count starts hidden, and abrirDialogNotif hides it again once the list is opened.
	txtNumNotif.setVisibility(TextView.INVISIBLE);
	
	layoutNotif.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (arrayNotifDialog.length() > 0) {
		    abrirDialogNotif();
		} else {
		    Toast.makeText(ctx, "Sem notificações", Toast.LENGTH_SHORT).show();
		}
	    }
	});



	MenuItem itemPerfil = menu.findItem(R.id.itemPerfil);
	MenuItemCompat.setActionView(itemPerfil, R.layout.actionbar_perfil_layout);
	RelativeLayout notifCount1 = (RelativeLayout) MenuItemCompat.getActionView(itemPerfil);
	RelativeLayout layoutPerfil = (RelativeLayout) notifCount1.findViewById(R.id.layoutPerfil);
	ImageView impPerfil = (ImageView) notifCount1.findViewById(R.id.actionbarImgPerfil);
	// Falls back to an empty string when no "PrefFoto" preference is stored.
	iLoader.displayImage(settings.getString("PrefFoto", ""), impPerfil, optRounded);
	layoutPerfil.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mDrawerLayout.isDrawerOpen(mDrawerListRight)) {
		    mDrawerLayout.closeDrawer(mDrawerListRight);
		} else {
		    mDrawerLayout.openDrawer(mDrawerListRight);
		}
	    }
	});

	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets the badge, closes both drawers, shows the quick action list anchored on btnNotifFake
     * and then marks every notification as viewed.
     */
    public void abrirDialogNotif() {
	// txtNumNotif and imgNotif are assigned only in onCreateOptionsMenu, so they can still be null
	// here; the catch lets the list open anyway.
	try {
	    txtNumNotif.setVisibility(TextView.INVISIBLE);
	    imgNotif.setImageResource(R.drawable.not_ativ);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	mDrawerLayout.closeDrawers();
	Button btnNotifFake = (Button) findViewById(R.id.btnNotifFake);
	RelativeLayout.LayoutParams layoutParams;
	if (arrayNotifDialog.length() > 5) {
	    layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(60, ctx), Conversor.dpToPx(22, ctx));
	} else {
	    layoutParams = new RelativeLayout.LayoutParams(Conversor.dpToPx(60, ctx), Conversor.dpToPx(1, ctx));
	}
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	quickAction.show(btnNotifFake);
	quickAction.show(btnNotifFake);
	visualizarTodasNotificacoes();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	// Syncs after state restore so the toggle icon matches whether the drawer is open.
	mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void longClickItem(String id) {
	// Only id "0" does anything; any other id is ignored.
	if (id.equals("0")) {
	    Intent it = new Intent(ctx, AcumulouGanhou.class);
	    startActivity(it);
	}
    }

    /**
     * Does nothing while offline, so the previous selection stays highlighted. A null view clears
     * the selection and shows the launcher icon. Tags 7 and 8 show the logo, and every other tag
     * shows the launcher icon.
     */
    public void alterarSelecaoBotao(View v) {
	if (ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
	    menuSelected.setSelected(false);
	    if (v != null) {
		menuSelected = (RelativeLayout) v;
		menuSelected.setSelected(true);
		int tag = Integer.parseInt(v.getTag().toString());
		if (tag == 7 || tag == 8) {
		    actionBar.setLogo(R.drawable.logo);
		} else {
		    actionBar.setLogo(R.drawable.ic_launcher);
		}
	    } else {
		actionBar.setLogo(R.drawable.ic_launcher);
	    }
	}
    }

    public void abrirOpcaoMenu(View v) {
	// The tag must hold an integer string, otherwise parseInt throws NumberFormatException.
	int tag = Integer.parseInt(v.getTag().toString());
	// Tag 10 opens a post, so it leaves the menu selection unchanged.
	if (tag != 10)
	    alterarSelecaoBotao(v);
	// Each tag opens the item one below it, e.g. tag 2 opens item 3 and tag 7 opens item 6.
	switch (tag) {
	case 7:// experiencias
	    scrollDicas = 0;
	    // Tapping 7 again while it is already open and online reloads page 1 and scrolls to the
	    // top, instead of reopening it.
	    if (conteudoAberto == 7 && ConexaoHttpClient.isNetworkAvailable(connectivityManager)) {
		montarExperiencias(1);
		// The refresh indicator is set only on API 11 and above.
		if (Build.VERSION.SDK_INT >= 11)
		    mPullToRefreshLayout.setRefreshing(true);
		layoutScrollOport.fullScroll(ScrollView.FOCUS_UP);
	    } else {
		selectItem("6", 6);
	    }
	    break;
	case 2:
	    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
	    selectItem("3", 3);
	    break;
	case 1:
	    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
	    selectItem("2", 2);
	    break;
	case 6:
	    scrollEmpresas = scrollDicas = scrollOport = layoutScrollOport.getScrollY();
	    selectItem("5", 5);
	    break;
	case 10:
	    // A throwaway view tagged "0" stands in for a tapped item when calling abrirPostagem.
	    View view = new View(this);
	    view.setTag("0");
	    abrirPostagem(view);
	    break;
	}
    }

    /**
     * Marks the bar as hidden (mState 1) and shifts it by the last rawY, which is also stored as
     * mMinRawY.
     */
    public void ocutarBarraTop1() {
	mState = 1;
	mMinRawY = rawY;
	int translationY = mMinRawY;

	// Below API 11 setTranslationY is unavailable, so a zero-length animation with fill-after
	// holds the offset.
	if (Build.VERSION.SDK_INT <= 11) {
	    anim = new TranslateAnimation(0, 0, translationY, translationY);
	    anim.setFillAfter(true);
	    anim.setDuration(0);
	    mQuickReturnView.startAnimation(anim);
	} else {
	    mQuickReturnView.setTranslationY(translationY);
	}
    }

    /**
     * Slides the bar in from -mQuickReturnHeight over 250 ms. noAnimation stays true until it
     * ends, and then mState becomes 3 and mMinRawY takes the current rawY.
     */
    public void mostrarBarraTop1() {
	noAnimation = true;
	anim = new TranslateAnimation(0, 0, -mQuickReturnHeight, 0);
	anim.setFillAfter(true);
	anim.setDuration(250);
	mQuickReturnView.startAnimation(anim);
	anim.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
		noAnimation = false;
		mMinRawY = rawY;
		mState = 3;
	    }
	});
	// Returns the resting offset to 0, clearing the shift left by ocutarBarraTop1.
	if (Build.VERSION.SDK_INT <= 11) {
	    anim = new TranslateAnimation(0, 0, 0, 0);
	    anim.setFillAfter(true);
	    anim.setDuration(0);
	    mQuickReturnView.startAnimation(anim);
	} else {
	    mQuickReturnView.setTranslationY(0);
	}
    }

}
