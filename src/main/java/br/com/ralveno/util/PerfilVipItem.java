/*
 * Immutable profile row: every value, numeric ones such as level, percentage, ranking position and
 * coins included, is kept as a String exactly as passed in. All fields are final and set once by
 * the single constructor, so a changed profile needs a new instance. tipoMenu identifies the row
 * kind for adapters.
 */
package br.com.ralveno.util;

public class PerfilVipItem implements Item {
	public final int tipoMenu;

	public final String id;
	public final String codigo;
	public final String apelido;
	public final String foto;
	public final String nivel;
	public final String porcentagem;
	public final String posRanking;
	public final String numCatadas;
	public final String moedas;
	public final String local;
	public final String dicas;

	public final String seguidores;
	public final String seguindo;

	/**
	 * Thirteen String arguments follow the int; passing them out of order silently swaps fields,
	 * since the compiler cannot tell them apart.
	 */
	public PerfilVipItem(int tipoMenu, String id, String codigo,
			String apelido, String foto, String nivel, String porcentagem,
			String posRanking, String numCatadas, String moedas, String local,
			String dicas, String seguidores, String seguindo) {
		super();
		this.tipoMenu = tipoMenu;
		this.id = id;
		this.codigo = codigo;
		this.apelido = apelido;
		this.foto = foto;
		this.nivel = nivel;
		this.porcentagem = porcentagem;
		this.posRanking = posRanking;
		this.numCatadas = numCatadas;
		this.moedas = moedas;
		this.local = local;
		this.dicas = dicas;
		this.seguidores = seguidores;
		this.seguindo = seguindo;
	}

	@Override
	public int tipoMenu() {
		return tipoMenu;
	}

}
