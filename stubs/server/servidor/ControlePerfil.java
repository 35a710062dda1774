// Controller "ControlePerfil" of the replacement web server (stubs/server, see Servidor): the
// logged VIP's relations to other VIPs. It stands for the real server's profile controller
// (c=ControlePerfil).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlePerfil {

	/** nome= part of a name (any case; empty for all): the VIPs the logged one may tag in a post,
	 *  those it follows and those following it. */
	public static JSONObject quemPossoMarcar(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray dados = new JSONArray(), vips = p.tabela("vips");
		for (int i = 0; i < vips.length(); i++) {
			JSONObject v = vips.getJSONObject(i);
			if ((Pedido.contem(eu.getJSONArray("seguindo"), v.getInt("id")) || Pedido.contem(v.getJSONArray("seguindo"), eu.getInt("id")))
					&& v.getString("nome").toLowerCase().contains(p.param("nome").toLowerCase()))
				dados.put(new JSONObject().put("id", String.valueOf(v.getInt("id"))).put("nome", v.getString("nome")).put("foto", p.url(v.opt("foto"))));
		}
		return Pedido.ok().put("dados", dados);
	}
}
