/*
 * Implements the two callbacks of the library's long-task servlet. The first builds a counting
 * task from the request, and the second writes its result once the task has ended. Cuenta runs on
 * its own thread, adding 1 to n and sleeping one second per step. It reports progress through
 * volatile flags that other threads poll.
 */
package ejemplo;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import Telneno.Infra.SesionVirtual;
import es.telneno.tareas.TareaLarga;
import es.telneno.tareas.TareaLargaServlet;

/**
 * Ejemplo de tarea larga: cuenta durante unos segundos (parámetro "segundos",
 * 3 por defecto) mientras el servlet muestra la página que se recarga.
 */
public class TareaLargaEjemplo extends TareaLargaServlet {

	private static final long serialVersionUID = 1L;

	public TareaLarga tareaInicio(HttpServletRequest request, SesionVirtual oSesion) {
		String segundos = request.getParameter("segundos");
		// The parameter defaults to 3, which gives a result of 1+2+3=6. A value that is not a
		// number throws NumberFormatException.
		return new Cuenta(segundos == null ? 3 : Integer.parseInt(segundos));
	}

	public void tareaFin(HttpServletResponse response, TareaLarga oTarea) {
		response.setContentType("text/html; charset=UTF-8");
		try {
			// The cast assumes the task handed back is the Cuenta that tareaInicio created.
			response.getWriter().println("<html><body><p>Resultado: " + ((Cuenta) oTarea).resultado
					+ "</p></body></html>");
		} catch (IOException e) {
			// The callback cannot throw IOException, so the write failure is wrapped in an
			// unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/** La tarea: suma los números de 1 a n, uno por segundo */
	static class Cuenta implements TareaLarga {

		private static final long serialVersionUID = 1L;

		private final int segundos;
		/**
		 * volatile, because run sets these flags on the task thread while isFin and isError are
		 * read from request threads.
		 */
		private volatile boolean fin;
		private volatile boolean error;
		private long resultado;

		Cuenta(int segundos) {
			this.segundos = segundos;
		}

		public void run() {
			try {
				// With segundos=4, the task finishes after about four seconds with a result of 10.
				// Zero or a negative count skips the loop, so fin is set at once with a result of
				// 0.
				for (int i = 1; i <= segundos; i++) {
					Thread.sleep(1000);
					resultado += i;
				}
				fin = true;
			} catch (InterruptedException e) {
				// On interruption only error is set: fin stays false, and the partial sum stays in
				// resultado.
				error = true;
			}
		}

		public int getRetardo() {
			return 1;
		}

		public String getTituloVentana() {
			return null;
		}

		public String getCss() {
			return null;
		}

		public String getImagen() {
			return null;
		}

		public String getHtmlCargando() {
			return null;
		}

		public String getLiteralCargando() {
			return null;
		}

		public String getLiteralCargandoSub() {
			return null;
		}

		public String getHtmlError() {
			return null;
		}

		public String getLiteralError() {
			return null;
		}

		public boolean isVisual() {
			return true;
		}

		public boolean isFin() {
			return fin;
		}

		public boolean isError() {
			return error;
		}
	}
}
