// Controller "ControlePerfil" of the replacement web server (stubs/server, see Servidor): a
// logged VIP's relations (following VIPs and partners). It stands for the real server's profile
// controller (c=ControlePerfil).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlePerfil {

	/** idVip= a VIP or idEmpresa= a partner: the logged VIP follows it, or stops following it. */
	public static JSONObject seguir(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		boolean empresa = p.tem("idEmpresa");
		JSONObject alvo = empresa ? p.buscar("empresas", "id", p.param("idEmpresa")) : p.buscar("vips", "id", p.param("idVip"));
		if (alvo == null || alvo == vip)
			return Pedido.erro("Não é possível seguir!");
		JSONArray seguidos = vip.getJSONArray(empresa ? "empresasSeguidas" : "seguindo");
		int i = Pedido.indice(seguidos, alvo.getInt("id"));
		if (i >= 0)
			seguidos.remove(i);
		else
			seguidos.put(alvo.getInt("id"));
		return Pedido.ok();
	}
}
