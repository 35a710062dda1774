/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook SDK 3.x (outside library that
 * can't be had here): the error a stand-in Request answers.
 */
package com.facebook;

public class FacebookRequestError {

	private final String mensagem;

	FacebookRequestError(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getErrorMessage() {
		return mensagem;
	}
}
