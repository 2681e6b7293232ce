package Telneno.Infra.Seguridad;

import java.io.Serializable;

/**
 * The three aut flags are set independently, start false, and more than one may be true.
 * USUARIO_PUBLICO has the same text as Rol.ROL_PUBLICO.
 */
public class Usuario implements Serializable {
	
	private static final long serialVersionUID = 5283999263803547992L;
	
	/** Constante que denomina los usuarios que son considerados como público.*/
	public static final String USUARIO_PUBLICO = "*PUBLIC";

	/** Tipo de certificado de persona física (0x00). */
	public static final int TIPO_CERTIFICADO_PERSONA_FISICA = 0;
	
	/** Tipo de certificado de persona jurídica (0x01). */
	public static final int TIPO_CERTIFICADO_PERSONA_JURIDICA = 1;	
	
	/** Tipo de certificado de empleado público (0x05). */  
	public static final int TIPO_CERTIFICADO_EMPLEADO_PUBLICO = 5;
	
	/** Identificador del proveedor de autenticación de Clave "Autofirma" */
	public static final String IDP_CLAVE_AFIRMA = "AFIRMA";
	
	/** Identificador del proveedor de autenticación de Clave "STORK" */
	public static final String IDP_CLAVE_STORK = "STORK";
	
	/** Identificador del proveedor de autenticación de Clave "Seguridad Social" */
	public static final String IDP_CLAVE_SS = "SEGSOC";
	
	/** Identificador del proveedor de autenticación de Clave "Agencia Tributaria" */
	public static final String IDP_CLAVE_AEAT = "PIN24H";
	

	/** Identificador del usuario. */
	private String id;

	/** Autentificado mediante el certificado en tarjeta. */
	private boolean autCertificado = false;

	/** Autentificado en el servidor LDAP. */
	private boolean autLdap = false;
	
	/** Autentificado mediante IDP de Clave */
	private boolean autClave = false;	

	/** NIF del usuario (8 numeros de DNI + letra). (vacío si el usuario es una entidad publica) */
	private String nif;
	
	/** Si el usuario es una entidad pública es el CIF (vacío si el usuario es una persona física) */
	private String cif;

	/** Nombre completo del usuario. */
	private String nombre;
	
	/** Nombre del usuario. */
	private String nombreSolo;	
	
	/** Apellido1 del usuario. (vacío si el usuario es una entidad pública) */
	private String apellido1;

	/** Apellido2 del usuario. (vacío si el usuario es una entidad pública) */
	private String apellido2;

	/** Correo electrónico del usuario (si se pudo averiguar). */
	private String email;
	
	/** Entidad a la que pertenece el usuario autenticado (caso de que fuera provisto por el certificado). */
	private String entidad;	
	
	/** Entidad que emitió el certificado (caso de que fuera provisto por el certificado). */
	private String emisorCertificado;	
	
	/** Tipo de certificado del usuario. */
	private int tipoCertificado;
	
	/** Campo que es utiliza para entregar el certificado en formato X.509. */
	private String certificadoX509;
	
	/** Campo que es utiliza para entregar el OID contenido en el certificado. */
	private String oid;	
	
	/** Identificador del proveedor de autenticación de Clave (caso de que fuera autenticado por Clave) */
	private String idpClave;
	

	/**
	 * Contructor por defecto. Inicializa el identificador a nulo.
	 */
	public Usuario() {
	}
	
	/**
	 * Contructor que establece el identificador único del usuario.
	 * @param _id Identificador de este usuario. Puede valer nulo en caso de ser usuario público.
	 */
	public Usuario(String _id) {
		 
		// Every field keeps its default. tipoCertificado therefore starts at 0, which equals
		// TIPO_CERTIFICADO_PERSONA_FISICA even when no certificate was used.
		this();
		// Goes through setId, so a subclass that overrides it sees the value.
		setId(_id);
	}

	// ---------------------------------------------------------------------------------
	/**
	 * Devuelve el identificador único del usuario, pudiendo tener el valor
	 * nulo.
	 *
	 * @return Identificador del usuario.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Asigna al usuario un identificador único.
	 *
	 * @param _id Un identificador cualquiera.
	 */
	public void setId(String _id) {
		// Any value, including null, is stored. Nothing here compares it with USUARIO_PUBLICO.
		this.id = _id;
	}

