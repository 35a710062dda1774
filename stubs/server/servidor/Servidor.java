// Replacement for the app's own web server, which can't be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's calls "?c=Controller&o=operation&..." (GET, POST
// forms, multipart uploads) as the app's code reads them. It stands for the real server behind
// br.com.ralveno.util.ConexaoHttpClient.servidor. Each controller (c=) is a class of this package,
// each operation (o=) a method of it, "public static JSONObject o(Pedido p)", found by reflection:
// adding one needs nothing else; an operation that needs the logged user calls p.vip(). The state
// lives in memory, loaded fresh from stubs/server/dados.json by each iniciar(); the server also
// serves the images the data names (stubs/server/imagens/) and the ones uploaded to it (enviadas/).
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Servidor implements HttpHandler {

	static final Path PASTA = Paths.get("stubs", "server");
	private static HttpServer ultimo;
	private static Servidor atual;

	final JSONObject estado;
	final Map<String, JSONObject> sessoes = new HashMap<String, JSONObject>();
	final Map<String, byte[]> enviadas = new HashMap<String, byte[]>();
	/** Start time in epoch seconds: the "...Dias" dates of the data count from here. */
	final long inicio = System.currentTimeMillis() / 1000;
	String base;

	Servidor(JSONObject estado) {
		this.estado = estado;
	}

	/** Starts a new server with fresh state on a free loopback port (stopping the one started
	 *  before) and returns its base URL, "http://127.0.0.1:PORT/". */
	public static synchronized String iniciar() {
		try {
			Servidor s = new Servidor(new JSONObject(new String(Files.readAllBytes(PASTA.resolve("dados.json")), StandardCharsets.UTF_8)));
			if (ultimo != null)
				ultimo.stop(0);
			ultimo = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			ultimo.createContext("/", s);
			ultimo.start();
			s.base = "http://127.0.0.1:" + ultimo.getAddress().getPort() + "/";
			atual = s;
			return s.base;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The state of the server started last, for the tests to see what it kept. */
	public static JSONObject estado() {
		return atual.estado;
	}

	public static void main(String[] args) {
		System.out.println(iniciar());
	}

	@Override
	public void handle(HttpExchange t) throws IOException {
		try {
			String caminho = t.getRequestURI().getPath().substring(1);
			if (!caminho.isEmpty()) {
				byte[] imagem = caminho.matches("imagens/[\\w.-]+") && Files.isRegularFile(PASTA.resolve(caminho))
						? Files.readAllBytes(PASTA.resolve(caminho)) : enviadas.get(caminho);
				boolean png = imagem != null && imagem.length > 3 && imagem[1] == 'P' && imagem[2] == 'N';
				responder(t, imagem == null ? 404 : 200, png ? "image/png" : "image/jpeg", imagem == null ? new byte[0] : imagem);
				return;
			}
			Pedido p = new Pedido(this, t);
			JSONObject resposta;
			int status = 200;
			try {
				resposta = (JSONObject) Class.forName("servidor." + p.param("c")).getMethod(p.param("o"), Pedido.class).invoke(null, p);
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				status = 404;
				resposta = Pedido.erro("Operação desconhecida: c=" + p.param("c") + "&o=" + p.param("o"));
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Pedido.SemPermissao) {
					resposta = Pedido.erro("Sem permissão para acessar esta página! Faça o login novamente.");
				} else {
					e.getCause().printStackTrace();
					status = 500;
					resposta = Pedido.erro("Erro no servidor: " + e.getCause());
				}
			}
			if (p.cookieNovo != null)
				t.getResponseHeaders().add("Set-Cookie", "sessao=" + p.cookieNovo + "; Path=/");
			responder(t, status, "application/json; charset=utf-8", resposta.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			responder(t, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void responder(HttpExchange t, int status, String tipo, byte[] corpo) throws IOException {
		t.getResponseHeaders().set("Content-Type", tipo);
		t.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream os = t.getResponseBody()) {
			os.write(corpo);
		}
	}
}
