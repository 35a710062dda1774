// Controller "ControleOportunidade" of the replacement web server (stubs/server, see Servidor): the
// logged VIP's commitments with offers and draws. It stands for the real server's opportunity
// controller (c=ControleOportunidade).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleOportunidade {

	/** How many offers the VIP reserved and how many draw coupons it holds (nested twice, as read). */
	public static JSONObject meusCompromissos(Pedido p) throws JSONException {
		int id = p.vip().getInt("id"), reservas = 0, cupons = 0;
		for (int i = 0; i < p.tabela("ofertas").length(); i++)
			if (Pedido.contem(p.tabela("ofertas").getJSONObject(i).getJSONArray("reservas"), id))
				reservas++;
		for (int i = 0; i < p.tabela("sorteios").length(); i++) {
			JSONArray c = p.tabela("sorteios").getJSONObject(i).getJSONArray("cupons");
			for (int j = 0; j < c.length(); j++)
				cupons += c.getJSONObject(j).getInt("idVip") == id ? 1 : 0;
		}
		return Pedido.ok().put("minhasReservasGeral", new JSONObject().put("minhasReservasGeral", new JSONObject().put("quantidade", reservas)))
				.put("meusSorteiosGeral", new JSONObject().put("meusSorteiosGeral", new JSONObject().put("cupom", cupons)));
	}
}
