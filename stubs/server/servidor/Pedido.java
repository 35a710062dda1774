// One request to the replacement web server (stubs/server, see Servidor): the parameters of the
// query and of the form body merged (PHP-style "name[]" repeats as lists), the uploaded files
// (already stored and served by the server), the session the cookie names, the server's state,
// and helpers to build answers and absolute image URLs. It stands for what the real server's
// controllers got from their request and session.
package servidor;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pedido {

	/** Thrown by vip() when the request has no logged session; answered "Sem permissão…". */
	static class SemPermissao extends RuntimeException {
	}

	final Servidor servidor;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, List<String>> listas = new HashMap<String, List<String>>();
	/** Uploaded files: part name -> path where the server now serves it (see url). */
	final Map<String, String> arquivos = new HashMap<String, String>();
	/** The session named by the request's cookie, or null. Keys: "vip" (the logged VIP), and
	 *  whatever the operations keep there (e.g. "facebook"). */
	JSONObject sessao;
	String cookieNovo;

	Pedido(Servidor servidor, HttpExchange t) throws IOException {
		this.servidor = servidor;
		ler(t.getRequestURI().getRawQuery());
		byte[] corpo = t.getRequestBody().readAllBytes();
		String tipo = t.getRequestHeaders().getFirst("Content-Type");
		if (tipo != null && tipo.startsWith("multipart/form-data"))
			multipart(new String(corpo, StandardCharsets.ISO_8859_1), tipo.replaceAll(".*boundary=\"?([^\";]*).*", "$1"));
		else
			ler(new String(corpo, StandardCharsets.UTF_8));
		for (String cookies : t.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList()))
			for (String c : cookies.split(";"))
				if (c.trim().startsWith("sessao="))
					sessao = servidor.sessoes.get(c.trim().substring(7));
	}

	/** Reads "a=1&b=2&n[]=x" pairs. Values the app didn't URL-encode are taken as they came. */
	private void ler(String q) {
		if (q == null)
			return;
		if (q.chars().anyMatch(c -> c > 127) && q.chars().allMatch(c -> c < 256))
			q = new String(q.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String par : q.split("&")) {
			int i = par.indexOf('=');
			if (!par.isEmpty())
				por(decodificar(i < 0 ? par : par.substring(0, i)), i < 0 ? "" : decodificar(par.substring(i + 1)));
		}
	}

	private static String decodificar(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void por(String nome, String valor) {
		if (nome.endsWith("[]"))
			listas.computeIfAbsent(nome.substring(0, nome.length() - 2), k -> new ArrayList<String>()).add(valor);
		else
			params.put(nome, valor);
	}

	/** multipart/form-data, read as ISO-8859-1 so that bytes map 1:1 to chars. */
	private void multipart(String corpo, String fronteira) {
		for (String parte : corpo.split("--" + java.util.regex.Pattern.quote(fronteira))) {
			int fim = parte.indexOf("\r\n\r\n");
			if (fim < 0)
				continue;
			String cabecalho = parte.substring(0, fim), conteudo = parte.substring(fim + 4, Math.max(fim + 4, parte.length() - 2));
			String nome = cabecalho.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (cabecalho.contains("filename=")) {
				String caminho = "enviadas/" + (servidor.enviadas.size() + 1);
				servidor.enviadas.put(caminho, conteudo.getBytes(StandardCharsets.ISO_8859_1));
				arquivos.put(nome, caminho);
			} else {
				por(nome, new String(conteudo.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A parameter of the query or the form, "" when absent. */
	public String param(String nome) {
		String v = params.get(nome);
		return v == null ? "" : v;
	}

	/** A parameter holding a date as the app writes it, dd/MM/yyyy; null when it isn't a real date. */
	public Date data(String nome) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
			f.setLenient(false);
			return f.parse(param(nome));
		} catch (Exception e) {
			return null;
		}
	}

	public boolean tem(String nome) {
		return params.containsKey(nome);
	}

	/** A repeated "nome[]" parameter, empty when absent. */
	public List<String> lista(String nome) {
		return listas.getOrDefault(nome, Collections.<String>emptyList());
	}

	/** The logged VIP of this request's session; without one the operation ends "Sem permissão". */
	public JSONObject vip() {
		if (sessao == null || sessao.optJSONObject("vip") == null)
			throw new SemPermissao();
		return sessao.optJSONObject("vip");
	}

	/** Opens a new session (vip may be null, e.g. to keep a Facebook identity) and sends its cookie. */
	public JSONObject abrirSessao(JSONObject vip) throws JSONException {
		cookieNovo = UUID.randomUUID().toString();
		sessao = new JSONObject().put("vip", vip);
		servidor.sessoes.put(cookieNovo, sessao);
		return sessao;
	}

	/** An array of the state, e.g. tabela("vips"). */
	public JSONArray tabela(String nome) throws JSONException {
		return servidor.estado.getJSONArray(nome);
	}

	/** The first object of a state array whose key, as text, equals valor (ignoring case), or null. */
	public JSONObject buscar(String tabela, String chave, Object valor) throws JSONException {
		JSONArray a = tabela(tabela);
		for (int i = 0; i < a.length(); i++)
			if (!a.getJSONObject(i).isNull(chave) && a.getJSONObject(i).getString(chave).equalsIgnoreCase(String.valueOf(valor)))
				return a.getJSONObject(i);
		return null;
	}

	/** Position of a value in a state array (compared as text), or -1. */
	public static int indice(JSONArray a, Object valor) {
		for (int i = 0; i < a.length(); i++)
			if (a.optString(i).equals(String.valueOf(valor)))
				return i;
		return -1;
	}

	/** Takes the value out of the array if it is there, else puts it in (a like, a follow). */
	public static void alternar(JSONArray a, int valor) {
		int i = indice(a, valor);
		if (i >= 0)
			a.remove(i);
		else
			a.put(valor);
	}

	public static boolean contem(JSONArray a, Object valor) {
		return indice(a, valor) >= 0;
	}

	/** Absolute URL of a path the server serves (images of the data, uploads); JSON null for null. */
	public Object url(Object caminho) {
		return caminho == null || caminho == JSONObject.NULL ? JSONObject.NULL : servidor.base + caminho;
	}

	/** A date of the data given in days from the server's start, as epoch seconds. */
	public long epoca(double dias) {
		return servidor.inicio + (long) (dias * 86400);
	}

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true);
	}

	public static JSONObject erro(String msg) {
		try {
			return new JSONObject().put("success", false).put("errors", msg);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
