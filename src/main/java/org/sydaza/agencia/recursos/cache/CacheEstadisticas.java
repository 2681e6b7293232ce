package org.sydaza.agencia.recursos.cache;

import java.io.Serializable;

/**
 * Contiene informaci&oacute;n activa de una cach&eacute;.
 */
public class CacheEstadisticas implements Serializable {
	
	/**
	 * Identificador para la serializaci&oacute;n.
	 */
	private static final long serialVersionUID = 6554910869433525572L;
	
	/** Indica si las estad&iacute;sticas est&aacute;n habilitadas. */
	private boolean enabled = false;
	/** Representa el tama&ntilde;o en memoria de la cach&eacute;. */
	private long sizeMemoria = 0L;
	/** Representa el tama&ntilde;o en disco de la cach&eacute;. */
	private long sizeDisco = 0L;
	/** Representa el n&uacute;mero de objetos de la cach&eacute;. */
	private long numeroObjetos = 0L;
	/**
	 *  Representa el n&uacute;mero de objetos de la cach&eacute;
	 * almacenados en memoria.
	 */
	private long numeroObjetosMemoria = 0L;
	/**
	 * Representa el n&uacute;mero de objetos de la cach&eacute;
	 * almacenados en disco.
	 */
	private long numeroObjetosDisco = 0L;
	/** Representa el tiempo medio de acceso a la cach&eacute;. */
	private	float tiempoMedioAcceso = 0.0f;
	/** Representa el n&uacute;meros total de aciertos. */
	private long numeroAciertos = 0L;
	/** Representa el n&uacute;meros total de faltas. */
	private long numeroFaltas = 0L;
	/** Representa el n&uacute;meros de aciertos en memoria. */
	private long numeroAciertosMemoria = 0L;
	/** Representa el n&uacute;meros de faltas en memoria. */
	private long numeroFaltasMemoria = 0L;
	/** Representa el n&uacute;meros de aciertos en disco. */
	private long numeroAciertosDisco = 0L;
	/** Representa el n&uacute;meros de faltas en disco. */
	private long numeroFaltasDisco = 0L;
	/**
	 * Representa el n&uacute;meros de faltas porque el objeto ha expirado.
	 */
	private long numeroFaltasPorExpiracion = 0L;
	/** Representa el n&uacute;meros de objetos expirados. */
	private long numeroExpirados = 0L;
	/** Representa el n&uacute;meros de objetos desalojados. */
	private long numeroDesalojados = 0L;
	/** Representa el n&uacute;meros de objetos almacenados. */
	private long numeroEscrituras = 0L;
	/** Representa el n&uacute;meros de objetos actualizados. */
	private long numeroActualizaciones = 0L;
	/** Representa el n&uacute;meros de objetos eliminados. */
	private long numeroSupresiones = 0L;

	/**
     * Devuelve <code>true</code> si las estad&iacute;sticas est&aacute;n habilitadas.
     *
  	 * @return  <code>boolean</code> con un valor indicando si las estad&iacute;sticas
     * est&aacute;n habilitadas
     */
    public boolean isEnabled() {
		// This class is a plain snapshot with no behaviour of its own. Every field starts at zero
		// or false, and GestorCaches.getEstadisticas fills all of them from one cache in a single
		// pass. An instance built anywhere else keeps these defaults. The flag records whether
		// that cache was collecting statistics when the snapshot was taken.
		return this.enabled;
	}

    /**
     * Cambia el atributo enabled.
     * 
     * @param _enabled
     *            Nuevo valor.
     */
	protected void setEnabled(final boolean _enabled) {
		// The setters are protected, so only this package or a subclass can fill a snapshot; other
		// callers can only read it. Keep serialVersionUID unchanged while the fields stay
		// compatible, or copies serialized earlier will fail to deserialize.
		this.enabled = _enabled;
	}

	/**
	 * Devuelve el tama&ntilde;o en memoria de la cach&eacute;.
	 * 
     * @return  Tama&ntilde;o en memoria, en bytes.
     */
	public long getSizeMemoria() {
		// The value is in bytes, taken from calculateInMemorySize when the snapshot is made. It
		// does not follow later changes in the cache; take a new snapshot to refresh it.
		return this.sizeMemoria;
	}
	
	/**
     * Cambia el atributo sizeMemoria.
     * 
     * @param _sizeMemoria
     *            Nuevo valor.
     */
	protected void setSizeMemoria(final long _sizeMemoria) {
		this.sizeMemoria = _sizeMemoria;
	}
	
	/**
	 * Devuelve el tama&ntilde;o en disco de la cach&eacute;.
	 * 
     * @return  Tama&ntilde;o en disco, en bytes.
     */
	public long getSizeDisco() {
		// The value is in bytes, taken from calculateOnDiskSize when the snapshot is made.
		return this.sizeDisco;
	}
		

	/**
     * Cambia el atributo sizeDisco.
     * 
     * @param _sizeDisco
     *            Nuevo valor.
     */
	protected void setSizeDisco(final long _sizeDisco) {
		this.sizeDisco = _sizeDisco;
	}

