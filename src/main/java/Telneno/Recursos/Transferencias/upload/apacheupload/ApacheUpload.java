/*
 * Handles uploads and downloads on top of Commons FileUpload. One of the initialize methods must
 * first store the servlet context, request and response. Limits and extension lists may then be
 * set before upload parses the request into ApacheRequest fields and ApacheFiles entries, and save
 * writes each non-missing file into a directory. downloadFile and downloadField stream a disk file
 * or a database column to the response with headers from sendHeaders. getPhysicalPath resolves
 * every disk path according to the SAVE_* option.
 */
package Telneno.Recursos.Transferencias.upload.apacheupload;

import Telneno.Recursos.Transferencias.upload.FilesInterface;
import Telneno.Recursos.Transferencias.upload.RequestInterface;
import Telneno.Recursos.Transferencias.upload.UploadInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

/**
 * Implementacion del interfaz <code>UploadInterface</code> sobre Apache Commons FileUpload.
 * Recoge los campos y los ficheros de un formulario "multipart/form-data" (un
 * {@link ApacheFile} por cada campo de tipo fichero), los guarda y baja ficheros al browser.
 * 
 * @see UploadInterface
 */
public class ApacheUpload implements UploadInterface {

	private ServletContext m_application;
	private HttpServletRequest m_request;
	private HttpServletResponse m_response;

	/**
	 * Set by upload from the request's content length, or 0 when that length is unknown.
	 */
	private int m_totalBytes = 0;
	/**
	 * -1 leaves the Commons FileUpload total and per-file limits unlimited until the setters
	 * change them.
	 */
	private long m_totalMaxFileSize = -1;
	private long m_maxFileSize = -1;
	/**
	 * Prefix of every Content-Disposition header; sendHeaders appends the file name to it.
	 */
	private String m_contentDisposition = "attachment;";
	private boolean m_denyPhysicalPath = false;
	/**
	 * Lower-cased extensions; null means that list applies no check.
	 */
	private List<String> m_deniedFilesList;
	private List<String> m_allowedFilesList;

	private ApacheFiles m_files = new ApacheFiles();
	private ApacheRequest m_formRequest = new ApacheRequest();

	public ApacheUpload() {

	}

	@Override
	public void initialize(ServletConfig config, HttpServletRequest request,
	        HttpServletResponse response) throws ServletException {
		// Every other method reads these fields, so one initialize must run first.
		this.m_application = config.getServletContext();
		this.m_request = request;
		this.m_response = response;
	}

	@Override
	public void initialize(PageContext pageContext) throws ServletException {
		this.m_application = pageContext.getServletContext();
		this.m_request = (HttpServletRequest) pageContext.getRequest();
		this.m_response = (HttpServletResponse) pageContext.getResponse();
	}

	@Override
	public boolean isMultipart() {
		return ServletFileUpload.isMultipartContent(this.m_request);
	}

	@Override
	public void upload() throws ApacheUploadException, IOException, ServletException {
		// getContentLength returns -1 when unknown, which is clamped to 0.
		this.m_totalBytes = Math.max(0, this.m_request.getContentLength());
		// For a non-multipart request, every value of each ordinary parameter is copied, so
		// getRequest works either way and the file list stays empty.
		if (!isMultipart()) {
			// Sin ficheros: los campos son los de la peticion.
			for (Map.Entry<String, String[]> param : this.m_request.getParameterMap().entrySet()) {
				for (String value : param.getValue()) {
					this.m_formRequest.putParameter(param.getKey(), value);
				}
			}
			return;
		}
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setSizeMax(this.m_totalMaxFileSize);
		upload.setFileSizeMax(this.m_maxFileSize);
		// Field values are decoded with the request's encoding, or UTF-8 when none is set.
		String encoding = this.m_request.getCharacterEncoding() == null ? "UTF-8"
		        : this.m_request.getCharacterEncoding();
		List<FileItem> items;
		try {
			items = upload.parseRequest(this.m_request);
		} catch (FileUploadException e) {
			// Parse failures, including exceeded size limits, surface as ApacheUploadException
			// with the original message, before any field or file is stored.
			throw new ApacheUploadException(e.getMessage());
		}
		for (FileItem item : items) {
			// Items are handled in request order. An extension rejected in newFile stops the loop,
			// leaving earlier items already stored.
			if (item.isFormField()) {
				this.m_formRequest.putParameter(item.getFieldName(), item.getString(encoding));
			} else {
				this.m_files.addFile(newFile(item));
			}
		}
	}

