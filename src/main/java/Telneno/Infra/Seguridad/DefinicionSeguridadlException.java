package Telneno.Infra.Seguridad;

/**
 * Encapsula las excepciones lanzadas por el sistema de seguridad.
 */
public class DefinicionSeguridadlException extends java.lang.Exception {

	private static final long serialVersionUID = -7096551962922873882L;

	/**
	 * Constructor que permite indicar un mensaje descriptivo para la excepción.
	 * @param message Un mensaje descriptivo del error producido.
	 */
	public DefinicionSeguridadlException(final String message) {
		// Asignaciones.getPermisos and Rol.clone catch this exception and discard it, so the
		// message is not seen there.
		super (message);
	}

	/**
	 * Constructor que permite indicar un mensaje descriptivo para la excepción.
	 * @param message Un mensaje descriptivo del error producido.
	 * @param cause La excepción que provoca esta excepción.
	 */
	public DefinicionSeguridadlException(final String message, final Throwable cause) {
		// Keeps the underlying failure, which is available through getCause.
		super (message, cause);
	}
}
