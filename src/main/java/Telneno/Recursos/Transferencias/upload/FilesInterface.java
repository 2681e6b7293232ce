package Telneno.Recursos.Transferencias.upload;

import Telneno.Recursos.Transferencias.upload.apacheupload.ApacheFile;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;

/**
 * Interfaz que contiene una coleccion de ficheros recibidos segun un submit desde el cliente. Todos
 * los archivos son encapsulados por instancias del tipo {@link FileInterface}. Un objeto que
 * implemente esta interfaz provee metodos para describir esta colección de ficheros y todos los
 * objetos {@link FileInterface} almacenados en él.
 * 
 * 
 * @see UploadInterface
 * @see FileInterface
 * 
 */

public interface FilesInterface {

	/**
	 * Devuelve uno de los ficheros subidos.
	 * 
	 * @param index
	 *            Indice del objeto fichero que se va a coger, empezando por el 0.
	 * 
	 * @return El objeto que representa el fichero.
	 */
	public FileInterface getFile(int index);

	/**
	 * Devuelve el numero de ficheros presentes en esta coleccion.
	 * 
	 * @return El numero de ficheros.
	 */
	public int getCount();

	/**
	 * Devuelve el tamagno total de todos los ficheros subidos.
	 * 
	 * @return El tamagno total (en bytes).
	 * 
	 * @exception IOException
	 *                , en caso de error de acceso de fichero.
	 */
	public long getSize() throws IOException;

	/**
	 * Devuelve los ficheros subidos como coleccion.
	 * 
	 * @return La coleccion de ficheros.
	 */
	public Collection<ApacheFile> getCollection();

	/**
	 * Devuelve los ficheros subidos como enumeracion.
	 * 
	 * @return La enumeracion de ficheros.
	 */
	public Enumeration<ApacheFile> getEnumeration();

}
