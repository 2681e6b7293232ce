package Telneno.Infra.Seguridad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Encapsula los permisos dentro de un conjunto de permisos, o lo que es lo
 * mismo, el conjunto de roles que acompañan al usuario.
 *
 *
 */
public class Permisos implements Serializable {
	private final static long serialVersionUID = -7508475339966503185L;
	
	/** Mensaje de error cuando el rol, su procedimiento o su identificador vienen nulos. */
	private final static String txt_Error_ROL = "Rol, procedimiento o identificador nulo.";

	/** Aquí se almacenarán los roles del usuario. */
	private List<Rol> roles;

	/**
	 * Asigna a esta instancia de permisos, todos los roles definidos en la lista pasada como parametros.
	 * @param _roles Conjunto de roles asociados al usuario.
	 * @throws DefinicionSeguridadlException Si se produce algún error en la creación y posterior asignación de los roles.
	 */
	public void setRoles(List<Rol> _roles) throws DefinicionSeguridadlException {
		// A null list leaves the current roles untouched. The roles are cleared before adding, so
		// if addRol throws partway, only the roles added before the failure remain.
		if (_roles != null) {			
			
			if (roles != null) {
				roles.clear();
			}
			                                        
			for (Rol oRol: _roles) {
				// Adding through addRol merges entries of _roles that share procedimiento and
				// idRol instead of keeping both.
				addRol(oRol);
			}
		}
	}		
	
	/**
	 * Añade un rol al conjunto de roles existentes para permitir la selección de uno de ellos.
	 * @param _rol Rol a añadir.
	 * @throws DefinicionSeguridadlException Si el rol, su procedimiento o su identificador son nulos.
	 */
	public void addRol(Rol _rol) throws DefinicionSeguridadlException {
		// Both fields are required because getRol and getRoles call equals on them without null
		// checks.
		if (_rol == null || _rol.getProcedimiento() == null || _rol.getIdRol() == null) {
			throw new DefinicionSeguridadlException(txt_Error_ROL);
		}
			
		if (roles == null) {
			roles = new ArrayList<Rol>(1);
		}
		
		// Roles are unique by procedimiento plus idRol. Adding ("P1","ADMIN") with elemento A and
		// then ("P1","ADMIN") with B leaves one rol holding A and B.
		Rol rolExistente = getRol(_rol.getProcedimiento(), _rol.getIdRol());
		
		if (rolExistente != null) {
			// Si es el mismo rol para el mismo procedimiento, añade al rol anterior los elementos restringidos
			// del nuevo rol, fusionando los elementos restringidos de los dos roles
			if (_rol.getElementos() != null) {
				for (Elemento elem: _rol.getElementos()) {
					// The existing rol is changed in place, and addElemento skips ids it already
					// holds.
					rolExistente.addElemento(elem);
				}
			}
			
		} else {
			// Añadir el nuevo rol ya que no existía hasta ahora
			roles.add(_rol);
		}
	}

	/**
	 * Devuelve el rol especificado bajo el código de procedimento e identificador
	 * de rol.
	 */
	public Rol getRol(final String _procedimiento, final String _idRol) {
		
		Rol oRol = null;
		
		if (roles != null) {
			for (Rol rolExistente: roles) {
				
				if (rolExistente.getProcedimiento().equals(_procedimiento) && 
					rolExistente.getIdRol().equals(_idRol)) {
					
					oRol = rolExistente;
					break;
				}
			}
		}
		
		return oRol;
	}

	/**
	 * Devuelve un conjunto con los procedimientos definidos dentro del
	 * conjunto de roles del usuario. Puede ser nulo para un usuario sin ningún
	 * rol asignado.
	 *
	 * @return Conjunto de identificadores de procedimiento.
	 */
	public Set<String> getProcedimientos() {
		
		// Null rather than empty when no rol was ever added. After setRoles with an empty list on
		// existing roles, the set is empty.
		Set<String> oResul = null;
		
		if (roles != null) {
			oResul = new HashSet<String>(1);
			
			for (Rol oRol: roles) {
				oResul.add(oRol.getProcedimiento());
			}
		}
		
		return oResul;
	}

	/**
	 * Devuelve una relación en forma de lista con todos los roles asociados al
	 * usuario.
	 *
	 * @return Una lista con los roles del usuario.
	 */
	public List<Rol> getRoles() {
		// Returns the live list. Roles added to it directly bypass the checks and merging in
		// addRol.
		return roles;
	}

	/**
	 * Devuelve una lista con todos los roles asociados a un determinado código de procedimiento.
	 * @param _procedimiento Código del procedimiento.
	 * @return Los roles del procedimiento, o nulo si el procedimiento o los roles son nulos.
	 */
	public List<Rol> getRoles(final String _procedimiento) {
		
		List<Rol> oResul = null;
		
		// Null for a null code or no roles. An empty list means roles exist but none match.
		if (_procedimiento != null && roles != null) {
			
			oResul = new ArrayList<Rol>(1);

			for (Rol oRol: roles) {
				
				if (oRol.getProcedimiento().equals(_procedimiento)) {
					oResul.add(oRol);
				}
			}
		} 
		
		return oResul;
	}	
}
