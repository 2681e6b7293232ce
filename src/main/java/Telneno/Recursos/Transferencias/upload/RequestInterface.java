package Telneno.Recursos.Transferencias.upload;

import java.util.Enumeration;

/**
 * Interfaz para la instancia principal de la Recogida de ficheros de un Usario. Provee funciones
 * para manejar los parametros subidos junto con el fichero.
 * 
 * 
 * @see UploadInterface
 * @see FileInterface
 */

public interface RequestInterface {

	/**
	 * Obtiene el valor de un parametro de una peticion.
	 * 
	 * @param name
	 *            del parametro.
	 * 
	 * @return <CODE>null</CODE> si el parametro no existia. Otro caso su valor como cadena.
	 */
	public String getParameter(String name);

	/**
	 * Devuelve una enumeracion con todos los nombre de los parametros de la peticion.
	 * 
	 * @return La enumeracion de los parametros.
	 */
	public Enumeration<String> getParameterNames();

	/**
	 * Obtiene todos los valores de un parametro de una peticion.
	 * 
	 * @param name
	 *            del parametro.
	 * 
	 * @return <CODE>null</CODE> si el parametro no existia. Otro caso un array con todos los
	 *         valores asociado a este parametro.
	 */
	public String[] getParameterValues(String name);
}
