/*
 * Holds one list row's data: an id, a title and either an image URL or a drawable resource id.
 * tipoMenu picks how an adapter draws the row. Each constructor fills a different subset of
 * fields, and the rest keep Java defaults.
 */
package br.com.ralveno.util;

public class EntryItem implements Item {
	public int tipoMenu;
	public String id;
	public String title;
	public String imagemUrl;
	public int imagemInt;
	public int tipo;
	public boolean seguindo;
	
	/**
	 * Leaves imagemInt and tipo at 0 and seguindo false.
	 */
	public EntryItem(int tipoMenu, String id, String title, String imagemUrl) {
		this.tipoMenu = tipoMenu;
		this.id = id;
		this.title = title;
		this.imagemUrl = imagemUrl;
	}
	
	public EntryItem(int tipoMenu, String id, String title, String imagemUrl,
			int tipo) {
		super();
		this.tipoMenu = tipoMenu;
		this.id = id;
		this.title = title;
		this.imagemUrl = imagemUrl;
		this.tipo = tipo;
	}

	/**
	 * Sets imagemUrl to an empty string, not null, so a null check on it passes and the URL is
	 * still handed to an image loader.
	 */
	public EntryItem(int tipoMenu, String id, String title) {
		this.tipoMenu = tipoMenu;
		this.id = id;
		this.title = title;
		this.imagemUrl = "";
	}
	
	/**
	 * imagemUrl stays null here, which lets callers fall back to the imagemInt drawable.
	 */
	public EntryItem(int tipoMenu, String id, String title, int imagemInt) {
		super();
		this.tipoMenu = tipoMenu;
		this.id = id;
		this.title = title;
		this.imagemInt = imagemInt;
	}
	
	public EntryItem(int tipoMenu, String id, String title, String imagemUrl,
			boolean seguindo) {
		super();
		this.tipoMenu = tipoMenu;
		this.id = id;
		this.title = title;
		this.imagemUrl = imagemUrl;
		this.seguindo = seguindo;
	}
	
	@Override
	public int tipoMenu() {
		return tipoMenu;
	}
}
