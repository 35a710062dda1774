package br.com.ralveno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the app's web server: every request goes to servidor + "?" + query (query like
 * "c=Controller&o=operation&..."). One cookie session is kept for the whole process, so the
 * server knows the user from the session its login opened. Uploads are multipart, with the file
 * in the field "imagem".
 */
public class ConexaoHttpClient {

	/** Base URL of the web server, the one setting for its address. */
	public static String servidor = "http://localhost:8080/";

	private static final String SEM_INTERNET = "{\"success\":false,\"errors\":\"Verifique sua conexão da internet e tente novamente!\"}";
	private static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	// The upload in progress, for abortarHttpPost
	private static volatile HttpURLConnection conexaoPost;

	public static boolean isNetworkAvailable(ConnectivityManager cm) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String executaHttpGet(ConnectivityManager cm, String query) throws Exception {
		if (!isNetworkAvailable(cm))
			return SEM_INTERNET;
		return ler(abrir(query));
	}

	/** Sends params as a UTF-8 form body; repeated names (x[]) are sent once per value. */
	public static String executaHttpPost(ConnectivityManager cm, String query, ArrayList<NameValuePair> params) throws Exception {
		if (!isNetworkAvailable(cm))
			return SEM_INTERNET;
		StringBuilder corpo = new StringBuilder();
		for (NameValuePair p : params) {
			if (corpo.length() > 0)
				corpo.append('&');
			corpo.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		HttpURLConnection con = abrir(query);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(corpo.toString().getBytes("UTF-8"));
		out.close();
		return ler(con);
	}

	/** Uploads the file as it is. */
	public static String sendPost(ConnectivityManager cm, String query, String filePath) throws Exception {
		File arquivo = new File(filePath);
		InputStream in = new FileInputStream(arquivo);
		String tipo = URLConnection.guessContentTypeFromName(arquivo.getName());
		return enviar(cm, query, arquivo.getName(), tipo == null ? "application/octet-stream" : tipo, lerTudo(in));
	}

	/** Turns the image by 90 degrees per rotation and uploads it as a JPEG. */
	public static String sendPostManipular(ConnectivityManager cm, String query, String filePath, int rotacoes) throws Exception {
		InputStream in = new FileInputStream(filePath);
		Bitmap imagem = ImageHelper.RotateBitmap(BitmapFactory.decodeStream(in), 90 * rotacoes);
		in.close();
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		imagem.compress(Bitmap.CompressFormat.JPEG, 90, saida);
		return enviar(cm, query, new File(filePath).getName(), "image/jpeg", saida.toByteArray());
	}

	/** Aborts the upload in progress: its call then fails with an exception. */
	public static void abortarHttpPost() {
		HttpURLConnection con = conexaoPost;
		if (con != null)
			con.disconnect();
	}

	private static String enviar(ConnectivityManager cm, String query, String nome, String tipo, byte[] dados) throws Exception {
		if (!isNetworkAvailable(cm))
			return SEM_INTERNET;
		String limite = "----codevip" + System.currentTimeMillis();
		HttpURLConnection con = abrir(query);
		conexaoPost = con;
		try {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
			OutputStream out = con.getOutputStream();
			out.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"imagem\"; filename=\"" + nome
					+ "\"\r\nContent-Type: " + tipo + "\r\n\r\n").getBytes("UTF-8"));
			out.write(dados);
			out.write(("\r\n--" + limite + "--\r\n").getBytes("UTF-8"));
			out.close();
			return ler(con);
		} finally {
			conexaoPost = null;
		}
	}

	private static HttpURLConnection abrir(String query) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(servidor + "?" + codificar(query)).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(60000);
		for (Map.Entry<String, List<String>> cab : cookies.get(URI.create(servidor), new HashMap<String, List<String>>()).entrySet()) {
			if (!cab.getValue().isEmpty())
				con.setRequestProperty(cab.getKey(), TextUtils.join("; ", cab.getValue()));
		}
		return con;
	}

	/** The callers put values in the query as they are: quotes the characters a URL can't carry
	 *  (spaces, accents...), leaving what is already encoded. */
	private static String codificar(String query) throws Exception {
		StringBuilder url = new StringBuilder();
		for (char c : query.toCharArray()) {
			if (c > 127 || c <= ' ' || "\"<>{}|\\^`#".indexOf(c) >= 0)
				url.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			else
				url.append(c);
		}
		return url.toString();
	}

	private static String ler(HttpURLConnection con) throws Exception {
		InputStream in = con.getInputStream();
		cookies.put(URI.create(servidor), con.getHeaderFields());
		return new String(lerTudo(in), "UTF-8");
	}

	private static byte[] lerTudo(InputStream in) throws Exception {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			saida.write(buffer, 0, n);
		in.close();
		return saida.toByteArray();
	}
}
