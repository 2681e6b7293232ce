package Telneno.Recursos.Transferencias.upload;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Interfaz principal para la realizacion de la recogida. Un objeto que implemente esta interfaz
 * provee metodos para describir lo que sucede en el proceso de recogida de ficheros subidos desde
 * un formulario ( Metodo <code>POST</code> del tag <code>&lt;FORM&gt;</code>y como atributo
 * <code>ENCTYPE= "multipart/form-data"</code>). En el proceso de subida de cada uno de estos
 * ficheros, se crea un objeto de la interfaz {@link FileInterface}, guardando asi las
 * caracteristicas de cada uno de los ficheros subidos (Nombre completo, nombre, directorio,
 * extensión, characteristicas MIME ...). Un objeto que implemente esta interfaz provee metodos de
 * manejo que facilitan la subida de los ficheros al servidor.
 * 
 * For example:
 * 
 * <pre>
 *  
 *  UploadInterface uploadFile = readUploadFactoryInstance();
 *   
 * 	uploadFile.initialize(this, request, response);			// Inicializacion
 * 	uploadFile.upload();									// Subida de ficheros
 * 															
 * 	for (int i = 0;i &lt; uploadFile.getFiles().getCount();i++) {
 * 		FileInterface file = uploadFile.getFiles().getFile(i);
 *  
 * 	 if (file.isMissing()	 ) {
 * 			System.out.print(file.getFieldName() + ": No file specified");
 * 		} else {
 *  
 * 			file.saveAs(&quot;c:\\temp\\copia_de_&quot; + file.getFileName(),
 * 			 FileInterface.SAVEAS_PHYSICAL);
 * 															
 * 			file.fileToField(rs, &quot;Bin_Data&quot;); 
 * 															
 * 		}
 *   }
 * </pre>
 * 
 * @see FileInterface
 */

public interface UploadInterface {

	/**
	 * Guarda automaticamente el pathname como path con esperificacion fisica (1).
	 */
	public final static int SAVE_AUTO = 0;
	/**
	 * Guarda automaticamente el pathname como path con especificacion virtual (1).
	 */
	public final static int SAVE_VIRTUAL = 1;
	/**
	 * Guarda automaticamente el pathname como path con la especificacion fisica (2).
	 */
	public final static int SAVE_PHYSICAL = 2;

	/**
	 * Inicializa la instancia generica a traves de ServletConfig, HttpServletsRequest y
	 * HttpServletResponse. Solo en entorno Web.
	 * 
	 * @param config
	 *            ServletConfig implementado por el servlet.
	 * @param request
	 *            Peticion HTTP con la recogida de los datos del submit.
	 * @param response
	 *            Respuesta HTTP usada por los servlets y paginas JSP para pasar los detos al
	 *            Browser.
	 * 
	 * @exception ServletException
	 */
	public void initialize(ServletConfig config, HttpServletRequest request,
	        HttpServletResponse response) throws ServletException;

	/**
	 * Inicializa las dependencia principales en un entorno JSP.
	 * 
	 * @exception ServletException
	 */
	public void initialize(PageContext pageContext) throws ServletException;

	/**
	 * Determina si los datos subidos provienen de un formulario con un "ENCTYPE= mutipart/form"
	 * especificado en el metodo POST.
	 * 
	 * @return <CODE>true</CODE>si es un formulario multipart, <CODE>false</CODE> en cualquier otro
	 *         caso.
	 */
	public boolean isMultipart();

	/**
	 * Recoge los datos subidos (POST del File).
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public void upload() throws UploadException, IOException, ServletException;

	/**
	 * Guarda todos los ficheros que han sido subidos y satisfacen las restricciones.
	 * 
	 * Tiene como parametro un String que es un Pathname (Path + nombre del fichero).
	 * 
	 * @param destFilePathName
	 *            Nombre del fichero del directorio de destino
	 * @return El numero de ficheros guardados
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public int save(String destFilePathName) throws UploadException, IOException, ServletException;

	/**
	 * Guarda todos los ficheros que han sido subidos y satisfacen las restriciones.
	 * 
	 * Tiene como parametro un String que es un Pathname (Path + nombre del fichero).y un parametro
	 * de tipo entero que es las constante SAVE_AUTO, SAVE_VIRTUAL o SAVE_PHYSICAL que determina el
	 * fichero destino.
	 * 
	 * @param destFilePathName
	 *            Nombre del fichero del directorio de destino
	 * @param optionSave
	 *            Opcion dada por las constantes de esta interfaz para el proceso del PATH
	 * @return El numero de ficheros guardados
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public int save(String destFilePathName, int optionSave) throws UploadException, IOException,
	        ServletException;

	/**
	 * Tamagno total en bytes de la peticion.
	 * 
	 * @return El total de bytes enviados.
	 */
	public int getSize();

	/**
	 * Obtiene todos los ficheros subidos.
	 * 
	 * @return El total de {@link FileInterface}
	 */
	public FilesInterface getFiles();

	/**
	 * Obtiene todos los parametros del formulario (no ficheros).
	 * 
	 * @return todos los parametros y sus valores.
	 */
	public RequestInterface getRequest();