	/**
	 * Devuelve el n&uacute;meros de objetos de la cach&eacute;.
	 * 
     * @return  N&uacute;meros de objetos de la cach&eacute;.
     */
	public long getNumeroObjetos() {
		// Taken from the cache's getSize with a separate call from the memory and disk counts. It
		// is never computed here as their sum, so do not assume the three always add up.
		return this.numeroObjetos;
	}

	/**
     * Cambia el atributo numeroObjetos.
     * 
     * @param _numeroObjetos
     *            Nuevo valor.
     */
	protected void setNumeroObjetos(final long _numeroObjetos) {
		this.numeroObjetos = _numeroObjetos;
	}
	
	/**
	 * Devuelve el n&uacute;meros de objetos de la cach&eacute;
	 * almacenados en memoria.
	 * 
     * @return  N&uacute;meros de objetos de la cach&eacute;
     * almacenados en memoria.
     */
	public long getNumeroObjetosMemoria() {
		return this.numeroObjetosMemoria;
	}

	/**
     * Cambia el atributo numeroObjetosMemoria.
     * 
     * @param _numeroObjetosMemoria
     *            Nuevo valor.
     */
	protected void setNumeroObjetosMemoria(final long _numeroObjetosMemoria) {
		this.numeroObjetosMemoria = _numeroObjetosMemoria;
	}

	/**
	 * Devuelve el n&uacute;meros de objetos de la cach&eacute;
	 * almacenados en disco.
	 * 
     * @return  N&uacute;meros de objetos de la cach&eacute;
     * almacenados en disco.
     */
	public long getNumeroObjetosDisco() {
		return this.numeroObjetosDisco;
	}

	/**
     * Cambia el atributo numeroObjetosDisco.
     * 
     * @param _numeroObjetosDisco
     *            Nuevo valor.
     */
	protected void setNumeroObjetosDisco(final long _numeroObjetosDisco) {
		this.numeroObjetosDisco = _numeroObjetosDisco;
	}
	
	/**
	 * Devuelve el tiempo medio de acceso a la cach&eacute;.
	 * 
     * @return  tiempo medio de acceso a la cach&eacute;
     */
	public float getTiempoMedioAcceso() {
		// The value is in milliseconds, copied from getAverageGetTimeMillis. It is a float so
		// averages under one millisecond keep their fraction, for example 0.25 for a quarter of a
		// millisecond.
		return this.tiempoMedioAcceso;
	}
	
	/**
     * Cambia el atributo tiempoMedioAcceso.
     * 
     * @param _tiempoMedioAcceso
     *            Nuevo valor.
     */
	protected void setTiempoMedioAcceso(final float _tiempoMedioAcceso) {
		this.tiempoMedioAcceso = _tiempoMedioAcceso;
	}
	
	/**
	 * Devuelve el n&uacute;meros total de aciertos.
	 * 
     * @return  N&uacute;meros total de aciertos.
     */
	public long getNumeroAciertos() {
		// This is the library's own total counter. It is not computed here from the memory and
		// disk hit counts, so it need not equal their sum.
		return this.numeroAciertos;
	}

	/**
     * Cambia el atributo numeroAciertos.
     * 
     * @param _numeroAciertos
     *            Nuevo valor.
     */
	protected void setNumeroAciertos(final long _numeroAciertos) {
		this.numeroAciertos = _numeroAciertos;
	}
	
	/**
	 * Devuelve el n&uacute;meros total de faltas.
	 * 
     * @return  N&uacute;meros total de faltas.
     */
	public long getNumeroFaltas() {
		return this.numeroFaltas;
	}

	/**
     * Cambia el atributo numeroFaltas.
     * 
     * @param _numeroFaltas
     *            Nuevo valor.
     */
	protected void setNumeroFaltas(final long _numeroFaltas) {
		this.numeroFaltas = _numeroFaltas;
	}
	
	/**
	 * Devuelve el n&uacute;meros de aciertos en memoria.
	 * 
     * @return  N&uacute;meros de aciertos en memoria.
     */
	public long getNumeroAciertosMemoria() {
		return this.numeroAciertosMemoria;
	}

	/**
     * Cambia el atributo numeroAciertosMemoria.
     * 
     * @param _numeroAciertosMemoria
     *            Nuevo valor.
     */
	protected void setNumeroAciertosMemoria(final long _numeroAciertosMemoria) {
		this.numeroAciertosMemoria = _numeroAciertosMemoria;
	}
	
	/**
	 * Devuelve el n&uacute;meros de faltas en memoria.
	 * 
     * @return  N&uacute;meros de faltas en memoria.
     */
	public long getNumeroFaltasMemoria() {
		return this.numeroFaltasMemoria;
	}

	/**
     * Cambia el atributo numeroFaltasMemoria.
     * 
     * @param _numeroFaltasMemoria
     *            Nuevo valor.
     */
	protected void setNumeroFaltasMemoria(final long _numeroFaltasMemoria) {
		this.numeroFaltasMemoria = _numeroFaltasMemoria;
	}
	
