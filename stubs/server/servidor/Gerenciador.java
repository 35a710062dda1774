// Controller "Gerenciador" of the replacement web server (stubs/server, see Servidor): the logged
// VIP's own data and settings (EditarPerfil), and likes on what others published. It stands for the real server's account manager
// controller (c=Gerenciador).
package servidor;

import java.text.SimpleDateFormat;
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
		String erro = null;
		Date nascimento = null;
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
			f.setLenient(false);
			nascimento = f.parse(p.param("dtnascimento"));
		} catch (Exception e) {
			erro = "Data de nascimento inválida!";
		}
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
		JSONArray curtidas = alvo.getJSONArray("curtidas");
		int i = Pedido.indice(curtidas, vip.get("id"));
		if (i >= 0)
			curtidas.remove(i);
		else
			curtidas.put(vip.getInt("id"));
		return Pedido.ok();
	}
}
