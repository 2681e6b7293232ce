package Telneno.Recursos.Graficos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import stubs.VisorApplets;

/** Se ejecuta con pantalla (xvfb-run): java.applet no funciona sin ella. */
public class GraficosTest {

	private static final Color ROJO = new Color(200, 0, 0);
	private static final Color AZUL = new Color(0, 0, 200);

	private static Graficos grafico(int clase) {
		Graficos grafico = new Graficos(clase, 300, 400, "Ventas");
		grafico.ponLeyendaX(new Vector<String>(Arrays.asList("Ene", "Feb", "Mar", "Abr")), "Mes");
		grafico.ponLeyendaY(0, 100, 20, "Unidades");
		grafico.ponValores(new Vector<String>(Arrays.asList("10", "40", null, "80")), "Norte", 200, 0, 0);
		grafico.ponValores(new Vector<String>(Arrays.asList("60", "50", "30", "20")), "Sur", "0,0,200");
		return grafico;
	}

	private static String html(Graficos grafico) {
		StringWriter html = new StringWriter();
		grafico.generarHtml(new PrintWriter(html, true));
		return html.toString();
	}

	private static int pixeles(BufferedImage imagen, Color color) {
		int n = 0;
		for (int x = 0; x < imagen.getWidth(); x++) {
			for (int y = 0; y < imagen.getHeight(); y++) {
				if (imagen.getRGB(x, y) == color.getRGB()) {
					n++;
				}
			}
		}
		return n;
	}

	private static BufferedImage pinta(String html, String applet) throws Exception {
		assertTrue(html, html.contains("<APPLET CODE=\"Telneno.Recursos.Graficos." + applet + ".class\""));
		BufferedImage imagen = VisorApplets.pinta(html, null);
		assertEquals(400, imagen.getWidth());
		assertEquals(300, imagen.getHeight());
		assertTrue(applet, pixeles(imagen, ROJO) > 30);
		assertTrue(applet, pixeles(imagen, AZUL) > 30);
		assertEquals(Color.WHITE.getRGB(), imagen.getRGB(1, 1));
		return imagen;
	}

	@Test
	public void lineasBarrasYSectoresConLosColoresDeSusSeries() throws Exception {
		pinta(html(grafico(Graficos.graficoLineas)), "Lineas");
		pinta(html(grafico(Graficos.graficoBarras)), "Barras");
		BufferedImage sectores = pinta(html(grafico(Graficos.graficoSectores)), "Sectores");
		// Norte suma 130 y Sur 160: el sector azul es mayor
		assertTrue(pixeles(sectores, AZUL) > pixeles(sectores, ROJO));
	}

	@Test
	public void lineasConSegundoEjeYSinUnirNulos() throws Exception {
		Graficos grafico = grafico(Graficos.graficoLineas);
		grafico.ponLeyendaY2(new Vector<String>(Arrays.asList("0", "50", "100")), "Porcentaje");
		grafico.inicializar(0, 0, 0, 5);
		String html = html(grafico);
		assertTrue(html.contains("<PARAM name=\"graphtype\" value=\"2\">"));
		assertFalse(html.contains("numgraf"));
		BufferedImage unida = pinta(html(grafico(Graficos.graficoLineas)), "Lineas");
		BufferedImage cortada = pinta(html, "Lineas");
		assertTrue(pixeles(cortada, ROJO) < pixeles(unida, ROJO));
	}
}
