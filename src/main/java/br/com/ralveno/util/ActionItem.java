package br.com.ralveno.util;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickAction: an icon or a photo URL, a title and, for notifications, a subtitle
 * (the time), whether it was seen (visualizada 0 = not yet) and, on the last row of a page, the
 * date from which the next page is asked for (dtUlt).
 */
public class ActionItem {
	int actionId;
	String acaoId;
	String title;
	String subtitle;
	String fotoUrl;
	Drawable icon;
	int visualizada = 1;
	String dtUlt = "";

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public ActionItem(int actionId, String acaoId, String title, String subtitle, String fotoUrl, int visualizada, String dtUlt) {
		this.actionId = actionId;
		this.acaoId = acaoId;
		this.title = title;
		this.subtitle = subtitle;
		this.fotoUrl = fotoUrl;
		this.visualizada = visualizada;
		this.dtUlt = dtUlt;
	}

	public String getTitle() {
		return title;
	}
}