	private ApacheFile newFile(FileItem item) throws ApacheUploadException {
		ApacheFile file = new ApacheFile();
		file.setParent(this);
		file.setFichero(item);
		file.setFieldName(item.getFieldName());
		file.setFilePathName(item.getName() == null ? "" : item.getName());
		// The file name is the same string as the path name, whatever the client sent.
		file.setFileName(file.getFilePathName());
		int pos = file.getFileName().lastIndexOf('.');
		// The extension is the text after the last dot: "a.tar.gz" gives "gz", and a name with no
		// dot gives "".
		file.setFileExt(pos < 0 ? "" : file.getFileName().substring(pos + 1));
		file.setSize((int) item.getSize());
		// A file input left empty arrives with an empty name. It is marked missing, skips the
		// extension check and is not saved.
		file.setIsMissing(file.getFileName().length() == 0);
		file.setContentDisp(item.getHeaders() == null ? "" : item.getHeaders().getHeader("Content-Disposition"));
		String contentType = item.getContentType() == null ? "" : item.getContentType();
		file.setContentType(contentType);
		int slash = contentType.indexOf('/');
		// "image/png" gives type "image" and subtype "png"; a value without a slash is all type
		// and has no subtype.
		file.setTypeMIME(slash < 0 ? contentType : contentType.substring(0, slash));
		file.setSubTypeMIME(slash < 0 ? "" : contentType.substring(slash + 1));
		if (!file.isMissing()) {
			String ext = file.getFileExt().toLowerCase();
			// The denied list is checked first. When an allowed list is set, the extension must
			// also appear in it. "PHOTO.JPG" is compared as "jpg".
			if ((this.m_deniedFilesList != null && this.m_deniedFilesList.contains(ext))
			        || (this.m_allowedFilesList != null && !this.m_allowedFilesList.contains(ext))) {
				throw new ApacheUploadException("The extension of the file is denied to be uploaded (1015).");
			}
		}
		return file;
	}

	@Override
	public int save(String destFilePathName) throws ApacheUploadException, IOException, ServletException {
		return save(destFilePathName, SAVE_AUTO);
	}

	@Override
	public int save(String destFilePathName, int optionSave) throws ApacheUploadException, IOException,
	        ServletException {
		int count = 0;
		// A missing trailing separator is added: "/tmp/up" becomes "/tmp/up/".
		String path = destFilePathName.endsWith("/") || destFilePathName.endsWith(File.separator)
		        ? destFilePathName : destFilePathName + "/";
		for (ApacheFile file : this.m_files.getCollection()) {
			if (!file.isMissing()) {
				// The save option is passed on unchanged, and only files actually handed to saveAs
				// are counted.
				file.saveAs(path + file.getFileName(), optionSave);
				count++;
			}
		}
		return count;
	}

	@Override
	public int getSize() {
		return this.m_totalBytes;
	}

	@Override
	public FilesInterface getFiles() {
		return this.m_files;
	}

	@Override
	public RequestInterface getRequest() {
		return this.m_formRequest;
	}

	@Override
	public void downloadFile(String filePathName) throws ApacheUploadException, IOException,
	        ServletException {
		downloadFile(filePathName, null, null);
	}

	@Override
	public void downloadFile(String filePathName, String contentType) throws ApacheUploadException,
	        IOException, ServletException {
		downloadFile(filePathName, contentType, null);
	}

	@Override
	public void downloadFile(String filePathName, String contentType, String contentDisp)
	        throws ApacheUploadException, IOException, ServletException {
		downloadFile(filePathName, contentType, contentDisp, SAVE_AUTO);
	}

	/**
	 * Baja el fichero; <code>contentDisp</code> es el nombre con el que lo recibe el browser
	 * (por defecto el del fichero) y el Content-Disposition el fijado con
	 * {@link #setContentDisposition(String)}.
	 */
	@Override
	public void downloadFile(String filePathName, String contentType, String contentDisp,
	        int optionSave) throws ApacheUploadException, IOException, ServletException {
		// The path is resolved first, and a missing or non-regular file throws before any header
		// is written.
		File file = new File(getPhysicalPath(filePathName, optionSave));
		if (!file.isFile()) {
			throw new ApacheUploadException("File '" + filePathName + "' not found (1040).");
		}
		InputStream in = new FileInputStream(file);
		try {
			// Headers go out before the body, with Content-Length taken from the file. Without
			// contentDisp the browser gets the file's own name.
			sendHeaders(contentType, contentDisp == null ? file.getName() : contentDisp, file.length());
			IOUtils.copy(in, this.m_response.getOutputStream());
		} finally {
			// The input stream is closed even if copying fails; the response stream is left open.
			in.close();
		}
	}

