package Telneno.Infra.Seguridad;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Encapsula los permisos asignados a cada una de las unidades orgánicas que un
 * usuario puede tener asignadas.
 *
 *
 */
public class Asignaciones implements Serializable {
	private final static long serialVersionUID = -7638754554936234326L;
	
	/** Mensaje de error cuando la unidad orgánica y los permisos vienen nulos. */
	private final static String txt_Error_ASIGNACION = "Unidad Organica y Permisos son ambos nulos";	
	
	/** Mensaje de error cuando el identificador viene nula */
	private final static String txt_Error_UORGANICA = "Identificador de la Unidad Organica nulo";

	/**	Relación de cada unidad orgánica con sus permisos. */
	private HashMap<UnidadOrganica, Permisos> asignaciones = new HashMap<UnidadOrganica, Permisos>(1);
		

	/**
	 * Añade una unidad orgánica con todos sus permisos asociados.
	 * @param _unidad Unidad orgánica a la que se asignan los permisos.
	 * @param _permisos Un elemento con todos los permisos asignados a la unidad orgánica.
	 * @throws DefinicionSeguridadlException
	 */
	public void addUnidadOrganica(UnidadOrganica _unidad, Permisos _permisos) throws DefinicionSeguridadlException {
		if (_unidad != null) {
			if (_unidad.getId() == null) {
				throw new DefinicionSeguridadlException(txt_Error_UORGANICA);
			}
			
			// Reuses the stored instance with the same id as the key. Otherwise a second object
			// with that id would create a separate entry.
			UnidadOrganica oUni = getUnidadOrganicaById(_unidad.getId());
			
			if (oUni != null) {
				// Replaces that unit's permisos. The one-argument overload replaces them with
				// null.
				asignaciones.put(oUni, _permisos);
			
			} else {
				asignaciones.put(_unidad, _permisos);
			}
			
		} else if (_permisos != null) {
			// Permisos without a unit go under the null key, and a later call replaces them.
			asignaciones.put(null, _permisos);
			
		} else {
			// The call is rejected only when both arguments are null.
			throw new DefinicionSeguridadlException(txt_Error_ASIGNACION);			
		}			
	}

	/**
	 * Añade una unidad orgánica sin permisos asociados.
	 * @param _unidad Unidad orgánica a añadir.
	 * @throws DefinicionSeguridadlException
	 */
	public void addUnidadOrganica(UnidadOrganica _unidad) throws DefinicionSeguridadlException {
		// Stores the unit with null permisos. With a null unit this always throws.
		addUnidadOrganica(_unidad, null);
	}	
	
	/**
	 * Asigna un conjunto de permisos a una unidad orgánica existente.
	 * @param _unidad Unidad orgánica a la cual se asignan los permisos.
	 * @param _permisos Los permisos asignados a la unidad orgánica.
	 * @throws DefinicionSeguridadlException
	 */	
	public void setPermisos(UnidadOrganica _unidad, Permisos _permisos) throws DefinicionSeguridadlException {
		// The unit need not already exist; this adds it if missing.
		addUnidadOrganica(_unidad, _permisos);
	}
	
	/**
	 * Asigna un conjunto de permisos sin unidad orgánica (clave nula).
	 * @param _permisos Los permisos asignados.
	 * @throws DefinicionSeguridadlException
	 */	
	public void setPermisos(Permisos _permisos) throws DefinicionSeguridadlException {
		addUnidadOrganica(null, _permisos);
	}		
	
	/**
	 * Devuelve un conjunto con todas las unidades orgánicas configuradas dentro de
	 * las "asignaciones".
	 *
	 * @return El conjunto de unidades orgánicas de esta asignación. Puede
	 *         contener nulo si se asignaron permisos sin unidad orgánica.
	 */
	public Set<UnidadOrganica> getUnidadesOrganicas() {
		return asignaciones.keySet();
	}	
	
	/**
	 * Buscar la unidad organica que coincide con el id pasado.
	 * @param id Identificador de la Unidad Organica
	 * @return La unidad orgánica encontrada o nulo si no existe.
	 */
	public UnidadOrganica getUnidadOrganicaById(String id) {
		
		UnidadOrganica oUnidad = null;
		
		for (UnidadOrganica uni: getUnidadesOrganicas()) {
			
			// Ids of stored units are never null, since addUnidadOrganica rejects them. The null
			// check skips the null key.
			if (uni != null && uni.getId().equals(id)) {
				oUnidad = uni;
				break;
			}
		}
		
		return oUnidad;
	}	
	

	/**
	 * Devuelve un objeto que contiene todos los permisos definidos para la unidad
	 * orgánica especificada.
	 *
	 * @param _unidad La unidad orgánica de la cual desean extraerse los permisos.
	 * @return Los permisos de la unidad orgánica o nulo si no tiene.
	 */
	public Permisos getPermisos(UnidadOrganica _unidad) {
		// Lookup is by identity, so another instance with the same id returns null. Resolve it
		// with getUnidadOrganicaById first.
		return asignaciones.get(_unidad);
	}

	/**
	 * Devuelve todos los permisos configurados en todas las unidades orgánicas.
	 * @return Un objeto con copias de todos los roles definidos en todas las unidades orgánicas.
	 */
	public Permisos getPermisos() {
 
		// Roles are merged across units through addRol. If two units grant the same procedimiento
		// and idRol, the result holds one rol with the elementos of both.
		Permisos oPermi = new Permisos();
		
		for (Permisos permisos: asignaciones.values()) {
			
			if (permisos == null) {
				continue;
			}
			
			List<Rol> roles = permisos.getRoles();
			
			if (roles != null) {
				
				for (Rol rol: roles) {
					
					try {
						// Cloning keeps the merge in addRol from adding elementos to the stored
						// roles. A rol that addRol rejects is skipped silently.
						oPermi.addRol(rol.clone());
						
					} catch (DefinicionSeguridadlException e) {
						
					}
				}
			}
		}

		return oPermi;
	}	
}
