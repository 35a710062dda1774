// Controller "Gerenciador" of the replacement web server (stubs/server, see Servidor): what a
// logged VIP does to the things the app shows (likes, reserving an offer). It stands for the
// real server's manager controller (c=Gerenciador).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gerenciador {

	/** ido= an offer, idp= a prize or idPost= a post or comment: the logged VIP likes it, or
	 *  takes the like back if it had one. */
	public static JSONObject curtir(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		JSONObject item = p.tem("ido") ? p.buscar("ofertas", "id", p.param("ido"))
				: p.tem("idp") ? p.buscar("sorteios", "id", p.param("idp")) : p.buscar("posts", "id", p.param("idPost"));
		if (item == null)
			return Pedido.erro("Não encontrado!");
		JSONArray curtidas = item.getJSONArray("curtidas");
		int i = Pedido.indice(curtidas, vip.getInt("id"));
		if (i >= 0)
			curtidas.remove(i);
		else
			curtidas.put(vip.getInt("id"));
		return Pedido.ok();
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
		vip.put("pontos", vip.getInt("pontos") - o.getInt("custoReserva"));
		reservas.put(vip.getInt("id"));
		return Pedido.ok();
	}
}
