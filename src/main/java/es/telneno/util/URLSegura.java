package es.telneno.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Convierte una URL a "segura"
 */

public class URLSegura {
	// Puerto por defecto para SSL
	private static String puertoSSL = "443";
	// Cabecera por defecto que indica que la conexión está protegida por SSL
	private static String cabeceraSSL = "proxy-ssl-id";

	/**
	 * Indica si la conexión es segura
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return Boolean (true - conexión segura)
	 */
	public static boolean isSecure(HttpServletRequest request) {
		boolean esSegura = false;
		// Verificamos que la request sea segura
		if (request.isSecure()) {
			esSegura = true;
		} else {
			// Si proviene del proxy, verificamos que tenga presente la cabecera
			if (request.getHeader(cabeceraSSL) != null) {
				esSegura = true;
			} else {
				// Comparamos el puerto
				String puerto = String.valueOf(request.getServerPort());
				// The port is compared as a text suffix, so ports such as 8443 also count as
				// secure.
				esSegura = puerto.endsWith(puertoSSL);
			}
		}

		return esSegura;
	}

	/**
	 * Obtiene el esquema de la conexión ("https" si es segura)
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return String
	 */
	public static String getScheme(HttpServletRequest request) {
		return (isSecure(request) ? "https" : request.getScheme());
	}

	/**
	 * Obtiene la URL segura de la conexión
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return String
	 */
	public static String getRequestURL(HttpServletRequest request) {
		String url = request.getRequestURL().toString();

		if (isSecure(request) && !url.startsWith("https://")) {
			url = "https://" + url.substring(url.indexOf("//") + 2);
		}

		return url;
	}
}
