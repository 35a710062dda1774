// Controller "VisitaPremiada" of the replacement web server (stubs/server, see Servidor): the
// places that reward a visit, the VIP's coins, and the check-in that credits a place's coins when
// the VIP is at it and hasn't visited it yet. It stands for the real server's rewarded-visit
// controller (c=VisitaPremiada). The places are the table "locaisVisita": the partner, the coins a
// visit gives, its image (named without "-": the app splits its button's tag "id-img-nome" on "-")
// and the VIPs who visited it.
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitaPremiada {

	/** How near the place (metres) the VIP must be for the visit to count. */
	static final double RAIO = 100;

	/** The logged VIP's coins, as text under "qtd". */
	public static JSONObject getQtdMoedas(Pedido p) throws JSONException {
		return Pedido.ok().put("qtd", String.valueOf(p.vip().getInt("pontos")));
	}

	/** The places to visit: the partner's id and name, and the place's image. */
	public static JSONObject listarLocais(Pedido p) throws JSONException {
		p.vip();
		JSONArray locais = new JSONArray(), tabela = p.tabela("locaisVisita");
		for (int i = 0; i < tabela.length(); i++) {
			JSONObject e = p.buscar("empresas", "id", tabela.getJSONObject(i).get("idEmpresa"));
			locais.put(new JSONObject().put("id", e.getInt("id")).put("img", p.url(tabela.getJSONObject(i).get("img"))).put("nome", e.getString("nomeFantasia")));
		}
		return Pedido.ok().put("locais", locais);
	}

	/** POST lat, long, idEmpresa: within RAIO of the place and on a first visit, credits its
	 *  coins to the VIP; otherwise {success:false, error} says why. */
	public static JSONObject registrarVisita(Pedido p) throws JSONException {
		JSONObject vip = p.vip(), local = p.buscar("locaisVisita", "idEmpresa", p.param("idEmpresa"));
		if (local == null)
			return falha("Local não encontrado!");
		JSONObject e = p.buscar("empresas", "id", p.param("idEmpresa"));
		double lat = Double.parseDouble(p.param("lat")), lng = Double.parseDouble(p.param("long"));
		// Haversine distance, in metres, from the VIP to the place
		double dLat = Math.toRadians(e.getDouble("lat") - lat), dLng = Math.toRadians(e.getDouble("long") - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(e.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
		long distancia = Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
		if (distancia > RAIO)
			return falha("Você está a " + distancia + " m de " + e.getString("nomeFantasia") + ". Chegue mais perto para registrar a visita!");
		JSONArray visitantes = local.getJSONArray("visitantes");
		if (Pedido.contem(visitantes, vip.getInt("id")))
			return falha("Você já registrou sua visita a " + e.getString("nomeFantasia") + "!");
		visitantes.put(vip.getInt("id"));
		ControlePontos.movimento(p, vip, "Visita premiada a " + e.getString("nomeFantasia"), local.getInt("moedas"));
		return Pedido.ok();
	}

	/** This controller's failures carry their text under "error" (the app reads that key). */
	private static JSONObject falha(String msg) throws JSONException {
		return new JSONObject().put("success", false).put("error", msg);
	}
}
