package Telneno.Recursos.Transferencias.upload.apacheupload;

import Telneno.Recursos.Transferencias.upload.UploadException;

/**
 * ApacheUploadException se lanza cuando se produce algun error en el proceso de recogida que no es
 * una excepcion al uso: ficheros que no se pueden guardar, errores al guardar en la base de
 * datos...
 * 
 * 
 * @see ApacheUpload
 */
@SuppressWarnings("serial")
public class ApacheUploadException extends UploadException {
	/**
	 * Crea un ApacheUploadException con especificaciones para los errores.
	 * 
	 * @param desc
	 *            Descripcion en el error.
	 */
	ApacheUploadException(String desc) {
		// Package-private, so only classes in apacheupload throw it; callers outside that package
		// handle it through UploadException.
		super(desc);
	}

	/**
	 * clave para identificacion de objetos en el flujo de datos.
	 */
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 2102199440135720371L;
}
