package es.telneno.util;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.NativeStorage;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * <p>
 * Descomprimir/comprimir un fichero o directorio.
 * </p>
 * <ul>
 * <li><strong>descomprimir</strong>: Descomprime un fichero zip o rar en un
 * directorio destino.</li>
 * <li><strong>comprimir</strong>: Comprime un fichero o directorio en un
 * fichero zip.</li>
 * </ul>
 * 
 */
public class Zipeador {

	final String FILE_EXT_ZIP = ".zip";
	final String FILE_EXT_RAR = ".rar";
	public static String SEPARADOR = File.separator;
	
	private String ficheroZip;
	
	

	/**
	 * 
	 * @param _ficheroZip
	 *            Fichero zip que se va a comprimir/descomprimir
	 */
	public Zipeador(String _ficheroZip) {
		this.ficheroZip = _ficheroZip;
	}

	/**
	 * Descomprime el fichero en el directorio temporal del sistema.
	 * 
	 * @return Colección con los ficheros(File) descomprimidos.
	 * @throws IOException
	 * @see #descomprimir(String)
	 */
	public File[] descomprimir() throws IOException {
		// Entries are extracted directly under the system temporary directory.
		return this.descomprimir(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Descomprime un fichero zip o rar en un directorio destino.
	 * <p>
	 * El fichero zip se le pasa en el contructor.
	 * </p>
	 * 
	 * <pre>
	 *     <em>Ejemplo:</em>
	 *      Zipeador zipper = new Zipeador("fichero.zip");
	 *      zipper.descomprimir("/home");
	 *             descomprime y crea el arbol de fichero
	 *         firma.xml
	 *         documentosCifrados/documento1.pdf
	 *         documentosCifrados/subdir1/documento2.pdf
	 * 
	 *              /home/
	 *                  /firma.xml
	 *                  /documentosCifrados/documento1.pdf
	 *                  /documentosCifrados/subdir1/documento2.pdf
	 * </pre>
	 *         <em>Donde pathDestino es:  <code>/home</code> del ejemplo su valor. </em>
	 * @param pathDestino 
	 * @return Colección con los ficheros descomprimidos.
	 * @throws FileNotFoundException
	 *             En el caso que no exista el fichero zipeado, se produce
	 *             excepción
	 * @throws IOException
	 */	
	public File[] descomprimir(String pathDestino)throws IOException {
				
		String cFicheroZip = ficheroZip == null ? "" : this.ficheroZip;
		if (!new File(cFicheroZip).exists())
			throw new FileNotFoundException("File " + cFicheroZip + "inexistente");
		
		
		ArrayList<File> aFicheros = new ArrayList<File>(); 
		String cExtension = "";
		// Extension matching ignores case. Any other extension ends in the IOException below.
		if (this.ficheroZip.toLowerCase().endsWith(FILE_EXT_ZIP))
			cExtension = FILE_EXT_ZIP;
		if (this.ficheroZip.toLowerCase().endsWith(FILE_EXT_RAR))
			cExtension = FILE_EXT_RAR;
		
		if (FILE_EXT_ZIP.equalsIgnoreCase(cExtension)){
	
				// CP437 is the ZIP default encoding for names. Entries flagged as UTF-8 are still
				// read as UTF-8.
				ZipFile inZip = new ZipFile(new File(cFicheroZip),Charset.forName("CP437"));
				try {
					ZipEntry zipExtract = null;
					Enumeration<? extends ZipEntry> zipficheros = inZip.entries();
					while (zipficheros.hasMoreElements()){
						zipExtract = zipficheros.nextElement();
					
						// Crea estructura archivo path
						String szRutaArchivo = pathDestino + SEPARADOR + 
												Cadenas.sustiCaracteres(zipExtract.getName(), 
														"\u00e1\u00e9\u00ed\u00f3\u00fa\u00c1\u00c9\u00cd\u00d3\u00da\u00fc\u00dc\u00f1\u00d1 " , 
														"aeiouAEIOUuUnN_");
					
						// The path on disk has accented vowels, u with diaeresis, ñ and spaces
						// swapped one for one with plain letters and "_", so it can differ from
						// the entry name.
						File fSalida = new File(szRutaArchivo);
						// The check runs before any directory or file is created, so an entry such
						// as "../x" fails with nothing written outside the destination.
						compruebaRuta(fSalida, pathDestino);
	
						if (zipExtract.isDirectory() || zipExtract.getName().endsWith(SEPARADOR)){
							if (!fSalida.exists()){
								fSalida.mkdirs();
							}
						}else{
							// Guarda el fichero descomprimido en el disco
							File dirPadre = fSalida.getParentFile();
							if (dirPadre != null && !dirPadre.exists()){
								dirPadre.mkdirs();
							}
						
							BufferedOutputStream out = 
								     new BufferedOutputStream(new FileOutputStream(fSalida));
							BufferedInputStream bis = null;
							try {
						
								byte[] buffer = new byte[4096];
								bis = new BufferedInputStream(inZip.getInputStream(zipExtract));
						
								int nRead = 0;
								while ((nRead = bis.read(buffer, 0, buffer.length)) > 0){
									out.write(buffer, 0, nRead);
								}
							} finally {
								out.close();
								if (bis != null) bis.close();
							}
						
						}
						// Directory entries are returned along with files here, while the rar
						// branch returns only files.
						aFicheros.add(fSalida);
					}
				} finally {
					inZip.close();
				}
		}else if (FILE_EXT_RAR.equalsIgnoreCase(cExtension)){
			Archive oArchivo = null;
			try{
				oArchivo = new Archive(new NativeStorage(new File(cFicheroZip)));
				List<FileHeader> aArchivosRar = oArchivo.getFileHeaders();
				
				for(FileHeader fh : aArchivosRar){
					String szRutaArchivo = pathDestino + SEPARADOR + 
						Cadenas.sustiCaracteres(fh.getFileNameString().replace("\\", SEPARADOR), 
								"\u00e1\u00e9\u00ed\u00f3\u00fa\u00c1\u00c9\u00cd\u00d3\u00da\u00fc\u00dc\u00f1\u00d1 " , 
								"aeiouAEIOUuUnN_");					
					
					File fSalida = new File(szRutaArchivo);
					compruebaRuta(fSalida, pathDestino);
					
					// Rar names use backslashes, so they are converted before directory detection
					// and the path check.
					if (fh.isDirectory() || fh.getFileNameString().replace("\\", SEPARADOR).endsWith(SEPARADOR)){
						if (!fSalida.exists()){
							fSalida.mkdirs();
						}
					}else{
						File dirPadre = fSalida.getParentFile();
						if (dirPadre != null && !dirPadre.exists()){
							dirPadre.mkdirs();
						}
						
						BufferedOutputStream out = 
							     new BufferedOutputStream(new FileOutputStream(fSalida));
						
						try {
							oArchivo.extractFile(fh, out);
						} finally {
							out.close();
						}
						
						aFicheros.add(fSalida);
					}
				}
			}catch(RarException e1){
				// The exception is wrapped so callers only handle IOException.
				throw new IOException(e1);
			}finally{
				if (oArchivo != null){
					oArchivo.close();
				}
			}
		}else{
			throw new IOException("Debe ser un archivo con extensi\u00f3n rar o zip");
		}
		
		return aFicheros.toArray(new File[0]); 

	}

	/**
	 * Impide que una entrada del archivo se extraiga fuera del directorio
	 * destino.
	 * 
	 * @param fSalida
	 * @param pathDestino
	 * @throws IOException
	 */
	private void compruebaRuta(File fSalida, String pathDestino) throws IOException {
		String cDestino = new File(String.valueOf(pathDestino)).getCanonicalPath();
		String cSalida = fSalida.getCanonicalPath();
		// Canonical paths resolve ".." and links. Appending the separator stops "/tmp/out" from
		// accepting "/tmp/outx/f". The destination itself is allowed for entries that name its
		// root.
		if (!cSalida.equals(cDestino) && !cSalida.startsWith(cDestino + File.separator)) {
			throw new IOException("Ruta fuera del directorio destino: " + fSalida.getPath());
		}
	}

	/**
	 * Comprime el fichero o directorio que se le pasa.
	 * 
	 * @param pathOrigen
	 *            fichero o directorio que se va a comprimir
	 * @return Devuelve un fichero zip.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public File comprimir(String pathOrigen) throws IOException {

		// The path is made absolute so a relative single file still has a parent to use as base.
		File oPath = new File(pathOrigen).getAbsoluteFile();
		if (!oPath.exists())
			throw new FileNotFoundException("File " + pathOrigen + "inexistente");
		
		// Si lo que se desea comprimir es un directorio guardamos su path
		String pathBase = oPath.isDirectory() ? oPath.getPath() : oPath.getParent();

		File fZip = new File(this.ficheroZip);
		
		File dirPadre = fZip.getParentFile();
		// The zip's parent directories are created so the FileOutputStream can open.
		if (dirPadre != null && !dirPadre.exists()){
			dirPadre.mkdirs();
		}

		ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(fZip)));

		try {
			addToZip(zip, oPath.getPath(), pathBase);
		} finally {
			zip.close();
		}
		
		return fZip;
	}

	/**
	 * Comprime un fichero o directorio en un archivo Zip
	 * 
	 * @param zip 
	 * @param path
	 * @param pathBase
	 * @throws FileNotFoundException
	 * @throws IOException
	 */	
	private void addToZip(ZipOutputStream zip, String path, String pathBase)
			throws IOException {

		File f = new File(path);
		if (!f.isDirectory()) {
			String pathTmp = f.getPath();
			// Quito el path preestablecido
			pathTmp = pathTmp.substring(pathBase.length() + 1, pathTmp.length());

			// ZIP entry names always use '/', whatever the platform separator.
			zip.putNextEntry(new ZipEntry(pathTmp.replace(File.separatorChar, '/')));
			InputStream in = new FileInputStream(f);
			try {
				InputStream inBuffer = new BufferedInputStream(in);
				byte[] buffer = new byte[4096];
				int nRead = 0;
				while ((nRead = inBuffer.read(buffer, 0, buffer.length)) > 0) {
					zip.write(buffer, 0, nRead);
				}
			} finally {
				in.close();
			}
		} else {
			// Es un directorio
			File[] files = f.listFiles();

			// Si el directorio esta vacio, se comprime tambien entre los
			// ficheros (salvo el que se comprime: vacío, da un zip vacío)
			if (files.length == 0 && !f.getPath().equals(pathBase)) {
				String pathTmp = f.getPath();
				pathTmp = pathTmp.substring(pathBase.length() + 1, pathTmp
						.length());

				// The trailing "/" marks the entry as a directory, so the empty folder is
				// recreated on extraction.
				zip.putNextEntry(new ZipEntry(pathTmp.replace(File.separatorChar, '/') + "/"));
				return;
			}

			for (int i = 0; i < files.length; i++) {
				addToZip(zip, files[i].getPath(), pathBase);
			}
		}
	}
}
