/*
 * Builds line, bar and pie charts, turns each into an applet page, and paints that page through
 * VisorApplets to check the rendered pixels. The page's CODEBASE points at a web server shared by
 * the class. grafico and html produce the page and pagina saves it to a temporary file. pinta
 * renders a page and checks its size, both series colours and the background. pintaEjemplo runs
 * the same checks on the example page that the application serves.
 */
package Telneno.Recursos.Graficos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ayuda.Web;
import stubs.VisorApplets;

/**
 * La aplicación web sirve las clases de los applets donde apunta el CODEBASE de sus páginas.
 * Se ejecuta con pantalla (xvfb-run): java.applet no funciona sin ella.
 */
public class GraficosTest {

	/**
	 * ROJO and AZUL are the colours given to the Norte and Sur series in grafico, so counting
	 * exact pixels of each colour shows how much of that series was drawn.
	 */
	private static final Color ROJO = new Color(200, 0, 0);
	private static final Color AZUL = new Color(0, 0, 200);

	private static Web web;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void arranca() throws Exception {
		// Every test reaches this server through the static field; it is started once here and
		// closed in para.
		web = new Web("src/main/webapp", "target/applets");
	}

	@AfterClass
	public static void para() throws Exception {
		web.close();
	}

	private static Graficos grafico(int clase) {
		// pinta expects an image 400 wide and 300 high, so of these two sizes 300 becomes the
		// height and 400 the width.
		Graficos grafico = new Graficos(clase, 300, 400, "Ventas");
		grafico.ponLeyendaX(new Vector<String>(Arrays.asList("Ene", "Feb", "Mar", "Abr")), "Mes");
		grafico.ponLeyendaY(0, 100, 20, "Unidades");
		// The null third value leaves a gap in the Norte series, which
		// lineasConSegundoEjeYSinUnirNulos depends on. This colour is given as three numbers, and
		// the next one as a single comma-separated string.
		grafico.ponValores(new Vector<String>(Arrays.asList("10", "40", null, "80")), "Norte", 200, 0, 0);
		grafico.ponValores(new Vector<String>(Arrays.asList("60", "50", "30", "20")), "Sur", "0,0,200");
		return grafico;
	}

	/** El applet de un gráfico con CODEBASE en la aplicación web */
	private static String html(Graficos grafico) {
		StringWriter html = new StringWriter();
		// The server's root URL is passed here and becomes the base for the applet's CODEBASE.
		grafico.generarHtml(new PrintWriter(html, true), web.url("/"));
		return html.toString();
	}

	/** La dirección de una página guardada en un fichero */
	private URL pagina(String html) throws Exception {
		// Each call creates a new, uniquely named file, so one test can save several pages.
		File fichero = tmp.newFile();
		Files.write(fichero.toPath(), html.getBytes(StandardCharsets.UTF_8));
		return fichero.toURI().toURL();
	}

	private static int pixeles(BufferedImage imagen, Color color) {
		int n = 0;
		for (int x = 0; x < imagen.getWidth(); x++) {
			for (int y = 0; y < imagen.getHeight(); y++) {
				// Only exact RGB matches are counted, and pixels blended at line edges are left
				// out, which is why pinta uses thresholds rather than exact totals.
				if (imagen.getRGB(x, y) == color.getRGB()) {
					n++;
				}
			}
		}
		return n;
	}

	private static BufferedImage pinta(URL pagina) throws Exception {
		BufferedImage imagen = VisorApplets.pinta(pagina);
		assertEquals(400, imagen.getWidth());
		assertEquals(300, imagen.getHeight());
		// More than 30 pixels of each colour means both series were drawn.
		assertTrue(pixeles(imagen, ROJO) > 30);
		assertTrue(pixeles(imagen, AZUL) > 30);
		// A white pixel near the corner shows that the background was painted.
		assertEquals(Color.WHITE.getRGB(), imagen.getRGB(1, 1));
		return imagen;
	}

	private static BufferedImage pintaEjemplo(int tipo, String applet) throws Exception {
		String ruta = "/ejemplo/graficos?tipo=" + tipo;
		String html = web.get(ruta).texto();
		// The page must name the applet class for this chart type and use "/" as its CODEBASE; the
		// HTML is passed as the failure message.
		assertTrue(html, html.contains("<APPLET CODE=\"Telneno.Recursos.Graficos." + applet + ".class\" CODEBASE=\"/\""));
		return pinta(new URL(web.url(ruta)));
	}

	@Test
	public void lineasBarrasYSectoresDelEjemploConLosColoresDeSusSeries() throws Exception {
		pintaEjemplo(Graficos.graficoLineas, "Lineas");
		pintaEjemplo(Graficos.graficoBarras, "Barras");
		BufferedImage sectores = pintaEjemplo(Graficos.graficoSectores, "Sectores");
		// Norte suma 185 y Sur 160: el sector rojo es mayor
		assertTrue(pixeles(sectores, ROJO) > pixeles(sectores, AZUL));
		// The server-side Graficos class must not be downloadable; only the applet classes are
		// served.
		assertEquals(404, web.get("/Telneno/Recursos/Graficos/Graficos.class").estado);
	}

	@Test
	public void escalaSinMinimoNiMaximoConValoresNegativos() {
		// With minimum, maximum and step all 0, the scale takes its range from the data. The null
		// is skipped and the lowest value, -80, becomes the minimum. The maximum stays 0 even
		// though the largest value is -10.
		GraficoApplet.Escala eje = new GraficoApplet.Escala(0, 0, 0,
				Arrays.asList(new Double[] { -10.0, null, -80.0 }, new Double[] { -30.0 }));
		assertEquals(-80, eje.minimo, 0);
		assertEquals(0, eje.maximo, 0);
	}

	@Test
	public void lineasConSegundoEjeYSinUnirNulos() throws Exception {
		Graficos grafico = grafico(Graficos.graficoLineas);
		grafico.ponLeyendaY2(new Vector<String>(Arrays.asList("0", "50", "100")), "Porcentaje");
		grafico.inicializar(0, 0, 0, 5);
		String html = html(grafico);
		assertTrue(html.contains("<PARAM name=\"graphtype\" value=\"2\">"));
		assertFalse(html.contains("numgraf"));
		// unida is the same chart without the second axis or the inicializar call. cortada must
		// show fewer red pixels, meaning the red line is broken around Norte's null rather than
		// drawn across it.
		BufferedImage unida = pinta(pagina(html(grafico(Graficos.graficoLineas))));
		BufferedImage cortada = pinta(pagina(html));
		assertTrue(pixeles(cortada, ROJO) < pixeles(unida, ROJO));
	}
}
