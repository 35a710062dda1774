// Controller "ControlePontos" of the replacement web server (stubs/server, see Servidor): the coin
// game of Galera VIP (the players, a player's mini profile, catching the coins in another VIP's
// pot, saving your pot, betting it as fake gold with the leprechaun, padlocks), the app's quick
// refresh of pot, points and notifications, the statement and the ranking. It stands for the
// real server's points controller (c=ControlePontos). Balances are the vips' "pontos", pots their
// "pontoPote"; every change of a balance is a row of "movimentos" (the statement).
package servidor;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlePontos {

	/** A turn lasts 3 hours (counted from the server's start); each brings CATADAS catches. */
	static final int TURNO = 3 * 60 * 60, CATADAS = 10;

	/** q= how many, qtdVisao= from which: the VIPs of your city and those you follow; with n= any
	 *  VIP whose nickname holds n (case and accents ignored). Never you nor a blocked account. */
	public static JSONObject getJogadores(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray vips = p.tabela("vips"), dados = new JSONArray();
		int pular = p.tem("qtdVisao") ? Integer.parseInt(p.param("qtdVisao")) : 0, q = Integer.parseInt(p.param("q"));
		for (int i = 0; i < vips.length() && dados.length() < q; i++) {
			JSONObject v = vips.getJSONObject(i);
			boolean mostra = p.tem("n") ? semAcento(v.optString("apelido")).contains(semAcento(p.param("n")))
					: v.get("idCidade").equals(eu.get("idCidade")) || Pedido.contem(eu.getJSONArray("seguindo"), v.get("id"));
			if (v != eu && !v.optBoolean("denunciado") && mostra && pular-- <= 0)
				dados.put(new JSONObject().put("id", String.valueOf(v.getInt("id"))).put("apelido", v.getString("apelido")).put("foto", p.url(v.opt("foto"))));
		}
		return Pedido.ok().put("dados", dados);
	}

	private static String semAcento(String s) {
		return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	/** idv= a VIP: nickname, photo and the coins in its pot (fake gold looks like real). */
	public static JSONObject miniPerfil(Pedido p) throws JSONException {
		p.vip();
		JSONObject v = p.buscar("vips", "id", p.param("idv"));
		if (v == null)
			return Pedido.erro("VIP não encontrado!");
		return Pedido.ok().put("dadosVip", new JSONObject().put("id", String.valueOf(v.getInt("id"))).put("apelido", v.getString("apelido"))
				.put("foto", p.url(v.opt("foto"))).put("pontoPote", v.getInt("pontoPote")));
	}

	/** id= the VIP whose pot you catch, using one of your catches: the pot is emptied; real coins
	 *  reach your balance, fake gold takes as many from it and pays them, with the bet, to its owner. */
	public static JSONObject catarPontos(Pedido p) throws JSONException {
		JSONObject eu = p.vip(), dono = p.buscar("vips", "id", p.param("id"));
		if (dono == null || dono == eu)
			return Pedido.erro("VIP não encontrado!");
		if (trancado(eu))
			return Pedido.erro("Seu pote está trancado! Com o pote trancado você não pode catar moedas.");
		if (catadas(p, eu) <= 0)
			return Pedido.erro("Suas catadas acabaram! Espere o próximo turno.");
		if (trancado(dono))
			return Pedido.erro("O pote de " + dono.getString("apelido") + " está protegido por um cadeado!");
		int total = dono.getInt("pontoPote");
		if (total <= 0)
			return Pedido.erro(dono.getString("apelido") + " está sem moedas!");
		eu.put("catadas", eu.getInt("catadas") - 1);
		dono.put("pontoPote", 0);
		if (!dono.optBoolean("ouroFalso")) {
			movimento(p, eu, "Catou moedas de " + dono.getString("apelido"), total);
			return Pedido.ok().put("total", total);
		}
		total = Math.min(total, eu.getInt("pontos"));
		movimento(p, eu, "Catou ouro falso de " + dono.getString("apelido"), -total);
		movimento(p, dono, "Venceu aposta com o duende", dono.getInt("aposta") + total);
		dono.put("ouroFalso", false).put("aposta", 0);
		return Pedido.ok().put("total", total).put("ouroFalso", true);
	}

	/** verPontos=1: your pot (verificarPontosId: its coins, lock, fake gold, the turn's time used
	 *  and catches left, saldo = your balance), your points (pontosAcumulados), whether your
	 *  account is confirmed, and your latest notifications with the unseen count. */
	public static JSONObject pullRapido(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		boolean trancado = trancado(eu);
		JSONObject pote = new JSONObject().put("catadas", String.valueOf(catadas(p, eu)))
				.put("tempoCronometro", (agora() - p.epoca(0)) % TURNO)
				.put("trancado", trancado).put("tipoCadeado", trancado ? eu.get("cadeado") : JSONObject.NULL)
				.put("tempoRestante", trancado && eu.getLong("cadeadoFim") > 0 ? eu.getLong("cadeadoFim") - agora() : 0)
				.put("ouroFalso", eu.optBoolean("ouroFalso")).put("total", eu.getInt("pontoPote")).put("saldo", eu.getInt("pontos"));
		int pontos = eu.getInt("pontos");
		JSONObject acumulados = Pedido.ok().put("pontos", String.valueOf(pontos)).put("nivel", String.valueOf(1 + pontos / 100))
				.put("porcentagem", pontos % 100).put("posTopVip", String.valueOf(ranking(p).indexOf(eu) + 1));
		return Pedido.ok().put("confirmou", eu.getInt("confirmou")).put("verificarPontosId", pote)
				.put("pontosAcumulados", acumulados).put("notificacoes", Gerenciador.notificacoes(p, eu, 7, ""));
	}

	/** Moves the coins of your pot to your balance (not fake gold). */
	public static JSONObject guardarPontos(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		int total = eu.getInt("pontoPote");
		if (eu.optBoolean("ouroFalso"))
			return Pedido.erro("Suas moedas são falsas! Espere alguém catá-las.");
		if (total <= 0)
			return Pedido.erro("Você não tem moedas para guardar!");
		eu.put("pontoPote", 0);
		movimento(p, eu, "Guardou as moedas do pote", total);
		return Pedido.ok();
	}

	/** POST aumentoAposta: coins of your balance bet with the leprechaun; the coins of your pot
	 *  become fake gold until someone catches them (see catarPontos). */
	public static JSONObject vipApostaPontosDuende(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		int aposta = Integer.parseInt(p.param("aumentoAposta"));
		if (eu.optBoolean("ouroFalso"))
			return Pedido.erro("Você já apostou suas moedas, agora é só esperar!");
		if (eu.getInt("pontoPote") <= 0)
			return Pedido.erro("Você não tem moedas no pote para transformar!");
		if (aposta <= 0 || aposta > eu.getInt("pontos"))
			return Pedido.erro("Aposte de 1 a " + eu.getInt("pontos") + " moedas!");
		movimento(p, eu, "Aposta com o duende", -aposta);
		eu.put("ouroFalso", true).put("aposta", aposta);
		return Pedido.ok();
	}

	/** When (epoch seconds) you may buy again a padlock whose plan makes you wait; the plans
	 *  themselves (table planosCadeado) are shown by the app's layout. */
	public static JSONObject planosCadeado(Pedido p) throws JSONException {
		return Pedido.ok().put("tempoRestante", p.vip().optLong("proximaCompra"));
	}

	/** tipoCadeado= a plan of planosCadeado: costs its coins, locks your pot for its hours (0 =
	 *  until you unlock it) and, when it has a wait, holds the next purchase of one for that long. */
	public static JSONObject trancarPote(Pedido p) throws JSONException {
		JSONObject eu = p.vip(), plano = p.buscar("planosCadeado", "tipo", p.param("tipoCadeado"));
		if (plano == null)
			return Pedido.erro("Cadeado não encontrado!");
		if (trancado(eu))
			return Pedido.erro("Seu pote já está trancado!");
		if (plano.getInt("esperaHoras") > 0 && eu.optLong("proximaCompra") > agora())
			return Pedido.erro("Você ainda não pode comprar outro cadeado de " + plano.getString("tipo") + "!");
		if (eu.getInt("pontos") < plano.getInt("custo"))
			return Pedido.erro("Você não tem moedas suficientes para este cadeado!");
		movimento(p, eu, "Cadeado de " + plano.getString("tipo"), -plano.getInt("custo"));
		eu.put("cadeado", plano.getString("tipo")).put("cadeadoFim", plano.getInt("horas") > 0 ? agora() + plano.getInt("horas") * 3600 : 0);
		if (plano.getInt("esperaHoras") > 0)
			eu.put("proximaCompra", agora() + plano.getInt("esperaHoras") * 3600);
		return Pedido.ok().put("msg", "Pote trancado com o cadeado de " + plano.getString("tipo") + "!");
	}

	public static JSONObject destrancarPote(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		if (!trancado(eu))
			return Pedido.erro("Seu pote não está trancado!");
		eu.remove("cadeado");
		return Pedido.ok().put("msg", "Pote destrancado!");
	}

	/** Your statement: the movements of your balance, newest first. */
	public static JSONObject carregarRelatorioPontos(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray movimentos = p.tabela("movimentos"), dados = new JSONArray();
		for (int i = movimentos.length() - 1; i >= 0; i--)
			if (movimentos.getJSONObject(i).getInt("idVip") == eu.getInt("id"))
				dados.put(new JSONObject().put("descricao", movimentos.getJSONObject(i).getString("descricao")).put("total", movimentos.getJSONObject(i).getInt("total")));
		return Pedido.ok().put("dados", dados);
	}

	/** The ten VIPs with the most coins. */
	public static JSONObject getRankingVip(Pedido p) throws JSONException {
		p.vip();
		JSONArray topVip = new JSONArray();
		List<JSONObject> ranking = ranking(p);
		for (JSONObject v : ranking.subList(0, Math.min(10, ranking.size())))
			topVip.put(new JSONObject().put("id", String.valueOf(v.getInt("id"))).put("nome", v.getString("nome"))
					.put("totalAcumulado", String.valueOf(v.getInt("pontos"))).put("foto", p.url(v.opt("foto"))));
		return Pedido.ok().put("topVip", topVip);
	}

	/** The VIPs not blocked, most coins first. */
	static List<JSONObject> ranking(Pedido p) throws JSONException {
		List<JSONObject> lista = new ArrayList<JSONObject>();
		for (int i = 0; i < p.tabela("vips").length(); i++)
			if (!p.tabela("vips").getJSONObject(i).optBoolean("denunciado"))
				lista.add(p.tabela("vips").getJSONObject(i));
		lista.sort((a, b) -> b.optInt("pontos") - a.optInt("pontos"));
		return lista;
	}

	/** Adds total (negative takes) to the VIP's balance, with its row in the statement. */
	static void movimento(Pedido p, JSONObject vip, String descricao, int total) throws JSONException {
		vip.put("pontos", vip.getInt("pontos") + total);
		p.tabela("movimentos").put(new JSONObject().put("idVip", vip.getInt("id")).put("descricao", descricao).put("total", total));
	}

	/** Whether the VIP's pot is locked; a padlock whose hours have passed is taken off. */
	static boolean trancado(JSONObject vip) throws JSONException {
		if (vip.has("cadeado") && vip.getLong("cadeadoFim") > 0 && vip.getLong("cadeadoFim") <= agora())
			vip.remove("cadeado");
		return vip.has("cadeado");
	}

	/** The VIP's catches left in this turn (a new turn gives CATADAS again). */
	static int catadas(Pedido p, JSONObject vip) throws JSONException {
		long turno = (agora() - p.epoca(0)) / TURNO;
		if (vip.optLong("turno", -1) != turno)
			vip.put("turno", turno).put("catadas", CATADAS);
		return vip.getInt("catadas");
	}

	static long agora() {
		return System.currentTimeMillis() / 1000;
	}

	/** "5 minutos", "1 hora", "3 dias": how long ago, as the app shows it after "há". */
	static String tempo(long segundos) {
		long n = segundos < 3600 ? segundos / 60 : segundos < 86400 ? segundos / 3600 : segundos / 86400;
		return n + (segundos < 3600 ? " minuto" : segundos < 86400 ? " hora" : " dia") + (n == 1 ? "" : "s");
	}
}
