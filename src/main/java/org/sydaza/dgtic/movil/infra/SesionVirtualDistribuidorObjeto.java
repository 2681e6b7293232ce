package org.sydaza.dgtic.movil.infra;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Par clave/valor que se envía al servicio distribuidor de sesiones.
 */
@XmlRootElement
public class SesionVirtualDistribuidorObjeto
{
  	// ---------------------------
  	// MIEMBROS PRIVADOS
  	// ---------------------------
    private String clave;
    /**
     * Serialized as JSON for the PUT body; on DELETE only clave is used. The implicit no-argument
     * constructor serves JAXB.
     */
    private String valor;
	
  	public String getClave()
  	{
  		return this.clave;
  	}
  	
  	public void setClave(String _clave)
  	{
  		this.clave = _clave;
  	}
  	
  	public String getValor()
  	{
  		return this.valor;
  	}
  	
  	public void setValor(String _valor)
  	{
  		this.valor = _valor;
  	}
}
