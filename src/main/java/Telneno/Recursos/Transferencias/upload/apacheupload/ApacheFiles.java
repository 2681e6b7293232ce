/*
 * Keeps the uploaded files that ApacheUpload adds while parsing, in request order. Exposes them by
 * zero-based index, as a count, as the sum of their sizes, and as collection or enumeration views.
 */
package Telneno.Recursos.Transferencias.upload.apacheupload;

import Telneno.Recursos.Transferencias.upload.FileInterface;
import Telneno.Recursos.Transferencias.upload.FilesInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Implementacion del interfaz <code>FilesInterface</code>: los ficheros recogidos por
 * {@link ApacheUpload}, uno por cada campo de tipo fichero del formulario.
 * 
 * @see FilesInterface
 */
public class ApacheFiles implements FilesInterface {

	private List<ApacheFile> m_files = new ArrayList<ApacheFile>();

	/**
	 * Package-private, so instances come from this package, as ApacheUpload does.
	 */
	ApacheFiles() {

	}

	protected void addFile(ApacheFile file) {
		this.m_files.add(file);
	}

	@Override
	public FileInterface getFile(int index) {
		// Valid indexes run from 0 to getCount()-1; anything else throws IllegalArgumentException.
		if (index < 0 || index >= this.m_files.size()) {
			throw new IllegalArgumentException("File's index is out of range (1050).");
		}
		return this.m_files.get(index);
	}

	@Override
	public int getCount() {
		return this.m_files.size();
	}

	@Override
	public long getSize() {
		// The sum is kept in a long and is 0 when there are no files.
		long size = 0;
		for (ApacheFile file : this.m_files) {
			size += file.getSize();
		}
		return size;
	}

	@Override
	public Collection<ApacheFile> getCollection() {
		// Returns the backing list itself, which ApacheUpload.save iterates.
		return this.m_files;
	}

	@Override
	public Enumeration<ApacheFile> getEnumeration() {
		return Collections.enumeration(this.m_files);
	}
}
