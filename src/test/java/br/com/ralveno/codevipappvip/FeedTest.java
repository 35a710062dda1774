/*
 * Robolectric tests that drive the experiences feed of the main screen against a local server.
 * They cover post texts, pull-to-refresh and paging, likes, comments, tags, profiles, company
 * pages, the city filter, full-screen images and the info balloon. Most tests start with logarAna,
 * which waits for that account's four posts, and read rows by their position in
 * linearExperiencias. Other accounts act through comoOutro, which sends forms straight to the
 * server with their own session cookie, so the app only sees those changes after a reload.
 * sincrono runs calls whose answer the screen doesn't show on the test thread; calls that rebuild
 * views are awaited with esperar or recarregando.
 */
package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import br.com.ralveno.util.ConexaoHttpClient;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The experiences feed of the main screen: posts, likes, comments, profiles, companies and the city, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * Drains the app's background work after each test, so it can't spill into the next one.
	 */
	@After
	public void encerrar() {
		Apoio.encerrar();
	}

	/**
	 * Starts the server before each test and points the app at it.
	 */
	@Before
	public void servidor() {
		iniciarServidor();
	}

	private static LinearLayout feed(Activity a) {
		// The generic findViewById infers LinearLayout from the return type, so no cast is needed.
		return a.findViewById(R.id.linearExperiencias);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static OfertasPremios logarAna() {
		OfertasPremios a = logar("ana@email.test", "ana123");
		// The login is considered done only once the feed holds the four posts the later tests
		// index into.
		esperar(() -> feed(a).getChildCount() == 4);
		return a;
	}

	/** Runs what the action starts in the background at once (for calls whose answer the screen doesn't show). */
	private static void sincrono(Runnable acao) {
		// With the AsyncTask executor replaced by a direct run, the server call finishes before
		// the action returns, so the next assertion sees its effect. The finally restores the
		// normal executor even if the action throws.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			acao.run();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** The view with that text in the dialog shown last, if it still shows. */
	private static View noDialogo(String texto) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null for a dismissed dialog too, so esperar keeps polling until a new dialog
		// shows the text instead of matching one already closed.
		return d == null || !d.isShowing() ? null : acharTexto(d.getWindow().getDecorView(), texto);
	}

	private static void confirmar() {
		// The positive button runs inside sincrono, so the delete or untag call has finished by
		// the time confirmar returns.
		sincrono(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	private static Intent proximaTela(Class<?> classe) {
		// Reads without waiting, so it only fits taps that start the activity at once; reading
		// removes the intent from Robolectric's queue.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(classe.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Taps the link over that text in a post's text. */
	private static void tocarLink(View post, String link) {
		TextView t = post.findViewById(R.id.txtPost);
		// Finds the first occurrence of the text and calls onClick on the first ClickableSpan
		// covering it, as a tap on the link would.
		int i = t.getText().toString().indexOf(link);
		((Spanned) t.getText()).getSpans(i, i + link.length(), ClickableSpan.class)[0].onClick(t);
	}

	/** Pulls the feed down with a finger. */
	private static void puxar(Activity a) {
		View ptr = a.findViewById(R.id.ptr_layout);
		// The three events share one down time, so the view treats them as a single gesture: a
		// 290-pixel drag, from y 10 to y 300, within 100 ms.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** Does the action and waits until the feed is built again. */
	private static void recarregando(Activity a, Runnable acao) {
		// A reload builds new row views, so a different first child proves the feed was rebuilt
		// even when its content is the same. If the feed was empty, the wait ends only once a row
		// appears.
		View antes = feed(a).getChildAt(0);
		acao.run();
		esperar(() -> feed(a).getChildAt(0) != antes);
	}

	/** Plays another VIP's app: logs them in on a session of their own and posts one form. */
	private static void comoOutro(String usuario, String senha, String query, String corpo) throws Exception {
		String sessao = null;
		// The first request logs in, and its Set-Cookie, cut at the first semicolon, becomes the
		// Cookie header of the second request.
		for (String[] pedido : new String[][] { { "c=Acessar&o=validarAcesso", "usuarioLogin=" + usuario + "&senhaLogin=" + senha }, { query, corpo } }) {
			HttpURLConnection c = (HttpURLConnection) new URL(ConexaoHttpClient.servidor + "?" + pedido[0]).openConnection();
			// Turning on output makes HttpURLConnection send the form as a POST body.
			c.setDoOutput(true);
			if (sessao != null) c.setRequestProperty("Cookie", sessao);
			c.getOutputStream().write(pedido[1].getBytes("UTF-8"));
			// Each answer must report success, so a refused action fails here and not later inside
			// the app.
			assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"success\":true"));
			if (sessao == null) sessao = c.getHeaderField("Set-Cookie").split(";")[0];
		}
	}

	@Test
	public void feedMostraOsPostsDeQuemSigoEOsSeus() {
		OfertasPremios a = logarAna();
		View ana = feed(a).getChildAt(0), bruno = feed(a).getChildAt(1), livros = feed(a).getChildAt(2), carla = feed(a).getChildAt(3);
		assertEquals("Ana", texto(ana, R.id.txtNomeVip));
		// The logged account's own post has no image, so its image view stays hidden.
		assertFalse(visivel(ana.findViewById(R.id.imgConteudoPost)));
		assertEquals("Bruno", texto(bruno, R.id.txtNomeVip));
		assertEquals("Sorvete perfeito para esse calor. — em Sorveteria Gelato", texto(bruno, R.id.txtPost));
		assertEquals("0 gostaram", texto(bruno, R.id.txtGostou));
		assertEquals("Comprei dois livros com desconto. — Comprou em Livraria Página", texto(livros, R.id.txtPost));
		assertEquals("1 gostou", texto(livros, R.id.txtGostou));
		assertEquals("1 comentário", texto(livros, R.id.txtComentario));
		assertEquals("O melhor café da cidade! — em Café Aroma com Ana Lima", texto(carla, R.id.txtPost));
		assertEquals("2 gostaram", texto(carla, R.id.txtGostou));
		assertTrue(visivel(carla.findViewById(R.id.imgConteudoPost)));
	}

	@Test
	public void puxarRecarregaERolarAteOFimTrazAProximaPagina() throws Exception {
		OfertasPremios a = logarAna();
		// Twelve new posts by another account make up the whole first page after the pull. Paging
		// then adds the 4 older posts, for 16 rows.
		for (int i = 1; i <= 12; i++)
			comoOutro("carla@email.test", "carla123", "c=ControlePostagem&o=postar&re=1&tipoPost=1", "textoPost=Dica+" + i);
		recarregando(a, () -> puxar(a));
		assertEquals(12, feed(a).getChildCount());
		assertEquals("Dica 12", texto(feed(a).getChildAt(0), R.id.txtPost));
		// Scrolling to the bottom asks for the next page.
		a.findViewById(R.id.layoutScrollOport).scrollTo(0, 100000);
		esperar(() -> feed(a).getChildCount() == 16);
		assertEquals("O melhor café da cidade! — em Café Aroma com Ana Lima", texto(feed(a).getChildAt(15), R.id.txtPost));
	}

	@Test
	public void curtirDescurtirEQuemCurtiuComBotaoSeguir() {
		OfertasPremios a = logarAna();
		View bruno = feed(a).getChildAt(1), carla = feed(a).getChildAt(3);
		// Run inside sincrono, so the like count is updated before the assertion reads it.
		sincrono(bruno.findViewById(R.id.layoutLike)::performClick);
		assertEquals("1 gostou", texto(bruno, R.id.txtGostou));
		bruno.findViewById(R.id.txtGostou).performClick();
		esperar(() -> noDialogo("Ana") != null);
		// A liker who is the logged account gets no follow button on their own row.
		assertFalse(visivel(((View) noDialogo("Ana").getParent()).findViewById(R.id.bntSeguirPerfil)));
		ShadowDialog.getLatestDialog().dismiss();
		// A second tap on the same post takes the like back.
		sincrono(bruno.findViewById(R.id.layoutLike)::performClick);
		assertEquals("0 gostaram", texto(bruno, R.id.txtGostou));

		carla.findViewById(R.id.txtGostou).performClick();
		esperar(() -> noDialogo("Elisa") != null);
		TextView seguir = ((View) noDialogo("Elisa").getParent()).findViewById(R.id.bntSeguirPerfil);
		assertEquals("Seguir", seguir.getText().toString());
		// The label flips once the call finishes. Reopening the list afterwards shows the server
		// kept the follow.
		sincrono(seguir::performClick);
		assertEquals("Seguindo", seguir.getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		carla.findViewById(R.id.txtGostou).performClick();
		esperar(() -> noDialogo("Elisa") != null);
		assertEquals("Seguindo", texto((View) noDialogo("Elisa").getParent(), R.id.bntSeguirPerfil));
	}

	@Test
	public void comentariosAbrirAnterioresPostarCurtirEExcluir() throws Exception {
		// Twenty-five replies added to post 2, plus its one existing comment, make the 26 the
		// counter shows.
		for (int i = 1; i <= 25; i++)
			comoOutro("carla@email.test", "carla123", "c=ControlePostagem&o=postar&tipoPost=2&idPost=2", "textoPost=Resposta+" + i);
		OfertasPremios a = logarAna();
		View post = feed(a).getChildAt(2);
		LinearLayout comentarios = post.findViewById(R.id.layoutPostComentarios);
		assertEquals("26 comentários", texto(post, R.id.txtComentario));
		post.findViewById(R.id.layoutComentario).performClick();
		// Opening shows the latest 25 comments. layoutCarreg then loads the older one at index 0
		// and hides itself, since none is left.
		esperar(() -> comentarios.getChildCount() == 25);
		post.findViewById(R.id.layoutCarreg).performClick();
		esperar(() -> comentarios.getChildCount() == 26);
		assertEquals("Quais livros você levou?", texto(comentarios.getChildAt(0), R.id.txtPost));
		assertFalse(visivel(post.findViewById(R.id.layoutCarreg)));

		((TextView) post.findViewById(R.id.edtComentarPost)).setText("A coleção toda");
		post.findViewById(R.id.imgPostarClick).performClick();
		// After posting, the list goes back to the latest 25 with the new comment last, while the
		// counter reaches 27.
		esperar(() -> comentarios.getChildCount() == 25 && texto(comentarios.getChildAt(24), R.id.txtPost).equals("A coleção toda"));
		assertEquals("27 comentários", texto(post, R.id.txtComentario));
		View meu = comentarios.getChildAt(24);
		sincrono(meu.findViewById(R.id.imgGostarComent)::performClick);
		assertEquals("1 gostou", texto(meu, R.id.txtGostarComent));
		meu.findViewById(R.id.txtGostarComent).performClick();
		esperar(() -> noDialogo("Ana") != null);

		meu.findViewById(R.id.imgExcluirComent).performClick();
		confirmar();
		// Deleting hides the row in place and drops the counter back to 26.
		esperar(() -> !visivel(meu));
		assertEquals("26 comentários", texto(post, R.id.txtComentario));
		// Two taps close and reopen the comments, so the list is fetched again and ends with the
		// last reply.
		post.findViewById(R.id.layoutComentario).performClick();
		post.findViewById(R.id.layoutComentario).performClick();
		esperar(() -> comentarios.getChildCount() == 25 && texto(comentarios.getChildAt(24), R.id.txtPost).equals("Resposta 25"));
	}

	@Test
	public void pessoasMarcadasRemoverMarcacaoEExcluirPost() throws Exception {
		// Tags three VIPs on a new post, so the post shows the logged account's name and counts
		// the other two.
		comoOutro("carla@email.test", "carla123", "c=ControlePostagem&o=postar&re=1&tipoPost=1",
				"vipMarcacao[]=1&vipMarcacao[]=2&vipMarcacao[]=5&textoPost=Festa+boa");
		OfertasPremios a = logar("ana@email.test", "ana123");
		esperar(() -> feed(a).getChildCount() == 5);
		View festa = feed(a).getChildAt(0);
		assertEquals("Festa boa — com Ana Lima e outras 2 pessoas", texto(festa, R.id.txtPost));
		tocarLink(festa, "e outras 2 pessoas");
		esperar(() -> noDialogo("Elisa") != null);
		assertNotNull(noDialogo("Bruno"));
		ShadowDialog.getLatestDialog().dismiss();
		// On a post where the logged account is tagged, the options arrow offers to remove the
		// tag; on the account's own post, it offers to delete.
		festa.findViewById(R.id.imgSetaOpcoes).performClick();
		assertNotNull(noDialogo("Deseja remover esta marcação?"));
		confirmar();

		feed(a).getChildAt(1).findViewById(R.id.imgSetaOpcoes).performClick();
		assertNotNull(noDialogo("Deseja excluir esta publicação?"));
		confirmar();
		esperar(() -> feed(a).getChildCount() == 4);
		// After removing the tag, the post lists the two people left. Deleting the own post moves
		// the next post up to index 1.
		assertEquals("Festa boa — com Bruno Costa e Elisa Prado", texto(feed(a).getChildAt(0), R.id.txtPost));
		assertEquals("Bruno", texto(feed(a).getChildAt(1), R.id.txtNomeVip));
	}

	@Test
	public void perfilDeUmVipSeguirSeusSeguidoresLocaisEDescontos() {
		OfertasPremios a = logarAna();
		// Tapping the author's name loads the profile into linearExperienciasPerfil on the same
		// screen: a header plus one post, two children in all.
		feed(a).getChildAt(3).findViewById(R.id.txtNomeVip).performClick();
		LinearLayout perfil = (LinearLayout) a.findViewById(R.id.linearExperienciasPerfil);
		esperar(() -> perfil.getChildCount() == 2);
		assertEquals("Carla", texto(perfil, R.id.txtNomePerfil));
		assertEquals("São Paulo - SP", texto(perfil, R.id.txtLocal));
		assertEquals("Caçadora de promoções.", texto(perfil, R.id.txtPerfil));
		// The five header fields are joined with spaces so one assertion compares them all.
		assertEquals("CD34 5 1 1 2", texto(perfil, R.id.txtCode) + " " + texto(perfil, R.id.txtNivel) + " " + texto(perfil, R.id.txtDicas)
				+ " " + texto(perfil, R.id.txtSeguindo) + " " + texto(perfil, R.id.txtSeguidores));
		assertEquals("O melhor café da cidade! — em Café Aroma com Ana Lima", texto(perfil.getChildAt(1), R.id.txtPost));
		TextView seguir = perfil.findViewById(R.id.bntSeguirPerfil);
		assertEquals("Seguindo", seguir.getText().toString());
		sincrono(seguir::performClick);
		// After the unfollow, the label reads Seguir and the follower count drops to 1.
		assertEquals("Seguir 1", seguir.getText() + " " + texto(perfil, R.id.txtSeguidores));

		perfil.findViewById(R.id.layoutSeguidores).performClick();
		esperar(() -> noDialogo("Elisa Prado") != null);
		// The logged account is gone from the followers list once it has unfollowed.
		assertNull(noDialogo("Ana Lima"));
		perfil.findViewById(R.id.layoutSeguindo).performClick();
		esperar(() -> noDialogo("Ana Lima") != null);
		perfil.findViewById(R.id.layoutLocais).performClick();
		esperar(() -> noDialogo("Café Aroma") != null);
		perfil.findViewById(R.id.layoutDescontos).performClick();
		esperar(() -> noDialogo("Bicicleta aro 29") != null);
		assertNotNull(noDialogo("20% no café especial"));

		// The tagged name in the profile's post opens that person's profile. It belongs to the
		// logged account, so an edit button shows.
		tocarLink(perfil.getChildAt(1), "Ana Lima");
		esperar(() -> visivel(perfil.findViewById(R.id.bntEditarPerfil)));
		perfil.findViewById(R.id.bntEditarPerfil).performClick();
		proximaTela(EditarPerfil.class);
	}

	@Test
	public void paginaDeUmaEmpresaSeguirEPostAbertoPeloId() throws Exception {
		// Names a company by text with id 0 and a city code, so its link opens a page built from
		// the post's own data.
		comoOutro("carla@email.test", "carla123", "c=ControlePostagem&o=postar&re=1&tipoPost=1",
				"nome_empresa[]=Padaria+Nova&id_empresa[]=0&cidade_empresa[]=2601&textoPost=Bom+pao");
		OfertasPremios a = logar("ana@email.test", "ana123");
		esperar(() -> feed(a).getChildCount() == 5);
		// The company link replaces the feed with the company header plus its single post.
		tocarLink(feed(a).getChildAt(0), "Padaria Nova");
		esperar(() -> feed(a).getChildCount() == 2);
		assertEquals("Padaria Nova São Paulo, SP", texto(feed(a), R.id.txtNomeParceiroInfo) + " " + texto(feed(a), R.id.txtCidadeParceiroInfo));
		assertEquals("Bom pao — em Padaria Nova", texto(feed(a).getChildAt(1), R.id.txtPost));
		View seguir = a.findViewById(R.id.bntSeguirLocal);
		assertFalse(seguir.isSelected());
		sincrono(seguir::performClick);
		tocarLink(feed(a).getChildAt(1), "Padaria Nova");
		// Opening the page again reads the follow state from the server, so a selected button
		// proves the follow was saved.
		esperar(() -> feed(a).getChildCount() == 2 && a.findViewById(R.id.bntSeguirLocal).isSelected());

		a.findViewById(R.id.layoutPesquisa).performClick();
		// The result of the search screen is given straight to the main screen, with a post id and
		// a city. The feed then shows only that post.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("tipo", "post").putExtra("id", "2").putExtra("cidade", "2602"));
		esperar(() -> acharTexto(feed(a), "Quais livros você levou?") != null);
		assertEquals(1, feed(a).getChildCount());
	}

	@Test
	public void feedVazioDeQuemSigoSugereQuemSeguir() throws Exception {
		// Made on the server before login, so the very first feed already reflects these follows.
		comoOutro("elisa@email.test", "elisa123", "c=ControlePerfil&o=seguir&idVip=1", "");
		comoOutro("elisa@email.test", "elisa123", "c=ControlePerfil&o=seguir&idVip=3", "");
		OfertasPremios a = logar("elisa@email.test", "elisa123");
		// The Ver mais link comes with the suggestions block, which shows when the people followed
		// have no posts.
		esperar(() -> acharTexto(feed(a), "Ver mais") != null);
		assertNotNull(acharTexto(feed(a), "Ainda não há publicações das pessoas que você segue.\n\nQue tal começar a seguir mais pessoas?"));
		assertNotNull(acharTexto(feed(a), "Ana"));
		View bruno = (View) acharTexto(feed(a), "Bruno").getParent();
		sincrono(bruno.findViewById(R.id.bntSeguirPerfil)::performClick);
		acharTexto(feed(a), "Ver mais").performClick();
		assertEquals(EncontrarAmigos.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// After the follow, the tips tab reloads, and the newly followed person's post comes
		// first.
		recarregando(a, a.findViewById(R.id.layoutBtnDicas)::performClick);
		assertEquals("Bruno", texto(feed(a).getChildAt(0), R.id.txtNomeVip));
	}

	@Test
	public void escolherACidadeOuPessoasQueSigo() {
		OfertasPremios a = logarAna();
		TextView cidade = (TextView) a.findViewById(R.id.txtCidade);
		((View) cidade.getParent()).performClick();
		// The Lojas Online entry marks the city list as loaded.
		esperar(() -> noDialogo("Lojas Online") != null);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtProcurarMarc)).setText("Muriaé");
		assertNotNull(noDialogo("Muriaé, MG")); // the app's default city, typed with its accent
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtProcurarMarc)).setText("sao");
		assertNotNull(noDialogo("São Luís, MA"));
		assertNotNull(noDialogo("São José dos Campos, SP"));
		((View) noDialogo("São Paulo, SP").getParent()).performClick();
		// Picking a city reloads the feed with that city's content, and the header label changes
		// to match.
		esperar(() -> feed(a).getChildCount() == 2);
		assertEquals("Em São Paulo, SP", cidade.getText().toString());
		assertEquals("Carla", texto(feed(a).getChildAt(1), R.id.txtNomeVip));

		((View) cidade.getParent()).performClick();
		esperar(() -> noDialogo("Pessoas que sigo") != null);
		((View) noDialogo("Pessoas que sigo").getParent()).performClick();
		esperar(() -> feed(a).getChildCount() == 4);
		assertEquals("Pessoas que sigo", cidade.getText().toString());
		// After switching back to followed people, the progress bar must be hidden.
		assertFalse(visivel(a.findViewById(R.id.progBarFeedOport)));
	}

	@Test
	public void imagemDoPostEFotoDoPerfilEmTelaCheia() {
		OfertasPremios a = logarAna();
		feed(a).getChildAt(3).findViewById(R.id.imgConteudoPost).performClick();
		// The image URL is the server base plus the image path, passed in the url extra.
		assertEquals(ConexaoHttpClient.servidor + "imagens/post-cafe.png", proximaTela(ImagemTelaCheia.class).getStringExtra("url"));
		// The avatar opens the author's profile in place; its photo then opens full screen.
		feed(a).getChildAt(3).findViewById(R.id.layoutImgVipPost).performClick();
		esperar(() -> visivel(a.findViewById(R.id.layoutImgVipPerfil)));
		a.findViewById(R.id.layoutImgVipPerfil).performClick();
		assertEquals(ConexaoHttpClient.servidor + "imagens/vip-carla.png", proximaTela(ImagemTelaCheia.class).getStringExtra("url"));
	}

	@Test
	public void balaoDeInformacaoAbreEditarPerfilESeFechaDeVez() {
		OfertasPremios a = logarAna();
		ViewGroup info = (ViewGroup) a.findViewById(R.id.layoutInfoExp);
		// Each tap on the balloon follows a reload, so the balloon is tested as the feed rebuilds
		// it.
		recarregando(a, () -> puxar(a));
		info.findViewById(R.id.layoutBalao).performClick();
		proximaTela(EditarPerfil.class);
		recarregando(a, () -> puxar(a));
		// Closing removes the balloon's text. After a further reload through the tips button the
		// whole info layout stays hidden, so the close is remembered.
		info.findViewById(R.id.imgFechar).performClick();
		assertNull(acharTexto(info, "Complete seu perfil: toque aqui para editá-lo."));
		recarregando(a, a.findViewById(R.id.layoutBtnDicas)::performClick);
		assertFalse(visivel(info));
	}
}
