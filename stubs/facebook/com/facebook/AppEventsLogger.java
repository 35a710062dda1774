/*
 * Stand-in for com.facebook.AppEventsLogger of the Facebook SDK 3.x (outside library that can't be
 * had here). App events went to Facebook's servers; here there is none, so nothing is logged.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}
}