	// ---------------------------------------------------------------------------------
	/**
	 * Devuelve el apellido 1 del usuario.
	 *
	 * @return Apellido 1 del usuario. Puede ser nula en caso de ser autentificado anónimo.
	 */
	public String getApellido1() {
		// Null until setApellido1 is called.
		return apellido1;
	}

	/**
	 * Asigna un apellido al usuario.
	 *
	 * @param _apellido Un apellido cualquiera.
	 */
	public void setApellido1(String _apellido) {
		this.apellido1 = _apellido;
	}

	/**
	 * Devuelve el apellido 2 del usuario.
	 * @return Apellido 2 del usuario. Puede ser nula en caso de ser autentificado anónimo.
	 */
	public String getApellido2() {
		return apellido2;
	}

	/**
	 * Asigna un apellido al usuario.
	 * @param _apellido Un apellido cualquiera.
	 */
	public void setApellido2(String _apellido) {
		this.apellido2 = _apellido;
	}
	
	
	/**
	 * Devuelve si se trata de un usuario autentificado mediante certificado electrónico.
	 * @return cierto si y sólo si fue autentificado mediante certificado electrónico.
	 */
	public boolean isAutCertificado() {
		// This flag is independent of the certificate fields. Setting it does not fill
		// certificadoX509, oid or emisorCertificado.
		return autCertificado;
	}

	/**
	 * Establece si se trata de un usuario autentificado mediante certificado electrónico
	 * en tarjeta.
	 * @param _isCert Cierto si y sólo si es autentificado mediante certificado electrónico.
	 */
	public void setAutCertificado(boolean _isCert) {
		this.autCertificado = _isCert;
	}
	
	/**
	 * Devuelve si se trata de un usuario autentificado en servidor LDAP.
	 * @return Cierto si y sólo si fue autentificado en servidor LDAP. 
	 */
	public boolean isAutLdap() {
		// Independent of the other authentication flags.
		return autLdap;
	}
	
	/**
	 * Establece si se trata de un usuario autentificado en servidor LDAP.
	 * @param _autLdap cierto si y sólo si fue autentificado en servidor LDAP.
	 */
	public void setAutLdap(boolean _autLdap) {
		this.autLdap = _autLdap;
	}	
	
	/**
	 * Devuelve si se trata de un usuario autentificado mediante el IDP de autentificación de Clave.
	 * @return Cierto si y sólo si fue autentificado mediante IDP de Clave. 
	 */
	public boolean isAutClave() {
		return autClave;
	}	
	
	/**
	 * Establece si se trata de un usuario autentificado mediante el IDP de Clave.
	 * @param _autClave Cierto si y sólo si fue autentificado mediante IDP de Clave.
	 */
	public void setAutClave(boolean _autClave) {
		// This flag and idpClave are set separately. idpClave is compared with nothing here, so
		// any string is kept, not only the IDP_CLAVE_ constants.
		this.autClave = _autClave;
	}	
	

	/**
	 * Devuelve el CIF si es que tiene.
	 * @return CIF si el usuario es una persona jurídica o cadena vacía sino es una persona física
	 */
	public String getCif() {
		// Null until setCif is called; no empty string is substituted.
		return cif;
	}

	/**
	 * Asigna el CIF del usuario.
	 * @param cif CIF del usuario. Pudiera ser vacío si es persona física.
	 */
	public void setCif(String cif) {
		this.cif = cif;
	}

	/**
	 * Devuelve la dirección de correo electrónico del usuario.
	 * @return Cadena email que debe de ser propia del usuario.
	 */
	public String getEmail() {
		// Stored as given, with no format check.
		return email;
	}

	/**
	 * Asigna la dirección de correo electrónico del usuario.
	 * @param _email Dirección de correo electrónico del usuario.
	 */
	public void setEmail(String _email) {
		this.email = _email;
	}

	
	/**
	 * Devuelve el CN del emisor del certificado si es que se autenticó con certificado.
	 * @return Cadena con el CN de la entidad emisora del propio certificado con el cual se autenticó.
	 */
	public String getEmisorCertificado() {
		// Free text. Nothing here reads it from the certificate.
		return emisorCertificado;
	}

