// Controller "Pagina" of the replacement web server (stubs/server, see Servidor): the upload of a
// temporary image (multipart part "imagem"), kept in the session for the call that uses it next.
// It stands for the real server's page controller (c=Pagina).
package servidor;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagina {

	/** The uploaded image's path goes to the session's "imagemTemporaria"; errors as {"0": msg}, as the app reads them. */
	public static JSONObject enviarImagemTemporaria(Pedido p) throws JSONException {
		p.vip();
		if (!p.arquivos.containsKey("imagem"))
			return new JSONObject().put("success", false).put("errors", new JSONObject().put("0", "Nenhuma imagem recebida!"));
		p.sessao.put("imagemTemporaria", p.arquivos.get("imagem"));
		return Pedido.ok();
	}
}
