/*
 * Routes each GET by its path info to a demonstration page built with the library's helpers. The
 * menu and chart pages write the whole response through their generators. Every other page sets an
 * HTML content type here and writes through one shared PrintWriter. Any path that is not
 * recognised, including the root, falls through to the start page, which counts visits in the
 * virtual session and builds links that carry it. POST requests come back from the captcha forms
 * and report the captcha result a filter leaves on the request, plus the uploaded file's name and
 * size.
 */
package ejemplo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import Telneno.Infra.SesionVirtual;
import Telneno.Recursos.Graficos.Graficos;
import Telneno.Recursos.Menu.Carpeta;
import Telneno.Recursos.Menu.MenuArbol;
import Telneno.Recursos.Ticker.TickerVertical;
import Telneno.Recursos.Transferencias.Transferencias;

/**
 * Ejemplo de uso de la biblioteca: abre una sesión virtual y escribe las páginas
 * que usan sus servlets y sus generadores de HTML.
 */
public class EjemploServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A request without extra path yields null, so it is treated as "/"; that matches no
		// branch and lands on the start page.
		String pagina = request.getPathInfo() == null ? "/" : request.getPathInfo();
		// These two branches return before the content type is set or a writer is taken, so the
		// response is left untouched for the library generator that writes it.
		if (pagina.equals("/menu")) {
			menu(request, response);
			return;
		} else if (pagina.equals("/graficos")) {
			// The raw parameter goes through unchanged; when it is absent, the chart method picks
			// the line chart.
			graficos(request.getParameter("tipo"), response);
			return;
		}
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		if (pagina.equals("/ticker")) {
			ticker(out);
		} else if (pagina.equals("/captcha")) {
			// Seen from the page URL context/ejemplo/captcha, the image source "../captcha"
			// resolves to context/captcha. The form action "captcha" resolves to
			// context/ejemplo/captcha, so the answer is posted back to this servlet's doPost.
			formularioCaptcha(out, "<img src=\"../captcha\" alt=\"captcha\">", "captcha");
		} else if (pagina.equals("/captchaLogico")) {
			formularioCaptcha(out, "<iframe src=\"../captchaLogico\" width=\"450\" height=\"70\"></iframe>",
					"captchaLogico");
		} else {
			// Reached for "/", for an unknown path, and for "/tareaLarga" or "/test" if they are
			// routed here.
			inicio(request, response, out);
		}
	}

	/** Página de inicio: los enlaces llevan la sesión virtual */
	private void inicio(HttpServletRequest request, HttpServletResponse response, PrintWriter out) {
		SesionVirtual oSesion = SesionVirtual.getSesion(request, true);
		Integer visitas = (Integer) oSesion.getAttribute("visitas");
		// The counter is absent on the first visit, so it starts at 1. After that it increases by
		// one, and it must be stored again because Integer is immutable.
		visitas = visitas == null ? 1 : visitas + 1;
		oSesion.setAttribute("visitas", visitas);
		// For a context path "/app", the first link becomes "/app/ejemplo/tareaLarga".
		String base = request.getContextPath() + "/ejemplo/";
		out.println("<html><head><title>Telneno: ejemplo</title></head><body>");
		out.println("<h1>Telneno</h1>");
		out.println("<p>Sesi&oacute;n virtual " + oSesion.getId() + ", visita " + visitas
				+ ", navegador de tipo " + oSesion.getContexto().getNavegador().getTipo() + "</p><ul>");
		// Each pair holds a path relative to the base and a label that already contains HTML
		// entities, so labels are printed without escaping.
		String[][] enlaces = { { "tareaLarga", "Tarea larga" }, { "test", "Autotest de recursos" },
				{ "captcha", "Captcha de imagen" }, { "captchaLogico", "Captcha l&oacute;gico" },
				{ "menu", "Men&uacute; en &aacute;rbol" }, { "ticker", "Pizarra vertical" },
				{ "graficos?tipo=0", "Gr&aacute;fico de l&iacute;neas" }, { "graficos?tipo=1", "Gr&aacute;fico de barras" },
				{ "graficos?tipo=2", "Gr&aacute;fico de sectores" } };
		for (String[] enlace : enlaces) {
			// encodeURL adds the virtual session identifier to every link (as an idSesionVirtual
			// query parameter, per the session test), so following a link reaches the same virtual
			// session.
			out.println("<li><a href=\"" + SesionVirtual.encodeURL(oSesion, response, base + enlace[0]) + "\">"
					+ enlace[1] + "</a></li>");
		}
		out.println("</ul></body></html>");
	}

	/** Menú en árbol con las páginas del ejemplo y enlaces externos, con búsqueda */
	private void menu(HttpServletRequest request, HttpServletResponse response) {
		SesionVirtual oSesion = SesionVirtual.getSesion(request, true);
		String base = request.getContextPath() + "/ejemplo/";
		MenuArbol menu = new MenuArbol();
		Carpeta raiz = menu.creaCarpeta("Telneno");
		menu.inicializarMenu(raiz, null, null, false, true, false, true, true);
		Carpeta paginas = menu.creaCarpeta("P&aacute;ginas del ejemplo");
		menu.insertar(raiz, paginas);
		String[][] enlaces = { { "tareaLarga", "Tarea larga" }, { "ticker", "Pizarra vertical" },
				{ "graficos?tipo=1", "Gr&aacute;fico de barras" } };
		for (String[] enlace : enlaces) {
			// Menu entries also get encoded URLs, so navigating from the menu keeps the virtual
			// session that getSesion opened above.
			menu.insertar(paginas, menu.creaDocumento(MenuArbol.DESTINO_MENU, true, enlace[1],
					SesionVirtual.encodeURL(oSesion, response, base + enlace[0])));
		}
		Carpeta externos = menu.creaCarpeta("Enlaces externos");
		menu.insertar(raiz, externos);
		menu.insertar(externos, menu.creaDocumento(MenuArbol.DESTINO_VENTANA, "_blank", false,
				"Especificaci&oacute;n de servlets", "jcp.org/en/jsr/detail?id=340"));
		// The menu is given the request before generarMenu writes the response.
		menu.ponNavegador(request);
		menu.generarMenu(response);
	}

	/** Página con una pizarra vertical de tres mensajes */
	private void ticker(PrintWriter out) {
		TickerVertical ticker = new TickerVertical(300, 60, "#ffffee", 800, 800);
		ticker.nuevoMensaje("Bienvenido al ejemplo de Telneno", 0);
		ticker.nuevoMensaje("Los mensajes entran por abajo", -1);
		ticker.nuevoMensaje("y salen por arriba", 1);
		// The script returned by dameJs goes in the head, and the ticker markup goes in the body
		// after it.
		out.println("<html><head><title>Pizarra vertical</title>" + TickerVertical.dameJs() + "</head><body>");
		for (Object linea : ticker.generarHtml()) {
			out.println(linea);
		}
		out.println("</body></html>");
	}

	/** Gráfico de líneas (0), barras (1) o sectores (2) de dos series */
	private void graficos(String tipo, HttpServletResponse response) {
		// A missing type selects graficoLineas. A type that is not a number makes parseInt throw
		// NumberFormatException, which leaves doGet uncaught.
		Graficos grafico = new Graficos(tipo == null ? Graficos.graficoLineas : Integer.parseInt(tipo), 300, 400,
				"Ventas");
		// Four X labels, matching the four values given for each series below.
		grafico.ponLeyendaX(new Vector<String>(Arrays.asList("Ene", "Feb", "Mar", "Abr")), "Mes");
		grafico.ponLeyendaY(0, 100, 20, "Unidades");
		grafico.ponValores(new Vector<String>(Arrays.asList("10", "40", "55", "80")), "Norte", 200, 0, 0);
		grafico.ponValores(new Vector<String>(Arrays.asList("60", "50", "30", "20")), "Sur", 0, 0, 200);
		grafico.generarHtml(response);
	}

	/** Formulario que envía la respuesta del captcha, con un fichero, a través de CaptchaFiltro */
	private void formularioCaptcha(PrintWriter out, String captcha, String accion) {
		out.println("<html><head><title>Captcha</title></head><body>");
		// multipart/form-data is required because the form carries a file along with the typed
		// answer; doPost reads both through Transferencias.
		out.println("<form method=\"post\" action=\"" + accion + "\" enctype=\"multipart/form-data\">");
		out.println(captcha + "<br>");
		out.println("<input type=\"text\" name=\"captcha\"> <input type=\"file\" name=\"fichero\">");
		out.println("<input type=\"submit\" value=\"Enviar\"></form></body></html>");
	}

	/** Resultado del captcha que ha dejado CaptchaFiltro, y el fichero que acompañaba al formulario */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>Captcha</title></head><body>");
		// If no filter set the attribute, string concatenation prints "captchaValido=null".
		out.println("<p>captchaValido=" + request.getAttribute("captchaValido") + "</p>");
		try {
			Transferencias oTransferencias = new Transferencias(getServletConfig(), request, response);
			// The file line is written only for a multipart request whose "fichero" field names a
			// file.
			if (oTransferencias.isMultiPart() && oTransferencias.getNombreArchivo("fichero") != null) {
				// The ampersand is replaced first, so the entities produced by the two later
				// replacements are not escaped a second time.
				out.println("<p>fichero=" + oTransferencias.getNombreArchivo("fichero").replace("&", "&amp;")
						.replace("<", "&lt;").replace(">", "&gt;") + " ("
						+ oTransferencias.getTamanoArchivo("fichero") + " bytes)</p>");
			}
		} catch (Exception e) {
			// Any failure from Transferencias is rethrown as ServletException, after the opening
			// HTML and the captcha line are already written.
			throw new ServletException(e);
		}
		out.println("</body></html>");
	}
}