	/**
	 * Asigna el CN de la entidad emisora del certificado con el cual se autenticó.
	 * @param _emisorCertificado CN de la entidad emisora del certificado con el que se 
	 * autenticó, si es el caso.
	 */
	public void setEmisorCertificado(String _emisorCertificado) {
		this.emisorCertificado = _emisorCertificado;
	}	
	
	
	/**
	 * Devuelve la entidad del usuario.
	 * @return Entidad del empleado público / persona jurídica del certificado. Puede ser nulo.
	 */
	public String getEntidad() {
		// Null until setEntidad is called.
		return entidad;
	}

	/**
	 * Asigna la entidad del usuario.
	 * @param _entidad Entidad del usuario.
	 */
	public void setEntidad(String _entidad) {
		this.entidad = _entidad;
	}	
	

	/**
	 * Devuelve el NIF del usuario.
	 * @return Cadena de texto con los 8 números o el NIE de la persona física del usuario o vacío si es una persona jurídica.
	 */
	public String getNif() {
		// Null until setNif is called. No length or letter check is made.
		return nif;
	}

	/**
	 * Asigna el NIF del usuario.
	 * @param _nif NIF del usuario. Puede ser nulo en caso de ser autentificado anónimo.
	 */
	public void setNif(String _nif) {
		this.nif = _nif;
	}


	/**
	 * Devuelve el nombre completo del usuario.
	 * @return Representación en una cadena de texto con el nombre completo del usuario.
	 */
	public String getNombre() {
		// Not built from nombreSolo and the apellidos; each is set on its own.
		return nombre;
	}

	/**
	 * Asigna el nombre del usuario.
	 * @param _nombre Nombre del usuario.
	 */
	public void setNombre(String _nombre) {
		this.nombre = _nombre;
	}

	/**
	 * Devuelve el primer nombre del usuario.
	 * @return Representación en una cadena de texto del primer nombre del usuario.
	 */
	public String getNombreSolo() {
		return nombreSolo;
	}

	/**
	 * Asigna el nombre del usuario.
	 * @param _nombreSolo Primer nombre del usuario.
	 */
	public void setNombreSolo(String _nombreSolo) {
		this.nombreSolo = _nombreSolo;
	}

	/**
	 * Devuelve el tipo de certificado con el cual se autentificó. Sólo es un dato informativo.
	 * @return El tipo de certificado con el que se autenticó el usuario.
	 */
	public int getTipoCertificado() {
		// Any int is accepted. Only 0, 1 and 5 have named constants.
		return tipoCertificado;
	}
	
	/**
	 * Establece el tipo de certificado con el cual se autentificó (sólo a modo de dato informativo).
	 * @param _tipoCertificado
	 */
	public void setTipoCertificado(int _tipoCertificado) {
		this.tipoCertificado = _tipoCertificado;
	}	
	
	/**
	 * Devuelve el contenido en formato X.509 del certificado de usuario para ser utilizado posteriormente.
	 * @return Certificado de usuario en formato X.509.
	 */
	public String getCertificadoX509() {
		// Kept as the text given. Nothing here parses or validates it.
		return certificadoX509;
	}

	/**
	 * Guarda el contenido del certificado en formato X.509 para ser reutilizado 
	 * posteriormente.
	 * @param _certificadoX509 Certificado en formato X.509.
	 */
	public void setCertificadoX509(String _certificadoX509) {
		this.certificadoX509 = _certificadoX509;
	}
	

	/**
	 * Devuelve el OID contenido en el certificado.
	 * @return OID del certificado.
	 */
	public String getOid() {
		// Not checked against tipoCertificado.
		return oid;
	}

	/**
	 * Guarda el OID contenido en el certificado.
	 * @param _oid OID del certificado.
	 */
	public void setOid(String _oid) {
		this.oid = _oid;
	}
	

	/**
	 * Devuelve la clave identificadora del IDP de autenticación de Clave que validó al usuario.
	 * @return Clave identificadora del IDP de autenticación de Clave.
	 */
	public String getIdpClave() {
		// Null unless set, even when isAutClave is true.
		return idpClave;
	}

	/**
	 * Guarda la clave identificadora del IDP de autenticación de Clave.-
	 * @param _idpClave
	 */
	public void setIdpClave(String _idpClave) {
		this.idpClave = _idpClave;
	}	
	
}
