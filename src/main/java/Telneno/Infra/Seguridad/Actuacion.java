package Telneno.Infra.Seguridad;

import java.io.Serializable;

/**
 * One way a user may act on a procedure. Actuaciones keys instances by procedimiento when they are
 * added, so changing the code afterwards does not move the entry.
 */
public class Actuacion implements Serializable {

	private static final long serialVersionUID = -6714506475344322505L;
	
	/**
	 * Values for tipoActuacion. A new Actuacion holds the char zero until setTipoActuacion is
	 * called, and that value matches none of these codes.
	 */
	public final static char tipoActuacion_EN_SU_NOMBRE = 'N';
	public final static char tipoActuacion_REPRESENTANTE = 'R';
	public final static char tipoActuacion_FUNCIONARIO_HABILITADO = 'F';
	public final static char tipoActuacion_EMPLEADO_SEDE_ELECTRONICA = 'S';


	/** Código del procedimiento sobre el que se puede actuar. */
	private String procedimiento;

	/** Tipo de actuación (EN_SU_NOMBRE, etc.).*/
	private char tipoActuacion;

	/**
	 * En caso de que la tipoActuacion tenga el valor 'Representante', corresponde
	 * a un objeto Representado que contiene los datos del interesado.
	 */
	private Representado representado;


	/**
	 * Devuelve el código del procedimiento sobre el que se puede actuar.
	 *
	 * @return Un código cualquiera de procedimiento al trámite que se puede
	 *         realizar. Puede ser nulo.
	 */
	public String getProcedimiento() {
		return procedimiento;
	}

	/**
	 * Define el código del procedimiento sobre el que se puede actuar.
	 *
	 * @param _procedimiento
	 *            El código del procedimiento a tramitar.
	 */
	public void setProcedimiento(String _procedimiento) {
		this.procedimiento = _procedimiento;
	}

	/**
	 * Devuelve el tipo de actuación (en su nombre, representante, etc...).
	 *
	 * @return Código de actuación.
	 */
	public char getTipoActuacion() {
		return tipoActuacion;
	}

	public void setTipoActuacion(char tipoActuacion) {
		this.tipoActuacion = tipoActuacion;
	}

	/**
	 * Devuelve el interesado al que se representa. Puede ser nulo si por
	 * ejemplo se va a presentar en nombre propio.
	 *
	 * @return Datos del interesado que se representa.
	 */
	public Representado getRepresentado() {
		return this.representado;
	}

	/**
	 * Nothing ties this to tipoActuacion: a representado can be set for any type, and it stays
	 * null unless set.
	 */
	public void setRepresentado(Representado _representado) {
		this.representado = _representado;
	}



}
