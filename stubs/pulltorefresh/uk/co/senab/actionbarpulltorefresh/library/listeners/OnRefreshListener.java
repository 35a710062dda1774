/*
 * Stand-in for the OnRefreshListener of ActionBar-PullToRefresh (outside library that can't be had
 * here at the API the app uses): told when the user pulls a PullToRefreshLayout's content down.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	void onRefreshStarted(View view);
}
