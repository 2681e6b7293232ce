/*
 * Checks that /ejemplo/test reports the /imagenes resource with status 0 when the app serves
 * src/main/webapp, and with status 1 and a missing-folder message otherwise.
 */
package Telneno.test;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ayuda.Web;

public class TestServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void informaDelRecursoPresenteYDelAusente() throws Exception {
		try (Web web = new Web()) {
			String ok = new String(web.get("/ejemplo/test").bytes, StandardCharsets.ISO_8859_1);
			assertTrue(ok, ok.matches("0\\|\\d+\\|\\d+\\|7\u00b7/imagenes\u00b70\u00b7"));
		}
		// An empty temporary folder as the only web root leaves /imagenes absent.
		try (Web web = new Web(tmp.getRoot().getPath())) {
			String error = new String(web.get("/ejemplo/test").bytes, StandardCharsets.ISO_8859_1);
			assertTrue(error, error.matches("1\\|\\d+\\|\\d+\\|7\u00b7/imagenes\u00b71\u00b7No existe la carpeta .*"));
		}
	}
}
