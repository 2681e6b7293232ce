package org.sydaza.agencia.recursos.configuraciones;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import org.sydaza.agencia.recursos.cache.GestorCaches;

/**
 * Objeto de carga y recuperación de Archivos de Configuración desde memoria y/o URI.<br>
 * Los Archivos de Configuración se localizan mediante el cargador de clases indicado, en disco, o en una
 * localización específica (ruta base de configuraciones), y se mantienen en caché durante un intervalo
 * de permanencia.<br>
 * Crea los objetos Configuración (véase {@link Configuracion}) que utilizan las lógicas de carga y
 * validación de los recursos. En el caso de utilizar el caché nativo <i>EhCache</i> la caducidad en
 * caché la gestiona Ehcache.<br>
 * Propiedades de configuración de comportamiento:
 * <ul>
 * <li><i>configuraciones.ruta</i> - La ruta base utilizada como origen de configuraciones como base física
 * (<i>filesystem</i>) o una URL, localizaciones marcadas como <i>http://</i>
 * <li><i>configuraciones.ehcache</i> - Propiedad booleana para la utilización de Caching nativo
 * (<i>EhCache</i>)
 * <li><i>configuraciones.intervalo.cache</i> - Intervalo de permanencia en caché de las Configuraciones
 * en minutos (sin EhCache)
 * </ul>
 * 
 * @see Configuracion
 */
public class GestorConfiguraciones
{
	/**
	 * Constante con el nombre del archivo de configuración por defecto del Gestor de Configuraciones
	 * "org/sydaza/agencia/recursos/configuraciones/GestorConfiguraciones.properties"
	 */
	private final static String ARCHIVO_CONFIGURACION_GESTOR = "org/sydaza/agencia/recursos/configuraciones/GestorConfiguraciones.properties";

	/**
	 * Constante del nombre de la clave de configuración del archivo properties de configuración por
	 * defecto del GestorConfiguraciones "configuraciones.ruta" para configuración de la ruta base origen
	 * de los archivos properties de configuración, se define tanto fichero como ruta de acceso local o
	 * mediante URI (http://)
	 */
	private final static String RUTA_CONFIGURACIONES = "configuraciones.ruta";

	/**
	 * Constante del nombre de la clave de configuración del archivo properties de configuración por
	 * defecto del GestorConfiguraciones "configuraciones.ehcache" para indicar si se debe de utilizar
	 * Ehcache para almacenar los properties de configuración cargados
	 */
	private final static String USAR_ECHCACHE = "configuraciones.ehcache";

	/**
	 * Constante del nombre de la clave de configuración del archivo properties de configuración por
	 * defecto del GestorConfiguraciones "configuraciones.intervalo.cache" para especificación del intervalo
	 * en caché en caso de no utilizar EhCache (no usada de lo contrario)
	 */
	private final static String INTERVALO_CACHE_CONFIGURACIONES = "configuraciones.intervalo.cache";

	/**
	 * Nombre del conjunto de caché para las Configuraciones cargadas EhCache
	 * <code>org.sydaza.agencia.recursos.configuraciones.GestorConfiguraciones</code>
     */
	private static final String NOMBRE_CACHE_CONFIGURACIONES = GestorConfiguraciones.class.getName();

    /**
     * Propiedad booleana para definir la utilización de Ehcache como apoyo al gestor de configuraciones
     */
    private static boolean usarEhcache = false;

    /**
     * Flag para indicar si el directorio de configuraciones por defecto es desde URL
     */
    private static boolean isURL = false;

    /**
     * Ruta de acceso para los archivos de configuración en formato física (<i>filesystem</i>) o
     * mediante URIs (<i>http://</i>)
     */
    private static String pathBase = null;

    /**
     * El intervalo en caché de los archivos de Configuraciones cargados en caso <i>de no</i> usar EhCache
     * (en milisegundos) por defecto 1 hora
     */
    private static int intervaloCache;

    /**
     * El caché de las propiedades cargadas en caso de no usar EhCache
     */
    private static Hashtable<String, Configuracion> cache = null;

