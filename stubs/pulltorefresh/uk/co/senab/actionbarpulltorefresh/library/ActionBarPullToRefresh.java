/*
 * Stand-in for ActionBarPullToRefresh of ActionBar-PullToRefresh (outside library that can't be had
 * here at the API the app uses): the chain that sets up a PullToRefreshLayout, which children can
 * be pulled and which listener hears of it.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static Configuracao from(Activity activity) {
		return new Configuracao();
	}

	public static class Configuracao {

		private boolean todosPuxaveis;
		private OnRefreshListener listener;

		public Configuracao allChildrenArePullable() {
			todosPuxaveis = true;
			return this;
		}

		public Configuracao listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.preparar(todosPuxaveis, listener);
		}
	}
}
