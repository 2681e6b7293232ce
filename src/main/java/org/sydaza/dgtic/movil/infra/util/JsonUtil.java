package org.sydaza.dgtic.movil.infra.util;

import Telneno.Infra.SesionVirtualException;

import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.api.json.JSONJAXBContext;
import com.sun.jersey.api.json.JSONMarshaller;
import com.sun.jersey.api.json.JSONUnmarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBException;

/**
 * Utilería para el tratamiento de cadenas Json.
 */
public class JsonUtil {
	
	private static final String txt_error_interno = "Se ha poducido un error interno.";
	
	/**
	 * Transforma un objeto java en una cadena Json.
	 * @param clase Clase a la que corresponde el objeto java.
	 * @param objeto Objeto a transformar.
	 * @return Cadena Json.
	 * @throws SesionVirtualException
	 */
	public static String toString(Class clase, Object objeto) throws SesionVirtualException {
		// A null collection class means objeto is serialized as a plain instance of clase.
		return toString(clase, objeto, null);
	}
	
	/**
	 * Transforma una cadena Json en un objeto java.
	 * @param clase Clase a la que corresponde el objeto java.
	 * @param objeto Cadena Json a transformar.
	 * @return Invocarse con un cast a la clase correspondiente.
	 * @throws SesionVirtualException
	 */
	public static Object toObj(Class clase, String objeto) throws SesionVirtualException {
		return toObj(clase, objeto, null);
	}

	/**
	 * Transforma un objeto java en una cadena Json.
	 * @param clase Clase a la que corresponde el objeto java.
	 * @param objeto Objeto a transformar.
	 * @param claseColeccion Clase a la que corresponde si el objeto es colección, en caso contrario debe ser <b>null</b>.
	 * @return Cadena Json.
	 * @throws SesionVirtualException
	 */
	public static String toString(Class clase, Object objeto, Class claseColeccion) throws SesionVirtualException {
		String oResultado = null;
		
		// With a null class or object, nothing is serialized and null is returned.
		if (clase != null && objeto != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Mapped notation names the JSON fields after the JAXB element names.
				JSONConfiguration oConfig = JSONConfiguration.mapped().build(); 
				JSONJAXBContext oCtx = null;
				JSONMarshaller oMarshaller = null;
				
				// The context must know every class reachable from the root. For collections, that
				// means the wrapper types plus the element class.
				if (claseColeccion == null) {
					oCtx = new JSONJAXBContext(oConfig, clase);
				} else if (claseColeccion == JsonList.class) {
					oCtx = new JSONJAXBContext(oConfig, JsonList.class, clase);
				} else if (claseColeccion == JsonMap.class) {
					oCtx = new JSONJAXBContext(oConfig, 
							JsonMap.class, JsonList.class, JsonMapEntry.class, JsonMapKey.class,
							clase);
				} else {
					// Any other collection class falls back to a plain context for clase.
					oCtx = new JSONJAXBContext(oConfig, clase);
				}

				oMarshaller = oCtx.createJSONMarshaller();
				// The bytes are written as UTF-8, so the decode below reads them back unchanged.
				oMarshaller.setProperty("jaxb.encoding", "UTF-8");
				oMarshaller.marshallToJSON(objeto, out);
				oResultado = out.toString("UTF-8");
			} catch (JAXBException e) {
				throw new SesionVirtualException(txt_error_interno, e);
			} catch (UnsupportedEncodingException e) {
				throw new SesionVirtualException(txt_error_interno, e);
			}
		}
		
		return oResultado;
	}
	
	/**
	 * Transforma una cadena Json en un objeto java.
	 * @param clase Clase a la que corresponde el objeto java.
	 * @param objeto Cadena Json a transformar.
	 * @param claseColeccion Clase a la que corresponde si el objeto es colección, en caso contrario debe ser <b>null</b>.
	 * @return Invocarse con un cast a la clase correspondiente.
	 * @throws SesionVirtualException
	 */
	public static Object toObj(Class clase, String objeto, Class claseColeccion) throws SesionVirtualException {
		Object oResultado = null;
		
		if (clase != null && objeto != null) {
			try {
				// Encoded as UTF-8 to mirror toString, so round-tripped text keeps its non-ASCII
				// characters.
				ByteArrayInputStream in = new ByteArrayInputStream (objeto.getBytes("UTF-8"));
				JSONConfiguration oConfig = JSONConfiguration.mapped().build(); 
				JSONJAXBContext oCtx = null;
				JSONUnmarshaller oUnMarshaller = null;
				
				if (claseColeccion == null) {
					oCtx = new JSONJAXBContext(oConfig, clase);
					oUnMarshaller = oCtx.createJSONUnmarshaller();
					oResultado = oUnMarshaller.unmarshalFromJSON(in, clase);
				} else if (claseColeccion == JsonList.class) {
					oCtx = new JSONJAXBContext(oConfig, JsonList.class, clase);
					oUnMarshaller = oCtx.createJSONUnmarshaller();
					oResultado = oUnMarshaller.unmarshalFromJSON(in, JsonList.class);
					// Callers get the inner List, not the JsonList wrapper, and must cast it to
					// List.
					oResultado = ((JsonList)oResultado).getList();
				} else if (claseColeccion == JsonMap.class) {
					oCtx = new JSONJAXBContext(oConfig, 
							JsonMap.class, JsonList.class, JsonMapEntry.class, JsonMapKey.class,
							clase);
					oUnMarshaller = oCtx.createJSONUnmarshaller();
					oResultado = oUnMarshaller.unmarshalFromJSON(in, JsonMap.class);
					// Callers get a Map keyed by string, not the JsonMap wrapper.
					oResultado = ((JsonMap)oResultado).getMap();
				} else {
					oCtx = new JSONJAXBContext(oConfig, clase);
					oUnMarshaller = oCtx.createJSONUnmarshaller();
					oResultado = oUnMarshaller.unmarshalFromJSON(in, clase);
				}
			} catch (JAXBException e) {
				// Both failures surface with the same generic message, and the cause keeps the
				// detail.
				throw new SesionVirtualException(txt_error_interno, e);
			} catch (UnsupportedEncodingException e) {
				throw new SesionVirtualException(txt_error_interno, e);
			}
		}
		
		return oResultado;
	}
}
