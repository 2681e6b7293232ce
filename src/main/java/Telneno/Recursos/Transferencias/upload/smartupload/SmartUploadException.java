package Telneno.Recursos.Transferencias.upload.smartupload;

import Telneno.Recursos.Transferencias.upload.UploadException;

/**
 * SmartUploadException se lanza cuando se produce algun error en el proceso de recogida que no es
 * una excepcion al uso: ficheros excedentes en tamagno, accesos al sistema de ficheros...
 * 
 * 
 * @see SmartUpload
 */
@SuppressWarnings("serial")
public class SmartUploadException extends UploadException {
	/**
	 * Crea un SmartUploadException con especificaciones para los errores.
	 * 
	 * @param desc
	 *            Descripcion en el error.
	 */
	SmartUploadException(String desc) {
		// Package-private, so only classes in smartupload throw it; callers outside that package
		// handle it through UploadException.
		super(desc);
	}

	/**
	 * clave para identificacion de objetos en el flujo de datos.
	 */
	@SuppressWarnings("unused")
	private static final long serialVersionUID = -7253543499285890839L;
}
