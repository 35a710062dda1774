/*
 * Row marker holding only a menu type.
 */
package br.com.ralveno.util;

public class PostItem implements Item {

	public final int tipoMenu;
	
	public PostItem(int tipoMenu) {
		this.tipoMenu = tipoMenu;
	}
	
	@Override
	public int tipoMenu() {
		return tipoMenu;
	}
}
