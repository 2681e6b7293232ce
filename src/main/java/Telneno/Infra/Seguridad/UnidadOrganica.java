package Telneno.Infra.Seguridad;

/**
 * Unidad orgánica con su unidad significativa, su órgano competente y su
 * órgano gestor asociados.
 *
 *
 */
public class UnidadOrganica extends Elemento {

	/**
	 * As an Elemento, a unit can sit in a rol's elementos and serve as a key in Asignaciones. Both
	 * of those uses depend on its id.
	 */
	private static final long serialVersionUID = 2451279683891906346L;
	
	/** Identificador de la unidad significativa asociada al elemento. */
	private Elemento significativa = null;
	
	/** Identificador del órgano competente asociado al elemento. */
	private Elemento organoCompetente = null;
	
	/** Identificador del órgano gestor asociado al elemento. */
	private Elemento organoGestor = null;
	

	public Elemento getSignificativa() {
		return significativa;
	}

	public void setSignificativa(Elemento _significativa) {
		// Held by reference; Rol.clone shares these objects with the clone.
		this.significativa = _significativa;		
	}

	public Elemento getOrganoCompetente() {
		return organoCompetente;
	}

	public void setOrganoCompetente(Elemento _organoCompetente) {
		this.organoCompetente = _organoCompetente;
	}

	public Elemento getOrganoGestor() {
		return organoGestor;
	}

	public void setOrganoGestor(Elemento _organoGestor) {
		this.organoGestor = _organoGestor;
	}



}
