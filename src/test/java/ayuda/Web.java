package ayuda;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * La aplicación web (src/main/webapp con su WEB-INF/web.xml) en un Jetty embebido en
 * 127.0.0.1, y un cliente HTTP que guarda la cookie de sesión.
 */
public class Web implements AutoCloseable {

	public final Server server = new Server();
	public final ServletContextHandler contexto;
	private String cookie;
	/** User-Agent de las peticiones (null: el de Java). */
	public String agente;

	/** Arranca la aplicación con los recursos web de las carpetas dadas. */
	public Web(String... recursos) throws Exception {
		// The folders in recursos form one resource collection. Parent-first loading lets the
		// webapp see the classes already on the test classpath.
		this(new WebAppContext());
		((WebAppContext) contexto).setDescriptor("src/main/webapp/WEB-INF/web.xml");
		contexto.setBaseResource(new ResourceCollection(recursos));
		((WebAppContext) contexto).setParentLoaderPriority(true);
		server.start();
	}

	/** Un servidor con el contexto dado, que se arranca con server.start(). */
	public Web(ServletContextHandler contexto) {
		this.contexto = contexto;
		// No port is set, so Jetty binds a free one, which url reads back after start.
		ServerConnector conector = new ServerConnector(server);
		conector.setHost("127.0.0.1");
		server.addConnector(conector);
		contexto.setContextPath("/");
		server.setHandler(contexto);
	}

	public Web() throws Exception {
		this("src/main/webapp");
	}

	public String url(String ruta) {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + ruta;
	}

	/** La sesión HTTP del cliente en el servidor. */
	public HttpSession sesion() {
		// The cookie is kept as name=value, so JSESSIONID=abc gives abc. Until a response has set
		// a cookie it is null and this call throws.
		String id = cookie.substring(cookie.indexOf('=') + 1);
		return contexto.getSessionHandler().getSession(contexto.getSessionHandler().getSessionIdManager().getId(id));
	}

	public Respuesta get(String ruta) throws IOException {
		return pedir(ruta, null, null);
	}

	public Respuesta post(String ruta, String tipo, byte[] cuerpo) throws IOException {
		return pedir(ruta, tipo, cuerpo);
	}

	/** Envía un formulario multipart/form-data: campos de texto y ficheros {campo, nombre, contenido}. */
	public Respuesta multipart(String ruta, String[][] campos, String[][] ficheros) throws IOException {
		// nanoTime makes the boundary differ between calls. Each part is --boundary, its headers,
		// a blank line and the value, and the body ends with --boundary--. Field values and file
		// content are written as UTF-8.
		String limite = "----limite" + System.nanoTime();
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		for (String[] campo : campos) {
			escribe(cuerpo, "--" + limite + "\r\nContent-Disposition: form-data; name=\"" + campo[0] + "\"\r\n\r\n"
					+ campo[1] + "\r\n");
		}
		for (String[] fichero : ficheros) {
			escribe(cuerpo, "--" + limite + "\r\nContent-Disposition: form-data; name=\"" + fichero[0]
					+ "\"; filename=\"" + fichero[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"
					+ fichero[2] + "\r\n");
		}
		escribe(cuerpo, "--" + limite + "--\r\n");
		return pedir(ruta, "multipart/form-data; boundary=" + limite, cuerpo.toByteArray());
	}

	private static void escribe(ByteArrayOutputStream out, String texto) {
		byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	private Respuesta pedir(String ruta, String tipo, byte[] cuerpo) throws IOException {
		// A ruta starting with http, such as a Location value, is used as it is. Redirects are not
		// followed, so tests see the 3xx status itself.
		HttpURLConnection con = (HttpURLConnection) new URL(ruta.startsWith("http") ? ruta : url(ruta))
				.openConnection();
		con.setInstanceFollowRedirects(false);
		if (agente != null) {
			con.setRequestProperty("User-Agent", agente);
		}
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		if (cuerpo != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", tipo);
			try (OutputStream out = con.getOutputStream()) {
				out.write(cuerpo);
			}
		}
		Respuesta r = new Respuesta();
		r.estado = con.getResponseCode();
		r.cabeceras = con.getHeaderFields();
		List<String> cookies = con.getHeaderFields().get("Set-Cookie");
		if (cookies != null) {
			// Only the first Set-Cookie is kept, cut at its first semicolon: JSESSIONID=abc;
			// Path=/ becomes JSESSIONID=abc, replacing any earlier cookie.
			cookie = cookies.get(0).split(";")[0];
		}
		// From status 400 upward the body comes from the error stream, which can be null; bytes is
		// then empty.
		InputStream in = r.estado < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				datos.write(buf, 0, n);
			}
			in.close();
		}
		r.bytes = datos.toByteArray();
		return r;
	}

	public void close() throws Exception {
		server.stop();
	}

	public static class Respuesta {
		public int estado;
		public Map<String, List<String>> cabeceras;
		public byte[] bytes;

		public String texto() {
			return new String(bytes, StandardCharsets.UTF_8);
		}

		public String cabecera(String nombre) {
			List<String> valores = cabeceras.get(nombre);
			return valores == null ? null : valores.get(0);
		}
	}
}
