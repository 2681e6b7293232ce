/*
 * Holds one virtual session's state: id, random key, creation and last-access times, timeout,
 * locale, device, user, application state and a string map of objetos. Changes to the locale and
 * to the map are mirrored through an optional SesionVirtualDistribuidor. Any checked failure from
 * that call becomes a RuntimeException. GestorSesiones creates, caches, expires and invalidates
 * instances, and invalidate clears the core fields so a discarded session holds no user or data.
 */
package org.sydaza.dgtic.movil.infra;

import Telneno.Infra.Seguridad.Usuario;
import Telneno.Infra.SesionVirtualException;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Implementa el concepto de Sesión Virtual.
 */
@XmlRootElement
public class SesionVirtualDistribuible implements Serializable
{
	// ---------------------------
	// CONSTANTES PUBLICAS
	// ---------------------------
    private static final long serialVersionUID = 6795640075050763095L;

	/**
	 * Request attribute name under which the current session is stored and read back by getSesion.
	 */
	public  static final String cIdSesionVirtual = "idSesionVirtualD";
	/**
	 * GestorSesiones uses this message both when an id is unknown and when the session has
	 * expired.
	 */
	public  static final String txt_errorSesion = "La sesión no existe o ha caducado. Identifíquese de nuevo.";

    // ---------------------------
  	// MIEMBROS PRIVADOS
  	// ---------------------------
    private String id;
    private String key;
    /**
     * Times are epoch milliseconds from System.currentTimeMillis.
     */
    private long   timeCreacion;
    private long   timeUltimoAcceso;
    /**
     * Minutes of allowed inactivity; GestorSesiones treats 0 or less as never expiring. With 30,
     * the session expires once more than 1,800,000 ms pass since the last access.
     */
    private int    timeOut;
    private String locale;
    private Dispositivo dispositivo;
    private Usuario usuario;
    private EstadoAplicacion estadoAplicacion;
    private String referenciaDocSolicitud;
    
    /**
     * Stays null until the first putObjeto.
     */
    private ConcurrentHashMap<String, String> objetos;
    private SesionVirtualDistribuidor distribuidor;
    
    // Obtiene la sesión guardada como atributo de la petición
    public static SesionVirtualDistribuible getSesion(HttpServletRequest request)
    {
        // Returns null when the attribute is absent, and throws ClassCastException if another type
        // was stored under that name.
        return (SesionVirtualDistribuible) request.getAttribute(SesionVirtualDistribuible.cIdSesionVirtual);
    }

    /**
     * Constructor
     */
    public SesionVirtualDistribuible()
    {
        super();
    }

    /**
     * Constructor
     *@param _id
     */
    public SesionVirtualDistribuible(String _id)
    {
    	this();

    	this.setId(_id);
    }

  	// ---------------------------
  	// GETTERS & SETTERS
  	// ---------------------------
  	public String getId()
  	{
  		return this.id;
  	}
  	
  	public void setId(String _id)
  	{
  		this.id = _id;
  	}

  	public String getKey()
  	{
  		return this.key;
  	}
  	
  	public void setKey(String _key)
  	{
  		this.key = _key;
  	}
  	
  	public long getTimeCreacion()
  	{
  		return this.timeCreacion;
  	}
  	
  	public void setTimeCreacion(long _timeCreacion)
  	{
  		this.timeCreacion = _timeCreacion;
  	}
  	
  	public long getTimeUltimoAcceso()
  	{
  		return this.timeUltimoAcceso;
  	}
  	
  	public void setTimeUltimoAcceso(long _timeUltimoAcceso)
  	{
  		this.timeUltimoAcceso = _timeUltimoAcceso;
  	}
  	
  	public int getTimeOut()
  	{
  		return this.timeOut;
  	}
  	
  	public void setTimeOut(int _timeOut)
  	{
  		this.timeOut = _timeOut;
  	}
  	
  	public String getLocale()
  	{
  		return this.locale;
  	}
  	
