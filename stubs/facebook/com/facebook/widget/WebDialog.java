/*
 * Stand-in for com.facebook.widget.WebDialog of the Facebook SDK 3.x (outside library that can't be
 * had here). The requests (invite) dialog showed a Facebook web page; here no page is shown and
 * nothing is sent: with an open session it completes at once as if the user had sent the invite
 * (values hold a "request" id made here), otherwise with a FacebookException. The listener runs
 * on the main thread, after the current message.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session session;
	private final OnCompleteListener listener;

	private WebDialog(Session session, OnCompleteListener listener) {
		this.session = session;
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session != null && session.isOpened()) {
					Bundle valores = new Bundle();
					valores.putString("request", UUID.randomUUID().toString());
					listener.onComplete(valores, null);
				} else {
					listener.onComplete(null, new FacebookException("A sessão do Facebook não está aberta"));
				}
			}
		});
	}

	public static class RequestsDialogBuilder {

		private final Session session;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
		}

		public RequestsDialogBuilder setTitle(String title) {
			return this;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, listener);
		}
	}
}
