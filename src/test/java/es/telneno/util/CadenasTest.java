/*
 * Checks the Cadenas text helpers and URLSegura, which decides from a servlet request whether the
 * connection is secure and rebuilds its scheme and URL. The requests are Simulados proxies
 * answering from a map.
 */
package es.telneno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import ayuda.Simulados;

public class CadenasTest {

	@Test
	public void tokensRellenosYSustituciones() {
		// Token positions start at 1. The empty token between two separators comes back as an
		// empty string, and a position past the end gives null.
		assertEquals("b", Cadenas.dameToken("a;b;;c", ";", 2));
		assertEquals("", Cadenas.dameToken("a;b;;c", ";", 3));
		assertNull(Cadenas.dameToken("a;b", ";", 3));
		assertEquals("[a, b, , c]", Cadenas.cadena2Lista("a;b;;c", ";").toString());
		assertEquals("[abc]", Cadenas.cadena2Lista("abc", "").toString());
		assertEquals("ab***", Cadenas.rellenaDer("ab", 5, "*"));
		assertEquals("***ab", Cadenas.rellenaIzq("ab", 5, "*"));
		assertEquals("bc", Cadenas.derecha("abc", 2));
		assertEquals("ab", Cadenas.izquierda("abc", 2));
		assertEquals("xyxyxy", Cadenas.replicar("xy", 3));
		assertEquals("", Cadenas.replicar("ja", 0));
		assertEquals("uno-dos-dos", Cadenas.sustiTexto("uno dos dos", " ", "-"));
		// Replacing a with aa gives aaaa, so inserted text is not searched again.
		assertEquals("aaaa", Cadenas.sustiTexto("aa", "a", "aa"));
	}

	@Test
	public void urlSegura() {
		Map<String, Object> plana = new HashMap<String, Object>();
		plana.put("getServerPort", 8080);
		plana.put("getScheme", "http");
		plana.put("getRequestURL", new StringBuffer("http://web:8080/app"));
		assertFalse(URLSegura.isSecure(Simulados.de(HttpServletRequest.class, plana)));
		assertEquals("http://web:8080/app", URLSegura.getRequestURL(Simulados.de(HttpServletRequest.class, plana)));

		Map<String, Object> puerto = new HashMap<String, Object>(plana);
		puerto.put("getServerPort", 443);
		puerto.put("getRequestURL", new StringBuffer("http://web:443/app"));
		// Port 443 alone makes the request secure. The URL is rewritten to https even though
		// getScheme still answers http.
		assertTrue(URLSegura.isSecure(Simulados.de(HttpServletRequest.class, puerto)));
		assertEquals("https://web:443/app", URLSegura.getRequestURL(Simulados.de(HttpServletRequest.class, puerto)));

		Map<String, Object> proxy = new HashMap<String, Object>(plana);
		// Simulados answers any one-string-argument call for proxy-ssl-id, so a header lookup sees
		// it. The scheme becomes https while the port stays 8080.
		proxy.put("proxy-ssl-id", "abc");
		assertEquals("https", URLSegura.getScheme(Simulados.de(HttpServletRequest.class, proxy)));
		assertEquals("https://web:8080/app", URLSegura.getRequestURL(Simulados.de(HttpServletRequest.class, proxy)));
	}
}
