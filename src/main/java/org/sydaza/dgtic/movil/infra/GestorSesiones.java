package org.sydaza.dgtic.movil.infra;

import Telneno.Infra.SesionVirtualException;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

import org.sydaza.agencia.util.AlgoritmosHash;

/**
 * Implementa un gestor de sesiones.
 * <P>
 * Las sesiones caducadas se eliminan de la memoria de forma automática.
 * <BR>
 * El tiempo de referencia es entre cuantos minutos se va a ejecutar el recolector de 
 * sesiones caducadas. El valor por defecto es 5 minutos.
 * </P>
 * 
 */
public class GestorSesiones implements Serializable 
{
	// ---------------------------
	// CONSTANTES PRIVADAS
	// ---------------------------
	private static final long serialVersionUID = 5636291727044623282L;
	/**
	 * Sweep period in minutes: 5 gives a sleep of 5*60*1000 = 300,000 ms. dft_timeOut is the
	 * inactivity limit given to new sessions.
	 */
	private static final int intervaloRecolector = 5;		//minutos
	private static final int dft_timeOut         = 30;		//minutos
	// ---------------------------
	// MIEMBROS PRIVADOS
	// ---------------------------
	private static ConcurrentHashMap<String, SesionVirtualDistribuible> cache = new ConcurrentHashMap<String, SesionVirtualDistribuible>();
	private static final SecureRandom aleatorio = new SecureRandom();
	
	/**
	 * Starts one sweeper thread when the class loads; as a daemon it does not keep the JVM alive.
	 */
	static
	{
		// CREAR UN HILO PARA QUE INVALIDE LAS SESIONES CADUCADAS
		
		Thread recolector = new Thread()
		{
			public void run()
			{
				long sleepTime = intervaloRecolector * 60 * 1000;
				SesionVirtualDistribuible oSes;
				
				while (true)
				{
					try
					{
						// Hará un barrido cada periodo
						Thread.sleep(sleepTime);
						
						// Buscar y eliminar sesiones caducadas, sin que otra petición las cambie entretanto
						synchronized (GestorSesiones.class)
						{
							// Holds the class lock, the same one the static synchronized methods
							// take, so get, crear and invalidate cannot run mid-sweep.
							// gestionCaducada may remove entries during this loop, which the
							// ConcurrentHashMap key set iterator tolerates.
							for (String id: cache.keySet())
							{	
								oSes = cache.get(id);
								gestionCaducada(oSes);
							}
						}
					}
					catch (InterruptedException e)
					{
						// Se interrumpe al parar la aplicación: el recolector termina
						return;
					}
				}
			}
		};
		
		recolector.setDaemon(true);
		recolector.start();
	}
	
	/**
	 * Solicitar un objeto de sesion manejado por este gestor.
	 * @param id : Identificador del objeto de sesion solicitado.
	 * @return El objeto de sesion <B>SesionVirtualDistribuible</B> correspondiente al identificador especificado.
	 * @throws SesionVirtualException si la sesion no existe o ha caducado.
	 */
	public synchronized static SesionVirtualDistribuible get(String id) throws SesionVirtualException
	{
		SesionVirtualDistribuible oSes = cache.get(id);

		if (oSes == null)
		{
			throw new SesionVirtualException(SesionVirtualDistribuible.txt_errorSesion);
		}
		
		// Expired sessions are also removed here, so a caller never receives one that expired
		// between sweeps.
		if (gestionCaducada(oSes))
		{
		    throw new SesionVirtualException(SesionVirtualDistribuible.txt_errorSesion);
		}
		
		// Anotar 'time del acceso'
		oSes.setTimeUltimoAcceso(System.currentTimeMillis());

		return oSes;
	}

	/**
	 * Crear un objeto de sesion nuevo.
	 * @param id : Identificador para el nuevo objeto de sesion.
	 * @return El objeto de sesion <B>SesionVirtualDistribuible</B> correspondiente al identificador especificado.
	 */
	public synchronized static SesionVirtualDistribuible crear(String id) 
	{
	    return GestorSesiones.crear(id, null);
	}
	
    public synchronized static SesionVirtualDistribuible crear(String id, String urlServicioDistribuidor)
    {
        SesionVirtualDistribuible oSes = new SesionVirtualDistribuible(id);
        
        // The key is the SHA-1 of the id plus a 256-bit random number in hex, so it cannot be
        // rebuilt from the id alone.
        oSes.setKey(GestorSesiones.getSHA1(id + new BigInteger(256, aleatorio).toString(16)));
        
        oSes.setTimeCreacion(System.currentTimeMillis());
        oSes.setTimeUltimoAcceso(oSes.getTimeCreacion());
        oSes.setTimeOut(GestorSesiones.dft_timeOut);
        // Set before the distributor is attached, so this locale is never sent to the remote
        // service.
        oSes.setLocale("es-ES");
        oSes.setUsuario(null);
        oSes.setObjetos(null);
        
        // El distribuidor se crea inactivo
        if (urlServicioDistribuidor != null)
        {
            SesionVirtualDistribuidor oDistri = new SesionVirtualDistribuidor(urlServicioDistribuidor);
            oDistri.setActivo(false);
            oSes.setDistribuidor(oDistri);
        }
        
        // An existing session with the same id is replaced without being invalidated.
        cache.put(id, oSes);

        return oSes;
    }

	/**
	 * Invalidar un objeto de sesion.
	 * @param id : Identificador del objeto de sesion a invalidar.
	 */
	public synchronized static void invalidate(String id)
	{
		SesionVirtualDistribuible oSes = cache.get(id);

		if (oSes != null)
		{
			// This clears the session's id, so the map entry is removed by the id argument rather
			// than by oSes.getId().
			oSes.invalidate();
			
			cache.remove(id);
		
			oSes = null;
		}
	}

// ----------------------------------------------------------------------------------
// Funciones complementarias
	
	/**
	 * Calcula el resumen SHA-1 de un mensaje.
	 * @param mensaje
	 * @return el resumen del mensaje
	 */	
	private static String getSHA1(String mensaje)
	{
		return AlgoritmosHash.getMessageDigest(mensaje, AlgoritmosHash.SHA1);
	}

	/**
	 * Invalida la sesion si ha superado su tiempo de inactividad.
	 * @param oSes
	 * @return true si la sesion estaba caducada
	 */
	private static boolean gestionCaducada(SesionVirtualDistribuible oSes)
	{
	    boolean caducada = false;
	    
		// si 'time out' y
		// (ara - lleg) > TimeOutSesion
		// invalidar sesión
		if (oSes.getTimeOut() > 0)
		{
			// Timeout is in minutes: 30 gives 30*60*1000 = 1,800,000 ms of allowed inactivity. A
			// timeout of 0 or less never expires.
			if ((System.currentTimeMillis() - oSes.getTimeUltimoAcceso()) > (oSes.getTimeOut() * 60 * 1000))
			{
			    caducada = true;
			    
				// The id is read before invalidate() clears it. Calling the synchronized
				// invalidate works because both callers already hold the same class lock.
				GestorSesiones.invalidate(oSes.getId());
			}
		}
		
		return caducada;
	}
}
