/*
 * Drives the long-task servlet through its reload cycle. It starts from the link on /ejemplo and
 * follows the one-second meta refresh until the result appears. It then checks that the result is
 * given only once and that a request without parameters fails with 500.
 */
package es.telneno.tareas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import ayuda.Web;

public class TareaLargaServletTest {

	private static String busca(String regex, String texto) {
		Matcher m = Pattern.compile(regex).matcher(texto);
		assertTrue(texto, m.find());
		return m.group(1);
	}

	@Test
	public void paginaQueSeRecargaHastaElResultado() throws Exception {
		try (Web web = new Web()) {
			String tarea = busca("href=\"([^\"]*/tareaLarga[^\"]*)\"", web.get("/ejemplo").texto());
			String espera = web.get(tarea + "&segundos=3").texto();
			String rellamada = busca("content=\"1; URL=([^\"]*)\"", espera);
			assertTrue(rellamada, rellamada.contains("idTareaLarga=tl"));
			assertTrue(espera.contains("<IMG src='../imagenes/cargando.gif'>"));
			assertEquals(200, web.get("/imagenes/cargando.gif").estado);

			String pagina = web.get(rellamada).texto();
			// Up to 20 polls of 500 ms give the 3-second task about ten seconds to finish.
			for (int i = 0; i < 20 && !pagina.contains("Resultado"); i++) {
				Thread.sleep(500);
				pagina = web.get(rellamada).texto();
			}
			assertTrue(pagina, pagina.contains("Resultado: 6"));
			assertTrue(web.get(rellamada).texto().contains(TareaLargaServlet.litErrorNoTareaDft));
			assertEquals(500, web.get("/ejemplo/tareaLarga").estado);
		}
	}
}