    /* Global Factory Initializer */
    static {
        // If the master file cannot be read, the exception is only printed and the fields keep
        // their initial values: no EhCache, a null cache table and no base path.
        try {
    		// Carga los recursos de Configuación de la ruta base
			Configuracion configMaestra = new Configuracion(
					ARCHIVO_CONFIGURACION_GESTOR,
					GestorConfiguraciones.class.getClassLoader());

			// comprueba si se define una Ruta de Acceso a disco o a mediante URL
			String oRuta = configMaestra.getProperty(RUTA_CONFIGURACIONES);
			// A blank path is ignored, and the stored path is trimmed.
			if (oRuta!=null && ! oRuta.trim().equalsIgnoreCase("") ) { //$NON-NLS-1$
				pathBase = oRuta.trim();
				// The check is case-sensitive and matches any value starting with "http", "https"
				// included; anything else is treated as a filesystem directory.
				if (pathBase.startsWith("http")) //$NON-NLS-1$
					isURL = true;
			}
			
			// Comprueba si se debe de utilizar EhCache
			String cUsarEhCache = configMaestra.getProperty(USAR_ECHCACHE);
			// An absent or blank value means false, and parseBoolean accepts only "true", ignoring
			// case.
			usarEhcache = (cUsarEhCache!=null && ! "".equalsIgnoreCase(cUsarEhCache.trim())) ? Boolean.parseBoolean(cUsarEhCache.trim()) : false; //$NON-NLS-1$
			
			if (usarEhcache) {
				// The EhCache settings are read from the same properties file as the manager's own
				// keys.
				GestorCaches.addCache(NOMBRE_CACHE_CONFIGURACIONES,
						ARCHIVO_CONFIGURACION_GESTOR,
						GestorConfiguraciones.class.getClassLoader());
			}
			else {
				cache = new Hashtable<String, Configuracion>();
	        	String cIntervaloCache = configMaestra.getProperty(INTERVALO_CACHE_CONFIGURACIONES);
				// The value is whole minutes converted to milliseconds, for example "5" gives
				// 5*60*1000 = 300000. Absent or empty gives 3600000, one hour. The value is not
				// trimmed, so it must be digits only.
				intervaloCache = ((cIntervaloCache!=null && ! cIntervaloCache.equalsIgnoreCase(""))) ? Integer.parseInt(cIntervaloCache)*60*1000 : 60*60*1000; //$NON-NLS-1$
			}	
		}
		catch (IOException e) {
			e.printStackTrace();
		}	
    }

	/**
	 * Obtención y recuperación de una Configuración, apoyada en <i>EhCache</i> o, de lo contrario, en
	 * un <i>Caché mediante HashTable</i> con un intervalo de expiración en Caché. Métodos de obtención
	 * disponibles:
	 * <ul>
	 * <li>Local - Busca con el {@link ClassLoader} informado o, si no se informa, en disco
	 * <li>DefaultPath - Utiliza la ruta por defecto para buscar la ruta de Configuración por defecto
	 * (filesystem y/o HTTP) (ver atributo "configuraciones.ruta")
	 * </ul>
	 * 
	 * @param archivo El nombre del Archivo de Configuración que se desea obtener
	 * @param cargador El ClassLoader opcional de carga del Archivo de Configuración
	 * @return La Configuración cargada
	 * @throws IOException En caso de no poderse localizar la Configuración
	 */
	public synchronized static Configuracion getConfiguracion(String archivo, ClassLoader cargador) throws IOException
	{
		// The method is synchronized so that lookup, reload and store happen as one step for both
		// cache kinds.
		Configuracion oConfig = usarEhcache ?  
				(Configuracion)GestorCaches.get(archivo, NOMBRE_CACHE_CONFIGURACIONES) : 
				cache.get(archivo);
		if (oConfig != null && ! usarEhcache) {
			// Only the Hashtable cache expires here, measured from the load time of the entry;
			// EhCache applies its own time to live. An expired entry is reloaded and replaces the
			// old one.
			if ((System.currentTimeMillis() - oConfig.getHoraCarga()) > intervaloCache)
				oConfig  = null;
		}

		if (oConfig == null)
		{
			try { // Localiza mediante el cargador o en disco
				// The loader or disk attempt comes first. Its failure is swallowed so that the
				// base path can still be tried.
				oConfig = new Configuracion(archivo, cargador);
			}
			catch (IOException e) {
			}
			if (oConfig == null && pathBase!=null) { // Localiza mediante Path Dft
				try {
					// URLs are always joined with "/", while disk paths use the platform
					// separator.
					oConfig = isURL ?
							new Configuracion(new URL(pathBase + "/" + archivo)) : //$NON-NLS-1$
							new Configuracion(pathBase + File.separator + archivo);
				} 
				catch (IOException e) {}
			}
			// Whatever failed above, the caller receives this one generic IOException without the
			// original cause.
			if (oConfig == null)
				throw new IOException("No se ha podido cargar el Archivo de Configuración"); //$NON-NLS-1$

			// Entries are keyed by file name only, so a later call with the same name but another
			// loader gets the cached object.
			if (usarEhcache)
				GestorCaches.put(archivo, oConfig, NOMBRE_CACHE_CONFIGURACIONES);
			else
				cache.put(archivo, oConfig);
		}

		return oConfig;
	}

