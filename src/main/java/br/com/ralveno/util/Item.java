/*
 * Common type for list rows, read through tipoMenu.
 */
package br.com.ralveno.util;

public interface Item {
	public int tipoMenu();
}
