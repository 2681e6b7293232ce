package ejemplo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import Telneno.Infra.SesionVirtual;
import Telneno.Recursos.Transferencias.Transferencias;

/**
 * Ejemplo de uso de la biblioteca: abre una sesión virtual y escribe las páginas
 * que usan sus servlets y sus generadores de HTML.
 */
public class EjemploServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String pagina = request.getPathInfo() == null ? "/" : request.getPathInfo();
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		if (pagina.equals("/captcha")) {
			formularioCaptcha(out, "<img src=\"../captcha\" alt=\"captcha\">", "captcha");
		} else if (pagina.equals("/captchaLogico")) {
			formularioCaptcha(out, "<iframe src=\"../captchaLogico\" width=\"450\" height=\"70\"></iframe>",
					"captchaLogico");
		} else {
			inicio(request, response, out);
		}
	}

	/** Página de inicio: los enlaces llevan la sesión virtual */
	private void inicio(HttpServletRequest request, HttpServletResponse response, PrintWriter out) {
		SesionVirtual oSesion = SesionVirtual.getSesion(request, true);
		Integer visitas = (Integer) oSesion.getAttribute("visitas");
		visitas = visitas == null ? 1 : visitas + 1;
		oSesion.setAttribute("visitas", visitas);
		String base = request.getContextPath() + "/ejemplo/";
		out.println("<html><head><title>Telneno: ejemplo</title></head><body>");
		out.println("<h1>Telneno</h1>");
		out.println("<p>Sesi&oacute;n virtual " + oSesion.getId() + ", visita " + visitas
				+ ", navegador de tipo " + oSesion.getContexto().getNavegador().getTipo() + "</p><ul>");
		String[][] enlaces = { { "tareaLarga", "Tarea larga" }, { "test", "Autotest de recursos" },
				{ "captcha", "Captcha de imagen" }, { "captchaLogico", "Captcha l&oacute;gico" } };
		for (String[] enlace : enlaces) {
			out.println("<li><a href=\"" + SesionVirtual.encodeURL(oSesion, response, base + enlace[0]) + "\">"
					+ enlace[1] + "</a></li>");
		}
		out.println("</ul></body></html>");
	}

	/** Formulario que envía la respuesta del captcha, con un fichero, a través de CaptchaFiltro */
	private void formularioCaptcha(PrintWriter out, String captcha, String accion) {
		out.println("<html><head><title>Captcha</title></head><body>");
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
		out.println("<p>captchaValido=" + request.getAttribute("captchaValido") + "</p>");
		try {
			Transferencias oTransferencias = new Transferencias(getServletConfig(), request, response);
			if (oTransferencias.isMultiPart() && oTransferencias.getNombreArchivo("fichero") != null) {
				out.println("<p>fichero=" + oTransferencias.getNombreArchivo("fichero") + " ("
						+ oTransferencias.getTamanoArchivo("fichero") + " bytes)</p>");
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
		out.println("</body></html>");
	}
}
