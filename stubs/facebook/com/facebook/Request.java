/*
 * Stand-in for com.facebook.Request of the Facebook SDK 3.x (outside library that can't be had
 * here). Nothing goes to Facebook: the "me" request answers the device account's user (see
 * Session.setContaDoAparelho), a status update is taken without being sent anywhere and answers a
 * post id made here. A session that is not open, or a status update without "publish_actions",
 * answers an error. Callbacks run on the main thread, after the current message.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final Callback callback;
	private final GraphUserCallback callbackUsuario;

	private Request(Session session, Callback callback, GraphUserCallback callbackUsuario) {
		this.session = session;
		this.callback = callback;
		this.callbackUsuario = callbackUsuario;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, null, callback);
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, callback, null);
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request r : requests)
			r.executeAsync();
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				executar();
			}
		});
	}

	private void executar() {
		boolean aberta = session != null && session.isOpened();
		Map<String, Object> dados = new HashMap<String, Object>();
		String erro = null;
		if (!aberta) {
			erro = "A sessão do Facebook não está aberta";
		} else if (callbackUsuario != null) {
			dados.put("first_name", session.getPrimeiroNome());
		} else if (session.getPermissions().contains("publish_actions")) {
			dados.put("id", UUID.randomUUID().toString());
		} else {
			erro = "Falta a permissão publish_actions";
		}
		GraphObject objeto = erro == null ? GraphObject.Factory.create(dados) : null;
		Response resposta = new Response(objeto, erro == null ? null : new FacebookRequestError(erro));
		if (callbackUsuario != null)
			callbackUsuario.onCompleted(objeto == null ? null : objeto.cast(GraphUser.class), resposta);
		else
			callback.onCompleted(resposta);
	}
}
