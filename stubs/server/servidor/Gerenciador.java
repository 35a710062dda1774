// Controller "Gerenciador" of the replacement web server (stubs/server, see Servidor): the logged
// VIP's notifications (newest first, paged by date) and marking them seen. It stands for the real
// server's manager controller (c=Gerenciador).
package servidor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gerenciador {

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
}
