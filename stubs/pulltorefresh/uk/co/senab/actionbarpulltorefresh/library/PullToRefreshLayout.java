/*
 * Stand-in for PullToRefreshLayout of ActionBar-PullToRefresh (outside library that can't be had
 * here at the API the app uses): a FrameLayout around scrolling content. When the user drags a
 * pullable child down by more than 64dp, starting with that child scrolled to its top, the layout
 * takes the gesture, turns refreshing on and calls the listener's onRefreshStarted with the child.
 * No pull starts while refreshing or while disabled; setRefreshComplete ends the refresh. No
 * header bar is drawn.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	private boolean todosPuxaveis, atualizando;
	private OnRefreshListener listener;
	private View puxado;
	private float yInicial;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void preparar(boolean todosPuxaveis, OnRefreshListener listener) {
		this.todosPuxaveis = todosPuxaveis;
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		atualizando = refreshing;
	}

	public void setRefreshComplete() {
		atualizando = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return acompanhar(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return acompanhar(ev) || puxado != null;
	}

	// Follows a drag from ACTION_DOWN; true once the pull has started.
	private boolean acompanhar(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			yInicial = ev.getY();
			puxado = null;
			if (todosPuxaveis && listener != null && isEnabled() && !atualizando) {
				for (int i = getChildCount() - 1; i >= 0; i--) {
					View filho = getChildAt(i);
					if (filho.getVisibility() == VISIBLE && ev.getX() >= filho.getLeft() && ev.getX() < filho.getRight()
							&& ev.getY() >= filho.getTop() && ev.getY() < filho.getBottom()) {
						if (noTopo(filho))
							puxado = filho;
						break;
					}
				}
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (puxado != null && isEnabled() && ev.getY() - yInicial > 64 * getResources().getDisplayMetrics().density) {
				View filho = puxado;
				puxado = null;
				setRefreshing(true);
				listener.onRefreshStarted(filho);
				return true;
			}
		}
		return false;
	}

	// True when neither the view nor any view inside it can scroll further up.
	private static boolean noTopo(View v) {
		if (v.canScrollVertically(-1))
			return false;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (!noTopo(((ViewGroup) v).getChildAt(i)))
					return false;
		return true;
	}
}
