// Controller "ControlePostagem" of the replacement web server (stubs/server, see Servidor): the
// experiences feed, a post's comments, who liked it and who is tagged in it, the companies a post
// may tag, posting, commenting and deleting. It stands for the real server's posts controller (c=ControlePostagem).
package servidor;

import java.util.ArrayList;
import java.util.Collections;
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

	/** Newest first, q= at a time, older than the post idUltPost= when given. fide=2&idPost=: that
	 *  post's comments (the newest q, answered oldest first); fide=3|4&idPost=: that post;
	 *  fide=1&idv=: a VIP's posts; seguindo=1: the VIP's posts and those of whom they follow;
	 *  else idc=: a city's posts. */
	public static JSONObject returnPost(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		String fide = p.param("fide");
		List<JSONObject> achados = new ArrayList<JSONObject>();
		JSONArray posts = p.tabela("posts");
		for (int i = posts.length() - 1; i >= 0; i--) {
			JSONObject post = posts.getJSONObject(i);
			boolean comentario = post.getInt("tipoPost") == 2;
			if (fide.equals("2") ? comentario && post.getString("idPost").equals(p.param("idPost"))
					: !comentario && (fide.equals("3") || fide.equals("4") ? post.getString("id").equals(p.param("idPost"))
					: fide.equals("1") ? post.getString("idVip").equals(p.param("idv"))
					: p.tem("seguindo") ? Pedido.contem(vip.getJSONArray("seguindo"), post.get("idVip")) || post.get("idVip").equals(vip.get("id"))
					: post.getString("idCidade").equals(p.param("idc"))))
				achados.add(post);
		}
		return pagina(p, achados, fide.equals("2"));
	}

	/** idObjM= a company (tipoM=empresa) or partner (tipoM=parceiro, the same id here): the posts
	 *  tagging it, paged as returnPost's. */
	public static JSONObject retrunPostMarcacao(Pedido p) throws JSONException {
		p.vip();
		List<JSONObject> achados = new ArrayList<JSONObject>();
		JSONArray posts = p.tabela("posts");
		for (int i = posts.length() - 1; i >= 0; i--) {
			JSONArray marcacao = posts.getJSONObject(i).getJSONArray("marcacao");
			for (int j = 0; j < marcacao.length(); j++)
				if (marcacao.getJSONObject(j).getString("tipo").equals("empresa") && marcacao.getJSONObject(j).getString("id").equals(p.param("idObjM")))
					achados.add(posts.getJSONObject(i));
		}
		return pagina(p, achados, false);
	}

	/** The page of q= posts older than idUltPost= out of a newest-first list. */
	private static JSONObject pagina(Pedido p, List<JSONObject> posts, boolean crescente) throws JSONException {
		int cursor = p.param("idUltPost").matches("[1-9]\\d*") ? Integer.parseInt(p.param("idUltPost")) : Integer.MAX_VALUE;
		List<JSONObject> pagina = new ArrayList<JSONObject>();
		for (JSONObject post : posts)
			if (post.getInt("id") < cursor && pagina.size() < Integer.parseInt(p.param("q")))
				pagina.add(post);
		if (pagina.isEmpty())
			return Pedido.erro("Infelizmente não há publicações por aqui.");
		if (crescente)
			Collections.reverse(pagina);
		JSONArray dados = new JSONArray();
		for (JSONObject post : pagina)
			dados.put(formatar(p, post));
		return Pedido.ok().put("dados", dados);
	}

	/** A post or comment as the feed reads it. */
	static JSONObject formatar(Pedido p, JSONObject post) throws JSONException {
		JSONObject autor = p.buscar("vips", "id", post.get("idVip"));
		JSONArray posts = p.tabela("posts"), marcacao = new JSONArray(), m = post.getJSONArray("marcacao");
		int comentarios = 0;
		for (int i = 0; i < posts.length(); i++)
			if (posts.getJSONObject(i).optString("idPost").equals(post.getString("id")))
				comentarios++;
		for (int i = 0; i < m.length(); i++) {
			boolean empresa = m.getJSONObject(i).getString("tipo").equals("empresa");
			JSONObject alvo = p.buscar(empresa ? "empresas" : "vips", "id", m.getJSONObject(i).get("id"));
			marcacao.put(new JSONObject().put("tipo", m.getJSONObject(i).getString("tipo")).put("idObjMarcado", alvo.getInt("id"))
					.put("texto", alvo.getString(empresa ? "nomeFantasia" : "nome"))
					.put("idParceiro", empresa && alvo.optBoolean("parceiro", true) ? String.valueOf(alvo.getInt("id")) : JSONObject.NULL));
		}
		long s = System.currentTimeMillis() / 1000 - p.epoca(post.getDouble("criadoDias"));
		JSONObject r = new JSONObject().put("id", post.getString("id")).put("idVip", autor.getString("id"))
				.put("apelido", autor.getString("apelido")).put("foto", p.url(autor.opt("foto"))).put("texto", post.get("texto"))
				.put("momento", s < 3600 ? "Há " + s / 60 + " min" : s < 86400 ? "Há " + s / 3600 + " h" : "Há " + s / 86400 + " d")
				.put("tipoPost", post.getInt("tipoPost")).put("qtdCurtida", post.getJSONArray("curtidas").length())
				.put("qtdCometario", String.valueOf(comentarios)).put("marcacao", marcacao)
				.put("curti", Pedido.contem(post.getJSONArray("curtidas"), p.vip().get("id")) ? 1 : 0);
		if (!post.isNull("imagem"))
			r.put("imagem", new JSONArray().put(new JSONObject().put("enderecoImagem", p.url(post.get("imagem")))));
		return r;
	}

	/** idPost= a post or comment: who liked it. */
	public static JSONObject curtidasPost(Pedido p) throws JSONException {
		JSONObject post = p.buscar("posts", "id", p.param("idPost"));
		return post == null ? Pedido.erro("Publicação não encontrada!") : pessoas(p, post.getJSONArray("curtidas"));
	}

	/** idPost=: the people tagged in that post. */
	public static JSONObject PessoasMarcadas(Pedido p) throws JSONException {
		JSONObject post = p.buscar("posts", "id", p.param("idPost"));
		if (post == null)
			return Pedido.erro("Publicação não encontrada!");
		JSONArray ids = new JSONArray(), m = post.getJSONArray("marcacao");
		for (int i = 0; i < m.length(); i++)
			if (m.getJSONObject(i).getString("tipo").equals("vip"))
				ids.put(m.getJSONObject(i).get("id"));
		return pessoas(p, ids);
	}

	/** VIPs by id, with whether the logged one follows each. */
	private static JSONObject pessoas(Pedido p, JSONArray ids) throws JSONException {
		JSONObject eu = p.vip();
		if (ids.length() == 0)
			return Pedido.erro("Ninguém por aqui ainda.");
		JSONArray dados = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject vip = p.buscar("vips", "id", ids.get(i));
			dados.put(new JSONObject().put("idVip", vip.getString("id")).put("apelido", vip.getString("apelido"))
					.put("foto", p.url(vip.opt("foto"))).put("seguindo", Pedido.contem(eu.getJSONArray("seguindo"), vip.get("id")) ? "1" : "0"));
		}
		return Pedido.ok().put("dados", dados);
	}

	/** POST textoPost. tipoPost=2&idPost=: a comment on that post. Else (re=1) a new post of
	 *  tipoPost, tagging id_empresa[] (0 = a new company, named by nome_empresa[], in the city
	 *  cidade_empresa[]) and vipMarcacao[], with the image the session uploaded last
	 *  (Pagina.enviarImagemTemporaria): answered as returnPost, with the new post alone. */
	public static JSONObject postar(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		boolean comentario = p.param("tipoPost").equals("2");
		JSONObject alvo = comentario ? p.buscar("posts", "id", p.param("idPost")) : null;
		if (comentario && (alvo == null || p.param("textoPost").trim().isEmpty()))
			return Pedido.erro(alvo == null ? "Publicação não encontrada!" : "Escreva seu comentário!");
		JSONArray posts = p.tabela("posts"), marcacao = new JSONArray();
		int idCidade = vip.getInt("idCidade"), novas = 0;
		for (String id : p.lista("id_empresa")) {
			JSONObject empresa = id.equals("0") ? novaEmpresa(p, p.lista("nome_empresa").get(novas), p.lista("cidade_empresa").get(novas++))
					: p.buscar("empresas", "id", id);
			if (empresa == null)
				return Pedido.erro("Local não encontrado!");
			marcacao.put(new JSONObject().put("tipo", "empresa").put("id", empresa.getInt("id")));
			idCidade = empresa.getInt("idCidade");
		}
		for (String id : p.lista("vipMarcacao")) {
			if (p.buscar("vips", "id", id) == null)
				return Pedido.erro("VIP não encontrado!");
			marcacao.put(new JSONObject().put("tipo", "vip").put("id", Integer.parseInt(id)));
		}
		Object imagem = comentario ? null : p.sessao.opt("imagemTemporaria");
		if (!comentario && p.param("textoPost").trim().isEmpty() && imagem == null && marcacao.length() == 0)
			return Pedido.erro("Compartilhe sua compra, marque algo ou envie uma imagem!");
		JSONObject post = new JSONObject().put("id", proximoId(posts)).put("idVip", vip.getInt("id"))
				.put("tipoPost", p.param("tipoPost").matches("\\d+") ? Integer.parseInt(p.param("tipoPost")) : 1)
				.put("texto", p.param("textoPost").trim()).put("imagem", imagem == null ? JSONObject.NULL : imagem).put("idCidade", idCidade)
				.put("marcacao", marcacao).put("curtidas", new JSONArray())
				.put("criadoDias", (System.currentTimeMillis() / 1000 - p.epoca(0)) / 86400.0);
		if (comentario)
			post.put("idPost", alvo.getInt("id"));
		posts.put(post);
		if (comentario)
			return Pedido.ok();
		p.sessao.remove("imagemTemporaria");
		return Pedido.ok().put("dados", new JSONArray().put(formatar(p, post)));
	}

	/** A company that a post names for the first time: not a partner. */
	private static JSONObject novaEmpresa(Pedido p, String nome, String cidade) throws JSONException {
		JSONArray empresas = p.tabela("empresas");
		JSONObject empresa = new JSONObject().put("id", proximoId(empresas)).put("nomeFantasia", nome.trim()).put("descricao", "")
				.put("idCidade", p.buscar("cidades", "id", cidade) != null ? Integer.parseInt(cidade) : p.vip().getInt("idCidade"))
				.put("logradouro", "").put("numero", "").put("bairro", "").put("telefone", "").put("site", "")
				.put("horarioFuncionamento", "").put("foto", JSONObject.NULL).put("banner", JSONObject.NULL)
				.put("moedasPorReal", 0).put("lat", JSONObject.NULL).put("long", JSONObject.NULL).put("parceiro", false);
		empresas.put(empresa);
		return empresa;
	}

	static int proximoId(JSONArray tabela) throws JSONException {
		int id = 0;
		for (int i = 0; i < tabela.length(); i++)
			id = Math.max(id, tabela.getJSONObject(i).getInt("id"));
		return id + 1;
	}

	/** idPost= one of the logged VIP's posts (with its comments) or comments: deletes it. Errors
	 *  come as "erros", where the app reads them. */
	public static JSONObject excluirPost(Pedido p) throws JSONException {
		JSONObject post = p.buscar("posts", "id", p.param("idPost"));
		if (post == null || post.getInt("idVip") != p.vip().getInt("id"))
			return Pedido.erro("Você só pode excluir o que publicou!").put("erros", "Você só pode excluir o que publicou!");
		JSONArray posts = p.tabela("posts");
		for (int i = posts.length() - 1; i >= 0; i--)
			if (posts.getJSONObject(i) == post || posts.getJSONObject(i).optString("idPost").equals(post.getString("id")))
				posts.remove(i);
		return Pedido.ok();
	}
}
