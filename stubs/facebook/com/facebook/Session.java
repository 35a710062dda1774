/*
 * Stand-in for com.facebook.Session of the Facebook SDK 3.x (outside library; its sign-in needs
 * Facebook's servers, so it can't be had here). Holds only what the app calls. The device's
 * Facebook account is one setting, setContaDoAparelho(token, primeiroNome): a session opens only
 * when an account is set, and its access token is that account's token (the replacement web
 * server knows the account by it); with no account it closes with CLOSED_LOGIN_FAILED. State
 * changes reach the callbacks on the main thread, after the current message.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static String tokenDaConta, nomeDaConta;
	// permissions the account has granted to the app so far
	private static final Set<String> permissoesDaConta = new LinkedHashSet<String>();
	private static Session ativa;
	// callbacks of the UiLifecycleHelpers of resumed activities, told of the active session
	static final List<StatusCallback> ouvintesDaAtiva = new ArrayList<StatusCallback>();

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState estado = SessionState.CREATED;
	private String token, primeiroNome;
	private List<String> permissoes = new ArrayList<String>();

	private Session() {
	}

	/** The device's Facebook account; a null token means no account. */
	public static synchronized void setContaDoAparelho(String accessToken, String primeiroNome) {
		tokenDaConta = accessToken;
		nomeDaConta = primeiroNome;
		permissoesDaConta.clear();
	}

	public static Session getActiveSession() {
		return ativa;
	}

	public static void setActiveSession(Session session) {
		ativa = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI)
			return null;
		Session session = new Builder(activity).build();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null)
			callbacks.add(openRequest.callback);
		mudarEstado(openRequest.permissoes);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (isOpened())
			mudarEstado(newPermissionsRequest.permissoes);
	}

	// Signs in with the device's account, granting the permissions asked for, and tells the callbacks.
	private void mudarEstado(final List<String> pedidas) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Exception erro = null;
				synchronized (Session.class) {
					if (tokenDaConta == null) {
						estado = SessionState.CLOSED_LOGIN_FAILED;
						token = null;
						erro = new FacebookException("Nenhuma conta do Facebook neste aparelho");
					} else {
						estado = isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
						token = tokenDaConta;
						primeiroNome = nomeDaConta;
						permissoesDaConta.addAll(pedidas);
						permissoes = new ArrayList<String>(permissoesDaConta);
					}
				}
				List<StatusCallback> todos = new ArrayList<StatusCallback>(callbacks);
				if (ativa == Session.this)
					todos.addAll(ouvintesDaAtiva);
				for (StatusCallback cb : todos)
					cb.call(Session.this, estado, erro);
			}
		});
	}

	public SessionState getState() {
		return estado;
	}

	public boolean isOpened() {
		return estado == SessionState.OPENED || estado == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken() {
		return isOpened() ? token : null;
	}

	String getPrimeiroNome() {
		return primeiroNome;
	}

	public List<String> getPermissions() {
		return isOpened() ? permissoes : new ArrayList<String>();
	}

	/** No sign-in screen is started here, so no result belongs to the session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		List<String> permissoes = new ArrayList<String>();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			permissoes = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissoes;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			permissoes = permissions;
		}
	}
}
