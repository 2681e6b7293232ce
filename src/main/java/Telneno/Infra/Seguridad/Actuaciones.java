package Telneno.Infra.Seguridad;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class Actuaciones implements Serializable {
	private static final long serialVersionUID = 6375828946073228279L;

	private HashMap<String, Actuacion> actuaciones = new HashMap<String, Actuacion>();


	/**
	 * Añade una actuación con todos sus datos, indexada por su procedimiento.
	 * @param _actuacion
	 */
	public void addActuacion(Actuacion _actuacion) {
		if (_actuacion != null) {
			// Keyed by procedimiento, so a second actuacion for the same code replaces the first.
			// A null procedimiento is accepted as a HashMap key.
			actuaciones.put(_actuacion.getProcedimiento(), _actuacion);
		}
	}



	/**
	 * Devuelve la actuación definida para el procedimiento especificado.
	 *
	 * @param _procedimiento Código del procedimiento.
	 * @return La actuación del procedimiento o nulo si no existe.
	 */
	public Actuacion getActuacion(String _procedimiento) {
		return actuaciones.get(_procedimiento);
	}

	/**
	 * Devuelve el conjunto de códigos de procedimiento que tienen actuación.
	 *
	 * @return Conjunto de códigos de procedimiento.
	 */
	public Set<String> getProcedimientos() {
		// Returns the map's live key set, so removing a code from it also removes its actuacion.
		return actuaciones.keySet();
	}
	

}
