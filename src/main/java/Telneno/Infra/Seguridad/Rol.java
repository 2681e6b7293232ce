package Telneno.Infra.Seguridad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase es la responsable de describir un rol, tanto dentro de un conjuno
 * de permisos de un usuario, como encapsulado para verificar permisos sobre sí
 * mismo.
 *
 */
public class Rol implements Serializable, Cloneable {

	/**
	 * Inside Permisos a rol is identified by procedimiento plus idRol. The elementos list only
	 * restricts where the rol applies.
	 */
	private final static long serialVersionUID = -6930825911907603393L;
	
	/** Mensaje de error cuando el elemento o el identificador viene nulo */
	private final static String txt_Error_ELEMENTO = "Elemento o identificador del elemento nulos";		

	/** Constante que denomina los roles que son considerados como público.*/
	public static final String ROL_PUBLICO = "*PUBLIC";

	/** Código del procedimiento para el cual se lanza la validación. */
	private String procedimiento;

	/** Nombre del rol a verificar o del rol público. */
	private String idRol;

	/** Relación de elementos contra los cuales aplican los permisos. */
	private List<Elemento> elementos;

	/**
	 * Devuelve el código de procedimiento contra el que aplica la validación.
	 *
	 * @return Un identificador de procedimiento cualquiera.
	 */
	public String getProcedimiento() {
		return procedimiento;
	}

	/**
	 * Define el código del procedimiento para el cual se lanza la acción de
	 * consultar los permisos.
	 *
	 * @param _procedimiento
	 *            El identificador del procedimiento.
	 */
	public void setProcedimiento(String _procedimiento) {
		this.procedimiento = _procedimiento;
	}

	/**
	 * Devuelve el idemtificador del rol.
	 *
	 * @return Un identificador cualquiera.
	 */
	public String getIdRol() {
		return idRol;
	}

	/**
	 * Define el código que identifica al rol existente del usuario.
	 *
	 * @param _idRol
	 */
	public void setIdRol(String _idRol) {
		this.idRol = _idRol;
	}

	/**
	 * Devuelve la lista de elementos contra los cuales aplican los permisos del
	 * rol. Sólo se disopndrán de los elementos que efectivamente restringen el
	 * rol, no teniendo por qué contener todos sus elementos.
	 *
	 * @return La lista de elementos contra los que aplica el rol. Puede ser nula.
	 */
	public List<Elemento> getElementos() {
		// Returns the live list, so elementos added to it skip the null and duplicate checks.
		return elementos;
	}

	/**
	 * Define la relación de elementos contra los cuales aplican los permisos.
	 * @param _elementos Conjunto de elementos contra los que aplica este rol.
	 * @throws DefinicionSeguridadlException Si en alguna llamada al
	 *         {@link #addElemento(Elemento)} ocurre algún error.
	 */
	public void setElementos(List<Elemento> _elementos) throws DefinicionSeguridadlException {
		// A null list leaves the current elementos. Clearing comes first, so an invalid elemento
		// leaves only those added before it.
		if (_elementos != null) {
			
			if (elementos != null) {
				elementos.clear();		
			}
			                                        
			for (Elemento oElem: _elementos) {
				addElemento(oElem);
			}
		}
	}

	/**
	 * Añade un elemento contra el cual aplica el rol, si no existía ya uno con el mismo identificador.
	 * @param _elemento Elemento a añadir.
	 * @throws DefinicionSeguridadlException Si el elemento o su identificador son nulos.
	 */
	public void addElemento(Elemento _elemento) throws DefinicionSeguridadlException {
		if (_elemento == null || _elemento.getId() == null) {
			throw new DefinicionSeguridadlException(txt_Error_ELEMENTO);
		}
		
		if (elementos == null) {
			elementos = new ArrayList<Elemento>(1);
		}
		
		// A repeated id keeps the first elemento, and the later one's data is dropped silently.
		if (getElemento(_elemento.getId()) == null) {
			elementos.add(_elemento);			
		}
	}

	/**
	 * Devuelve el elemento que coincide con el identificador pasado como parámetro.
	 *
	 * @param _idElemento
	 *            Identificador del elemento.
	 * @return Objeto con todos los datos del elemento o nulo si no existe.
	 */
	public Elemento getElemento(String _idElemento) {
		
		Elemento oElem = null;
		
		if (elementos != null) {
			for (Elemento elem: elementos) {
				
				// A null _idElemento never matches.
				if (elem.getId().equals(_idElemento)) {
					oElem = elem;
					break;
				}
			}
		}
		
		return oElem;
	}
	
	
	/**
	 * Clona el rol.
	 * @return NUEVO rol.
	 */
	@Override
	public Rol clone() {
		
		// Builds a new Rol instead of calling super.clone, so the elementos list is not shared
		// with the original.
		Rol clon = null;
		
		try {
			clon = new Rol();
			clon.setProcedimiento(getProcedimiento());
			clon.setIdRol(getIdRol());

			if (getElementos() != null) {
				
				for (Elemento oElem : getElementos()) {
					Elemento clonElem = new Elemento();
					// A UnidadOrganica keeps its subtype. Its significativa, organoCompetente and
					// organoGestor objects are shared with the original, not copied.
					if (oElem instanceof UnidadOrganica) {
						UnidadOrganica oUnidad = (UnidadOrganica) oElem;
						UnidadOrganica clonUnidad = new UnidadOrganica();
						clonUnidad.setSignificativa(oUnidad.getSignificativa());
						clonUnidad.setOrganoCompetente(oUnidad.getOrganoCompetente());
						clonUnidad.setOrganoGestor(oUnidad.getOrganoGestor());
						clonElem = clonUnidad;
					}
					clonElem.setId(oElem.getId());	
					clonElem.setCodigo(oElem.getCodigo());		
					clonElem.setDenominacion(oElem.getDenominacion());
					clonElem.setCodigoDirectorioComun(oElem.getCodigoDirectorioComun());
					// addElemento drops a repeated id, the same rule the original followed.
					clon.addElemento(clonElem);
				}	
			}

		} catch (DefinicionSeguridadlException e) {
			
		}
		
		// If addElemento throws, the exception is discarded and the clone keeps only the elementos
		// copied before it.
		return clon;
	}
}
