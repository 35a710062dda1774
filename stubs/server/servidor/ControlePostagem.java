// Controller "ControlePostagem" of the replacement web server (stubs/server, see Servidor): the
// companies a post may tag and making a post. It stands for the real server's posting controller
// (c=ControlePostagem).
package servidor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlePostagem {

	/** idc= a city: its companies and the online stores (idCidade 5566, found by name from any city). */
	public static JSONObject empresaParaMarcar(Pedido p) throws JSONException {
		p.vip();
		JSONArray dados = new JSONArray(), empresas = p.tabela("empresas");
		for (int i = 0; i < empresas.length(); i++) {
			JSONObject e = empresas.getJSONObject(i);
			String cidade = String.valueOf(e.getInt("idCidade"));
			if (cidade.equals(p.param("idc")) || cidade.equals("5566"))
				dados.put(new JSONObject().put("id", String.valueOf(e.getInt("id"))).put("nome", e.getString("nomeFantasia"))
						.put("foto", p.url(e.opt("foto"))).put("idCidade", cidade));
		}
		return Pedido.ok().put("dados", dados);
	}

	/** A new post (query re=1, tipoPost 4 "comprou em" or 1 "em"; POST textoPost, id_empresa[]
	 *  with "0" for a company not yet known, named by the matching nome_empresa[] and
	 *  cidade_empresa[], which is created; vipMarcacao[] the tagged VIPs). The image is the one
	 *  the session uploaded last (Pagina.enviarImagemTemporaria). With re=1 the answer holds the
	 *  new post under dados, as the feed lists posts. */
	public static JSONObject postar(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		JSONArray marcacao = new JSONArray();
		List<String> nomes = p.lista("nome_empresa"), cidades = p.lista("cidade_empresa");
		int novas = 0, idCidade = vip.getInt("idCidade");
		for (String id : p.lista("id_empresa")) {
			JSONObject empresa = id.equals("0") && novas < nomes.size() ? novaEmpresa(p, nomes.get(novas), cidades.get(novas++)) : p.buscar("empresas", "id", id);
			if (empresa == null)
				return Pedido.erro("Empresa ou cidade não encontrada!");
			marcacao.put(new JSONObject().put("tipo", "empresa").put("id", empresa.getInt("id")));
			idCidade = empresa.getInt("idCidade");
		}
		for (String id : p.lista("vipMarcacao")) {
			if (p.buscar("vips", "id", id) == null)
				return Pedido.erro("VIP não encontrado!");
			marcacao.put(new JSONObject().put("tipo", "vip").put("id", Integer.parseInt(id)));
		}
		Object imagem = p.sessao.opt("imagemTemporaria");
		if (p.param("textoPost").trim().isEmpty() && imagem == null && marcacao.length() == 0)
			return Pedido.erro("Compartilhe sua compra, marque algo ou envie uma imagem!");
		JSONArray posts = p.tabela("posts");
		int id = 0;
		for (int i = 0; i < posts.length(); i++)
			id = Math.max(id, posts.getJSONObject(i).getInt("id"));
		JSONObject post = new JSONObject().put("id", id + 1).put("idVip", vip.getInt("id"))
				.put("tipoPost", Integer.parseInt(p.param("tipoPost"))).put("texto", p.param("textoPost").trim())
				.put("imagem", imagem == null ? JSONObject.NULL : imagem).put("idCidade", idCidade).put("marcacao", marcacao)
				.put("curtidas", new JSONArray()).put("criadoDias", (System.currentTimeMillis() / 1000 - p.servidor.inicio) / 86400.0);
		posts.put(post);
		p.sessao.remove("imagemTemporaria");
		JSONObject resposta = Pedido.ok();
		if (p.param("re").equals("1"))
			resposta.put("dados", new JSONArray().put(verPost(p, post)));
		return resposta;
	}

	/** A company a post names that the server doesn't know yet (no partner), in a known city. */
	private static JSONObject novaEmpresa(Pedido p, String nome, String cidade) throws JSONException {
		if (p.buscar("cidades", "id", cidade) == null)
			return null;
		JSONArray empresas = p.tabela("empresas");
		int id = 0;
		for (int i = 0; i < empresas.length(); i++)
			id = Math.max(id, empresas.getJSONObject(i).getInt("id"));
		JSONObject empresa = new JSONObject().put("id", id + 1).put("nomeFantasia", nome.trim())
				.put("idCidade", Integer.parseInt(cidade)).put("foto", JSONObject.NULL).put("parceiro", false);
		empresas.put(empresa);
		return empresa;
	}

	/** A stored post as the app's feed reads it (OfertasPremios.montarPost). */
	static JSONObject verPost(Pedido p, JSONObject post) throws JSONException {
		JSONObject autor = p.buscar("vips", "id", post.get("idVip"));
		int comentarios = 0;
		for (int i = 0; i < p.tabela("posts").length(); i++)
			if (p.tabela("posts").getJSONObject(i).optInt("idPost") == post.getInt("id"))
				comentarios++;
		JSONObject sessao = p.sessao == null ? null : p.sessao.optJSONObject("vip");
		JSONArray marcacao = new JSONArray();
		for (int i = 0; i < post.getJSONArray("marcacao").length(); i++) {
			JSONObject m = post.getJSONArray("marcacao").getJSONObject(i);
			boolean empresa = m.getString("tipo").equals("empresa");
			JSONObject o = p.buscar(empresa ? "empresas" : "vips", "id", m.get("id"));
			marcacao.put(new JSONObject().put("tipo", m.getString("tipo")).put("idObjMarcado", m.getInt("id"))
					.put("texto", o.getString(empresa ? "nomeFantasia" : "nome"))
					.put("idParceiro", empresa && o.optBoolean("parceiro", true) ? String.valueOf(m.getInt("id")) : "null"));
		}
		long s = System.currentTimeMillis() / 1000 - p.epoca(post.getDouble("criadoDias"));
		JSONObject r = new JSONObject().put("id", String.valueOf(post.getInt("id"))).put("idVip", autor.getInt("id"))
				.put("apelido", autor.getString("apelido")).put("foto", p.url(autor.opt("foto")))
				.put("momento", s < 60 ? "agora" : s < 3600 ? "há " + s / 60 + " min" : s < 86400 ? "há " + s / 3600 + " h" : "há " + s / 86400 + " dias")
				.put("texto", post.getString("texto")).put("tipoPost", post.getInt("tipoPost"))
				.put("qtdCurtida", post.getJSONArray("curtidas").length()).put("qtdCometario", String.valueOf(comentarios))
				.put("curti", sessao != null && Pedido.contem(post.getJSONArray("curtidas"), sessao.getInt("id")) ? 1 : 0)
				.put("marcacao", marcacao);
		if (!post.isNull("imagem"))
			r.put("imagem", new JSONArray().put(new JSONObject().put("enderecoImagem", p.url(post.getString("imagem")))));
		return r;
	}
}
