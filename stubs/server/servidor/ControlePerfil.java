// Controller "ControlePerfil" of the replacement web server (stubs/server, see Servidor): following
// people, suggestions of whom to follow (also among one's Facebook friends) and inviting contacts.
// It stands for the real server's profile controller (c=ControlePerfil).
package servidor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlePerfil {

	/** q= page size, qtdVisao= rows already shown. People to follow: the VIPs the logged one doesn't
	 *  follow yet, those followed by more of the people he follows first (seguindoComum); with
	 *  tpSeguir=3, his friends on the Facebook of token= who use the app (jasigo 1/0). */
	public static JSONObject sugestaoSeguir(Pedido p) throws JSONException {
		JSONObject eu = p.vip();
		JSONArray vips = p.tabela("vips"), seguindo = eu.getJSONArray("seguindo"), amigos = null;
		if (p.param("tpSeguir").equals("3")) {
			JSONObject fb = p.buscar("facebook", "token", p.param("token"));
			if (fb == null)
				return Pedido.erro("Não foi possível acessar o Facebook!");
			amigos = new JSONArray();
			for (int i = 0; i < p.tabela("amizadesFacebook").length(); i++) {
				JSONArray par = p.tabela("amizadesFacebook").getJSONArray(i);
				if (Pedido.contem(par, fb.getString("idFacebook")))
					amigos.put(par.getString(par.getString(0).equals(fb.getString("idFacebook")) ? 1 : 0));
			}
		}
		List<JSONObject> lista = new ArrayList<JSONObject>();
		for (int i = 0; i < vips.length(); i++) {
			JSONObject v = vips.getJSONObject(i);
			int id = v.getInt("id"), comum = 0;
			if (id == eu.getInt("id") || v.optBoolean("denunciado") || (amigos == null ? Pedido.contem(seguindo, id) : !Pedido.contem(amigos, v.opt("idFacebook"))))
				continue;
			for (int j = 0; j < vips.length(); j++)
				if (Pedido.contem(seguindo, vips.getJSONObject(j).getInt("id")) && Pedido.contem(vips.getJSONObject(j).getJSONArray("seguindo"), id))
					comum++;
			lista.add(new JSONObject().put("id", String.valueOf(id)).put("apelido", v.getString("apelido")).put("foto", p.url(v.opt("foto")))
					.put("seguindoComum", String.valueOf(comum)).put("jasigo", Pedido.contem(seguindo, id) ? "1" : "0"));
		}
		lista.sort((a, b) -> b.optInt("seguindoComum") - a.optInt("seguindoComum"));
		int inicio = p.param("qtdVisao").isEmpty() ? 0 : Integer.parseInt(p.param("qtdVisao")), q = p.param("q").isEmpty() ? 24 : Integer.parseInt(p.param("q"));
		return Pedido.ok().put("dados", new JSONArray(lista.subList(Math.min(inicio, lista.size()), Math.min(inicio + q, lista.size()))));
	}

	/** idVip= follows that VIP, or unfollows him if already followed; answers whether now following. */
	public static JSONObject seguir(Pedido p) throws JSONException {
		JSONArray seguindo = p.vip().getJSONArray("seguindo");
		JSONObject outro = p.buscar("vips", "id", p.param("idVip"));
		if (outro == null || outro == p.vip())
			return Pedido.erro("VIP não encontrado!");
		int i = Pedido.indice(seguindo, outro.getInt("id"));
		if (i >= 0)
			seguindo.remove(i);
		else
			seguindo.put(outro.getInt("id"));
		return Pedido.ok().put("seguindo", i < 0);
	}

	/** POST numero, email of a phone contact: keeps the invitation (once per contact and VIP). */
	public static JSONObject contatosAgenda(Pedido p) throws JSONException {
		int id = p.vip().getInt("id");
		String numero = p.param("numero").replaceAll("\\D", ""), email = p.param("email").trim().toLowerCase();
		if (numero.isEmpty() && email.isEmpty())
			return Pedido.erro("O contato não tem telefone nem e-mail!");
		JSONArray convites = p.tabela("convites");
		for (int i = 0; i < convites.length(); i++) {
			JSONObject c = convites.getJSONObject(i);
			if (c.getInt("idVip") == id && (!numero.isEmpty() && numero.equals(c.getString("numero")) || !email.isEmpty() && email.equals(c.getString("email"))))
				return Pedido.erro("Você já convidou este contato!");
		}
		convites.put(new JSONObject().put("idVip", id).put("numero", numero).put("email", email));
		return Pedido.ok();
	}
}
