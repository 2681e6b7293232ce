/*
 * Holds the device data attached to a virtual session as a serializable JAXB bean. It stores
 * identifier, platform, version, model, width and height as plain strings.
 */
package org.sydaza.dgtic.movil.infra;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Datos del dispositivo asociado a una sesión virtual.
 */
@XmlRootElement
public class Dispositivo implements Serializable
{
    /**
     * A fixed serialization id lets stored or transmitted instances still deserialize after
     * compatible edits to the class.
     */
    private static final long serialVersionUID = -2881187510844083672L;
    
    /**
     * Constructor
     */
    public Dispositivo()
    {
        super();
    }

    // ---------------------------
  	// MIEMBROS PRIVADOS
  	// ---------------------------
    private String uuid = null;
    /**
     * Every field starts null, so a session without device data reports null for each getter.
     */
    private String plataforma = null;
    private String version = null;
    private String modelo = null;
    /**
     * Width and height are kept as text; nothing here parses them or checks that they are numeric.
     */
    private String ancho = null;
    private String alto = null;
  	// ---------------------------
  	// GETTERS & SETTERS
  	// ---------------------------
  	public String getUuid()
  	{
  		return this.uuid;
  	}
  	
  	/**
  	 * Setters store the value as given, without validation.
  	 */
  	public void setUuid(String _uuid)
  	{
  		this.uuid = _uuid;
  	}
  	
  	public String getPlataforma()
  	{
  		return this.plataforma;
  	}
  	
  	public void setPlataforma(String _plataforma)
  	{
  		this.plataforma = _plataforma;
  	}
  	
  	public String getVersion()
  	{
  		return this.version;
  	}
  	
  	public void setVersion(String _version)
  	{
  		this.version = _version;
  	}

  	public String getModelo()
  	{
  		return this.modelo;
  	}
  	
  	public void setModelo(String _modelo)
  	{
  		this.modelo = _modelo;
  	}
  	
  	public String getAncho()
  	{
  		return this.ancho;
  	}
  	
  	public void setAncho(String _ancho)
  	{
  		this.ancho = _ancho;
  	}
  	
  	public String getAlto()
  	{
  		return this.alto;
  	}
  	
  	public void setAlto(String _alto)
  	{
  		this.alto = _alto;
  	}
}
