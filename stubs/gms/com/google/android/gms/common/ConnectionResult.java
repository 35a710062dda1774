/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (outside
 * library that can't be had here): the result code of a services check.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
