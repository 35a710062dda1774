// Controller "ControlePerfil" of the replacement web server (stubs/server, see Servidor): a VIP's
// profile, following VIPs and companies, who follows whom, the places a VIP goes, their latest
// discounts and prizes, removing one's tag from a post, whom to follow (also among one's Facebook
// friends), whom one may tag in a post and inviting contacts. It stands for the
// real server's profile controller (c=ControlePerfil).
package servidor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlePerfil {

	/** nome= part of a name (any case; empty for all): the VIPs the logged one may tag in a post,
	 *  those it follows and those following it. */
	public static JSONObject quemPossoMarcar(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray dados = new JSONArray(), vips = p.tabela("vips");
		for (int i = 0; i < vips.length(); i++) {
			JSONObject v = vips.getJSONObject(i);
			if ((Pedido.contem(eu.getJSONArray("seguindo"), v.getInt("id")) || Pedido.contem(v.getJSONArray("seguindo"), eu.getInt("id")))
					&& v.getString("nome").toLowerCase().contains(p.param("nome").toLowerCase()))
				dados.put(new JSONObject().put("id", String.valueOf(v.getInt("id"))).put("nome", v.getString("nome")).put("foto", p.url(v.opt("foto"))));
		}
		return Pedido.ok().put("dados", dados);
	}

	/** idVip=: the profile's header (dados) and its text (also at the top level). */
	public static JSONObject getPerfil(Pedido p) throws JSONException {
		JSONObject eu = p.vip(), vip = p.buscar("vips", "id", p.param("idVip"));
		if (vip == null)
			return Pedido.erro("VIP não encontrado!");
		int id = vip.getInt("id"), dicas = 0;
		JSONArray posts = p.tabela("posts");
		for (int i = 0; i < posts.length(); i++)
			if (posts.getJSONObject(i).getInt("idVip") == id && posts.getJSONObject(i).getInt("tipoPost") != 2)
				dicas++;
		JSONObject cidade = p.buscar("cidades", "id", vip.get("idCidade"));
		JSONObject dados = new JSONObject().put("id", String.valueOf(id)).put("apelido", vip.getString("apelido"))
				.put("estouSeguindo", Pedido.contem(eu.getJSONArray("seguindo"), id) ? 1 : 0).put("textoperfil", vip.get("textoperfil"))
				.put("cidade", cidade.getString("nome")).put("estado", p.buscar("estados", "id", cidade.get("idEstado")).getString("uf"))
				.put("foto", p.url(vip.opt("foto"))).put("dicas", String.valueOf(dicas)).put("codigo", vip.get("codigo"))
				.put("nivel", String.valueOf(1 + vip.getInt("pontos") / 100))
				.put("seguindo", String.valueOf(vip.getJSONArray("seguindo").length()))
				.put("seguidores", String.valueOf(seguidores(p, id).length()));
		return Pedido.ok().put("textoperfil", vip.get("textoperfil")).put("dados", dados);
	}

	/** Ids of the VIPs who follow that one. */
	private static JSONArray seguidores(Pedido p, int id) throws JSONException {
		JSONArray ids = new JSONArray(), vips = p.tabela("vips");
		for (int i = 0; i < vips.length(); i++)
			if (Pedido.contem(vips.getJSONObject(i).getJSONArray("seguindo"), id))
				ids.put(vips.getJSONObject(i).getInt("id"));
		return ids;
	}

	/** idVip= a VIP or idEmpresa= a company: the logged VIP follows it, or stops following it. */
	public static JSONObject seguir(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		boolean empresa = p.tem("idEmpresa");
		JSONObject alvo = p.buscar(empresa ? "empresas" : "vips", "id", p.param(empresa ? "idEmpresa" : "idVip"));
		if (alvo == null || alvo == eu)
			return Pedido.erro("Não é possível seguir este perfil!");
		Pedido.alternar(eu.getJSONArray(empresa ? "empresasSeguidas" : "seguindo"), alvo.getInt("id"));
		return Pedido.ok();
	}

	/** idV= a VIP: tipo=1 whom they follow, tipo=0 who follows them. */
	public static JSONObject seguindo(Pedido p) throws JSONException {
		JSONObject eu = p.vip(), vip = p.buscar("vips", "id", p.param("idV"));
		if (vip == null)
			return Pedido.erro("VIP não encontrado!");
		JSONArray ids = p.param("tipo").equals("1") ? vip.getJSONArray("seguindo") : seguidores(p, vip.getInt("id")), dados = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject outro = p.buscar("vips", "id", ids.get(i));
			dados.put(new JSONObject().put("id", outro.getString("id")).put("nome", outro.getString("nome")).put("foto", p.url(outro.opt("foto")))
					.put("estouSeguindo", Pedido.contem(eu.getJSONArray("seguindo"), outro.get("id")) ? "1" : "0"));
		}
		return dados.length() == 0 ? Pedido.erro("Ninguém por aqui ainda.") : Pedido.ok().put("dados", dados);
	}

	/** idVip=: the companies tagged in their posts; id is the partner's, null for a company that
	 *  is not a partner. */
	public static JSONObject getLocaisQFrequento(Pedido p) throws JSONException {
		p.vip();
		JSONArray posts = p.tabela("posts"), ids = new JSONArray(), dados = new JSONArray();
		for (int i = 0; i < posts.length(); i++) {
			JSONArray m = posts.getJSONObject(i).getJSONArray("marcacao");
			for (int j = 0; j < m.length(); j++)
				if (posts.getJSONObject(i).getString("idVip").equals(p.param("idVip")) && m.getJSONObject(j).getString("tipo").equals("empresa")
						&& !Pedido.contem(ids, m.getJSONObject(j).get("id"))) {
					JSONObject empresa = p.buscar("empresas", "id", m.getJSONObject(j).get("id"));
					ids.put(empresa.getInt("id"));
					dados.put(new JSONObject().put("id", empresa.optBoolean("parceiro", true) ? empresa.get("id") : JSONObject.NULL)
							.put("idEmpresa", empresa.getInt("id")).put("nomefantasia", empresa.getString("nomeFantasia"))
							.put("foto", p.url(empresa.opt("foto"))));
				}
		}
		return dados.length() == 0 ? Pedido.erro("Nenhum local encontrado!") : Pedido.ok().put("dados", dados);
	}

	/** idVip=: the offers they reserved and the prizes they hold coupons for. */
	public static JSONObject ultimasAcoes(Pedido p) throws JSONException {
		p.vip();
		JSONArray dados = new JSONArray(), ofertas = p.tabela("ofertas"), sorteios = p.tabela("sorteios");
		for (int i = 0; i < ofertas.length(); i++)
			if (Pedido.contem(ofertas.getJSONObject(i).getJSONArray("reservas"), p.param("idVip")))
				dados.put(new JSONObject().put("id", ofertas.getJSONObject(i).getString("id")).put("nome", ofertas.getJSONObject(i).getString("nome"))
						.put("imagem", p.url(ofertas.getJSONObject(i).get("imagem"))).put("tipo", "oferta"));
		for (int i = 0; i < sorteios.length(); i++) {
			JSONArray cupons = sorteios.getJSONObject(i).getJSONArray("cupons");
			for (int j = 0; j < cupons.length(); j++)
				if (cupons.getJSONObject(j).getString("idVip").equals(p.param("idVip"))) {
					dados.put(new JSONObject().put("id", sorteios.getJSONObject(i).getString("id")).put("nome", sorteios.getJSONObject(i).getString("titulo"))
							.put("imagem", p.url(sorteios.getJSONObject(i).get("imagem"))).put("tipo", "premio"));
					break;
				}
		}
		return dados.length() == 0 ? Pedido.erro("Não foram encontrados descontos e prêmios!") : Pedido.ok().put("dados", dados);
	}

	/** idPost=: removes the logged VIP's tag from that post. Errors come as "erros". */
	public static JSONObject excluirMarcacao(Pedido p) throws JSONException {
		JSONObject post = p.buscar("posts", "id", p.param("idPost"));
		JSONArray m = post == null ? new JSONArray() : post.getJSONArray("marcacao");
		for (int i = 0; i < m.length(); i++)
			if (m.getJSONObject(i).getString("tipo").equals("vip") && m.getJSONObject(i).getInt("id") == p.vip().getInt("id")) {
				m.remove(i);
				return Pedido.ok();
			}
		return Pedido.erro("Você não está marcado nesta publicação!").put("erros", "Você não está marcado nesta publicação!");
	}

	/** q= page size, qtdVisao= rows already shown. People to follow: the VIPs the logged one doesn't
	 *  follow yet, those followed by more of the people he follows first (seguindoComum); with
	 *  tpSeguir=3, his friends on the Facebook of token= who use the app (jasigo 1/0). */
	public static JSONObject sugestaoSeguir(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray vips = p.tabela("vips"), seguindo = eu.getJSONArray("seguindo"), amigos = null;
		if (p.param("tpSeguir").equals("3")) {
			JSONObject fb = p.buscar("facebook", "token", p.param("token"));
			if (fb == null)
				return Pedido.erro("Não foi possível acessar o Facebook!");
			amigos = new JSONArray();
			for (int i = 0; i < p.tabela("amizadesFacebook").length(); i++) {
				JSONArray par = p.tabela("amizadesFacebook").getJSONArray(i);
				if (Pedido.contem(par, fb.getString("idFacebook")))
					amigos.put(par.getString(par.getString(0).equals(fb.getString("idFacebook")) ? 1 : 0));
			}
		}
		List<JSONObject> lista = new ArrayList<JSONObject>();
		for (int i = 0; i < vips.length(); i++) {
			JSONObject v = vips.getJSONObject(i);
			int id = v.getInt("id"), comum = 0;
			if (id == eu.getInt("id") || v.optBoolean("denunciado") || (amigos == null ? Pedido.contem(seguindo, id) : !Pedido.contem(amigos, v.opt("idFacebook"))))
				continue;
			for (int j = 0; j < vips.length(); j++)
				if (Pedido.contem(seguindo, vips.getJSONObject(j).getInt("id")) && Pedido.contem(vips.getJSONObject(j).getJSONArray("seguindo"), id))
					comum++;
			lista.add(new JSONObject().put("id", String.valueOf(id)).put("apelido", v.getString("apelido")).put("foto", p.url(v.opt("foto")))
					.put("seguindoComum", String.valueOf(comum)).put("jasigo", Pedido.contem(seguindo, id) ? "1" : "0"));
		}
		lista.sort((a, b) -> b.optInt("seguindoComum") - a.optInt("seguindoComum"));
		int inicio = p.param("qtdVisao").isEmpty() ? 0 : Integer.parseInt(p.param("qtdVisao")), q = p.param("q").isEmpty() ? 24 : Integer.parseInt(p.param("q"));
		return Pedido.ok().put("dados", new JSONArray(lista.subList(Math.min(inicio, lista.size()), Math.min(inicio + q, lista.size()))));
	}

	/** POST numero, email of a phone contact: keeps the invitation (once per contact and VIP). */
	public static JSONObject contatosAgenda(Pedido p) throws JSONException {
		int id = p.vip().getInt("id");
		String numero = p.param("numero").replaceAll("\\D", ""), email = p.param("email").trim().toLowerCase();
		if (numero.isEmpty() && email.isEmpty())
			return Pedido.erro("O contato não tem telefone nem e-mail!");
		JSONArray convites = p.tabela("convites");
		for (int i = 0; i < convites.length(); i++) {
			JSONObject c = convites.getJSONObject(i);
			if (c.getInt("idVip") == id && (!numero.isEmpty() && numero.equals(c.getString("numero")) || !email.isEmpty() && email.equals(c.getString("email"))))
				return Pedido.erro("Você já convidou este contato!");
		}
		convites.put(new JSONObject().put("idVip", id).put("numero", numero).put("email", email));
		return Pedido.ok();
	}
}
