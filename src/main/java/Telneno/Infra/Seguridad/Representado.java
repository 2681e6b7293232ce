package Telneno.Infra.Seguridad;

import java.io.Serializable;

/**
 * Data of the person represented, read through Actuacion.getRepresentado.
 */
public class Representado implements Serializable {

	private static final long serialVersionUID = -7349133515489784521L;

	/** Código del NIF del interesado. */
	private String nif;

	/** Nombre del interesado. */
	private String nombre;

	/** Apellidos del interesado. */
	private String apellidos;

	/**
	 * Indica si los datos derivados del acceso del certificado han sido contrastados con la base de datos del RRH.
	 */
	private boolean validadoRRH;


	/**
	 * Devuelve el código nif del interesado.
	 *
	 * @return Un código que representa el interesado.
	 */
	public String getNif() {
		return nif;
	}

	/**
	 * Define el código NIF del interesado.
	 *
	 * @param _nif Cadena de texto con el código NIF del ciudadano.
	 */
	public void setNif(String _nif) {
		this.nif = _nif;
	}

	/**
	 * Devuelve el nombre del interesado.
	 *
	 * @return Nombre del ciudadano.
	 */
	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String _nombre) {
		this.nombre = _nombre;
	}

	/**
	 * Devuelve los apellidos del interesado.
	 *
	 * @return Apellidos del interesado.
	 */
	public String getApellidos() {
		return apellidos;
	}
	
	public void setApellidos(String _apellidos) {
		this.apellidos = _apellidos;
	}
	
	/**
	 * Devuelve los apellidos + el nombre separados por la cadena pasada como parámetro (", " si es nula).
	 * @return Apellidos y nombre del interesado.
	 */
	public String getNombreEntero(String separador) {		 
		// Parts that are null are concatenated as the text "null". Apellidos "A B" with nombre "C"
		// and a null separador gives "A B, C"; with a null nombre it gives "A B, null".
		return apellidos + (separador != null ? separador : ", ") + nombre;
	}
	
	/**
	 * Devuelve si los datos del usuario estan contrastados con los datos del RRH.
	 * @return
	 */
	public boolean isValidadoRRH() {
		return validadoRRH;
	}

	/**
	 * Indica si los datos derivados del acceso del certificado han sido contrastados con la base de datos del RRH.
	 * @param _validadoRRH
	 */
	public void setValidadoRRH(boolean _validadoRRH) {
		// False unless set.
		this.validadoRRH = _validadoRRH;
	}
}
