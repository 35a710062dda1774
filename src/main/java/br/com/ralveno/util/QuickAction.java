package br.com.ralveno.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import br.com.ralveno.codevipappvip.OfertasPremios;

import java.util.ArrayList;

import br.com.ralveno.codevipappvip.R;

/**
 * A popup list of ActionItems shown below an anchor view (layout popup_vertical: the rows go in
 * R.id.tracks inside the ScrollViewExt R.id.scroller). Scrolled to the end, when the last row
 * carries a date (dtUlt), it shows a loading row and asks the activity for the next page through
 * its preencherItensNotificacao(false, dtUlt).
 */
public class QuickAction {

	private Context ctx;
	private PopupWindow popup;
	private ScrollViewExt mScroller;
	private LinearLayout mTrack;
	private View carregando;
	private String dtPedida = "";
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private ImageLoaderRounded imageLoader;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	/** Only the vertical list (orientation 1) exists. */
	public QuickAction(Context context, int orientation) {
		ctx = context;
		imageLoader = new ImageLoaderRounded(context);
		popup = new PopupWindow(context);
		popup.setWidth(Conversor.dpToPx(300, context));
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (mDismissListener != null)
					mDismissListener.onDismiss();
			}
		});
		View raiz = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		setScroller((ScrollViewExt) raiz.findViewById(R.id.scroller));
	}

	/**
	 * Makes the popup_vertical that holds this scroller the popup's content. Called again with the
	 * same scroller (as each load does), it only removes the loading row.
	 */
	public void setScroller(ScrollViewExt scroller) {
		removerCarregando();
		if (scroller == mScroller)
			return;
		mScroller = scroller;
		mTrack = (LinearLayout) scroller.findViewById(R.id.tracks);
		popup.setContentView(scroller.getRootView());
		scroller.setScrollViewListener(new ScrollViewListener() {
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
				if (y + scrollView.getHeight() >= scrollView.getChildAt(0).getHeight())
					pedirProximaPagina();
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		removerCarregando();
		actionItems.add(action);
		final int pos = actionItems.size() - 1;
		View item = LayoutInflater.from(ctx).inflate(R.layout.action_item_vertical, mTrack, false);
		ImageView img = (ImageView) item.findViewById(R.id.imgItem);
		TextView txtTitulo = (TextView) item.findViewById(R.id.txtTitulo);
		TextView txtSubtitulo = (TextView) item.findViewById(R.id.txtSubtitulo);
		txtTitulo.setText(action.title);
		if (action.subtitle != null)
			txtSubtitulo.setText(action.subtitle);
		else
			txtSubtitulo.setVisibility(View.GONE);
		if (action.icon != null)
			img.setImageDrawable(action.icon);
		else
			imageLoader.DisplayImage(action.fotoUrl, img, android.R.color.darker_gray);
		// Not yet seen rows stand out
		item.setBackgroundColor(action.visualizada == 0 ? Color.parseColor("#DDE8F6") : Color.WHITE);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, action.actionId, action.acaoId);
				popup.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	/** Removes the loading row, if it is there. */
	public void removerCarregando() {
		if (carregando != null) {
			mTrack.removeView(carregando);
			carregando = null;
		}
	}

	/** Empties the list. */
	public void removeAllViews() {
		mTrack.removeAllViews();
		actionItems.clear();
		carregando = null;
		dtPedida = "";
	}

	private void pedirProximaPagina() {
		if (carregando != null || actionItems.isEmpty())
			return;
		String dtUlt = actionItems.get(actionItems.size() - 1).dtUlt;
		if (dtUlt == null || dtUlt.length() == 0 || dtUlt.equals(dtPedida))
			return;
		dtPedida = dtUlt;
		carregando = new ProgressBar(ctx);
		mTrack.addView(carregando);
		((OfertasPremios) ctx).preencherItensNotificacao(false, dtUlt);
	}

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId, String acaoId);
	}

	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
