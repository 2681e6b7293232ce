/*
 * Mirrors session changes to a remote REST service with the Jersey client. When active, distribuir
 * builds a JSON request at the base URL plus distribuidor/idSesion. PUT sends a clave/valor
 * object, DELETE sends the key as query parameter claveObjeto, and LOCALE PUTs the raw locale
 * string to the extra locale path. A status of 400 or above becomes a SesionVirtualException
 * carrying the response body. The method is synchronized per instance, so calls sharing one
 * distributor run one at a time.
 */
package org.sydaza.dgtic.movil.infra;

import Telneno.Infra.SesionVirtualException;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.Serializable;
import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

/**
 * Se encarga de posibilitar el uso de variables residentes en sesiones virtuales, existiendo la 
 * posibilidad de que sean distribuibles.
 */
public class SesionVirtualDistribuidor implements Serializable
{
	// ---------------------------
	// CONSTANTES PUBLICAS
	// ---------------------------
    private static final long serialVersionUID = -6837693730182839767L;

    public static final String claveObjetoParam = "claveObjeto";
    public static final String urlServicioParam = "urlServicioDistribuidor";
    public static final String txt_errorDistribucionSesion = "No se ha podido distribuir la sesión.";
    
    /**
     * Operation codes chosen by SesionVirtualDistribuible and matched in distribuir's switch.
     */
    public static final int operacion_PUT      = 1;
    public static final int operacion_DELETE   = 2;
    public static final int operacion_LOCALE   = 3;
    
	// ---------------------------
	// CONSTANTES PRIVADAS
	// ---------------------------
    private static final String pathDistribuidor = "distribuidor";
    private static final String pathLocale = "locale";
    
    // ---------------------------
  	// MIEMBROS PRIVADOS
  	// ---------------------------
    private boolean activo = false;
    /**
     * Base URI of the remote service; the request paths are appended to it.
     */
    private String urlServicio = null;
    
    /**
     * Constructor
     */
    public SesionVirtualDistribuidor()
    {
        super();
    }
    
    // ---------------------------
  	// GETTERS & SETTERS
  	// ---------------------------
  	public boolean isActivo()
  	{
  		return this.activo;
  	}
  	
  	public void setActivo(boolean _activo)
  	{
  		this.activo = _activo;
  	}
  	
  	/**
     * Constructor
     *@param _urlServicio
     */
    public SesionVirtualDistribuidor(String _urlServicio)
    {
    	this();
    	
    	this.urlServicio = _urlServicio;
    }
    
    
  	public String getUrlServicio()
  	{
  		return this.urlServicio;
  	}
  	
  	public void setUrlServicio(String _urlServicio)
  	{
  		this.urlServicio = _urlServicio;
  	}
    
  	// ---------------------------
  	// MÉTODOS PUBLICOS
  	// ---------------------------
    public synchronized void distribuir(String idSesion, int operacion, String claveObjeto, String valorObjeto) throws SesionVirtualException
	{
    	// While inactive, nothing is sent and no error is raised; GestorSesiones.crear creates
    	// distributors in this state.
    	if (!this.isActivo())
    	{
    		return;
    	}
    	
    	SesionVirtualDistribuidorObjeto objeto = new SesionVirtualDistribuidorObjeto();
    	objeto.setClave(claveObjeto);
    	objeto.setValor(valorObjeto);
    	
        ClientResponse response = null;
 
        ClientConfig oConf = new DefaultClientConfig();
        // A new client is built for every call.
        Client oCli = Client.create(oConf);
        WebResource oServ = oCli.resource(getBaseURI(this.urlServicio)).path(pathDistribuidor);
 
        // For id "abc", requests go to base/distribuidor/abc.
        oServ = oServ.path(idSesion);
        
        switch (operacion)
        {
        	case operacion_PUT:
        		response = getBuilder(oServ).put(ClientResponse.class, objeto);
        		
        		break;
        		
        	case operacion_DELETE:	
        		// DELETE carries no body, only the key as a query parameter.
        		response = getBuilder(oServ.queryParam(claveObjetoParam, objeto.getClave())).delete(ClientResponse.class);

        		break;
        		
        	case operacion_LOCALE:
        		// The body is the locale string itself, for example "es-ES" sent to
        		// base/distribuidor/abc/locale.
        		response = getBuilder(oServ.path(pathLocale)).put(ClientResponse.class, valorObjeto);
        		
        		break;
        }

        // Any 4xx or 5xx status fails, and the body is read as text for the message. A 3xx status
        // passes as success.
        if (response.getStatus() >= ClientResponse.Status.BAD_REQUEST.getStatusCode())
        {
            throw new SesionVirtualException(txt_errorDistribucionSesion + ": " + response.getEntity(String.class));
        }
        // Releases the response's connection resources.
        response.close();
	}
    
    // ---------------------------
  	// MÉTODOS PRIVADOS
  	// ---------------------------
    private static URI getBaseURI(String uri)
    {
        return UriBuilder.fromUri(uri).build();
    }
    
    private static WebResource.Builder getBuilder(WebResource oServ)
    {
        // Sets both Content-Type and Accept to JSON; the clave/valor object is marshalled through
        // its @XmlRootElement mapping.
        return oServ.type(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON);
    }
}
