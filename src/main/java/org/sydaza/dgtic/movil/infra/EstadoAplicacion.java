/*
 * Carries the application status sent to or stored for a session: current version, minimum allowed
 * version, update URL and a blocked flag, as a serializable JAXB bean.
 */
package org.sydaza.dgtic.movil.infra;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Estado de la aplicación: versiones, URL de actualización y bloqueo.
 */
@XmlRootElement
public class EstadoAplicacion implements Serializable
{
    private static final long serialVersionUID = -6729751881472225209L;
    
    /**
     * Constructor
     */
    public EstadoAplicacion()
    {
        super();
    }

    // ---------------------------
  	// MIEMBROS PRIVADOS
  	// ---------------------------
    private String versionActual = null;
    /**
     * Versions are opaque strings; this class never compares the current one against the minimum.
     */
    private String versionMinimaPermitida = null;
    private String urlActualizacion = null;
    /**
     * Defaults to false, so a new or unmarshalled instance without this field reads as not
     * blocked.
     */
    private boolean bloqueada = false;
  	// ---------------------------
  	// GETTERS & SETTERS
  	// ---------------------------
  	public String getVersionActual()
  	{
  		return this.versionActual;
  	}
  	
  	public void setVersionActual(String _versionActual)
  	{
  		this.versionActual = _versionActual;
  	}
  	
  	public String getVersionMinimaPermitida()
  	{
  		return this.versionMinimaPermitida;
  	}
  	
  	public void setVersionMinimaPermitida(String _versionMinimaPermitida)
  	{
  		this.versionMinimaPermitida = _versionMinimaPermitida;
  	}
  	
  	public String getUrlActualizacion()
  	{
  		return this.urlActualizacion;
  	}
  	
  	public void setUrlActualizacion(String _urlActualizacion)
  	{
  		this.urlActualizacion = _urlActualizacion;
  	}
  	
  	/**
  	 * The "is" prefix exposes the boolean as bean property "bloqueada" for JAXB.
  	 */
  	public boolean isBloqueada()
  	{
  		return this.bloqueada;
  	}
  	
  	public void setBloqueada(boolean _bloqueada)
  	{
  		this.bloqueada = _bloqueada;
  	}
    
}
