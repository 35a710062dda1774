// Controller "Acessar" of the replacement web server (stubs/server, see Servidor): login by e-mail
// or mobile and password, the session check, linking a Facebook identity or a VIP code to an
// account. It stands for the real server's access controller (c=Acessar).
package servidor;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Acessar {

	/** POST usuarioLogin/senhaLogin logs in (also with &m=1 / &am=1); without them, answers
	 *  whether the session's login still holds, with the same answer as the login. */
	public static JSONObject validarAcesso(Pedido p) throws JSONException {
		if (!p.tem("usuarioLogin"))
			return respostaLogin(p, p.vip());
		JSONObject vip = porLogin(p, p.param("usuarioLogin"));
		if (vip == null || !vip.getString("senha").equals(p.param("senhaLogin")))
			return Pedido.erro("E-mail/celular ou senha incorretos!");
		return entrar(p, vip);
	}

	/** Opens the session of an account and answers as the login does. */
	static JSONObject entrar(Pedido p, JSONObject vip) throws JSONException {
		if (vip.optBoolean("denunciado"))
			return Pedido.erro("Sua conta foi denunciada e está bloqueada.").put("denunciado", true);
		p.abrirSessao(vip);
		return respostaLogin(p, vip);
	}

	/** The login answer: the account's data under dadosVip, as the app keeps it in PrefSessao. */
	static JSONObject respostaLogin(Pedido p, JSONObject vip) throws JSONException {
		int id = vip.getInt("id");
		JSONObject cidade = p.buscar("cidades", "id", vip.get("idCidade"));
		String uf = p.buscar("estados", "id", cidade.get("idEstado")).getString("uf");
		int dicas = 0, seguidores = 0;
		for (int i = 0; i < p.tabela("posts").length(); i++)
			if (p.tabela("posts").getJSONObject(i).getInt("idVip") == id && p.tabela("posts").getJSONObject(i).getInt("tipoPost") != 2)
				dicas++;
		for (int i = 0; i < p.tabela("vips").length(); i++)
			if (Pedido.contem(p.tabela("vips").getJSONObject(i).getJSONArray("seguindo"), id))
				seguidores++;
		JSONObject dados = new JSONObject()
				.put("id", String.valueOf(id)).put("idVip", String.valueOf(id))
				.put("nome", vip.getString("nome")).put("apelido", vip.getString("apelido"))
				// "email-celular" becomes the banner's tag, where an e-mail "0" means a mobile account
				.put("email", vip.isNull("email") ? "0" : vip.getString("email"))
				.put("celular", vip.isNull("celular") ? "0" : vip.getString("celular"))
				.put("foto", p.url(vip.opt("foto"))).put("codigo", vip.opt("codigo"))
				.put("cpf", vip.getString("cpf")).put("dataNascimento", vip.getString("dataNascimento"))
				.put("idCidade", String.valueOf(cidade.getInt("id"))).put("cidade", cidade.getString("nome"))
				.put("estado", uf).put("uf", uf)
				.put("idCidadeUsar", String.valueOf(cidade.getInt("id"))).put("nomeCidadeUsar", cidade.getString("nome")).put("ufUsar", uf)
				.put("textoperfil", vip.opt("textoperfil"))
				.put("dicas", String.valueOf(dicas)).put("seguidores", String.valueOf(seguidores))
				.put("seguindo", String.valueOf(vip.getJSONArray("seguindo").length()))
				.put("valorAcumulado", String.valueOf(vip.getInt("pontos")));
		return Pedido.ok().put("cadastrado", true).put("idVip", id).put("dadosVip", dados);
	}

	/** The account whose e-mail, or mobile (digits only), is the given login; or null. */
	static JSONObject porLogin(Pedido p, String login) throws JSONException {
		login = login.trim();
		if (login.contains("@"))
			return p.buscar("vips", "email", login);
		String digitos = login.replaceAll("\\D", "");
		return digitos.isEmpty() ? null : p.buscar("vips", "celular", digitos);
	}

	/** POST senha: links the Facebook identity that AcessoFacebook.acessar kept in the session
	 *  (an unknown account) to the logged account or else to the account of its e-mail. */
	public static JSONObject vincularConta(Pedido p) throws JSONException {
		JSONObject fb = p.sessao == null ? null : p.sessao.optJSONObject("facebook");
		if (fb == null)
			return Pedido.erro("Entre com o Facebook antes de vincular sua conta!");
		JSONObject vip = p.sessao.optJSONObject("vip") != null ? p.sessao.optJSONObject("vip") : p.buscar("vips", "email", fb.getString("email"));
		if (vip == null)
			return Pedido.erro("Nenhuma conta VIP usa o e-mail " + fb.getString("email") + ". Faça seu cadastro!");
		if (!vip.getString("senha").equals(p.param("senha")))
			return Pedido.erro("Senha incorreta!");
		vip.put("idFacebook", fb.getString("idFacebook"));
		p.sessao.remove("facebook");
		return Pedido.ok();
	}

	/** POST codigoVip links a free VIP card code to the logged account; a GET without it
	 *  generates a new code for the account (answer "code"). Either replaces the account's code. */
	public static JSONObject vincularCode(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		JSONArray livres = p.tabela("codigosLivres");
		String code = p.param("codigoVip").trim().toUpperCase();
		if (p.tem("codigoVip")) {
			if (!Pedido.contem(livres, code))
				return Pedido.erro(p.buscar("vips", "codigo", code) != null ? "Este código já está em uso!" : "Código inválido!");
			livres.remove(Pedido.indice(livres, code));
			vip.put("codigo", code);
			return Pedido.ok();
		}
		Random r = new Random();
		while (code.isEmpty() || p.buscar("vips", "codigo", code) != null || Pedido.contem(livres, code))
			for (code = ""; code.length() < 4; )
				code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(r.nextInt(32));
		vip.put("codigo", code);
		return Pedido.ok().put("code", code);
	}

	/** POST senhaAtual, novaSenha, cNovaSenha (its confirmation): changes the logged VIP's password. */
	public static JSONObject trocarSenha(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		if (!vip.getString("senha").equals(p.param("senhaAtual")))
			return Pedido.erro("Senha atual incorreta!");
		if (p.param("novaSenha").length() < 6)
			return Pedido.erro("A nova senha deve ter ao menos 6 caracteres!");
		if (!p.param("novaSenha").equals(p.param("cNovaSenha")))
			return Pedido.erro("As senhas não conferem!");
		vip.put("senha", p.param("novaSenha"));
		return Pedido.ok().put("msg", "Senha alterada com sucesso!");
	}

	/** regAp= the device's push id (GCM), idAndroide=, versaoapp=: the logged VIP's device, kept
	 *  once per push id in the table aparelhos. */
	public static JSONObject registrarAparelho(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		p.tabela("aparelhos").put(esquecerAparelho(p, p.param("regAp")).put("idAndroide", p.param("idAndroide"))
				.put("versaoapp", p.param("versaoapp")).put("idVip", vip.getInt("id")));
		return Pedido.ok();
	}

	/** regId= the device's push id (may be "null"): the device stops getting pushes, the session ends. */
	public static JSONObject sairDoSistema(Pedido p) throws JSONException {
		esquecerAparelho(p, p.param("regId"));
		p.servidor.sessoes.values().remove(p.sessao);
		return Pedido.ok();
	}

	/** Removes the device of that push id, if kept; answers a new object for it. */
	static JSONObject esquecerAparelho(Pedido p, String regAp) throws JSONException {
		JSONArray aparelhos = p.tabela("aparelhos");
		for (int i = aparelhos.length() - 1; i >= 0; i--)
			if (aparelhos.getJSONObject(i).getString("regAp").equals(regAp))
				aparelhos.remove(i);
		return new JSONObject().put("regAp", regAp);
	}
}
