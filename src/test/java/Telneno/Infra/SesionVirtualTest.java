/*
 * Serves a small servlet from embedded Jetty with HTTP sessions enabled, and shows that two
 * virtual sessions can live side by side in one web session. Each virtual session is selected by
 * the idSesionVirtual parameter that encodeURL adds. A listener stored as an attribute runs when
 * its session is invalidated. Invalidating one session leaves the other readable. The invalidate
 * call answers "false" for the first session closed and "true" for the last.
 */
package Telneno.Infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import Telneno.Recursos.Menu.MenuArbol;
import ayuda.Web;

public class SesionVirtualTest {

	/**
	 * Listeners run on server threads while the test thread reads the list, hence a thread-safe
	 * list. It is static so the servlet instance Jetty creates can reach it.
	 */
	static final List<String> finalizadas = new CopyOnWriteArrayList<String>();

	/** Abre, lee e invalida sesiones virtuales como lo hace una aplicación. */
	public static class Servlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String op = req.getParameter("op");
			if (op.equals("abrir")) {
				SesionVirtual sesion = SesionVirtual.getSesion(req, true);
				final String dato = req.getParameter("dato");
				sesion.setAttribute("dato", dato);
				// The lambda captures this request's dato and records it when the session's
				// listener is fired.
				sesion.setAttribute("oyente", (SesionVirtualListener) () -> finalizadas.add(dato));
				resp.getWriter().print(SesionVirtual.encodeURL(sesion, resp, "/sv?op=leer"));
			} else if (op.equals("leer")) {
				// Without the true argument, null comes back when the URL names no live virtual
				// session; the servlet prints "ninguna" for that case.
				SesionVirtual sesion = SesionVirtual.getSesion(req);
				resp.getWriter().print(sesion == null ? "ninguna"
						: sesion.getAttribute("dato") + "|" + sesion.getContexto().getNavegador().getTipo() + "|"
								+ sesion.getContexto().getIp() + "|" + sesion.getContexto().isIpExterna());
			} else {
				resp.getWriter().print(SesionVirtual.invalidate(req));
			}
		}
	}

	@Test
	public void dosSesionesVirtualesEnUnaSesionWeb() throws Exception {
		ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
		contexto.addServlet(Servlet.class, "/sv");
		try (Web web = new Web(contexto)) {
			web.server.start();
			web.agente = "Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0";
			// La IP y su tipo son los de la conexión, no los que dice el cliente
			String urlA = web.get("/sv?op=abrir&dato=A&ip=10.9.8.7&ip_tipo=E").texto();
			String urlB = web.get("/sv?op=abrir&dato=B").texto();
			// The expected URL has an optional jsessionid path parameter, then a 40-hex-digit
			// virtual session id placed ahead of the original op=leer query.
			assertTrue(urlA, urlA.matches("/sv(;jsessionid=[^?]*)?\\?idSesionVirtual=[0-9a-f]{40}&op=leer"));
			assertEquals("A|" + MenuArbol.TIPO_NAVEGADOR_MZ + "|127.0.0.1|false", web.get(urlA).texto());
			assertEquals("B|" + MenuArbol.TIPO_NAVEGADOR_MZ + "|127.0.0.1|false", web.get(urlB).texto());

			// Changing only op keeps the virtual session id, so this invalidates session A alone.
			assertEquals("false", web.get(urlA.replace("op=leer", "op=salir")).texto());
			assertEquals("[A]", finalizadas.toString());
			// The same URL that worked before now finds no virtual session.
			assertEquals("ninguna", web.get(urlA).texto());
			assertEquals("B|" + MenuArbol.TIPO_NAVEGADOR_MZ + "|127.0.0.1|false", web.get(urlB).texto());
			assertEquals("true", web.get(urlB.replace("op=leer", "op=salir")).texto());
		}
	}
}
