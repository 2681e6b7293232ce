package Telneno.Recursos.Transferencias.upload;

/**
 * UploadException se lanza cuando se produce algun error en el proceso de recogida que no es una
 * excepcion al uso: ficheros excedentes en tamagno, accesos al sistema de ficheros...
 * 
 * 
 * @see UploadInterface
 */
@SuppressWarnings("serial")
public class UploadException extends java.lang.Exception {

	/**
	 * Crea un UploadException con especificaciones para los errores.
	 * 
	 * @param desc
	 *            Descripcion en el error.
	 */
	public UploadException(String desc) {
		// The description becomes the exception message returned by getMessage(); subclasses pass
		// their own text through here.
		super(desc);
	}

	/**
	 * clave para identificacion de objetos en el flujo de datos.
	 */
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 2102199440135720371L;
}
