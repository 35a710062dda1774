package br.com.ralveno.codevipappvip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import br.com.ralveno.util.ScrollViewExt;
import br.com.ralveno.util.ScrollViewListener;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * This silences lint warnings for API calls newer than the minimum SDK. No version check is done
 * at runtime.
 */
@SuppressLint("NewApi")
public class OfertasPremios extends ActionBarActivity implements
		OnRefreshListener, ScrollViewListener, ScrollViewExt.Callbacks {

	private ScrollViewExt layoutScrollOport;
	private RelativeLayout layoutReservar, layoutBtnOfertas, layoutBtnPromocoes,
			layoutBtnEmpresas, layoutBtnDicas, layoutCabecalhoExperiencias;
	private LinearLayout linearExperienciasPerfil, linearDetalheOport, linearEmpresas,
			linearSolicitacoes, linearExperiencias, linearGaleraVIP, linearVisita,
			linearExtrato, linearRanking, linearComoFunciona, linearLayoutOport;
	private ProgressBar progBarFeedOport;
	private RelativeLayout mQuickReturnView;
	private View mPlaceholderView;
	/**
	 * Java starts int fields at 0, so a back press before any screen code is set falls into case
	 * 0. The scroll fields hold saved vertical offsets per list, and 0 means the top.
	 */
	private int conteudoAberto, ultConteudoAberto, scrollOport, scrollEmpresas,
			scrollDetOport, scrollDicas;
	private boolean fimPrimeiraVez = true;
	String idEmpresa;
	private String ultIdParc;

	private String idOport;
	private String tipo;

	/**
	 * Kept as a field so the anonymous and nested code can create views with this activity as
	 * their context.
	 */
	private Context ctx = this;

	
	/**
	 * Back navigation is a state machine over two codes: conteudoAberto is the screen on display
	 * and ultConteudoAberto the screen to return to. Each case hides the current panel, shows the
	 * return target, and then rewrites both codes so the next back press knows where it came from.
	 */
	@Override
	public void onBackPressed() {

		Log.i("teste", "conteudoAberto: " + conteudoAberto);
		Log.i("teste", "ultConteudoAberto: " + ultConteudoAberto);
		switch (conteudoAberto) {

		case 0: // Notificações

			// The notifications screen is handled entirely by visualizarNotificacoes; the screen
			// codes are not changed here.
			visualizarNotificacoes(true);

			break;

		case 1: // Ofertas (Prêmios)

			alterarSelecaoBotao(layoutBtnDicas);

			// If the experiences list already has children, it is shown again in place with its
			// saved scroll position. If it is empty, it is rebuilt through selectItem.
			if(linearExperiencias.getChildCount() != 0){
				
				fimPrimeiraVez = true;

				
				// Any exception here is only printed, so the panel switch below still runs even if
				// the quick-return or placeholder views fail.
				try {
						
					mQuickReturnView.clearAnimation();
					mQuickReturnView.setVisibility(View.GONE);
					
					mPlaceholderView.setVisibility(View.GONE);

				
				} catch (Exception e) {

					e.printStackTrace();
				
				}
				
				linearLayoutOport.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				// This records 7 as the current screen and the screen just left as the way back.
				// The same pairing is used in every branch that returns to the experiences list.
				conteudoAberto = 7;
				ultConteudoAberto = 1;
				
				// The scroll is posted so it runs after the visibility change has gone through
				// layout. Scrolling at once would act on content that is still hidden.
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});

			}else{

				selectItem("6", 6);
				
			}
			
			break;

		case 2: // Promoções
			if (ultConteudoAberto == 3) {

				alterarSelecaoBotao(layoutBtnEmpresas);
				// ultIdParc must hold a decimal integer string. Integer.parseInt throws on null or
				// other text, and nothing here catches it, so the back press would end with an
				// exception.
				selectItem("7", Integer.parseInt(ultIdParc));
				

			} else if (ultConteudoAberto == 1) {

				alterarSelecaoBotao(layoutBtnOfertas);
				selectItem("2", 2);

			} else if (ultConteudoAberto == 8) {

				alterarSelecaoBotao(layoutBtnDicas);

				// The saved scroll is reset to 0 before the list is rebuilt, so the new list opens
				// at the top rather than at the old offset.
				scrollDicas = 0;
				selectItem("6", 4);

				
			} else if( ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);
				
				fimPrimeiraVez = true;

				linearLayoutOport.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 2;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			
			} else {

				// Fallback for an unknown return code: the experiences list is reloaded from the
				// top.
				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case 3:
			Log.i("teste", "ultConteudoAberto: " + ultConteudoAberto);
			// The opportunities list is emptied before any branch runs, so every way out of screen
			// 3 leaves it without children.
			linearLayoutOport.removeAllViews();

			if (ultConteudoAberto == 2) {

				alterarSelecaoBotao(layoutBtnPromocoes);
				selectItem("3", 3);

			}else if (ultConteudoAberto == 1 || ultConteudoAberto == 3
					|| ultConteudoAberto == 4) {

				alterarSelecaoBotao(layoutBtnOfertas);
				selectItem("2", 2);

			}else if (ultConteudoAberto == 6) {

				// Returning to the company list needs the quick-return header and its placeholder
				// restored, because other screens hide them.
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearLayoutOport.setVisibility(View.GONE);

				linearExperiencias.setVisibility(View.GONE);
				layoutCabecalhoExperiencias.setVisibility(View.GONE);
				linearSolicitacoes.setVisibility(View.GONE);
				linearComoFunciona.setVisibility(View.GONE);
				linearExtrato.setVisibility(View.GONE);
				linearRanking.setVisibility(View.GONE);
				linearVisita.setVisibility(View.GONE);
				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 3;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});
				
			} else if (ultConteudoAberto == 8) {

				alterarSelecaoBotao(null);
				scrollDicas = 0;
				selectItem("6", 4);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				selectItem("6", 6);

			}

			break;

		case 4: // Oportunidades

			if (ultConteudoAberto == 2) {
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);
				// Only the header, button and title are restored here. The list itself is made
				// visible by the shared block after the branches.
				setTitle("Promoções");

			} else if (ultConteudoAberto == 1) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);
				setTitle("Prêmios");

			} else if (ultConteudoAberto == 3) {

				alterarSelecaoBotao(layoutBtnEmpresas);
				conteudoAberto  = ultConteudoAberto;
				ultConteudoAberto = 4;
				// idEmpresa must parse as an int, for the same reason as ultIdParc. Both codes are
				// set before selectItem is called, so the company screen becomes current with 4 as
				// its way back.
				selectItem("15", Integer.parseInt(idEmpresa));

			} else if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);
				
				fimPrimeiraVez = true;

				
				try {

					mQuickReturnView.clearAnimation();
					mQuickReturnView.setVisibility(View.GONE);
					
					mPlaceholderView.setVisibility(View.GONE);

				
				} catch (Exception e) {

					e.printStackTrace();
				
				}
				
				linearLayoutOport.setVisibility(View.GONE);
				linearDetalheOport.setVisibility(View.GONE);
				layoutReservar.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 4;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
				
			} else if (ultConteudoAberto == 9) {

				alterarSelecaoBotao(layoutBtnDicas);

				scrollDicas = 0;
				selectItem("6", 6);

			} else if (ultConteudoAberto == 8) {

				// The feed progress bar is hidden before leaving, because this path does not pass
				// through the branches that hide it.
				progBarFeedOport.setVisibility(View.GONE);

				alterarSelecaoBotao(null);

				scrollDicas = 0;
				selectItem("6", 4);

			} else if (ultConteudoAberto == 6) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearLayoutOport.setVisibility(View.GONE);
				linearDetalheOport.setVisibility(View.GONE);
				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 4;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else {

				alterarSelecaoBotao(layoutBtnOfertas);
				selectItem("2", 2);

			}

			// This overrides the fimPrimeiraVez values set in the branches above. It reads
			// ultConteudoAberto as those branches left it, so the 6 and 7 branches, which stored
			// 4, always end with true here.
			if (ultConteudoAberto == 7 || ultConteudoAberto == 9) {

				fimPrimeiraVez = false;

			} else {

				fimPrimeiraVez = true;

			}

			// This swaps the codes so the restored screen becomes current and 4 becomes its way
			// back. For example, ultConteudoAberto 2 gives conteudoAberto 2 and ultConteudoAberto
			// 4. The 6 and 7 branches already store 4, so they skip the swap.
			if (ultConteudoAberto != 4) {
				
				conteudoAberto = ultConteudoAberto;
				ultConteudoAberto = 4;

			}
			// The 7 branch leaves conteudoAberto at 7 and keeps the experiences list showing.
			// Every other path gets the opportunities list made visible here, with the detail and
			// reserve panels hidden.
			if (conteudoAberto != 7) {
				
				linearLayoutOport.setVisibility(View.VISIBLE);
				linearDetalheOport.setVisibility(View.GONE);
				layoutReservar.setVisibility(View.GONE);
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollDetOport);

					}
				});

			}

			break;

		case 5: // Galera.Vip

			if (ultConteudoAberto == 2) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearGaleraVIP.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				// Only conteudoAberto changes with the branch; the title and button show
				// promotions while the code becomes 1.
				conteudoAberto = 1;
				ultConteudoAberto = 6;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 1) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearGaleraVIP.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = 1;
				ultConteudoAberto = 6;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearGaleraVIP.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 5;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case 6: // Empresas Parceiras
			if (ultConteudoAberto == 2) {

				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearEmpresas.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = 2;
				ultConteudoAberto = 6;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 1) {

				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearEmpresas.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = 1;
				ultConteudoAberto = 6;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearEmpresas.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 6;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
				
			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}
			break;

		case 8: // Minhas Experiências
			if (ultConteudoAberto == 2) {

				alterarSelecaoBotao(layoutBtnPromocoes);

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				fimPrimeiraVez = true;
				
	            linearExperienciasPerfil.setVisibility(View.GONE);
	            linearExperiencias.setVisibility(View.GONE);

	            linearLayoutOport.setVisibility(View.VISIBLE);
	            
				setTitle("Promoções");
				conteudoAberto = 2;
				ultConteudoAberto = 8;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 4) {

				alterarSelecaoBotao(layoutBtnOfertas);

				// A bare View only carries the tag "tipo-idOport" built from the stored fields, so
				// abrirDetalheOport can reopen that opportunity detail. If either field is null,
				// Java string concatenation puts the text "null" in the tag.
				View view = new View(ctx);

				// The same tag form is used in cases 11 to 15 to reopen the detail.
				view.setTag(this.tipo + "-" + this.idOport);

	            linearExperienciasPerfil.setVisibility(View.GONE);
	            linearExperiencias.setVisibility(View.GONE);

				abrirDetalheOport(view);
				
			} else if (ultConteudoAberto == 1) {

				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

	            linearExperienciasPerfil.setVisibility(View.GONE);
	            linearExperiencias.setVisibility(View.GONE);
				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				
				conteudoAberto = 1;
				ultConteudoAberto = 8;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});
				
			} else if (ultConteudoAberto == 5) {

				alterarSelecaoBotao(null);
				
				selectItem("4", 4);
				
			} else if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);
				
				try {

					mQuickReturnView.clearAnimation();
					mQuickReturnView.setVisibility(View.GONE);
					
					mPlaceholderView.setVisibility(View.GONE);

				
				} catch (Exception e) {

					e.printStackTrace();
				
				}
				
	            linearExperiencias.setVisibility(View.VISIBLE);
				linearExperienciasPerfil.setVisibility(View.GONE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 8;
				
				fimPrimeiraVez = true;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == 6) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearExperienciasPerfil.setVisibility(View.GONE);
				layoutCabecalhoExperiencias.setVisibility(View.GONE);
	            
				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 8;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == 15) {

				selectItem("21", 21);

			} else if (ultConteudoAberto == 3) {

				// idEmpresa must be parseable here as well, or the back press throws.
				selectItem("7", Integer.parseInt(idEmpresa));

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);

				selectItem("6", 6);

			}
			break;

		// Screen 9 always goes back to the experiences list through a full reload, whatever the
		// stored return code is.
		case 9:
			alterarSelecaoBotao(layoutBtnDicas);
			selectItem("6", 6);
			break;

		case 11: // Solicitações

			if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 11;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == 6) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 11;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == 2) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = 2;
				ultConteudoAberto = 11;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 1) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				// fimPrimeiraVez is reset to true on nearly every return path, so the screen that
				// comes back starts from its initial state.
				fimPrimeiraVez = true;

				linearSolicitacoes.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = 1;
				ultConteudoAberto = 11;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 4) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);
				view.setTag(this.tipo + "-" + this.idOport);
				
				linearSolicitacoes.setVisibility(View.GONE);

				abrirDetalheOport(view);
				
			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case 12: // Minhas Experiências

			if (ultConteudoAberto == 6) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearExperiencias.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 12;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == 2) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearExperiencias.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = 2;
				ultConteudoAberto = 12;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 1) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearExperiencias.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = 1;
				ultConteudoAberto = 12;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 4) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearExperiencias.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case 13: // Como Funciona

			if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 13;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == 6) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 13;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == 2) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = 2;
				ultConteudoAberto = 13;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 1) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearComoFunciona.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = 1;
				ultConteudoAberto = 13;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 4) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearComoFunciona.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case 14: // Extrato

			if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 14;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == 6) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 14;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == 2) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = 2;
				ultConteudoAberto = 14;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 1) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearExtrato.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = 1;
				ultConteudoAberto = 14;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 4) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearExtrato.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		case 15: // Ranking

			if (ultConteudoAberto == 7) {

				alterarSelecaoBotao(layoutBtnDicas);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);
				linearExperiencias.setVisibility(View.VISIBLE);
				
				setTitle("");
				
				conteudoAberto = 7;
				ultConteudoAberto = 15;
				
				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {
					    
						layoutScrollOport.scrollTo(0, scrollDicas);
					
					}
				});
			
			} else if (ultConteudoAberto == 6) {

				alterarSelecaoBotao(layoutBtnEmpresas);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);

				linearEmpresas.setVisibility(View.VISIBLE);

				conteudoAberto = 6;
				ultConteudoAberto = 15;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollEmpresas);

					}
				});

			} else if (ultConteudoAberto == 2) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnPromocoes);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Promoções");
				conteudoAberto = 2;
				ultConteudoAberto = 15;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 1) {
				
				mQuickReturnView.setVisibility(View.VISIBLE);
				mPlaceholderView.setVisibility(View.VISIBLE);
				
				alterarSelecaoBotao(layoutBtnOfertas);

				fimPrimeiraVez = true;

				linearRanking.setVisibility(View.GONE);

				linearLayoutOport.setVisibility(View.VISIBLE);

				setTitle("Prêmios");
				conteudoAberto = 1;
				ultConteudoAberto = 15;

				layoutScrollOport.post(new Runnable() {

					@Override
					public void run() {

						layoutScrollOport.scrollTo(0, scrollOport);

					}
				});

			} else if (ultConteudoAberto == 4) {

				alterarSelecaoBotao(layoutBtnOfertas);

				View view = new View(ctx);

				view.setTag(this.tipo + "-" + this.idOport);

				linearRanking.setVisibility(View.GONE);

				abrirDetalheOport(view);

			} else {

				scrollDicas = 0;

				alterarSelecaoBotao(layoutBtnDicas);
				
				selectItem("6", 6);

			}

			break;

		// This also catches 7, 10 and any unknown code. Back on the experiences screen (code 7)
		// therefore sends the whole task to the background rather than finishing the activity, so
		// its state is kept.
		default:

			moveTaskToBack(true);

		}

	}

}
