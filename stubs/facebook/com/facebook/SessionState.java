/*
 * Stand-in for com.facebook.SessionState of the Facebook SDK 3.x (outside library that can't be
 * had here): the states the stand-in Session goes through.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED
}
