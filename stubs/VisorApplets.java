/*
 * STAND-IN (stub): the browser's applet host. No browser runs applets any more, so this small
 * program takes the place of the one that showed the pages of Telneno.Recursos.Graficos: as a
 * browser does, it reads the page from its address, takes its <APPLET> element (CODE, CODEBASE,
 * WIDTH, HEIGHT and its PARAMs), loads the applet class from CODEBASE resolved against the page's
 * address, gives it an AppletStub with those parameters, runs init() and paints it into an image.
 * java.applet needs a display: run it under xvfb-run.
 * Run: xvfb-run -a java stubs/VisorApplets.java 'http://localhost:8080/ejemplo/graficos?tipo=1' grafico.png
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@SuppressWarnings("removal")
public class VisorApplets {

	private static final Pattern APPLET = Pattern.compile("<APPLET\\s([^>]*)>(.*?)</APPLET>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ATRIBUTO = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
	private static final Pattern PARAM = Pattern.compile("<PARAM\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"",
			Pattern.CASE_INSENSITIVE);

	/** Pinta el primer applet de la página, leída de la dirección dada, en una imagen del tamaño que pide. */
	public static BufferedImage pinta(final URL pagina) throws Exception {
		String html;
		try (Scanner lector = new Scanner(pagina.openStream(), "UTF-8")) {
			html = lector.useDelimiter("\\A").next();
		}
		Matcher applet = APPLET.matcher(html);
		if (!applet.find()) {
			throw new IllegalArgumentException("La página no tiene ningún <APPLET>");
		}
		Map<String, String> atributos = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Matcher m = ATRIBUTO.matcher(applet.group(1)); m.find();) {
			atributos.put(m.group(1), m.group(2));
		}
		final Map<String, String> parametros = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Matcher m = PARAM.matcher(applet.group(2)); m.find();) {
			parametros.put(m.group(1), m.group(2));
		}
		int ancho = Integer.parseInt(atributos.get("WIDTH"));
		int alto = Integer.parseInt(atributos.get("HEIGHT"));
		// sin CODEBASE, la carpeta de la página; la clase solo se busca allí, no en el class-path
		String codebase = atributos.containsKey("CODEBASE") ? atributos.get("CODEBASE") : ".";
		final URL base = new URL(pagina, codebase.endsWith("/") ? codebase : codebase + "/");
		URLClassLoader cargador = new URLClassLoader(new URL[] { base }, null);
		Applet grafico = (Applet) cargador.loadClass(atributos.get("CODE").replaceAll("\\.class$", ""))
				.getDeclaredConstructor().newInstance();
		grafico.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return pagina;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String nombre) {
				return parametros.get(nombre);
			}

			// A browser supplies an AppletContext, but this stub returns null, so an applet that
			// uses getAppletContext() fails with a NullPointerException.
			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int w, int h) {
			}
		});
		grafico.setSize(ancho, alto);
		grafico.init();
		grafico.start();
		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = imagen.createGraphics();
		grafico.paint(g);
		g.dispose();
		grafico.stop();
		grafico.destroy();
		cargador.close();
		return imagen;
	}

	public static void main(String[] args) throws Exception {
		ImageIO.write(pinta(new URL(args[0])), "png", new File(args[1]));
	}
}