  	public void setLocale(String _locale)
  	{
  		this.locale = _locale;
  		
  		// The local value is set before distribution, so a failed remote call leaves it changed.
  		// In GestorSesiones.crear this runs before a distributor is attached, so no remote call
  		// happens then.
  		this.distribuir(SesionVirtualDistribuidor.operacion_LOCALE, null, _locale);
  	}

  	public Dispositivo getDispositivo()
  	{
  		return this.dispositivo;
  	}
  	
  	public void setDispositivo(Dispositivo _dispositivo)
  	{
  		this.dispositivo = _dispositivo;
  	}
  	
  	public Usuario getUsuario()
  	{
  		return this.usuario;
  	}
  	
  	public void setUsuario(Usuario _usuario)
  	{
  		this.usuario = _usuario;
  	}
  	public EstadoAplicacion getEstadoAplicacion()
  	{
  		return this.estadoAplicacion;
  	}
  	
  	public void setEstadoAplicacion(EstadoAplicacion _estadoAplicacion)
  	{
  		this.estadoAplicacion = _estadoAplicacion;
  	}

  	public String getReferenciaDocSolicitud()
  	{
  		return this.referenciaDocSolicitud;
  	}
  	
  	public void setReferenciaDocSolicitud(String _referenciaDocSolicitud)
  	{
  		this.referenciaDocSolicitud = _referenciaDocSolicitud;
  	}
  	
  	public ConcurrentHashMap<String, String> getObjetos()
  	{
  		return this.objetos;
  	}
  	
  	public void setObjetos(ConcurrentHashMap<String, String> _objetos)
  	{
  		this.objetos = _objetos;
  	}
  	
  	public SesionVirtualDistribuidor getDistribuidor()
  	{
  		return this.distribuidor;
  	}
  	
  	public void setDistribuidor(SesionVirtualDistribuidor _distribuidor)
  	{
  		this.distribuidor = _distribuidor;
  	}
	
  	public void putObjeto(String _clave, String _valor)
  	{
  		if (this.objetos == null)
  		{
  			// The map is created on first insert with a small initial capacity and grows as
  			// needed.
  			this.objetos = new ConcurrentHashMap<String, String>(1);
  		}

  		// ConcurrentHashMap rejects null keys and values with NullPointerException, which happens
  		// before anything is distributed.
  		this.objetos.put(_clave, _valor);
  		
  		this.distribuir(SesionVirtualDistribuidor.operacion_PUT, _clave, _valor);
  	}
  	
  	public String getObjeto(String _clave)
  	{
  		// Returns null both when there is no map yet and when the key is missing.
  		return (this.objetos == null) ? null : this.objetos.get(_clave);
   	}
  	
  	public void removeObjeto(String _clave)
  	{
  		if (this.objetos != null)
  		{
  		  this.objetos.remove(_clave);
  		}
  		
  		// The delete is distributed even when the local map was never created.
  		this.distribuir(SesionVirtualDistribuidor.operacion_DELETE, _clave, null);
   	}
	
// ----------------------------------------------------------------------------------
// VIRTUALES
	
	/**
	 * Limpia los datos de la sesión.
	 */
  	protected void invalidate()
  	{
  		this.id = null;
  		this.key = null;
  		this.timeCreacion  = 0;
  		this.timeUltimoAcceso = 0;
  		this.timeOut    = 0;
  		this.usuario    = null;
  		this.objetos = null;
  		// Clearing the distributor means any later put, delete or locale change on this instance
  		// makes no remote call.
  		this.distribuidor = null;
  	}
  	
  	private void distribuir(int operacion, String claveObjeto, String valorObjeto)
  	{
  		if (this.distribuidor != null)
  		{
  			try
  			{
				// Sends this session's id so the remote side can target the same session.
				this.distribuidor.distribuir(this.id, operacion, claveObjeto, valorObjeto);
			}
  			catch (SesionVirtualException e)
  			{
  			    // Rethrows as unchecked so setters and putObjeto keep plain signatures; only the
  			    // message is carried over.
  			    throw new RuntimeException(e.getMessage());
			}
  		}
  	}
}
