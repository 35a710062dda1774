// Controller "Site" of the replacement web server (stubs/server, see Servidor): the public calls
// about cities, partners, offers and prizes, search, and the account ones that need no login
// (a referrer's basic data, registration, password recovery); with a session they also tell what
// the VIP liked and follows. It stands for the real server's site controller (c=Site).
package servidor;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site {

	/** idE= state id as Cadastro's list numbers them (1..27; 28 = Lojas Online): its cities. */
	public static JSONObject carregarCidades(Pedido p) throws JSONException {
		if (p.buscar("estados", "id", p.param("idE")) == null)
			return Pedido.erro("Estado não encontrado!");
		JSONArray dados = new JSONArray(), cidades = p.tabela("cidades");
		for (int i = 0; i < cidades.length(); i++)
			if (cidades.getJSONObject(i).getString("idEstado").equals(p.param("idE")))
				dados.put(new JSONObject().put("id", cidades.getJSONObject(i).getInt("id")).put("nome", cidades.getJSONObject(i).getString("nome")));
		return Pedido.ok().put("dados", dados);
	}

	/** code= a VIP's code (4 characters) or mobile: the referrer's id, name and photo. */
	public static JSONObject dadosBasicosVip(Pedido p) throws JSONException {
		String code = p.param("code").trim();
		JSONObject vip = code.length() == 4 ? p.buscar("vips", "codigo", code) : Acessar.porLogin(p, code);
		if (vip == null)
			return Pedido.erro("Code não encontrado!");
		return Pedido.ok().put("dadosVip", new JSONObject().put("idVip", String.valueOf(vip.getInt("id")))
				.put("nome", vip.getString("nome")).put("foto", p.url(vip.opt("foto"))));
	}

	/** POST nome, email (an e-mail or a mobile), confirmaEmail, senha, dtnascimento (dd/MM/yyyy),
	 *  cidade (id), cpf, aceite, optional codigoVip and idIndicacao: creates the account, linked
	 *  to the Facebook identity the session keeps, if any. Answers its e-mail (null for a mobile). */
	public static JSONObject novoCadastro(Pedido p) throws JSONException {
		for (String campo : new String[] { "nome", "email", "senha", "dtnascimento", "cidade", "cpf" })
			if (p.param(campo).trim().isEmpty())
				return Pedido.erro("Favor preencher todos os campos!");
		String login = p.param("email").trim(), celular = login.replaceAll("\\D", "");
		boolean email = login.contains("@");
		if (!login.equalsIgnoreCase(p.param("confirmaEmail").trim()))
			return Pedido.erro("Os e-mails ou números de celular não conferem!");
		if (email ? !login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : celular.length() < 10 || celular.length() > 11)
			return Pedido.erro("Informe um e-mail ou um celular (com DDD) válido!");
		if (Acessar.porLogin(p, login) != null)
			return Pedido.erro("Este e-mail ou celular já está cadastrado!");
		if (!p.param("aceite").equals("1"))
			return Pedido.erro("É preciso aceitar o regulamento!");
		if (p.buscar("cidades", "id", p.param("cidade")) == null)
			return Pedido.erro("Cidade não encontrada!");
		Date nascimento = p.data("dtnascimento");
		if (nascimento == null)
			return Pedido.erro("Data de nascimento inválida!");
		String code = p.param("codigoVip").trim().toUpperCase();
		JSONArray livres = p.tabela("codigosLivres");
		if (!code.isEmpty() && !Pedido.contem(livres, code))
			return Pedido.erro("Código VIP inválido!");
		if (!p.param("idIndicacao").isEmpty() && p.buscar("vips", "id", p.param("idIndicacao")) == null)
			return Pedido.erro("VIP que indicou não encontrado!");
		if (!code.isEmpty())
			livres.remove(Pedido.indice(livres, code));
		JSONArray vips = p.tabela("vips");
		int id = 0;
		for (int i = 0; i < vips.length(); i++)
			id = Math.max(id, vips.getJSONObject(i).getInt("id"));
		JSONObject fb = p.sessao == null ? null : p.sessao.optJSONObject("facebook");
		String nome = p.param("nome").trim();
		vips.put(new JSONObject().put("id", id + 1).put("nome", nome).put("apelido", nome.split("\\s+")[0])
				.put("email", email ? login : JSONObject.NULL).put("celular", email ? JSONObject.NULL : celular)
				.put("senha", p.param("senha")).put("codigo", code.isEmpty() ? JSONObject.NULL : code)
				.put("cpf", p.param("cpf")).put("dataNascimento", new SimpleDateFormat("yyyy-MM-dd").format(nascimento))
				.put("idCidade", Integer.parseInt(p.param("cidade"))).put("foto", fb == null ? JSONObject.NULL : fb.get("foto"))
				.put("idFacebook", fb == null ? JSONObject.NULL : fb.get("idFacebook"))
				.put("idIndicacao", p.param("idIndicacao").isEmpty() ? JSONObject.NULL : Integer.parseInt(p.param("idIndicacao")))
				.put("confirmou", 0).put("pontos", 0).put("pontoPote", 0).put("textoperfil", JSONObject.NULL)
				.put("seguindo", new JSONArray()).put("empresasSeguidas", new JSONArray()).put("denunciado", false));
		if (fb != null)
			p.sessao.remove("facebook");
		return Pedido.ok().put("idVip", id + 1).put("email", email ? login : JSONObject.NULL);
	}

	/** POST Email: the account of that e-mail gets the instructions; else "msg" says why not. */
	public static JSONObject recuperarSenha(Pedido p) throws JSONException {
		if (p.param("Email").trim().isEmpty())
			return new JSONObject().put("success", false).put("msg", "Informe seu e-mail!");
		if (p.buscar("vips", "email", p.param("Email").trim()) == null)
			return new JSONObject().put("success", false).put("msg", "E-mail não encontrado!");
		return Pedido.ok();
	}

	/** The cities a VIP may choose to see (those with companies, "Lojas Online" among them with
	 *  uf "VI"), in the order of the companies. */
	public static JSONObject cidadesVisiveis(Pedido p) throws JSONException {
		JSONArray dados = new JSONArray(), empresas = p.tabela("empresas");
		java.util.Set<Integer> vistas = new java.util.HashSet<Integer>();
		for (int i = 0; i < empresas.length(); i++) {
			JSONObject cidade = p.buscar("cidades", "id", empresas.getJSONObject(i).get("idCidade"));
			if (vistas.add(cidade.getInt("id")))
				dados.put(new JSONObject().put("id", String.valueOf(cidade.getInt("id"))).put("nome", cidade.getString("nome"))
						.put("uf", p.buscar("estados", "id", cidade.get("idEstado")).getString("uf")));
		}
		return Pedido.ok().put("dados", dados);
	}

	/** Every city with its state's UF, for choosing the city of the feed. */
	public static JSONObject carregarCidadesEstados(Pedido p) throws JSONException {
		JSONArray dados = new JSONArray(), cidades = p.tabela("cidades");
		for (int i = 0; i < cidades.length(); i++)
			dados.put(new JSONObject().put("id", cidades.getJSONObject(i).getInt("id")).put("nome", cidades.getJSONObject(i).getString("nome"))
					.put("uf", p.buscar("estados", "id", cidades.getJSONObject(i).get("idEstado")).getString("uf")));
		return Pedido.ok().put("dados", dados);
	}

	/** text= (lowercase): people, tips (posts), places, prizes and promotions (offers with and
	 *  without a limited quantity) and draws whose name or description holds it, accents aside,
	 *  each with tipo, titulo, imagem, cidade, uf and id. None found: success false. */
	public static JSONObject buscarQQ(Pedido p) throws JSONException {
		String texto = semAcento(p.param("text").trim());
		JSONArray dados = new JSONArray();
		if (!texto.isEmpty()) {
			for (int i = 0; i < p.tabela("vips").length(); i++) {
				JSONObject v = p.tabela("vips").getJSONObject(i);
				if (!v.optBoolean("denunciado") && semAcento(v.getString("nome") + " " + v.getString("apelido")).contains(texto))
					dados.put(achado(p, "pessoas", v.getString("nome"), v, "foto", v.get("idCidade")));
			}
			for (int i = 0; i < p.tabela("posts").length(); i++) {
				JSONObject post = p.tabela("posts").getJSONObject(i);
				if (post.getInt("tipoPost") != 2 && semAcento(post.getString("texto")).contains(texto))
					dados.put(achado(p, "post", post.getString("texto"), post, "imagem", post.get("idCidade")));
			}
			for (int i = 0; i < p.tabela("empresas").length(); i++) {
				JSONObject e = p.tabela("empresas").getJSONObject(i);
				if (semAcento(e.getString("nomeFantasia") + " " + e.getString("descricao")).contains(texto))
					dados.put(achado(p, "locais", e.getString("nomeFantasia"), e, "foto", e.get("idCidade")));
			}
			for (String tipo : new String[] { "prêmio", "promoção" })
				for (int i = 0; i < p.tabela("ofertas").length(); i++) {
					JSONObject o = p.tabela("ofertas").getJSONObject(i);
					if ((o.getInt("quantidadeLimitada") > 0) == tipo.equals("prêmio") && semAcento(o.getString("nome") + " " + o.getString("descricao")).contains(texto))
						dados.put(achado(p, tipo, o.getString("nome"), o, "imagem", p.buscar("empresas", "id", o.get("idEmpresa")).get("idCidade")));
				}
			for (int i = 0; i < p.tabela("sorteios").length(); i++) {
				JSONObject s = p.tabela("sorteios").getJSONObject(i);
				if (semAcento(s.getString("titulo") + " " + s.getString("descricao")).contains(texto))
					dados.put(achado(p, "sorteios", s.getString("titulo"), s, "imagem", p.buscar("empresas", "id", s.get("idEmpresa")).get("idCidade")));
			}
		}
		return dados.length() == 0 ? Pedido.erro("Nenhum resultado encontrado!") : Pedido.ok().put("dados", dados);
	}

	private static JSONObject achado(Pedido p, String tipo, String titulo, JSONObject obj, String imagem, Object idCidade) throws JSONException {
		JSONObject cidade = p.buscar("cidades", "id", idCidade);
		return new JSONObject().put("tipo", tipo).put("titulo", titulo).put("imagem", p.url(obj.opt(imagem))).put("id", obj.getInt("id"))
				.put("cidade", cidade == null ? JSONObject.NULL : cidade.get("nome"))
				.put("uf", cidade == null ? JSONObject.NULL : p.buscar("estados", "id", cidade.get("idEstado")).get("uf"));
	}

	private static String semAcento(String s) {
		return Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** The logged VIP of the request, or null: the public pages show the same with or without one. */
	static JSONObject logado(Pedido p) {
		return p.sessao == null ? null : p.sessao.optJSONObject("vip");
	}

	static long agora() {
		return System.currentTimeMillis() / 1000;
	}

	static String data(Pedido p, double dias) {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(p.epoca(dias) * 1000));
	}

	/** Likes of an offer or a prize, as its card reads them. */
	static JSONObject curtiu(Pedido p, JSONObject item, JSONObject vip) throws JSONException {
		JSONArray ids = item.getJSONArray("curtidas"), quem = new JSONArray();
		if (ids.length() == 0)
			return Pedido.ok().put("quemCurtidas", JSONObject.NULL).put("curtidas", "Seja o primeiro a curtir!");
		// The asking VIP comes last: the card shows that name as "Você" and joins the last with " e ".
		int eu = vip != null && Pedido.contem(ids, vip.getInt("id")) ? vip.getInt("id") : 0;
		for (int i = 0; i < ids.length(); i++)
			if (ids.getInt(i) != eu)
				quem.put(new JSONObject().put("apelido", p.buscar("vips", "id", ids.get(i)).getString("apelido")));
		if (eu > 0)
			quem.put(new JSONObject().put("apelido", p.buscar("vips", "id", eu).getString("apelido")));
		return Pedido.ok().put("quemCurtidas", quem).put("curtidas", ids.length()).put("curti", eu > 0 ? 1 : 0);
	}

	/** An offer ("oferta") or a prize draw ("sorteio") as a card of the lists; a draw whose
	 *  registration hasn't opened yet keeps its title hidden and counts down to the opening. */
	static JSONObject cartao(Pedido p, JSONObject o, JSONObject vip) throws JSONException {
		JSONObject e = p.buscar("empresas", "id", o.get("idEmpresa"));
		JSONObject c = new JSONObject().put("id", o.getInt("id")).put("idParceiro", e.getInt("id"))
				.put("imgParceiro", p.url(e.get("foto"))).put("curtiu", curtiu(p, o, vip));
		if (o.has("titulo"))
			return c.put("tipo", "sorteio").put("titulo", o.getDouble("inicioInscricaoDias") > 0 ? JSONObject.NULL : o.get("titulo"))
					.put("inicioInscricao", p.epoca(o.getDouble("inicioInscricaoDias")) - agora()).put("imagem", p.url(o.get("imagem")))
					.put("valorInvestido", String.valueOf(o.getInt("valorInvestido"))).put("fimInscricao", String.valueOf(p.epoca(o.getDouble("fimInscricaoDias"))));
		return c.put("tipo", "oferta").put("nome", o.getString("nome")).put("imgOferta", p.url(o.get("imagem")))
				.put("quantidadeLimitada", o.getInt("quantidadeLimitada")).put("quantidadeReservada", o.getJSONArray("reservas").length())
				.put("tipovalor", o.getInt("tipovalor")).put("valoraproveitado", o.get("valoraproveitado")).put("valorreal", o.get("valorreal"))
				.put("custoReserva", String.valueOf(o.getInt("custoReserva")));
	}

	/** The offers and the draws not yet ended of the partners of one city (or of one partner). */
	static JSONArray abertos(Pedido p, String tabela, String chave, Object valor) throws JSONException {
		JSONArray todos = p.tabela(tabela), r = new JSONArray();
		for (int i = 0; i < todos.length(); i++) {
			JSONObject o = todos.getJSONObject(i), e = p.buscar("empresas", "id", o.get("idEmpresa"));
			if (e.get(chave).toString().equals(valor.toString()) && o.getDouble(o.has("fimDias") ? "fimDias" : "fimInscricaoDias") > 0)
				r.put(o);
		}
		return r;
	}

	/** tipo=op (offers to reserve and prize draws) or ce (promotions, no quantity limit) of the
	 *  city idc=: up to q= cards, draws first, after the iduo= offers and idup= draws shown. */
	public static JSONObject carregarAreaVip(Pedido p) throws JSONException {
		boolean op = p.param("tipo").equals("op");
		JSONArray ofertas = abertos(p, "ofertas", "idCidade", p.param("idc")), lista = new JSONArray();
		JSONArray sorteios = op ? abertos(p, "sorteios", "idCidade", p.param("idc")) : new JSONArray();
		int q = Integer.parseInt(p.param("q")), pular = p.param("idup").isEmpty() ? 0 : Integer.parseInt(p.param("idup"));
		for (int i = pular; i < sorteios.length() && lista.length() < q; i++)
			lista.put(cartao(p, sorteios.getJSONObject(i), logado(p)));
		pular = p.param("iduo").isEmpty() ? 0 : Integer.parseInt(p.param("iduo"));
		for (int i = 0; i < ofertas.length() && lista.length() < q; i++)
			if ((ofertas.getJSONObject(i).getInt("quantidadeLimitada") > 0) == op && pular-- <= 0)
				lista.put(cartao(p, ofertas.getJSONObject(i), logado(p)));
		return lista.length() == 0 ? Pedido.erro("Nada encontrado.") : Pedido.ok().put("oportunidade", lista);
	}

	/** id= or idEmp= a partner: its data, its draws and its offers. */
	public static JSONObject carregarPaginaParceiro(Pedido p) throws JSONException {
		JSONObject e = p.buscar("empresas", "id", p.tem("id") ? p.param("id") : p.param("idEmp")), vip = logado(p);
		if (e == null)
			return Pedido.erro("Local não encontrado!");
		JSONObject cidade = p.buscar("cidades", "id", e.get("idCidade"));
		JSONObject parceiro = new JSONObject().put("id", String.valueOf(e.getInt("id"))).put("idEmpresa", String.valueOf(e.getInt("id")))
				.put("cidade", cidade.getString("nome")).put("estado", p.buscar("estados", "id", cidade.get("idEstado")).getString("uf"))
				.put("banner", p.url(e.get("banner"))).put("foto", p.url(e.get("foto")))
				.put("estouSeguindo", vip != null && Pedido.contem(vip.getJSONArray("empresasSeguidas"), e.getInt("id")) ? 1 : 0);
		for (String k : new String[] { "nomeFantasia", "descricao", "logradouro", "numero", "bairro", "telefone", "site", "horarioFuncionamento" })
			parceiro.put(k, e.getString(k));
		JSONArray ofertas = abertos(p, "ofertas", "id", e.getInt("id")), sorteios = abertos(p, "sorteios", "id", e.getInt("id"));
		for (int i = 0; i < ofertas.length(); i++)
			ofertas.put(i, cartao(p, ofertas.getJSONObject(i), vip));
		for (int i = 0; i < sorteios.length(); i++)
			sorteios.put(i, cartao(p, sorteios.getJSONObject(i), vip));
		return Pedido.ok().put("parceiro", parceiro).put("ofertas", ofertas).put("sorteios", sorteios);
	}

	/** idc= a city: its partners (moedasPorReal 0: where coins are only redeemed). */
	public static JSONObject carregarPaginaParceiros(Pedido p) throws JSONException {
		JSONArray empresas = p.tabela("empresas"), parceiros = new JSONArray();
		JSONObject vip = logado(p);
		for (int i = 0; i < empresas.length(); i++) {
			JSONObject e = empresas.getJSONObject(i);
			if (e.get("idCidade").toString().equals(p.param("idc")))
				parceiros.put(new JSONObject().put("id", String.valueOf(e.getInt("id"))).put("idEmpresa", String.valueOf(e.getInt("id")))
						.put("foto", p.url(e.get("foto"))).put("moedasPorReal", e.get("moedasPorReal"))
						.put("estouSeguindo", vip != null && Pedido.contem(vip.getJSONArray("empresasSeguidas"), e.getInt("id")) ? 1 : 0));
		}
		return parceiros.length() == 0 ? Pedido.erro("Nenhum local nesta cidade.") : Pedido.ok().put("parceiros", parceiros);
	}

	/** ido= an offer or idp= a prize: the VIPs who liked it, and whether the logged VIP follows each. */
	public static JSONObject quemCurtiu(Pedido p) throws JSONException {
		JSONObject item = p.buscar(p.tem("ido") ? "ofertas" : "sorteios", "id", p.tem("ido") ? p.param("ido") : p.param("idp")), vip = logado(p);
		if (item == null)
			return Pedido.erro("Não encontrado!");
		JSONArray ids = item.getJSONArray("curtidas"), quem = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject v = p.buscar("vips", "id", ids.get(i));
			quem.put(new JSONObject().put("idVip", String.valueOf(v.getInt("id"))).put("apelido", v.getString("apelido")).put("foto", p.url(v.opt("foto")))
					.put("seguindo", vip != null && Pedido.contem(vip.getJSONArray("seguindo"), v.getInt("id")) ? "1" : "0"));
		}
		return Pedido.ok().put("quemCurtidas", quem);
	}

	/** ido= an offer or idp= a prize: its detail, and a page of q= (24) of its participants after
	 *  the qtdVisao= shown (who reserved the offer, who holds coupons of the prize, with how many). */
	public static JSONObject carregarPopup(Pedido p) throws JSONException {
		boolean oferta = p.tem("ido");
		JSONObject o = p.buscar(oferta ? "ofertas" : "sorteios", "id", oferta ? p.param("ido") : p.param("idp")), vip = logado(p);
		if (o == null)
			return Pedido.erro("Não encontrado!");
		JSONObject e = p.buscar("empresas", "id", o.get("idEmpresa"));
		JSONObject d = new JSONObject().put("idParceiro", e.getInt("id")).put("logoParceiro", p.url(e.get("foto"))).put("imagem", p.url(o.get("imagem")))
				.put("descricao", o.getString("descricao"));
		Map<Integer, Integer> quem = new LinkedHashMap<Integer, Integer>();
		if (oferta) {
			String dias = o.optString("dias", "1111111");
			String[] nomes = { "domingo", "segunda", "terca", "quarta", "quinta", "sexta", "sabado" };
			for (int i = 0; i < 7; i++)
				d.put(nomes[i], dias.substring(i, i + 1));
			d.put("titulo", o.getString("nome")).put("qtdPontos", o.getInt("custoReserva")).put("tipovalor", o.getInt("tipovalor"))
					.put("valoraproveitado", o.get("valoraproveitado")).put("valorReal", o.get("valorreal")).put("fim", data(p, o.getDouble("fimDias")))
					.put("quantidadeRestam", o.getInt("quantidadeLimitada") - o.getJSONArray("reservas").length());
			for (int i = 0; i < o.getJSONArray("reservas").length(); i++)
				quem.put(o.getJSONArray("reservas").getInt(i), 0);
		} else {
			JSONArray cupons = o.getJSONArray("cupons");
			for (int i = 0; i < cupons.length(); i++)
				quem.merge(cupons.getJSONObject(i).getInt("idVip"), 1, Integer::sum);
			d.put("titulo", o.getString("titulo")).put("qtdPontos", o.getInt("valorInvestido"))
					.put("fimInscricao", String.valueOf(p.epoca(o.getDouble("fimInscricaoDias"))))
					.put("qtdAdquirida", String.valueOf(vip == null ? 0 : quem.getOrDefault(vip.getInt("id"), 0)));
		}
		JSONArray participantes = new JSONArray();
		int q = p.tem("q") ? Integer.parseInt(p.param("q")) : 24, pular = p.tem("qtdVisao") ? Integer.parseInt(p.param("qtdVisao")) : 0;
		for (Map.Entry<Integer, Integer> par : quem.entrySet())
			if (pular-- <= 0 && participantes.length() < q) {
				JSONObject v = p.buscar("vips", "id", par.getKey());
				participantes.put(new JSONObject().put("id", String.valueOf(v.getInt("id"))).put("nome", v.getString("apelido"))
						.put("foto", p.url(v.opt("foto"))).put("qtdAdquirida", String.valueOf(par.getValue())));
			}
		return Pedido.ok().put("dadosOportunidade", d).put("participantes", participantes.length() == 0 ? JSONObject.NULL : participantes);
	}

	/** s= a prize: once its registration has ended, draws one of its coupons (kept as
	 *  numeroSorteado) and answers the winner; before that, or with no coupon, success false. */
	public static JSONObject realizarSorteio(Pedido p) throws JSONException {
		JSONObject s = p.buscar("sorteios", "id", p.param("s"));
		if (s == null)
			return Pedido.erro("Prêmio não encontrado!");
		JSONArray cupons = s.getJSONArray("cupons");
		if (p.epoca(s.getDouble("fimInscricaoDias")) > agora() || cupons.length() == 0)
			return Pedido.erro("O sorteio ainda não foi realizado.");
		if (!s.has("numeroSorteado"))
			s.put("numeroSorteado", cupons.getJSONObject(new java.util.Random().nextInt(cupons.length())).getInt("numero"));
		int ganhador = 0, qtd = 0;
		for (int i = 0; i < cupons.length(); i++)
			if (cupons.getJSONObject(i).getInt("numero") == s.getInt("numeroSorteado"))
				ganhador = cupons.getJSONObject(i).getInt("idVip");
		for (int i = 0; i < cupons.length(); i++)
			if (cupons.getJSONObject(i).getInt("idVip") == ganhador)
				qtd++;
		JSONObject v = p.buscar("vips", "id", ganhador);
		return Pedido.ok().put("dadosVip", new JSONObject().put("foto", p.url(v.opt("foto"))).put("apelido", v.getString("apelido")))
				.put("numeroCupons", String.valueOf(qtd)).put("numCupom", String.valueOf(s.getInt("numeroSorteado")));
	}

	/** idc= a city's name and uf= its state (as the device's geocoder gave them): that city's id,
	 *  name and state, which the app then uses. */
	public static JSONObject cidadeUsar(Pedido p) throws JSONException {
		JSONObject estado = p.buscar("estados", "uf", p.param("uf"));
		JSONArray cidades = p.tabela("cidades");
		for (int i = 0; estado != null && i < cidades.length(); i++) {
			JSONObject c = cidades.getJSONObject(i);
			if (c.getInt("idEstado") == estado.getInt("id") && c.getString("nome").equalsIgnoreCase(p.param("idc").trim()))
				return Pedido.ok().put("dados", new JSONArray().put(new JSONObject().put("idCidadeUsar", String.valueOf(c.getInt("id")))
						.put("nomeCidadeUsar", c.getString("nome")).put("ufUsar", estado.getString("uf"))));
		}
		return Pedido.erro("Cidade não encontrada!");
	}
}
