package Telneno.Recursos.Transferencias.upload.apacheupload;

import Telneno.Recursos.Transferencias.upload.FileInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;

import org.apache.commons.fileupload.FileItem;

/**
 * Implementacion del interfaz <code>FileInterface </code>que implementa un fichero individual
 * subido al servidor. Un objeto de esta clase es un agente que provee informacion acerca de los
 * ficheros subidos. Tambien posibilita el guardado de estos archivos en el file system del
 * servidor, salvado de los archivos en el base de datos...
 * 
 * 
 * @see FileInterface
 */

public class ApacheFile implements FileInterface {
	/**
	 * Proporciona funcionalidades para el proceso de subida de los ficheros al servidor.
	 */
	private ApacheUpload m_parent;

	/**
	 * Defaults until the owning upload calls the setters: size 0, empty strings and missing set to
	 * true, so a fresh instance reads as "no file sent".
	 */
	private int m_size = 0;
	private String m_fieldname = new String();
	private String m_filename = new String();
	private String m_fileExt = new String();
	private String m_filePathName = new String();
	private String m_contentType = new String();
	private String m_contentDisp = new String();
	private String m_typeMime = new String();
	private String m_subTypeMime = new String();
	private boolean m_isMissing = true;

	private FileItem fichero;

	/**
	 * Package-private, so only classes in this package create instances; they must call setFichero
	 * and setParent before saveAs, fileToField or the content getters, or those calls fail with a
	 * NullPointerException.
	 */
	ApacheFile() {

	}

	public FileItem getFichero() {
		return fichero;
	}

	public void setFichero(FileItem fichero) {
		this.fichero = fichero;
	}

	@Override
	public void saveAs(String destFilePathName) throws ApacheUploadException, IOException {
		saveAs(destFilePathName, SAVEAS_AUTO);
	}

	@Override
	public void saveAs(String destFilePathName, int optionSaveAs) throws ApacheUploadException,
	        IOException {

		// The parent turns the path and option into a physical path; a null result is rejected
		// with an unchecked exception rather than ApacheUploadException.
		String path = this.m_parent.getPhysicalPath(destFilePathName, optionSaveAs);
		if (path == null) {
			throw new IllegalArgumentException("There is no specified destination file (1140).");
		}
		try {
			File file = new File(path);
			fichero.write(file);
		} catch (Exception e) {
			// Any failure from write, including runtime exceptions, is reported as this one fixed
			// message.
			throw new ApacheUploadException("File can't be saved (1120).");
		}

	}

	@Override
	public void fileToField(ResultSet rs, String columnName) throws SQLException,
	        ApacheUploadException, IOException, ServletException {
		InputStream is = null;

		// Check if RecordSet is not null.
		if (rs == null) {
			throw new IllegalArgumentException("The RecordSet cannot be null (1145).");
		}
		// Check if columnName is not null.
		if (columnName == null) {
			throw new IllegalArgumentException("The columnName cannot be null (1150).");
		}
		if (columnName.length() == 0) {
			throw new IllegalArgumentException("The columnName cannot be empty (1155).");
		}
		try {

			// El driver lee el stream al actualizar la fila: no se cierra aquí
			is = fichero.getInputStream();
			rs.updateBinaryStream(columnName, is);

		} catch (Exception e) {
			// The first stream is closed before the fallback, so it is not left open while the
			// whole content is read again with get().
			if (is != null)
				is.close();
			try {
				// The fallback loads the full content into memory and writes it as a byte array.
				rs.updateBytes(columnName, fichero.get());
			} catch (Exception e2) {
				throw new ApacheUploadException("Unable to save file in the DataBase (1130).");
			}

		}

	}

	@Override
	public boolean isMissing() {
		return this.m_isMissing;
	}

	@Override
	public String getFieldName() {
		return this.m_fieldname;
	}

	@Override
	public String getFileName() {
		return this.m_filename;
	}

	@Override
	public String getFilePathName() {
		return this.m_filePathName;
	}

	@Override
	public String getFileExt() {
		return this.m_fileExt;
	}

	@Override
	public String getContentType() {
		return this.m_contentType;
	}

	@Override
	public String getContentDisp() {
		return this.m_contentDisp;
	}

	@Override
	public String getContentString() {

		// Decoded with the platform default charset, so non-ASCII content depends on the server
		// settings.
		return new String(fichero.get());
	}

	@Override
	public byte[] getBinaryData() {
		return fichero.get();
	}

	@Override
	public String getTypeMIME() throws IOException {

		return this.m_typeMime;
	}

	@Override
	public String getSubTypeMIME() {
		return this.m_subTypeMime;
	}

	@Override
	public int getSize() {
		return this.m_size;
	}

	protected void setSize(int size) {
		this.m_size = size;
	}

	protected void setIsMissing(boolean isMissing) {
		this.m_isMissing = isMissing;
	}

	protected void setFieldName(String fieldName) {
		this.m_fieldname = fieldName;
	}

	protected void setFileName(String fileName) {
		// Only the bare name is kept, so a client-sent path such as "C:\docs\a.txt" is stored as
		// "a.txt".
		this.m_filename = stripPath(fileName);
	}

	/**
	 * Quita del nombre cualquier componente de directorio, dejando solo el nombre del fichero.
	 */
	private static String stripPath(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Both separators are checked because the client may send either Windows or Unix style
		// paths; "dir/.." yields "..", which is then emptied below.
		int pos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String name = pos >= 0 ? fileName.substring(pos + 1) : fileName;
		// A name of "." or ".." is replaced by an empty string so it can never refer to a
		// directory when joined to a destination.
		if (name.equals(".") || name.equals("..")) {
			return "";
		}
		return name;
	}

	protected void setFilePathName(String filePathName) {
		this.m_filePathName = filePathName;
	}

	protected void setFileExt(String fileExt) {
		this.m_fileExt = fileExt;
	}

	protected void setContentType(String contentType) {
		this.m_contentType = contentType;
	}

	protected void setContentDisp(String contentDisp) {
		this.m_contentDisp = contentDisp;
	}

	protected void setTypeMIME(String typeMime) {
		this.m_typeMime = typeMime;
	}

	protected void setSubTypeMIME(String subTypeMime) {
		this.m_subTypeMime = subTypeMime;
	}

	protected void setParent(ApacheUpload parent) {
		this.m_parent = parent;
	}

}