	/**
     * Obtención del intervalo de Cache para la permanencia en memoria de las Configuraciones
     * importadas
     * @return El intervalo de permanencia en caché (en minutos)
     */
    public static int getIntervaloCache()
    {
    	// Integer division truncates, so a 90-second EhCache time to live reports 1 minute.
    	return usarEhcache ? 
    			(int)GestorCaches.getConfiguracion(NOMBRE_CACHE_CONFIGURACIONES).getTimeToLiveSeconds()/60 : 
    			intervaloCache / (60*1000);
    }

    /**
     * Definición del Intervalo de Cache para la permanencia en memoria de las Configuraciones
     * importadas
     * @param _intervaloCache El intervalo de permanencia en caché (en minutos)
     */
    public static void setIntervaloCache(int _intervaloCache)
    {
    	if (usarEhcache)
    		GestorCaches.getConfiguracion(NOMBRE_CACHE_CONFIGURACIONES).setTimeToLiveSeconds(_intervaloCache * 60);
    	else
    		intervaloCache = _intervaloCache * 60 * 1000;
    }
    
    /**
     * Método de obtención de datos sobre el contenido actual de la caché de Configuraciones; únicamente
     * se devuelven las configuraciones no caducadas
     * @return Tabla con las Configuraciones en caché indexadas por su nombre
     */
    @SuppressWarnings("unchecked")
	public synchronized static Hashtable<String, Configuracion> getCache() {
    	// A new table is returned, so changes to it do not touch the cache, although it holds the
    	// same Configuracion objects.
    	Hashtable<String, Configuracion> oResul = new Hashtable<String, Configuracion>();
    	if (usarEhcache) {
    		for (Object config : GestorCaches.getCache(NOMBRE_CACHE_CONFIGURACIONES).getKeysWithExpiryCheck()) {
	    		oResul.put((String)config, (Configuracion)GestorCaches.get(config, NOMBRE_CACHE_CONFIGURACIONES));
    		}
    	}
    	else {
    		for (String cConfig : cache.keySet()) {
    			Configuracion oConfig = cache.get(cConfig);
    			// This uses the same expiry rule as getConfiguracion. Expired entries are skipped
    			// but stay in the cache until that name is requested again.
    			if (!((System.currentTimeMillis() - oConfig.getHoraCarga()) > intervaloCache)) {
    				oResul.put(cConfig, oConfig);
				}
    		}
    	}

    	return oResul;
    }

	/**
	 * Devuelve el flag que indica si el directorio de configuración por defecto apunta a una URL
	 * @return <i>true</i> si la ruta las configuraciones por defecto están basadas en URL <i>false</i> en
	 * otro caso
	 */
	public static boolean isURL() {
		return isURL;
	}

	/**
	 * Obtiene la ruta base sobre la que se apoyan los archivos de configuración
	 * @return La ruta de configuración base donde se apoyan los archivos de configuración
	 */
	public static String getPathBase() {
		return pathBase;
	}
}
