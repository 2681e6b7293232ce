/*
 * STAND-IN (stub): the remote REST service that receives the session copies sent by
 * org.sydaza.dgtic.movil.infra.SesionVirtualDistribuidor. The real service is not part of
 * this project; this small HTTP server on 127.0.0.1 keeps one map per session id and applies
 * to it each call the distributor makes:
 *   PUT    /distribuidor/{id}          body {"clave":"k","valor":"v"}  -> map[k] = v
 *   DELETE /distribuidor/{id}?claveObjeto=k                          -> remove map[k]
 *   PUT    /distribuidor/{id}/locale   body: the locale               -> the session's locale
 *   GET    /distribuidor/{id}          -> the session's copy as JSON, to check it
 * Malformed calls, unknown keys and sessions are answered with a 4xx status and a message.
 * Run: java stubs/ServicioDistribuidor.java PORT
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServicioDistribuidor {

	private static final Pattern CAMPO = Pattern.compile("\"(clave|valor)\"\\s*:\\s*(null|\"((?:[^\"\\\\]|\\\\.)*)\")");

	/** Copia de cada sesión: sus objetos y su locale. */
	private final Map<String, Map<String, String>> objetos = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, String> locales = new ConcurrentHashMap<String, String>();
	private final HttpServer servidor;

	public ServicioDistribuidor(int puerto) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/distribuidor/", this::atiende);
		servidor.start();
	}

	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public void parar() {
		servidor.stop(0);
	}

	private void atiende(HttpExchange peticion) throws IOException {
		String[] ruta = peticion.getRequestURI().getPath().substring("/distribuidor/".length()).split("/");
		String id = ruta[0];
		String metodo = peticion.getRequestMethod();
		String cuerpo = lee(peticion.getRequestBody());
		if (id.isEmpty() || ruta.length > 2 || (ruta.length == 2 && !ruta[1].equals("locale"))) {
			responde(peticion, 404, "Ruta desconocida");
		} else if (ruta.length == 2 && metodo.equals("PUT")) {
			if (cuerpo.trim().isEmpty()) {
				responde(peticion, 400, "Locale vacío");
			} else {
				locales.put(id, cuerpo.trim());
				responde(peticion, 200, cuerpo.trim());
			}
		} else if (metodo.equals("PUT")) {
			Map<String, String> campos = campos(cuerpo);
			if (campos.get("clave") == null || campos.get("clave").isEmpty()) {
				responde(peticion, 400, "Objeto sin clave: " + cuerpo);
			} else {
				objetos.computeIfAbsent(id, k -> new ConcurrentHashMap<String, String>()).put(campos.get("clave"),
						campos.get("valor") == null ? "" : campos.get("valor"));
				responde(peticion, 200, "{}");
			}
		} else if (metodo.equals("DELETE")) {
			String clave = parametro(peticion.getRequestURI().getRawQuery(), "claveObjeto");
			Map<String, String> sesion = objetos.get(id);
			if (clave == null || sesion == null || sesion.remove(clave) == null) {
				responde(peticion, 404, "No existe el objeto " + clave + " en la sesión " + id);
			} else {
				responde(peticion, 200, "{}");
			}
		} else if (metodo.equals("GET") && (objetos.containsKey(id) || locales.containsKey(id))) {
			StringBuilder json = new StringBuilder("{\"locale\":").append(texto(locales.get(id))).append(",\"objetos\":{");
			String separador = "";
			for (Map.Entry<String, String> e : new TreeMap<String, String>(objetos.getOrDefault(id,
					new TreeMap<String, String>())).entrySet()) {
				json.append(separador).append(texto(e.getKey())).append(':').append(texto(e.getValue()));
				separador = ",";
			}
			responde(peticion, 200, json.append("}}").toString());
		} else if (metodo.equals("GET")) {
			responde(peticion, 404, "No existe la sesión " + id);
		} else {
			responde(peticion, 405, "Método no admitido: " + metodo);
		}
	}

	/** Los campos clave y valor de un objeto JSON. */
	private static Map<String, String> campos(String json) {
		Map<String, String> campos = new TreeMap<String, String>();
		Matcher m = CAMPO.matcher(json);
		while (m.find()) {
			campos.put(m.group(1), m.group(3) == null ? null : m.group(3).replaceAll("\\\\(.)", "$1"));
		}
		return campos;
	}

	private static String parametro(String consulta, String nombre) throws IOException {
		if (consulta != null) {
			for (String par : consulta.split("&")) {
				if (par.startsWith(nombre + "=")) {
					return URLDecoder.decode(par.substring(nombre.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static String texto(String valor) {
		return valor == null ? "null" : "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String lee(InputStream in) throws IOException {
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			datos.write(buf, 0, n);
		}
		return datos.toString("UTF-8");
	}

	private static void responde(HttpExchange peticion, int estado, String texto) throws IOException {
		byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_8);
		peticion.getResponseHeaders().set("Content-Type",
				texto.startsWith("{") ? "application/json" : "text/plain; charset=UTF-8");
		peticion.sendResponseHeaders(estado, cuerpo.length);
		try (OutputStream out = peticion.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	public static void main(String[] args) throws IOException {
		ServicioDistribuidor servicio = new ServicioDistribuidor(Integer.parseInt(args[0]));
		System.out.println("ServicioDistribuidor (stand-in) en http://127.0.0.1:" + servicio.getPuerto() + "/distribuidor/");
	}
}
