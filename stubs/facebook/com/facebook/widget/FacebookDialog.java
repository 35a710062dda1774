/*
 * Stand-in for com.facebook.widget.FacebookDialog of the Facebook SDK 3.x (outside library that
 * can't be had here). Its share dialog needs the Facebook app, which is not on this device, so it
 * can never be shown.
 */
package com.facebook.widget;

import android.content.Context;

public class FacebookDialog {

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}
}
