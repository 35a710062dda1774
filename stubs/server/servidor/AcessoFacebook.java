// Controller "AcessoFacebook" of the replacement web server (stubs/server, see Servidor): login
// and linking by a Facebook access token, checked against the Facebook accounts of dados.json
// (the tokens the Facebook stand-in hands out). It stands for the real server's Facebook access
// controller (c=AcessoFacebook), which asked Facebook about the token.
package servidor;

import org.json.JSONException;
import org.json.JSONObject;

public class AcessoFacebook {

	/** tp=1&token=: logs in the account linked to that Facebook identity; for an identity no
	 *  account has, keeps it in a new session (for Acessar.vincularConta and Site.novoCadastro)
	 *  and answers cadastrado false with its data, which prefill Cadastro. */
	public static JSONObject acessar(Pedido p) throws JSONException {
		JSONObject fb = p.buscar("facebook", "token", p.param("token"));
		if (fb == null)
			return Pedido.erro("Não foi possível entrar com o Facebook!");
		JSONObject vip = p.buscar("vips", "idFacebook", fb.getString("idFacebook"));
		if (vip != null)
			return Acessar.entrar(p, vip);
		p.abrirSessao(null).put("facebook", fb);
		JSONObject dados = new JSONObject().put("nome", fb.getString("nome")).put("email", fb.getString("email"))
				.put("dataNascimento", fb.optString("dataNascimento", "false")).put("cpf", "false").put("foto", p.url(fb.opt("foto")));
		return Pedido.ok().put("cadastrado", false).put("dadosVip", dados);
	}

	/** token= of the Facebook session the screen has: links it to the logged account (unless
	 *  another account has it) and answers whether the server may post there (permissaoPost). */
	public static JSONObject acessarApp(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		JSONObject fb = p.buscar("facebook", "token", p.param("token"));
		if (fb == null)
			return Pedido.erro("Não foi possível acessar o Facebook!");
		JSONObject dono = p.buscar("vips", "idFacebook", fb.getString("idFacebook"));
		if (dono != null && dono != vip)
			return Pedido.erro("Esta conta do Facebook já está vinculada a outro VIP!");
		vip.put("idFacebook", fb.getString("idFacebook"));
		return Pedido.ok().put("idVip", vip.getInt("id")).put("permissaoPost", true);
	}
}
