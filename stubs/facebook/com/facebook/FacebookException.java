/*
 * Stand-in for com.facebook.FacebookException of the Facebook SDK 3.x (outside library that can't
 * be had here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
