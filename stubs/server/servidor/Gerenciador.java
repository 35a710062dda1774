// Controller "Gerenciador" of the replacement web server (stubs/server, see Servidor): the logged
// VIP's own data and settings (EditarPerfil), likes on what others published, reserving an
// offer, and the VIP's notifications (newest first, paged by date) and marking them seen. It
// stands for the real server's account manager controller (c=Gerenciador).
package servidor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gerenciador {

	private static final String[] ENDERECO = { "logradouro", "numero", "complemento", "bairro", "cep" };
	private static final String[] DADOS = { "nome", "apelido", "email", "celular", "cpf", "dataNascimento", "idCidade", "genero",
			"logradouro", "numero", "complemento", "bairro", "cep" };

	/** The personal data as EditarPerfil fills its form; idEstado is the state of the city (0 if none). */
	public static JSONObject carregarDadosPessoaisVip(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		JSONObject cidade = p.buscar("cidades", "id", vip.opt("idCidade"));
		JSONObject dados = new JSONObject();
		for (String k : DADOS)
			dados.put(k, vip.has(k) ? vip.get(k) : JSONObject.NULL);
		dados.put("cidade", cidade == null ? JSONObject.NULL : cidade.get("nome"))
				.put("idEstado", cidade == null ? 0 : cidade.getInt("idEstado"));
		return Pedido.ok().put("vip", dados);
	}

	/** POST bairro, cep, celular, cidade (id), complemento, cpf, dtnascimento (dd/MM/yyyy), email,
	 *  estado, genero, logradouro, nome, nomeReduzido, numero: replaces the personal data. The
	 *  errors come as a list, as EditarPerfil reads them. */
	public static JSONObject atualizarDadosPessoais(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		String email = p.param("email").trim(), celular = p.param("celular").replaceAll("\\D", "");
		Date nascimento = p.data("dtnascimento");
		String erro = nascimento == null ? "Data de nascimento inválida!" : null;
		JSONObject outro = email.isEmpty() ? null : p.buscar("vips", "email", email);
		if (p.param("nome").trim().isEmpty())
			erro = "Informe seu nome!";
		else if (p.buscar("cidades", "id", p.param("cidade")) == null)
			erro = "Escolha sua cidade!";
		else if (outro != null && outro != vip)
			erro = "Este e-mail já está em uso!";
		if (erro != null)
			return new JSONObject().put("success", false).put("errors", new JSONArray().put(erro));
		String nome = p.param("nome").trim(), apelido = p.param("nomeReduzido").trim();
		vip.put("nome", nome).put("apelido", apelido.isEmpty() ? nome.split("\\s+")[0] : apelido)
				.put("email", email.isEmpty() ? JSONObject.NULL : email).put("celular", celular.isEmpty() ? JSONObject.NULL : celular)
				.put("cpf", p.param("cpf")).put("dataNascimento", new SimpleDateFormat("yyyy-MM-dd").format(nascimento))
				.put("idCidade", Integer.parseInt(p.param("cidade"))).put("genero", p.param("genero").isEmpty() ? JSONObject.NULL : Integer.parseInt(p.param("genero")));
		for (String k : ENDERECO)
			vip.put(k, p.param(k).trim());
		return Pedido.ok();
	}

	/** postAutomatico 2 = on, 1 = off; receberNotificacaoEmail 1/0; quemPodeMeMarcar 1 all, 2 whom I follow, 3 nobody. */
	public static JSONObject carregarConfiguracoesVip(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		return Pedido.ok().put("configuracoes", new JSONObject().put("postAutomatico", vip.optBoolean("postAutomatico") ? 2 : 1)
				.put("receberNotificacaoEmail", vip.optInt("receberNotificacaoEmail", 1)).put("quemPodeMeMarcar", vip.optInt("quemPodeMeMarcar", 1)));
	}

	/** postAutomatico=1|0 (query), POST notificacaoEmail[] 1|0 and quemPodeMeMarcar[] 1..3. */
	public static JSONObject configuracoesContaVip(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		List<String> email = p.lista("notificacaoEmail"), marcar = p.lista("quemPodeMeMarcar");
		if (email.isEmpty() || marcar.isEmpty() || !marcar.get(0).matches("[123]"))
			return Pedido.erro("Configurações inválidas!");
		vip.put("postAutomatico", p.param("postAutomatico").equals("1"))
				.put("receberNotificacaoEmail", email.get(0).equals("1") ? 1 : 0).put("quemPodeMeMarcar", Integer.parseInt(marcar.get(0)));
		return Pedido.ok();
	}

	/** The image Pagina.enviarImagemTemporaria kept in the session becomes the profile photo (answer foto, its URL). */
	public static JSONObject alterarFotoPerfil(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		String imagem = p.sessao.optString("imagemTemporaria", null);
		if (imagem == null)
			return Pedido.erro("Envie uma imagem primeiro!");
		p.sessao.remove("imagemTemporaria");
		vip.put("foto", imagem);
		return Pedido.ok().put("foto", p.url(imagem));
	}

	/** idPost= a post or comment, ido= an offer or idp= a prize: the logged VIP likes it, or
	 *  unlikes it when they already like it. */
	public static JSONObject curtir(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		String chave = p.tem("idPost") ? "idPost" : p.tem("ido") ? "ido" : "idp";
		JSONObject alvo = p.buscar(chave.equals("idPost") ? "posts" : chave.equals("ido") ? "ofertas" : "sorteios", "id", p.param(chave));
		if (alvo == null)
			return Pedido.erro("Não encontrado!");
		Pedido.alternar(alvo.getJSONArray("curtidas"), vip.getInt("id"));
		return Pedido.ok();
	}

	/** q= how many (all when absent), dt= the "momento" of the last one shown: only older ones. */
	public static JSONObject retornarNotificacoes(Pedido p) throws JSONException {
		return notificacoes(p, p.vip(), p.tem("q") ? Integer.parseInt(p.param("q")) : Integer.MAX_VALUE, p.param("dt"));
	}

	public static JSONObject visualizarTodasNotificacoes(Pedido p) throws JSONException {
		for (JSONObject n : doVip(p, p.vip()))
			n.put("visualizada", 1);
		return Pedido.ok();
	}

	/** The answer of retornarNotificacoes, also part of ControlePontos.pullRapido's. */
	static JSONObject notificacoes(Pedido p, JSONObject vip, int q, String dt) throws JSONException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray lista = new JSONArray();
		int naoVistas = 0;
		for (JSONObject n : doVip(p, vip)) {
			long quando = p.epoca(n.getDouble("criadoDias"));
			String momento = f.format(new Date(quando * 1000));
			naoVistas += n.getInt("visualizada") == 0 ? 1 : 0;
			if (lista.length() >= q || (!dt.isEmpty() && momento.compareTo(dt) >= 0))
				continue;
			JSONObject ator = n.isNull("idAtor") ? p.buscar("empresas", "id", n.get("idEmpresa")) : p.buscar("vips", "id", n.get("idAtor"));
			long s = System.currentTimeMillis() / 1000 - quando;
			lista.put(new JSONObject().put("id", String.valueOf(n.getInt("id"))).put("tipoacao_id", n.getInt("tipoacao_id"))
					.put("acao_id", String.valueOf(n.get("acao_id"))).put("idAtor", String.valueOf(n.get("idAtor")))
					.put("nomeAtor", ator.has("apelido") ? ator.getString("apelido") : ator.getString("nomeFantasia"))
					.put("foto", p.url(ator.opt("foto"))).put("preTexto", n.get("preTexto")).put("objetoAcao", n.get("objetoAcao"))
					.put("posTexto", n.get("posTexto")).put("visualizada", n.getInt("visualizada")).put("momento", momento)
					.put("momentoUsar", s < 3600 ? s / 60 + " min" : s < 86400 ? s / 3600 + " h" : s / 86400 + (s < 172800 ? " dia" : " dias")));
		}
		return Pedido.ok().put("notificacoes", lista).put("quantidadeNaoVisualizada", new JSONObject().put("qtd", String.valueOf(naoVistas)));
	}

	/** The VIP's notifications, newest first. */
	private static List<JSONObject> doVip(Pedido p, JSONObject vip) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray todas = p.tabela("notificacoes");
		for (int i = 0; i < todas.length(); i++)
			if (todas.getJSONObject(i).getInt("idVip") == vip.getInt("id"))
				l.add(todas.getJSONObject(i));
		l.sort((a, b) -> Double.compare(b.optDouble("criadoDias"), a.optDouble("criadoDias")));
		return l;
	}

	/** idO= an offer: the logged VIP reserves it, paying its custoReserva in coins. */
	public static JSONObject reservarOferta(Pedido p) throws JSONException {
		JSONObject vip = p.vip(), o = p.buscar("ofertas", "id", p.param("idO"));
		if (o == null || o.getDouble("fimDias") <= 0)
			return Pedido.erro("Esta oferta não está mais disponível!");
		JSONArray reservas = o.getJSONArray("reservas");
		if (Pedido.contem(reservas, vip.getInt("id")))
			return Pedido.erro("Você já reservou esta oferta!");
		if (reservas.length() >= o.getInt("quantidadeLimitada"))
			return Pedido.erro("Esta oferta está esgotada!");
		if (vip.getInt("pontos") < o.getInt("custoReserva"))
			return Pedido.erro("Você não tem moedas suficientes para reservar esta oferta!");
		ControlePontos.movimento(p, vip, "Reserva da oferta " + o.getString("nome"), -o.getInt("custoReserva"));
		reservas.put(vip.getInt("id"));
		return Pedido.ok();
	}
}
