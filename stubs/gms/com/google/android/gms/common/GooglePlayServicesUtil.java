/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services
 * (outside library that can't be had here). The stand-in push service (GoogleCloudMessaging) is
 * always there, so the services are available; no error can be mended by the user (no Play Store).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services indisponível (" + errorCode + ")").create();
	}
}
