/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook SDK 3.x (outside library that can't
 * be had here). It makes sure an active Session exists once the activity is created, and while the
 * activity is resumed it tells the activity's callback of the active session's state changes.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session.Builder(activity).build());
	}

	public void onResume() {
		if (callback != null && !Session.ouvintesDaAtiva.contains(callback))
			Session.ouvintesDaAtiva.add(callback);
	}

	public void onPause() {
		Session.ouvintesDaAtiva.remove(callback);
	}

	public void onStop() {
	}

	public void onDestroy() {
		Session.ouvintesDaAtiva.remove(callback);
	}
}