	/**
	 * Baja un fichero desde el interior del archivo Web y lo presenta en el Browser.
	 * 
	 * @param filePathName
	 *            Path tambien llamado nombre completo del archivo (Fichero + PathName).
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public void downloadFile(String filePathName) throws UploadException, IOException,
	        ServletException;

	/**
	 * Baja un fichero desde el interior del archivo Web y lo presenta en el Browser.
	 * 
	 * @param filePathName
	 *            Path tambien llamado nombre completo del archivo (Fichero + PathName).
	 * @param contentType
	 *            Content-type del download.
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public void downloadFile(String filePathName, String contentType) throws UploadException,
	        IOException, ServletException;

	/**
	 * Baja un fichero desde el interior del archivo Web y lo presenta en el Browser.
	 * 
	 * @param filePathName
	 *            Path tambien llamado nombre completo del archivo (Fichero + PathName).
	 * @param contentType
	 *            Content-type del download.
	 * @param contentDisp
	 *            Content Disposition en la cabecera del MIME.
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public void downloadFile(String filePathName, String contentType, String contentDisp)
	        throws UploadException, IOException, ServletException;

	/**
	 * Baja un fichero desde el interior del archivo Web y lo presenta en el Browser.
	 * 
	 * Tiene como parametro un String que es un Pathname (Path + nombre del fichero).y un parametro
	 * de tipo entero que es las constante SAVE_AUTO, SAVE_VIRTUAL o SAVE_PHYSICAL que determina el
	 * tratamiento del path.
	 * 
	 * @param filePathName
	 *            Path tambien llamado nombre completo del archivo (Fichero + PathName).
	 * @param contentType
	 *            Content-type del download.
	 * @param contentDisp
	 *            Content Disposition en la cabecera del MIME.
	 * @param optionSave
	 *            Opcion dada por las constantes de esta interfaz para el proceso del PATH
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 */
	public void downloadFile(String filePathName, String contentType, String contentDisp,
	        int optionSave) throws UploadException, IOException, ServletException;

	/**
	 * Baja un fichero desde la base de datos hacia el browser.
	 * 
	 * @param rs
	 *            Es el RecordSet abierto que apunta al registro para recuperar.
	 * @param columnName
	 *            Es el nombre de la columna (campo) de la tabla de datos.
	 * @param contentType
	 *            Content-type del download.
	 * @param contentDisp
	 *            Content-disposition del download.
	 * 
	 * @exception IOException
	 * @exception ServletException
	 * @exception SQLException
	 */
	public void downloadField(ResultSet rs, String columnName, String contentType, String contentDisp)
	        throws SQLException, IOException, ServletException;

	/**
	 * Recoge un fichero desde la Base de Datos. El fichero se salva en el file system del servidor.
	 * 
	 * @param rs
	 *            Es el record set abierto que apunta al registro a actualizar.
	 * @param columnName
	 *            Es el nombre de la columna (campo) de la tabla de datos.
	 * @param destFilePathName
	 *            Es el nombre de archivo destino (path physical del servidor).
	 * 
	 * @exception UploadException
	 * @exception IOException
	 * @exception ServletException
	 * @exception SQLException
	 */
	public void fieldToFile(ResultSet rs, String columnName, String destFilePathName)
	        throws SQLException, UploadException, IOException, ServletException;

	/**
	 * Metodo para indicar los patrones ( extensiones de los ficheros) que no queremos que se
	 * suban..
	 * 
	 * @param list
	 *            Lista de las extensiones total o parciales.
	 * 
	 * @exception ServletException
	 * @exception IOException
	 * @exception SQLException
	 */
	public void setDeniedFilesList(String list) throws SQLException, IOException, ServletException;

	/**
	 * Metodo para indicar las extensiones de los ficheros que queremos permitir.
	 * 
	 * @param list
	 *            Lista de las extensiones total o parciales.
	 */
	public void setAllowedFilesList(String list);

	/**
	 * Indica si las rutas del File System es denegada durante el proceso Upload.
	 * 
	 * @param deny
	 *            Indica si es valida la ruta completa durante el proceso
	 **/
	public void setDenyPhysicalPath(boolean deny);

	/**
	 * Especifica el Content-Dispositon para usar con los metodos de download, es decir especifica
	 * el content-disposition con el que se baja un fichero.
	 * 
	 * <attachment; filename="fname.ext">
	 * 
	 * El browser ofrece un dialogo de descarga para un attached.
	 * 
	 * <inline;> (se muestra inline con la pagina web)
	 * 
	 * @param contentDisposition
	 *            Content-disposition de la cabecera del MIME.
	 */
	public void setContentDisposition(String contentDisposition);

	/**
	 * Especifica el tamagno total maximo del Upload.
	 * 
	 * @param size
	 *            Tamagno maximo del mismo.
	 */
	public void setTotalMaxFileSize(long size);

	/**
	 * Especifica el tamagno maximo de cada fichero.
	 * 
	 * @param size
	 *            Tamagno maximo de cada fichero individualmente.
	 */
	public void setMaxFileSize(long size);

}
