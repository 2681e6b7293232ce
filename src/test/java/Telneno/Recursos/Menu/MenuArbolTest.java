/*
 * Tests MenuArbol in two ways: through the example menu page served by the Web helper, and through
 * a menu generated straight into a simulated response. The first test compares the calls in the
 * tree-building script, requests every resource the page references, and checks that the script
 * file chosen depends on the user agent. The second test checks that quotes are escaped in the
 * generated JavaScript.
 */
package Telneno.Recursos.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import ayuda.Simulados;
import ayuda.Web;

public class MenuArbolTest {

	/**
	 * Returns group 1 of every match in the order found, or an empty list when nothing matches, so
	 * each pattern passed in needs at least one group.
	 */
	private static List<String> todos(String regex, String texto) {
		List<String> lista = new ArrayList<String>();
		for (Matcher m = Pattern.compile(regex).matcher(texto); m.find();) {
			lista.add(m.group(1));
		}
		return lista;
	}

	@Test
	public void paginaDelMenuConSusRecursos() throws Exception {
		try (Web web = new Web()) {
			// The user agent decides which tree script the page links; this one gets
			// menuArbolMo.js.
			web.agente = "Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0";
			String pagina = web.get("/ejemplo/menu").texto();
			assertTrue(pagina.contains("<script type=\"text/javascript\" src=\"../telneno/recursos/menu/menuArbolMo.js\">"));
			// Lines that start with folder creation, folder insertion, document insertion or
			// initialisation are joined in page order. The root Carpeta_0 holds Carpeta_1 with
			// three documents and Carpeta_2 with one, and initialisation comes last.
			assertEquals("Carpeta_0= gFld | Carpeta_1= gFld | insFld(Carpeta_0,Carpeta_1) | insDoc(Carpeta_1 | "
					+ "insDoc(Carpeta_1 | insDoc(Carpeta_1 | Carpeta_2= gFld | insFld(Carpeta_0,Carpeta_2) | "
					+ "insDoc(Carpeta_2 | initializeDocument(Carpeta_0)", String.join(" | ", todos(
							"(?m)^(Carpeta_\\d+= gFld|insFld\\(\\w+,\\w+\\)|insDoc\\(\\w+|initializeDocument\\(\\w+\\))", pagina)));
			assertTrue(pagina.contains("BUSCAR = 1"));
			assertTrue(pagina.contains("<body topmargin=\"0\" marginheight=\"0\" onload=\"javascript:inicMenu()\">"));
			assertTrue(pagina, pagina.contains("<li class= 'terminalAcc'><a href='http://jcp.org/en/jsr/detail?id=340'"
					+ " title='Especificaci&oacute;n de servlets' target='_blank'>"));
			// A session id may be added to the link path, so it is optional in the pattern.
			assertTrue(pagina.matches("(?s).*<li class= 'terminalAcc'><a href='/ejemplo/tareaLarga(;jsessionid=[^?]*)?\\?idSesionVirtual=\\w+' "
					+ "title='Tarea larga' target='_self'>.*"));

			// The relative paths are resolved against /ejemplo/, just as they would be from the
			// page at /ejemplo/menu.
			List<String> recursos = todos("(?:src|href) ?= ?\"(\\.\\./telneno/[^\"]+)\"", pagina);
			assertEquals(17, recursos.size());
			for (String recurso : recursos) {
				assertEquals(recurso, 200, web.get("/ejemplo/" + recurso).estado);
			}
			String[] scripts = { "menuArbol.js", "menuArbolEx.js" };
			for (String script : scripts) {
				// Scripts this page does not link must still be served, for other user agents.
				assertEquals(200, web.get("/telneno/recursos/menu/" + script).estado);
			}
			web.agente = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)";
			// An MSIE 8 agent gets menuArbolEx.js instead.
			assertTrue(web.get("/ejemplo/menu").texto().contains("src=\"../telneno/recursos/menu/menuArbolEx.js\""));
		}
	}

	@Test
	public void textosConApostrofo() {
		MenuArbol menu = new MenuArbol();
		Carpeta raiz = menu.creaCarpeta("Inicio");
		menu.inicializarMenu(raiz, null, null, false, true, false, true, true);
		menu.configurarBuscar("Escriba l'expresión", 20, true, false);
		StringWriter pagina = new StringWriter();
		menu.generarMenu(Simulados.de(HttpServletResponse.class,
				Collections.singletonMap("getWriter", new PrintWriter(pagina))));
		// The apostrophe is escaped with a backslash inside the single-quoted JavaScript string.
		assertTrue(pagina.toString(), pagina.toString().contains("textoCajaBuscar ='Escriba l\\'expresión'"));
	}
}
