package ejemplo;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import Telneno.test.TestServlet;

/**
 * Ejemplo de autotest: comprueba que existe la carpeta de la aplicación web
 * que indica el parámetro de inicio "carpeta".
 */
public class TestEjemplo extends TestServlet {

	private static final long serialVersionUID = 1L;

	public boolean test(StringBuffer _buffer, HttpServletRequest _request) {
		String carpeta = getInitParameter("carpeta");
		// getRealPath gives null when the path cannot be mapped to the file system, and that
		// counts as a failed check.
		String ruta = getServletContext().getRealPath(carpeta);
		boolean ok = ruta != null && new File(ruta).isDirectory();
		apuntaRecursoFisico(_buffer, carpeta, ok ? Resultado_OK : Resultado_ERROR, "No existe la carpeta " + ruta);
		return ok;
	}
}
