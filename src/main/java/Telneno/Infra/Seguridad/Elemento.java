package Telneno.Infra.Seguridad;

import java.io.Serializable;

/**
 * Clase que define los parámetros de un elemento asociado a un rol. Representa
 * los elementos contra la cual puede aplicarse un rol. Además del
 * identificador se guardan un código, una denominación y el código en el
 * Directorio Común.
 *
 *
 */
public class Elemento implements Serializable {

	/**
	 * Elemento does not override equals or hashCode. Rol treats two elementos as the same when
	 * their ids are equal, while Asignaciones keys units by identity.
	 */
	private static final long serialVersionUID = -5019161345749584598L;
	/** Identificador del elemento. */
	private String id;

	/** Código asociado al elemento si lo tuviera. */
	private String codigo;

	/** Descripción del elemento (su nombre). */
	private String denominacion;
	
	/**
	 * Código del elemento en el Directorio Común.
	 */
	private String codigoDirectorioComun;

	/**
	 * Devuelve el identificador del elemento.
	 *
	 * @return Identificador cualquiera del elemento.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Define el identificador del elemento al que aplican los permisos.
	 * @param _id Identificador del elemento.
	 */
	public void setId(String _id) {
		// The id is the only field used for matching. Rol.addElemento rejects a null id and drops
		// repeats, so changing an id after adding can leave two elementos with equal ids.
		this.id = _id;
	}

	/**
	 * Devuelve el código del elemento.
	 *
	 * @return Cadena cualquiera a modo informativo con el código del elemento.
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * Codigo, denominacion and codigoDirectorioComun are never used for matching. Rol.clone copies
	 * them.
	 */
	public void setCodigo(String _codigo) {
		this.codigo = _codigo;
	}

	/**
	 * Devuelve la denominación del elemento.
	 *
	 * @return Cadena cualquiera a modo informativó que define el elemento al cual
	 *         se asignan los permisos.
	 */
	public String getDenominacion() {
		return denominacion;
	}

	public void setDenominacion(String _denominacion) {
		this.denominacion = _denominacion;
	}

	/**
	 * Devuelve el código del elemento en el Directorio Común.
	 * @return Código en el Directorio Común.
	 */
	public String getCodigoDirectorioComun() {
		return codigoDirectorioComun;
	}

	public void setCodigoDirectorioComun(String _codigoDirectorioComun) {
		this.codigoDirectorioComun = _codigoDirectorioComun;
	}



}
