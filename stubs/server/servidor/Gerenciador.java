// Controller "Gerenciador" of the replacement web server (stubs/server, see Servidor): the logged
// VIP's actions on what others published (likes). It stands for the real server's manager
// controller (c=Gerenciador).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gerenciador {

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
