/*
 * STAND-IN (stub): the browser's applet host. No browser runs applets any more, so this small
 * program takes the place of the one that showed the pages of Telneno.Recursos.Graficos: it reads
 * the <APPLET> element of a page (CODE, WIDTH, HEIGHT and its PARAMs), gives the applet an
 * AppletStub with those parameters, runs init() and paints it into an image.
 * java.applet needs a display: run it under xvfb-run.
 * Run: xvfb-run -a java -cp target/classes stubs/VisorApplets.java pagina.html grafico.png
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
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

	/** Pinta el primer applet de la página en una imagen del tamaño que pide. */
	public static BufferedImage pinta(String html, URL base) throws Exception {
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
		Applet grafico = (Applet) Class.forName(atributos.get("CODE").replaceAll("\\.class$", ""))
				.getDeclaredConstructor().newInstance();
		grafico.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String nombre) {
				return parametros.get(nombre);
			}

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
		return imagen;
	}

	public static void main(String[] args) throws Exception {
		File pagina = new File(args[0]);
		String html = new String(Files.readAllBytes(pagina.toPath()), StandardCharsets.UTF_8);
		ImageIO.write(pinta(html, pagina.toURI().toURL()), "png", new File(args[1]));
	}
}
