// Controller "ControlePontos" of the replacement web server (stubs/server, see Servidor): the quick
// refresh of the logged VIP's state. It stands for the real server's points controller
// (c=ControlePontos).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlePontos {

	/** Whether the account is confirmed, its latest 7 notifications, its coins and level (a level
	 *  each 100 coins) with its place in the ranking, and the catches left in this turn. */
	public static JSONObject pullRapido(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		int pontos = vip.getInt("pontos"), posicao = 1;
		JSONArray vips = p.tabela("vips");
		for (int i = 0; i < vips.length(); i++)
			posicao += vips.getJSONObject(i).getInt("pontos") > pontos ? 1 : 0;
		return Pedido.ok().put("confirmou", vip.getInt("confirmou")).put("notificacoes", Gerenciador.notificacoes(p, vip, 7, ""))
				.put("verificarPontosId", new JSONObject().put("catadas", String.valueOf(vip.optInt("catadas", 10))))
				.put("pontosAcumulados", new JSONObject().put("pontos", String.valueOf(pontos)).put("nivel", String.valueOf(pontos / 100 + 1))
						.put("porcentagem", String.valueOf(pontos % 100)).put("posTopVip", String.valueOf(posicao)));
	}
}
