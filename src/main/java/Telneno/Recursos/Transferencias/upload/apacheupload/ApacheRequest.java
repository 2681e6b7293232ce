/*
 * Stores the non-file form fields that ApacheUpload collects, keeping every value of a repeated
 * name in arrival order, and answers servlet-style parameter lookups over them.
 */
package Telneno.Recursos.Transferencias.upload.apacheupload;

import Telneno.Recursos.Transferencias.upload.RequestInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Enumeration;

/**
 * Implementacion del interfaz <code>RequestInterface</code>: los campos del formulario (no
 * ficheros) recogidos por {@link ApacheUpload}.
 * 
 * @see RequestInterface
 */
public class ApacheRequest implements RequestInterface {

	/**
	 * LinkedHashMap keeps names in the order they first appear, and getParameterNames returns them
	 * in that order.
	 */
	private Map<String, List<String>> m_parameters = new LinkedHashMap<String, List<String>>();

	ApacheRequest() {

	}

	protected void putParameter(String name, String value) {
		// A name seen again appends to its existing list, so duplicate fields keep every value.
		List<String> values = this.m_parameters.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			this.m_parameters.put(name, values);
		}
		values.add(value);
	}

	@Override
	public String getParameter(String name) {
		List<String> values = this.m_parameters.get(name);
		// Only the first value is returned; unknown names give null.
		return values == null ? null : values.get(0);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(this.m_parameters.keySet());
	}

	@Override
	public String[] getParameterValues(String name) {
		List<String> values = this.m_parameters.get(name);
		// Each call builds a new array, or returns null for an unknown name.
		return values == null ? null : values.toArray(new String[values.size()]);
	}
}
