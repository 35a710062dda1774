// Controller "ControleOportunidade" of the replacement web server (stubs/server, see Servidor):
// the offers a VIP reserved. It stands for the real server's opportunity controller
// (c=ControleOportunidade).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleOportunidade {

	/** The offers the logged VIP reserved; success false when none. */
	public static JSONObject minhasReservas(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		JSONArray ofertas = p.tabela("ofertas"), minhas = new JSONArray();
		for (int i = 0; i < ofertas.length(); i++) {
			JSONObject o = ofertas.getJSONObject(i);
			if (Pedido.contem(o.getJSONArray("reservas"), vip.getInt("id")))
				minhas.put(new JSONObject().put("id", String.valueOf(o.getInt("id"))).put("nome", o.getString("nome"))
						.put("momento", "Válido até " + Site.data(p, o.getDouble("fimDias"))).put("imagem", p.url(o.get("imagem"))));
		}
		return minhas.length() == 0 ? Pedido.erro("Você ainda não reservou ofertas.") : Pedido.ok().put("minhasReservas", minhas);
	}
}
