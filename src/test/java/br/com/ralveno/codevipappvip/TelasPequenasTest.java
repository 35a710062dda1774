/*
 * Four small screens are driven under Robolectric, each test starting its activity through the
 * static Apoio helpers and then checking positions, popup state and toasts. The first three tests
 * use no server, while the last starts the test server and logs in first, because the screens it
 * opens from OfertasPremios fill themselves from that server. Apoio.encerrar runs after every
 * test.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import java.util.ArrayList;
import org.apmem.tools.layouts.FlowLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The small screens: ActivityQuickAction's popup, RetornoScroll's quick-return bar, FlowDemo, and the screens the main one opens. */
@RunWith(RobolectricTestRunner.class)
public class TelasPequenasTest {

	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	@Test
	public void quickActionMostraSeteItensSobBtn1() {
		ActivityQuickAction tela = iniciar(ActivityQuickAction.class, null);
		tela.findViewById(R.id.button1).performClick();
		// Robolectric's application shadow records the most recently shown PopupWindow, so the
		// click on button1 must come before this lookup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup itens = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		assertEquals(7, itens.getChildCount());
		for (int i = 0; i < 7; i++)
			assertEquals("Next", ((TextView) itens.getChildAt(i).findViewById(R.id.txtTitulo)).getText().toString());
		View btn1 = tela.findViewById(R.id.btn1);
		int[] em = new int[2];
		btn1.getLocationInWindow(em);
		// The popup's window y must equal btn1's bottom edge in window coordinates, even though
		// button1 opened it; with btn1 at y 100 and 40 px tall, y is 140.
		assertEquals(em[1] + btn1.getHeight(), ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).y);
		// A touch outside closes it; shown again, a tap on an item
		popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -5, -5, 0));
		assertFalse(popup.isShowing());
		assertEquals("Dismissed", ShadowToast.getTextOfLatestToast());
		// Closing by an outside touch must not count as a selection.
		assertFalse(ShadowToast.showedToast("Next selected"));
		tela.findViewById(R.id.button1).performClick();
		// This reuses itens from the first showing, so it only works if the second click shows the
		// same content view again.
		itens.getChildAt(3).performClick();
		assertTrue(ShadowToast.showedToast("Next selected"));
		assertEquals("Dismissed", ShadowToast.getTextOfLatestToast());
		// There are three toasts in all: "Dismissed" from the outside touch, then "Next selected"
		// and a later "Dismissed" from the item tap, so an item tap both selects and closes.
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void retornoScrollEscondeEDevolveABarra() {
		RetornoScroll tela = iniciar(RetornoScroll.class, null);
		ViewGroup rolagem = (ViewGroup) tela.findViewById(R.id.scroll_view);
		View barra = tela.findViewById(R.id.footer);
		// This scrolls down in 20 px steps up to 800, so each intermediate scroll position is
		// applied in turn.
		for (int y = 0; y <= 800; y += 20)
			rolagem.scrollTo(0, y);
		// Top plus translation minus scrollY is the bar's top relative to the visible area, and a
		// value at most minus its height puts the whole bar above that area.
		assertTrue(barra.getTop() + barra.getTranslationY() - rolagem.getScrollY() <= -barra.getHeight());
		// Scrolling back 60 px in steps (800, 780, 760, 740) must be enough to bring the bar back.
		for (int y = 800; y >= 740; y -= 20)
			rolagem.scrollTo(0, y);
		// The bar must sit exactly at the top of the visible area, with a tolerance of zero.
		assertEquals(0, barra.getTop() + barra.getTranslationY() - rolagem.getScrollY(), 0);
	}

	@Test
	public void flowDemoArrumaOsBotoesEmLinhas() {
		FlowDemo tela = iniciar(FlowDemo.class, null);
		// FlowDemo's layout has no id, so it is reached as the first child of the window's content
		// frame.
		ViewGroup flow = (ViewGroup) ((ViewGroup) tela.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(flow instanceof FlowLayout);
		View um = flow.getChildAt(0), dois = flow.getChildAt(1), cinco = flow.getChildAt(4);
		// The first two buttons must share a row, and the fifth must start on a lower row.
		assertEquals(um.getTop(), dois.getTop());
		assertTrue(dois.getLeft() >= um.getRight());
		assertTrue(cinco.getTop() >= um.getBottom());
		for (int i = 0; i < 5; i++)
			assertTrue(flow.getChildAt(i).getRight() <= flow.getWidth());
	}

	@Test
	public void principalAbreAcumulouDesafiosEImagem() {
		iniciarServidor();
		OfertasPremios principal = logar("ana@email.test", "ana123");
		ViewGroup gaveta = (ViewGroup) principal.findViewById(R.id.right_drawer);
		// The drawer is filled from the server response, so the test waits for its first child
		// before acting on it.
		esperar(() -> gaveta.getChildCount() > 0);
		principal.longClickItem("0");
		assertNotNull(acharTexto(abrir(AcumulouGanhou.class).getWindow().getDecorView(), "Acumulou, ganhou!"));
		ArrayList<View> desafios = new ArrayList<View>();
		gaveta.findViewsWithText(desafios, "Desafios", View.FIND_VIEWS_WITH_TEXT);
		desafios.get(0).performClick();
		assertEquals("Desafios", abrir(Desafios.class).getSupportActionBar().getTitle());
		// The bare View only carries the image URL on the test server as its tag, which is what
		// abrirImagemTelaCheia is given here.
		View banner = new View(principal);
		banner.setTag(ConexaoHttpClient.servidor + "imagens/banner-cafe.png");
		principal.abrirImagemTelaCheia(banner);
		ImageView imagem = (ImageView) abrir(ImagemTelaCheia.class).findViewById(R.id.imgTelaCheia);
		// The "loading" drawable (48 px) first, then the server's 192 px banner
		esperar(() -> ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth() == 192);
	}
}
