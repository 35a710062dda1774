// Controller "ControleOportunidade" of the replacement web server (stubs/server, see Servidor): the
// logged VIP's commitments with offers and draws, and the offers it reserved. It stands for the real server's opportunity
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
