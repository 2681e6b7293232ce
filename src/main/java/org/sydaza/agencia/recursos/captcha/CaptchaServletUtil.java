package org.sydaza.agencia.recursos.captcha;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/**
 * Escritura en la respuesta de los captchas que genera <i>CaptchaServlet</i>:
 * la imagen (PNG) o la página que se muestra en un iframe con la pregunta.
 * Ninguna de las dos se guarda en caché.
 */
public final class CaptchaServletUtil
{
	/**
	 * This class has only static methods and is never instantiated.
	 */
	private CaptchaServletUtil()
	{
	}

	/** Escribe la imagen del captcha en formato PNG
	 */
	public static void writeImage(HttpServletResponse response, BufferedImage imagen) throws IOException
	{
		// The headers go first: once the image is being written the response may be committed, and
		// later headers are ignored.
		sinCache(response);
		response.setContentType("image/png");
		ImageIO.write(imagen, "png", response.getOutputStream());
	}

	/** Escribe la página del iframe: el literal y, si no es null, la pregunta
	 * en una segunda línea
	 */
	public static void writeIFrame(HttpServletResponse response, String literal, String pregunta) throws IOException
	{
		sinCache(response);
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>");
		out.println("<p>" + escapa(literal) + (pregunta == null ? "" : "<br>" + escapa(pregunta)) + "</p>");
		out.println("</body></html>");
		out.flush();
	}

	private static void sinCache(HttpServletResponse response)
	{
		response.setHeader("Cache-Control", "private,no-cache,no-store");
		response.setHeader("Pragma", "no-cache");
		// Expires is set to epoch 0, a date already in the past.
		response.setDateHeader("Expires", 0);
	}

	private static String escapa(String texto)
	{
		// String.valueOf turns a null literal into "null" instead of throwing. "&" is replaced
		// first so the later entities stay intact.
		return String.valueOf(texto).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
