/*
 * Plain pair of an id and a display name.
 */
package br.com.ralveno.util;

public class PessoaMarcada {
	public String id;
	public String nome;
	
	public PessoaMarcada(String id, String nome) {
		this.id = id;
		this.nome = nome;
	}
}