	@Override
	public void downloadField(ResultSet rs, String columnName, String contentType, String contentDisp)
	        throws SQLException, IOException, ServletException {
		byte[] data = rs.getBytes(columnName);
		// An SQL NULL column is sent as an empty body with length 0.
		if (data == null) {
			data = new byte[0];
		}
		sendHeaders(contentType, contentDisp, data.length);
		this.m_response.getOutputStream().write(data);
	}

	private void sendHeaders(String contentType, String fileName, long length) {
		String type = contentType;
		// An explicit contentType wins; otherwise the container guesses from the file name, and
		// application/octet-stream is the last fallback.
		if (type == null && fileName != null) {
			type = this.m_application.getMimeType(fileName);
		}
		this.m_response.setContentType(type == null ? "application/octet-stream" : type);
		this.m_response.setHeader("Content-Length", String.valueOf(length));
		// Example: prefix "attachment;" with name "a.pdf" gives attachment; filename="a.pdf". With
		// no name, only the prefix is sent.
		this.m_response.setHeader("Content-Disposition", fileName == null ? this.m_contentDisposition
		        : this.m_contentDisposition + " filename=\"" + fileName + "\"");
	}

	@Override
	public void fieldToFile(ResultSet rs, String columnName, String destFilePathName)
	        throws SQLException, ApacheUploadException, IOException, ServletException {
		InputStream in = rs.getBinaryStream(columnName);
		// The destination goes through getPhysicalPath with SAVE_AUTO, and FileOutputStream
		// overwrites an existing file.
		OutputStream out = new FileOutputStream(getPhysicalPath(destFilePathName, SAVE_AUTO));
		try {
			IOUtils.copy(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	@Override
	public void setDeniedFilesList(String list) throws SQLException, IOException, ServletException {
		this.m_deniedFilesList = extensiones(list);
	}

	@Override
	public void setAllowedFilesList(String list) {
		this.m_allowedFilesList = extensiones(list);
	}

	private static List<String> extensiones(String list) {
		// Null or empty disables the list. Otherwise the string is lower-cased and split on commas
		// with surrounding spaces, so "jpg, PNG ,gif" gives jpg, png and gif.
		return list == null || list.length() == 0 ? null : Arrays.asList(list.toLowerCase().split("\\s*,\\s*"));
	}

	@Override
	public void setDenyPhysicalPath(boolean deny) {
		this.m_denyPhysicalPath = deny;
	}

	@Override
	public void setContentDisposition(String contentDisposition) {
		this.m_contentDisposition = contentDisposition;
	}

	@Override
	public void setTotalMaxFileSize(long size) {
		this.m_totalMaxFileSize = size;
	}

	@Override
	public void setMaxFileSize(long size) {
		this.m_maxFileSize = size;
	}

	/**
	 * Traduce un path a path fisico segun la opcion: SAVE_VIRTUAL (relativo a la aplicacion
	 * web), SAVE_PHYSICAL (del file system) o SAVE_AUTO (virtual si su directorio existe en la
	 * aplicacion web, si no fisico).
	 * 
	 * @param filePathName
	 *            El path.
	 * @param option
	 *            Opcion SAVE_*.
	 * @return El path fisico.
	 */
	protected String getPhysicalPath(String filePathName, int option) throws IOException {
		if (filePathName == null) {
			throw new IllegalArgumentException("There is no specified destination file (1140).");
		}
		// SAVE_PHYSICAL never asks the servlet context, so the path is used as given.
		String realPath = option == SAVE_PHYSICAL ? null : this.m_application.getRealPath(filePathName);
		// SAVE_VIRTUAL always uses the web-application path. SAVE_AUTO uses it only when the
		// parent directory of that path exists, so "/files/a.txt" maps inside the application when
		// its files directory is there.
		if (option == SAVE_VIRTUAL || (realPath != null && new File(realPath).getParentFile() != null
		        && new File(realPath).getParentFile().exists())) {
			if (realPath == null) {
				// Under SAVE_VIRTUAL, a path the container cannot map to a real location is
				// rejected.
				throw new IllegalArgumentException("This path does not exist (1135).");
			}
			return realPath;
		}
		// Falling back to the path as a file-system path is refused once setDenyPhysicalPath(true)
		// has been called.
		if (this.m_denyPhysicalPath) {
			throw new IllegalArgumentException("Physical path is denied (1125).");
		}
		return filePathName;
	}
}
