/*
 * Checks that Navegador classifies User-Agent strings into the same constants MenuArbol uses. An
 * old MSIE string gives IE, a Gecko/Firefox string gives MZ, a text-mode browser gives OTRO, and a
 * missing header gives DESCONOCIDO.
 */
package Telneno.Infra;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import Telneno.Recursos.Menu.MenuArbol;
import ayuda.Simulados;

public class NavegadorTest {

	private static int tipo(String agente) {
		// A null agent produces a request with no User-Agent header at all, rather than an empty
		// one.
		return new Navegador(Simulados.de(HttpServletRequest.class, agente == null ? Collections.<String, Object>emptyMap()
				: Collections.<String, Object>singletonMap("User-Agent", agente))).getTipo();
	}

	@Test
	public void daLosTiposQueEsperaMenuArbol() {
		assertEquals(MenuArbol.TIPO_NAVEGADOR_IE,
				tipo("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)"));
		assertEquals(MenuArbol.TIPO_NAVEGADOR_MZ,
				tipo("Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0"));
		assertEquals(MenuArbol.TIPO_NAVEGADOR_OTRO, tipo("Lynx/2.9.0dev.12 libwww-FM/2.14"));
		assertEquals(MenuArbol.TIPO_NAVEGADOR_DESCONOCIDO, tipo(null));
	}
}