	/**
	 * Devuelve el n&uacute;meros de aciertos en disco.
	 * 
     * @return  N&uacute;meros de aciertos en disco.
     */
	public long getNumeroAciertosDisco() {
		return this.numeroAciertosDisco;
	}

	/**
     * Cambia el atributo numeroAciertosDisco.
     * 
     * @param _numeroAciertosDisco
     *            Nuevo valor.
     */
	protected void setNumeroAciertosDisco(final long _numeroAciertosDisco) {
		this.numeroAciertosDisco = _numeroAciertosDisco;
	}
	
	/**
	 * Devuelve el n&uacute;meros de faltas en disco.
	 * 
     * @return  N&uacute;meros de faltas en disco.
     */
	public long getNumeroFaltasDisco() {
		return this.numeroFaltasDisco;
	}

	/**
     * Cambia el atributo numeroFaltasDisco.
     * 
     * @param _numeroFaltasDisco
     *            Nuevo valor.
     */
	protected void setNumeroFaltasDisco(final long _numeroFaltasDisco) {
		this.numeroFaltasDisco = _numeroFaltasDisco;
	}
	
	/**
	 * Devuelve el n&uacute;meros de faltas porque el objeto ha expirado.
	 * 
     * @return  N&uacute;meros de faltas porque el objeto ha expirado.
     */
	public long getNumeroFaltasPorExpiracion() {
		// This counts lookups that missed because the element had expired. numeroExpirados counts
		// the expired elements themselves, so one expired element can cause several of these
		// misses.
		return this.numeroFaltasPorExpiracion;
	}

	/**
     * Cambia el atributo numeroFaltasPorExpiracion.
     * 
     * @param _numeroFaltasPorExpiracion
     *            Nuevo valor.
     */
	protected void setNumeroFaltasPorExpiracion(
			final long _numeroFaltasPorExpiracion) {
		this.numeroFaltasPorExpiracion = _numeroFaltasPorExpiracion;
	}
	
	/**
	 * Devuelve el n&uacute;meros de objetos expirados.
	 * 
     * @return  N&uacute;meros de objetos expirados.
     */
	public long getNumeroExpirados() {
		return this.numeroExpirados;
	}

	/**
     * Cambia el atributo numeroExpirados.
     * 
     * @param _numeroExpirados
     *            Nuevo valor.
     */
	protected void setNumeroExpirados(final long _numeroExpirados) {
		this.numeroExpirados = _numeroExpirados;
	}

	/**
	 * Devuelve el n&uacute;meros de objetos desalojados (eliminados de la
	 * cach&eacute; sin expirar).
	 * 
     * @return  N&uacute;meros de objetos desalojados.
     */
	public long getNumeroDesalojados() {
		// Filled from the evicted count. Elements that expired are counted in numeroExpirados, not
		// here.
		return this.numeroDesalojados;
	}

	/**
     * Cambia el atributo numeroDesalojados.
     * 
     * @param _numeroDesalojados
     *            Nuevo valor.
     */
	protected void setNumeroDesalojados(final long _numeroDesalojados) {
		this.numeroDesalojados = _numeroDesalojados;
	}
	
	/**
	 * Devuelve el n&uacute;meros de objetos almacenados.
	 * 
     * @return  N&uacute;meros de objetos almacenados.
     */
	public long getNumeroEscrituras() {
		// Filled from the put count. Replacements of an existing key are reported separately in
		// numeroActualizaciones.
		return this.numeroEscrituras;
	}

	/**
     * Cambia el atributo numeroEscrituras.
     * 
     * @param _numeroEscrituras
     *            Nuevo valor.
     */
	protected void setNumeroEscrituras(final long _numeroEscrituras) {
		this.numeroEscrituras = _numeroEscrituras;
	}

	/**
	 * Devuelve el n&uacute;meros de objetos actualizados.
	 * 
     * @return  N&uacute;meros de objetos actualizados.
     */
	public long getNumeroActualizaciones() {
		return this.numeroActualizaciones;
	}

	/**
     * Cambia el atributo numeroActualizaciones.
     * 
     * @param _numeroActualizaciones
     *            Nuevo valor.
     */
	protected void setNumeroActualizaciones(final long _numeroActualizaciones) {
		this.numeroActualizaciones = _numeroActualizaciones;
	}

	/**
	 * Devuelve el n&uacute;meros de objetos eliminados.
	 * 
     * @return  N&uacute;meros de objetos eliminados.
     */
	public long getNumeroSupresiones() {
		// Filled from the removed count, which is a separate counter from evictions and
		// expirations.
		return this.numeroSupresiones;
	}

	/**
     * Cambia el atributo numeroSupresiones.
     * 
     * @param _numeroSupresiones
     *            Nuevo valor.
     */
	protected void setNumeroSupresiones(final long _numeroSupresiones) {
		this.numeroSupresiones = _numeroSupresiones;
	}

}
