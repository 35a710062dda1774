// Controller "ControleSolicitacao" of the replacement web server (stubs/server, see Servidor):
// a VIP's requests for the coins of a purchase at a partner (table solicitacoes; confirmado 0
// under analysis, 1 approved, 2 denied, set by the partner outside the app). It stands for the
// real server's coin-request controller (c=ControleSolicitacao).
package servidor;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleSolicitacao {

	/** Your requests, newest first, with the partner's photo and name. */
	public static JSONObject getSolicitacoesVip(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray solicitacoes = p.tabela("solicitacoes"), dados = new JSONArray();
		for (int i = solicitacoes.length() - 1; i >= 0; i--) {
			JSONObject s = solicitacoes.getJSONObject(i), empresa = p.buscar("empresas", "id", s.get("idEmpresa"));
			if (s.getInt("idVip") == eu.getInt("id"))
				dados.put(new JSONObject().put("idSolicitacao", String.valueOf(s.getInt("id"))).put("foto", p.url(empresa.opt("foto")))
						.put("nomeFantasia", empresa.getString("nomeFantasia")).put("dataCompra", s.getString("dataCompra"))
						.put("valor", s.getString("valor")).put("numeroNota", s.getString("numeroNota")).put("confirmado", s.getInt("confirmado"))
						.put("resposta", s.optString("resposta")).put("momentoSolicitacao", ControlePontos.tempo(ControlePontos.agora() - p.epoca(s.getDouble("criadoDias")))));
		}
		return Pedido.ok().put("dados", dados);
	}

	/** The partners that give coins for purchases; campoNota > 0: the request needs the receipt's number. */
	public static JSONObject getParceirosConf(Pedido p) throws JSONException {
		p.vip();
		JSONArray empresas = p.tabela("empresas"), dados = new JSONArray();
		for (int i = 0; i < empresas.length(); i++)
			if (empresas.getJSONObject(i).getDouble("moedasPorReal") > 0)
				dados.put(new JSONObject().put("id", empresas.getJSONObject(i).getInt("id")).put("nome", empresas.getJSONObject(i).getString("nomeFantasia"))
						.put("campoNota", empresas.getJSONObject(i).optInt("campoNota")));
		return Pedido.ok().put("dados", dados);
	}

	/** POST data (dd/MM/yyyy), idParceiro, numeroNota, observacao, valorCompra (as the app masks
	 *  it, "R$ 1.234,56"): a new request under analysis. */
	public static JSONObject solicitarMoedas(Pedido p) throws JSONException {
		JSONObject eu = p.vip(), empresa = p.buscar("empresas", "id", p.param("idParceiro"));
		if (empresa == null || empresa.getDouble("moedasPorReal") <= 0)
			return Pedido.erro("Escolha uma empresa parceira!");
		String digitos = p.param("valorCompra").replaceAll("[^\\d,]", "").replace(',', '.');
		if (digitos.isEmpty() || new BigDecimal(digitos).signum() <= 0)
			return Pedido.erro("Informe o valor da compra!");
		Date data = p.data("data");
		if (data == null || data.after(new Date()))
			return Pedido.erro("Informe uma data de compra válida!");
		if (empresa.optInt("campoNota") > 0 && p.param("numeroNota").trim().isEmpty())
			return Pedido.erro("Informe o número da nota fiscal!");
		JSONArray solicitacoes = p.tabela("solicitacoes");
		int id = 0;
		for (int i = 0; i < solicitacoes.length(); i++)
			id = Math.max(id, solicitacoes.getJSONObject(i).getInt("id"));
		solicitacoes.put(new JSONObject().put("id", id + 1).put("idVip", eu.getInt("id")).put("idEmpresa", empresa.getInt("id"))
				.put("dataCompra", p.param("data")).put("valor", new BigDecimal(digitos).toPlainString()).put("numeroNota", p.param("numeroNota").trim())
				.put("observacao", p.param("observacao")).put("confirmado", 0).put("criadoDias", (ControlePontos.agora() - p.epoca(0)) / 86400.0));
		return Pedido.ok().put("msg", "Solicitação enviada! Aguarde a análise de " + empresa.getString("nomeFantasia") + ".");
	}

	/** idS= one of your requests, still under analysis: removed. */
	public static JSONObject excluirSolicitacao(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray solicitacoes = p.tabela("solicitacoes");
		for (int i = 0; i < solicitacoes.length(); i++) {
			JSONObject s = solicitacoes.getJSONObject(i);
			if (String.valueOf(s.getInt("id")).equals(p.param("idS")) && s.getInt("idVip") == eu.getInt("id")) {
				if (s.getInt("confirmado") != 0)
					return Pedido.erro("Só é possível remover uma solicitação em análise!");
				solicitacoes.remove(i);
				return Pedido.ok();
			}
		}
		return Pedido.erro("Solicitação não encontrada!");
	}
}
