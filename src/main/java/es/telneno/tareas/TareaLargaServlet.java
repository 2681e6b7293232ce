package es.telneno.tareas;

import Telneno.Infra.SesionVirtual;

import es.telneno.util.URLSegura;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet de tareas que tardan mucho tiempo y pueden presentar problemas de 
 * saturación del umbral de espera.
 * 
 * Su finalidad es ejecutar el 'run' de la tarea y mantener ocupado al usuario mediante una página html
 * hasta que la tarea haya concluído, saltando entonces hacia 'tareaFin', un método abstracto implementado
 * en el proyecto concreto de trabajo.
 * 
 * Utilización:
 * 		Se implementa una clase que extienda 'TareaLargaServlet'
 * 		
 * 		Se invoca a la tarea y se consulta su estado mediante:
 * 			oServlet.service(request,response)
 * 			Este método controla el avance de la tarea, si está concluida se salta a 'tareaFin'.
 * 			Si aún no ha concluido, responde con una página que se recarga de modo automático
 * 			cada retardo indicado, de modo que en cuanto la tarea concluya se salta a 'tareaFin'.
 * 
 *
 */
 public abstract class TareaLargaServlet
	extends HttpServlet {
	
	private static final long serialVersionUID = 4750456892829199970L;
	
	// El nombre del parámetro que el servlet utiliza para preguntar por el estado de una tarea
	public static String parametroIdTarea = "idTareaLarga";
	
	/**
	 * Seconds, used whenever a task's getRetardo returns 0 or less.
	 */
	public static int retardoDft = 5;
	/**
	 * These defaults are written into the page as HTML without escaping, hence the entities.
	 */
	public static String tituloVentanaDft = "Proceso en Ejecuci&oacute;n";
	public static String litCargandoDft = "Cargando ...&nbsp";
	public static String litCargandoSubDft = "por favor, espere mientras se completa la carga";
	public static String litErrorDft = "Se han producido errores en la carga";
	public static String litErrorNoTareaDft = "No se ha encontrado ninguna tarea pendiente";
	public static String imagenDft = "../imagenes/cargando.gif";

	public TareaLargaServlet() {
		super();
	}

	/**
	 * A request without parametroIdTarea starts a new task and waits up to its retardo seconds. A
	 * request with it looks the task up in the session. The reply is tareaFin, an error page or a
	 * self-refreshing waiting page.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			
			SesionVirtual oSesion = SesionVirtual.getSesion(request);
			if(oSesion == null)
				throw new ServletException(litErrorDft);
			
			String oUrl = null;
			TareaLarga oTarea=null;
				
			String idTarea = request.getParameter(parametroIdTarea);
			if(idTarea==null) {
					
				oTarea = tareaInicio(request,oSesion);
				if(oTarea==null)
					throw new ServletException(litErrorDft);
				
				// Se deja en la página la posibilidad de que el usuario pida por el estado de la tarea
				// durante el tiempo que dure la ejecución
				idTarea = "tl"+System.currentTimeMillis();
				// Only built on the first request. Later polls have no URL here and reload the
				// current one, which already carries the id.
				oUrl = SesionVirtual.encodeURL(request,response,getUrlRellamada(request)+"?"+parametroIdTarea+"="+idTarea);
			
				// Se almacena la tarea en la variable de sesión
				oSesion.setAttribute(idTarea,oTarea);
				
				// Se arranca el thread de ejecución de la tarea durante el tiempo que se espera y se muestra
				// la página html recargable
				Thread t = new Thread(oTarea);
				t.start();
				// Waits in one-second steps for up to retardo seconds and stops early on end or
				// error, so a short task is answered by this same request. For example, retardo 0
				// gives at most 5 checks.
				int nI = oTarea.getRetardo()<=0?retardoDft:oTarea.getRetardo();
				while(nI>0) {
					try {
						// An interrupt is ignored, and the countdown just continues.
						Thread.sleep(1000);
					} catch(InterruptedException e) {
					}
					if(oTarea.isFin() || oTarea.isError())
						break;
					nI--;
				}
					
			} else {
				
				// Null if the id is unknown, the session is different, or the task was already
				// removed after ending or failing.
				oTarea = (TareaLarga)oSesion.getAttribute(idTarea);
					
			}

			if(oTarea==null) {
					
				response.setContentType("text/html");
				// Uses default title and styles, since no task supplies them.
				tareaError(response.getOutputStream(), true, null, null, null, litErrorNoTareaDft);

			} else if(oTarea.isFin()) {
					
				// Removed before tareaFin, so reloading the same URL afterwards shows the "no
				// task" page instead of running tareaFin again.
				oSesion.removeAttribute(idTarea);
				tareaFin(response,oTarea);
				
			} else {
					
				response.setContentType("text/html");
				if(oTarea.isError()) {
					// Removed so later polls stop reporting this error and get the "no task" page.
					oSesion.removeAttribute(idTarea);
					tareaError(response.getOutputStream(), oTarea.isVisual(), oTarea.getTituloVentana(), oTarea.getCss(), oTarea.getHtmlError(), oTarea.getLiteralError());
				} else {
					tareaEjecutando(response.getOutputStream(), oUrl, oTarea.getRetardo(), oTarea.isVisual(), oTarea.getTituloVentana(), oTarea.getCss(), oTarea.getHtmlCargando(), oTarea.getImagen(), oTarea.getLiteralCargando(), oTarea.getLiteralCargandoSub());
				}

			}
			
	}
		
	/**
	 * Without a URL, the refresh reloads the current address. In non-visual mode the page holds
	 * only the refresh header.
	 */
	private void tareaEjecutando(ServletOutputStream out, String url, int retardo, boolean visual, String tituloVentana, String css, String innerHtml, String imagen, String litCargando, String litCargandoSub)
		throws IOException {
			
		out.println("<html>");
		out.println("<head>");

		if(url==null) {
			out.println("<meta http-equiv=\"Refresh\" content=\""+(retardo<=0?retardoDft:retardo)+"\">");
		} else {
			out.println("<meta http-equiv=\"Refresh\" content=\""+(retardo<=0?retardoDft:retardo)+"; URL="+url+"\">");
		}
		if(visual) {
			out.println("<title>"+(tituloVentana!=null && !tituloVentana.equals("")?tituloVentana:tituloVentanaDft)+"</title>");
			if(css!=null && !css.equals("")) {
				out.println("<link rel='stylesheet' href='"+css+"' TYPE='text/css'>");
			} else {
				out.println("<STYLE TYPE=\"text/css\">");
				out.println(".cargando { font-family : helvetica, sans-serif, arial; font-size : 12px; color : #a0a0a0; }");
				out.println(".cargando_sub { font-family : helvetica, sans-serif, arial; font-size : 10px; color : #a0a0a0; }");
				out.println("</STYLE>");
			}
			out.println("</head>");
			out.println("<body>");
			// Used as is when not null, so an empty string shows an empty body.
			if(innerHtml!=null) {
				out.println(innerHtml);
				
			} else {
				out.println("<table border='0' height='100%' width='100%' cellspacing='0' cellpadding='0'>");
				out.println("<tr>");
				out.println("<td width='100%' height='100%' align='center' valign='center'>");
				out.println("<table border='0' cellpadding='2' cellspacing='0'>");
				out.println("<tr>");
				// Literals are only checked for null, so an empty string prints nothing, while a
				// blank title, css or image falls back to the defaults.
				out.println("<td align='left'><div class='cargando'>"+(litCargando!=null?litCargando:litCargandoDft)+"</div></td>");
				out.println("<td valign='center'><IMG src='"+(imagen!=null && !imagen.equals("")?imagen:imagenDft)+"'></td>");
				out.println("<tr><td colspan=2 align=right class='cargando_sub'>"+(litCargandoSub!=null?litCargandoSub:litCargandoSubDft)+"</td></tr>");
				out.println("</tr>");
				out.println("</table>");
				out.println("</td>");
				out.println("</tr>");
				out.println("</table>");
			}
		} else {
			out.println("</head>");
			out.println("<body>");
		}
		
		out.println("</body>");
		out.println("</html>");
		// Closes the response stream, so nothing can be written after this page.
		out.close();
			
	}
	/**
	 * Same layout as tareaEjecutando but without a refresh header, so the page stays until the
	 * user moves on.
	 */
	private void tareaError(ServletOutputStream out, boolean visual, String tituloVentana, String css, String innerHtml, String litError)
		throws IOException {
			
		out.println("<html>");
		out.println("<head>");

		if(visual) {
			out.println("<title>"+(tituloVentana!=null && !tituloVentana.equals("")?tituloVentana:tituloVentanaDft)+"</title>");
			if(css!=null && !css.equals("")) {
				out.println("<link rel='stylesheet' href='"+css+"' TYPE='text/css'>");
			} else {
				out.println("<STYLE TYPE=\"text/css\">");
				out.println(".cargando_error { font-family : helvetica, sans-serif, arial; font-size : 12px; color : #a0a0a0; }");
				out.println("</STYLE>");
			}
			out.println("</head>");
			out.println("<body>");
			if(innerHtml!=null) {
				out.println(innerHtml);
				
			} else {
				out.println("<table border='0' height='100%' width='100%' cellspacing='0' cellpadding='0'>");
				out.println("<tr><td align=center class='cargando_error'>"+(litError!=null?litError:litErrorDft)+"</td></tr>");
				out.println("</table>");
			}
		} else {
			out.println("</head>");
			out.println("<body>");
		}
		
		out.println("</body>");
		out.println("</html>");
		out.close();
			
	}

	/*
	 * Utilizado para formar la Url de rellamada a este mismo servlet
	 * Por defecto, la Url de la página de entrada WEB.
	 */
	public String getUrlRellamada(HttpServletRequest request) {
		
		// Overridable when the servlet is reached through an address other than the incoming
		// request URL.
		return URLSegura.getRequestURL(request);
		
	}

	/*
	 * Utilizado para iniciar la tarea desde el cuerpo de servlet y almacenar 
	 * los parámetros que se precisen en el objeto tarea para restaurarlos en 'tareaFin'
	 */
	public abstract TareaLarga tareaInicio(HttpServletRequest request, SesionVirtual oSesion);
	
	/*
	 * Utilizado cuando se ha concluído la tarea, desde el cuerpo del servlet
	 */
	public abstract void tareaFin(HttpServletResponse response, TareaLarga oTarea);
	
}
