// Controller "Site" of the replacement web server (stubs/server, see Servidor): the public calls
// about cities, partners, offers and prizes, search, and the account ones that need no login
// (a referrer's basic data, registration, password recovery). It
// stands for the real server's site controller (c=Site).
package servidor;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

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
		Date nascimento;
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
			f.setLenient(false);
			nascimento = f.parse(p.param("dtnascimento"));
		} catch (Exception e) {
			return Pedido.erro("Data de nascimento inválida!");
		}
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

	/** idEmp= (or id=) a company: its page's header, parceiro, with whether the logged VIP
	 *  follows it. (Only what a company's page of posts reads; the partner page's offers and
	 *  prizes are not here.) */
	public static JSONObject carregarPaginaParceiro(Pedido p) throws JSONException {
		JSONObject empresa = p.buscar("empresas", "id", p.tem("idEmp") ? p.param("idEmp") : p.param("id"));
		if (empresa == null)
			return Pedido.erro("Local não encontrado!");
		JSONObject cidade = p.buscar("cidades", "id", empresa.get("idCidade"));
		JSONObject parceiro = new JSONObject().put("id", empresa.getString("id")).put("idEmpresa", empresa.getString("id"))
				.put("nomeFantasia", empresa.getString("nomeFantasia")).put("cidade", cidade.getString("nome"))
				.put("estado", p.buscar("estados", "id", cidade.get("idEstado")).getString("uf"))
				.put("estouSeguindo", Pedido.contem(p.vip().getJSONArray("empresasSeguidas"), empresa.get("id")) ? 1 : 0);
		return Pedido.ok().put("parceiro", parceiro);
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
}
