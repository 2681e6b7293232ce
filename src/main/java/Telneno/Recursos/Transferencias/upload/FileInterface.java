package Telneno.Recursos.Transferencias.upload;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;

/**
 * Interfaz para implementar ficheros subidos al servidor desde un usuario. La instancia de esta
 * Interfaz siempre se implementara en las clases agrupadoras {@link FilesInterface}, teniendo un
 * objeto de este tipo por cada fichero subido.
 * 
 * Un objeto que implemente esta interfaz representa un fichero con toda la informacion asociada al
 * mismo (nombre, tamagno, parametros asociados en el submit...), y proporciona metodos de manejo
 * que faciliten su guardado en el sistema de ficheros o en la base de datos.
 * 
 * 
 * @see UploadInterface
 * @see FilesInterface
 */

public interface FileInterface {

	/**
	 * Guarda el archivo a traves del Path Fisico (1).
	 */
	public final static int SAVEAS_AUTO = 0;
	/**
	 * Guarda el archivo a traves del Path virtual (1).
	 */
	public final static int SAVEAS_VIRTUAL = 1;
	/**
	 * Guarda el archivo a traves del Path fisico (2).
	 */
	public final static int SAVEAS_PHYSICAL = 2;

	/**
	 * Graba el archivo en la ruta pasada como parametro, usando la opcion {@link #SAVEAS_AUTO}.
	 * 
	 * @param destFilePathName
	 *            Es la ruta donde se guardara el fichero
	 * @exception UploadException
	 * @exception IOException
	 */
	public void saveAs(String destFilePathName) throws UploadException, IOException;

	/**
	 * Graba el archivo en la ruta pasada como parametro. En este metodo se puede escoger el tipo
	 * de Path a aplicar: Virtual, Fisico o automatico, segun las constantes de esta interfaz.
	 * 
	 * @param destFilePathName
	 *            Es la ruta donde se guardara el fichero
	 * @param optionSaveAs
	 *            Opcion dada por las constantes de esta interfaz para el proceso del PATH
	 * @exception UploadException
	 * @exception IOException
	 */
	public void saveAs(String destFilePathName, int optionSaveAs) throws UploadException,
	        IOException;

	/**
	 * Salva un fichero en un campo de una base de datos.
	 * 
	 * @param rs
	 *            Es el record set abierto que apunta al registro a actualizar.
	 * @param columnName
	 *            Es el nombre de la columna (campo) de la tabla de datos.
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public void fileToField(ResultSet rs, String columnName) throws SQLException, UploadException,
	        IOException, ServletException;

	/**
	 * Devuelve true si el usuario lanzo el submit sin especificar ningun archivo.
	 * 
	 * @return <CODE>true</CODE> si un archivo no fue especificado, otro caso <CODE>false</CODE>.
	 */
	public boolean isMissing();

	/**
	 * Devuelve el Name del campo del formulario con el que se envio el fichero.
	 * 
	 * @return Name del campo del formulario que acomete el submit.
	 */
	public String getFieldName();

	/**
	 * Nombre del fichero tal como lo especifico el usuario, sin el path (directorios ).
	 * 
	 * @return Puede devolver un cadena en blanco si el usuario no especifico el nombre de un
	 *         fichero o si es un campo que no corresponde a un fichero.
	 */
	public String getFileName();

	/**
	 * Path completo del fichero tal como lo especifico el usuario.
	 * 
	 * @return Puede devolver un cadena en blanco si el usuario no especifico el nombre de un
	 *         fichero.
	 */
	public String getFilePathName();

	/**
	 * Extension del fichero segun nombre del fichero.
	 * 
	 * @return Puede devolver un cadena en blanco si el usuario no especifico el nombre de un
	 *         fichero.
	 */
	public String getFileExt();

	/**
	 * Content-type asociado al fichero (cabecera HTTP).
	 * 
	 * @return Puede devolver un cadena en blanco si el usuario no especifico el nombre de un
	 *         fichero o no especifico el Content-type.
	 */
	public String getContentType();

	/**
	 * Content-disposition asociado al fichero (cabecera HTTP).
	 * 
	 * @return Puede devolver un cadena en blanco si el usuario no especifico el nombre de un
	 *         fichero o no especifico el Content-disposition.
	 */
	public String getContentDisp();

	/**
	 * Contenido del fichero.
	 * 
	 * @return Devuelve un cadena con su contenido
	 */
	public String getContentString();

	/**
	 * Tipo MIME del fichero subido.
	 * 
	 * @return Puede devolver un cadena en blanco si el usuario no especifico el nombre de un
	 *         fichero.
	 */
	public String getTypeMIME() throws IOException;

	/**
	 * Subtipo MIME del fichero subido.
	 * 
	 * @return Puede devolver un cadena en blanco si el usuario no especifico el nombre de un
	 *         fichero.
	 */
	public String getSubTypeMIME();

	/**
	 * Tamagno del fichero en bytes.
	 * 
	 * @return Puede devolver 0 si el usuario no especifico el nombre de un fichero.
	 */
	public int getSize();

	/**
	 * Devuelve los datos binarios del fichero.
	 * 
	 * @return Un array de bytes.
	 */
	public byte[] getBinaryData();

}
