/*
 * Stand-in for com.facebook.FacebookOperationCanceledException of the Facebook SDK 3.x (outside
 * library that can't be had here). The stand-ins never cancel, so nothing throws it; the app
 * tests for it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
