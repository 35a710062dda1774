// Controller "Pagina" of the replacement web server (stubs/server, see Servidor): the temporary
// upload of a post's image. It stands for the real server's page controller (c=Pagina).
package servidor;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Pagina {

	/** Multipart field "imagem": an image (JPEG or PNG) kept in the session for the next post
	 *  (ControlePostagem.postar); answers where it is served. Errors come as {"0": message}. */
	public static JSONObject enviarImagemTemporaria(Pedido p) throws JSONException {
		p.vip();
		String caminho = p.arquivos.get("imagem");
		boolean imagem = false;
		try {
			imagem = caminho != null && ImageIO.read(new ByteArrayInputStream(p.servidor.enviadas.get(caminho))) != null;
		} catch (Exception e) {
		}
		if (!imagem)
			return new JSONObject().put("success", false).put("errors", new JSONObject().put("0", "Envie uma imagem JPG ou PNG!"));
		p.sessao.put("imagemTemporaria", caminho);
		return Pedido.ok().put("caminho", p.url(caminho));
	}
}
