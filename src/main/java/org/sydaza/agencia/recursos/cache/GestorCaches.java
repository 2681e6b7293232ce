package org.sydaza.agencia.recursos.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.ObjectExistsException;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.statistics.LiveCacheStatistics;

import org.sydaza.agencia.recursos.configuraciones.Configuracion;

/**
 * Permite la gesti&oacute;n de las cach&eacute;s de una aplicaci&oacute;n.
 *
 */
public class GestorCaches {
	/** Archivo de propiedades que se busca para la configuraci&oacute;n. */
	private static final String ARCHIVO_CONFIGURACION_GESTOR =
			"org/sydaza/agencia/recursos/cache/GestorCaches.properties";
	/** Nombre de la propiedad en la que se guarda el gestor por defecto. */
	private static final String RUTA_CONFIGURACION_MANAGER =
			"configuraciones.dftManager";
	/** Nombre de la propiedad en la que se guarda la ruta base. */
	private static final String RUTA_CONFIGURACIONES =
			"configuraciones.ruta";
	/** Nombre de la propiedad en la que se guarda la prioridad. */
	private static final String PRIORIDAD_CONFIGURACIONES =
			"configuraciones.prioridad";
	/** Establece una prioridad superior a la ruta establecidad en la
	 * propiedad RUTA_CONFIGURACIONES. */
	private static final int PRIORIDAD_CONFIGURACION_APLIC = 0;
	/** Establece una prioridad superior a la ruta establecida en la
	 * configuraci&oacute;n de la aplicaci&oacute;n. */
	private static final int PRIORIDAD_CONFIGURACION_EXTERNA = 1;
	/** Ruta del archivo de configuraci&oacute;n por defecto, con respecto al
	 * classloader de esta clase. */
	private static final String DFT_CACHEMANAGER_CONF =
			"org/sydaza/agencia/recursos/cache/dftEhCacheManager.xml";
	/** Nombre identificativo para el manager por defecto. */
	private static final String DFT_CACHEMANAGER_NOMBRE = "dftEhCacheManager";
	/** Nombre identificativo para la cache por defecto. */
	private static final String DFT_CACHE_NOMBRE = "dftEhCache";
	/** Propiedad para rellenar el timeToLiveSeconds de la cach&eacute;. */
	private static final String CACHE_TIME_TO_LIVE_SECONDS =
			"timeToLiveSeconds";
	/** Propiedad para rellenar el timeToIdleSeconds de la cach&eacute;. */
	private static final String CACHE_TIME_TO_IDLE_SECONDS =
			"timeToIdleSeconds";
	/** Propiedad para rellenar el eternal de la cach&eacute;. */
	private static final String CACHE_ETERNAL = "eternal";
	/** Propiedad para rellenar el statistics de la cach&eacute;. */
	private static final String CACHE_STATISTICS = "statistics";
	/** Propiedad para rellenar el maxByteLocalHeap de la cach&eacute;. */
	private static final String CACHE_MAX_BYTE_LOCAL_HEAP =
			"maxByteLocalHeap";
	/** Propiedad para rellenar el maxByteLocalDisk de la cach&eacute;. */
	private static final String CACHE_MAX_BYTE_LOCAL_DISK =
			"maxByteLocalDisk";
	/** Propiedad para rellenar el memoryStoreEvictionPolicy de la
	 * cach&eacute;. */
	private static final String CACHE_MEMORY_STORE_EVICTION_POLICY =
			"memoryStoreEvictionPolicy";
	/** Propiedad para rellenar la strategy de la cach&eacute;. */
	private static final String CACHE_PERSISTENCE_STRATEGY =
			"persistenceStrategy";
	/** Indica si la ruta base es una url. */
	private static boolean isURL = false;
	/** Ruta base. */
	private static String pathBase = null;
	/** Indica la prioridad de la ruta base, con respecto a la ruta propia
	 * de la aplicaci&oacute;n. */
	private static int prioridad = PRIORIDAD_CONFIGURACION_APLIC;
	/** Lista de Managers a los que se aplicar&aacute;n las operaciones. */
	private static Hashtable<String, CacheManager> oManagers =
			new Hashtable<String, CacheManager>();

	/**
	 * Carga en memoria el manager por defecto, sobre el cual se
	 * operar&aacute; si no se indica ninguno; para ello se sigue el
	 * siguiente protocolo:
	 *    <br/> a.) En la aplicaci&oacute;n se leer&aacute; el archivo:
	 *    			<br/> {@value #ARCHIVO_CONFIGURACION_GESTOR}<br/> del que
	 *    	se obtienen las siguientes propiedades:
	 *    		<br/>{@value #PRIORIDAD_CONFIGURACIONES}
	 *    		<br/>{@value #RUTA_CONFIGURACIONES}
	 *    		<br/>{@value #RUTA_CONFIGURACION_MANAGER}
	 *    <br/> b.) Si la propiedad {@value #RUTA_CONFIGURACION_MANAGER}
	 *    	tiene valor, se abre como url (si empieza por http) o como
	 *    	archivo.
	 *    <br/> c.) Si no se ha podido abrir, se busca en la aplicaci&oacute;n
	 *    	el archivo {@value #DFT_CACHEMANAGER_CONF}; si tampoco se
	 *    	encuentra, se utiliza uno por defecto autogenerado (con
	 *    	CacheManager.create()).
	 * <br/> Los errores de lectura o de creaci&oacute;n del
	 * <code>CacheManager</code> se muestran por la salida de error.
	 */
	static {
		InputStream oIn = null;
		try {
			// Reading the master properties can throw IOException, which the outer catch prints.
			// In that case no manager is ever registered under DFT_CACHEMANAGER_NOMBRE, and every
			// later call on the default manager finds null.
			Configuracion configMaestra = new Configuracion(
						ARCHIVO_CONFIGURACION_GESTOR,
						GestorCaches.class.getClassLoader());
			String oPrioridad = configMaestra.getProperty(
					PRIORIDAD_CONFIGURACIONES);
			// Only the exact texts "0" or "1", after trimming, are accepted, so parseInt cannot
			// fail here. Any other value, or a missing one, keeps PRIORIDAD_CONFIGURACION_APLIC.
			if (oPrioridad != null && (oPrioridad.trim().equals("0")
						|| oPrioridad.trim().equals("1"))) {
				prioridad = Integer.parseInt(oPrioridad.trim());
			}
			String oRuta = configMaestra.getProperty(
					RUTA_CONFIGURACIONES);
			if (oRuta != null && !oRuta.trim().equalsIgnoreCase("")) {
				pathBase = oRuta.trim();
				// Any base beginning with "http", "https" included, is treated as a URL; anything
				// else is a file path. pathBase and prioridad are used only when loading by file
				// name later. The default manager below ignores them and uses
				// RUTA_CONFIGURACION_MANAGER directly.
				if (pathBase.startsWith("http")) {
					isURL = true;
				}
			}
			String oDftManager = configMaestra.getProperty(
					RUTA_CONFIGURACION_MANAGER);
			if (oDftManager != null && !oDftManager.trim().equalsIgnoreCase(
					"")) {
				oDftManager = oDftManager.trim();
				// An unreadable path or URL is not an error here. oIn stays null, and loading
				// falls back to the classpath file and then to the library defaults.
				try {
					if (oDftManager.startsWith("http")) {
						oIn = new URL(oDftManager).openStream();
					} else {
						oIn = new FileInputStream(oDftManager);
					}
				} catch (IOException e) {
					oIn = null;
				}
			}
			if (oIn == null) {
				oIn = GestorCaches.class.getClassLoader().getResourceAsStream(
								DFT_CACHEMANAGER_CONF);
			}
			CacheManager oManager = null;
			if (oIn == null) {
				oManager = CacheManager.create();
			} else {
				oManager = CacheManager.create(oIn);
			}
			// Every overload without a manager name looks up this key, so the default manager must
			// be registered under exactly DFT_CACHEMANAGER_NOMBRE.
			addCacheManager(DFT_CACHEMANAGER_NOMBRE, oManager);

		} catch (CacheException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing happens in finally, so the stream is released even when creating the manager
			// throws. A failure to close is only printed.
			try {
				if (oIn != null) {
					oIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A&ntilde;ade un <code>CacheManager</code> al gestor.
	 *
	 * @param nombre
	 * 		Identificador para el manager.
	 * @param archivoConfiguracion
	 * 		Nombre del archivo de configuraci&oacute;n que se buscar&aacute; en
	 * 		la ruta indicada usando el <code>classLoader</code> indicado.
	 * @param cargador
	 * 		Objeto <code>ClassLoader</code> con el que se buscar&aacute; el
	 * 		archivo de configuraci&oacute;n. Permite utilizar cualquier
	 * 		dependencia o usar un CL distinto.
	 */
	private static void addCacheManager(final String nombre,
			final String archivoConfiguracion, final ClassLoader cargador) {
		InputStream oIn = null;
		// The external copy is tried first only when prioridad is PRIORIDAD_CONFIGURACION_EXTERNA
		// and a base path was configured. Otherwise only the class loader is searched.
		if (getPrioridad() == PRIORIDAD_CONFIGURACION_EXTERNA
					&& getPathBase() != null) {
			try {
				// A URL base is joined with "/" and a file base with the platform separator. For
				// example, base "conf" and name "a.xml" give "conf/a.xml" on Unix.
				oIn = (isURL()) ? new URL(getPathBase() + "/"
							+ archivoConfiguracion).openStream()
							: new FileInputStream(getPathBase()
											+ File.separator
											+ archivoConfiguracion);
			} catch (IOException e) {
				oIn = null;
			}
		}
		// An external file that cannot be opened falls through to the class loader lookup with the
		// same name.
		if (oIn == null) {
			oIn = cargador.getResourceAsStream(archivoConfiguracion);
		}
		CacheManager oManager = null;
		if (oIn == null) {
			oManager = CacheManager.create();
		} else {
			oManager = CacheManager.create(oIn);
		}

		addCacheManager(nombre, oManager);

		if (oIn != null) {
			try {
				oIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A&ntilde;ade un <code>CacheManager</code> al gestor.
	 *
	 * @param nombre
	 * 		Identificador para el manager.
	 * @param manager
	 * 		Objeto <code>CacheManager</code> que se a&ntilde;ade.
	 */
	private static void addCacheManager(final String nombre,
			final CacheManager manager) {
		// The put replaces any manager already registered under this name. The previous manager is
		// not shut down here.
		oManagers.put(nombre, manager);
	}

	/**
	 * A&ntilde;ade un <code>Cache</code> a un Manager del gestor.
	 *
	 * @param nombreCache
	 * 		Identificador para la Cache.
	 * @param archivoConfiguracion
	 * 		Nombre del archivo de configuraci&oacute;n que se buscar&aacute; en
	 * 		la ruta indicada usando el <code>classLoader</code> indicado.
	 * @param cargador
	 * 		Objeto <code>ClassLoader</code> con el que se buscar&aacute; el
	 * 		archivo de configuraci&oacute;n. Permite utilizar cualquier
	 * 		dependencia o usar un CL distinto.
	 * @param nombreManager
	 * 		Identificador para que el Manager a modificar.
	 */
	private static void addCache(final String nombreCache,
			final String archivoConfiguracion, final ClassLoader cargador,
			final String nombreManager) {
		Configuracion oConfig = null;
		// The lookup order is the same as for managers: the external copy first, and only with
		// external priority.
		if (getPrioridad() == PRIORIDAD_CONFIGURACION_EXTERNA
					&& getPathBase() != null) {
			try {
				oConfig = (isURL()) ? new Configuracion(new URL(getPathBase()
							+ "/" + archivoConfiguracion))
							: new Configuracion(getPathBase()
											+ File.separator
											+ archivoConfiguracion);
			} catch (IOException e) {
				oConfig = null;
			}
		}
		if (oConfig == null) {
			try {
				oConfig = new Configuracion(archivoConfiguracion, cargador);
			} catch (IOException e) {
				oConfig = null;
			}
		}
		if (oConfig == null) {
			// With no properties found anywhere, the cache is created by name only, so it takes
			// the manager's default cache settings.
			addCache(nombreCache, nombreManager);
		} else {
			// Only keys whose value is not blank override a setting. Missing or empty keys keep
			// the CacheConfiguration defaults.
			CacheConfiguration oCacheConf = new CacheConfiguration();
			oCacheConf.setName(nombreCache);
			String oProp = null;
			if ((oProp = oConfig.getProperty(CACHE_TIME_TO_LIVE_SECONDS))
					!= null && !"".equals(oProp.trim())) {
				// The value is trimmed, so " 300 " becomes 300. A non-numeric value throws
				// NumberFormatException out of addCache, and no cache is added.
				oCacheConf.setTimeToLiveSeconds(Long.parseLong(oProp.trim()));
			}
			if ((oProp = oConfig.getProperty(CACHE_TIME_TO_IDLE_SECONDS))
					!= null && !"".equals(oProp.trim())) {
				oCacheConf.setTimeToIdleSeconds(Long.parseLong(oProp.trim()));
			}
			if ((oProp = oConfig.getProperty(CACHE_ETERNAL))
					!= null && !"".equals(oProp.trim())) {
				// parseBoolean yields true only for "true", ignoring case. "yes" or "1" give
				// false.
				oCacheConf.setEternal(Boolean.parseBoolean(oProp.trim()));
			}
			if ((oProp = oConfig.getProperty(CACHE_STATISTICS))
					!= null && !"".equals(oProp.trim())) {
				oCacheConf.setStatistics(Boolean.parseBoolean(oProp.trim()));
			}
			if ((oProp = oConfig.getProperty(CACHE_MAX_BYTE_LOCAL_HEAP))
					!= null && !"".equals(oProp.trim())) {
				// The size is passed on as trimmed text, and parsing it is left to the library.
				oCacheConf.setMaxBytesLocalHeap(oProp.trim());
			}
			if ((oProp = oConfig.getProperty(CACHE_MAX_BYTE_LOCAL_DISK))
					!= null && !"".equals(oProp.trim())) {
				oCacheConf.setMaxBytesLocalDisk(oProp.trim());
			}
			if ((oProp = oConfig.getProperty(CACHE_MEMORY_STORE_EVICTION_POLICY))
					!= null && !"".equals(oProp.trim())) {
				oCacheConf.setMemoryStoreEvictionPolicy(oProp.trim());
			}
			if ((oProp = oConfig.getProperty(CACHE_PERSISTENCE_STRATEGY))
					!= null && !"".equals(oProp.trim())) {
				// The strategy name is passed on as trimmed text, and the library interprets it.
				oCacheConf.persistence(
						new PersistenceConfiguration().strategy(oProp.trim()));
			}
			addCache(oCacheConf, nombreManager);
		}
	}

	/**
	 * A&ntilde;ade una cach&eacute; al gestor.
	 *
	 * @param nombreCache
	 * 		Identificador para la cache.
	 * @param archivoConfiguracion
	 * 		Nombre del archivo de configuraci&oacute;n que se buscar&aacute; en
	 * 		la ruta indicada usando el <code>classLoader</code> indicado.
	 * @param cargador
	 * 		Objeto <code>ClassLoader</code> con el que se buscar&aacute; el
	 * 		archivo de configuraci&oacute;n. Permite utilizar cualquier
	 * 		dependencia o usar un CL distinto.
	 */
	public static void addCache(final String nombreCache,
			final String archivoConfiguracion, final ClassLoader cargador) {
		addCache(nombreCache, archivoConfiguracion, cargador,
				DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * A&ntilde;ade una cach&eacute; al gestor por defecto.
	 *
	 * @param nombreCache
	 * 		Identificador para la cach&eacute;.
	 */
	public static void addCache(final String nombreCache) {
		addCache(nombreCache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * A&ntilde;ade una cach&eacute; al gestor.
	 *
	 * @param nombreCache
	 * 		Identificador para la cache.
	 * @param nombreManager
	 * 		Nombre del manager al que se le ha de a&ntilde;adir una
	 * 		cach&eacute;.
	 */
	private static void addCache(final String nombreCache,
			final String nombreManager) {
		try {
			// An unregistered manager name makes get return null, and the call throws
			// NullPointerException. A duplicate cache name is printed and ignored, and the
			// existing cache stays in place.
			oManagers.get(nombreManager).addCache(nombreCache);
		} catch (ObjectExistsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A&ntilde;ade una cach&eacute; al gestor por defecto.
	 *
	 * @param cache
	 * 		Objeto <code>Cache</code> para identificar al objeto.
	 */
	private static void addCache(final Cache cache) {
		addCache(cache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * A&ntilde;ade una cach&eacute; al gestor.
	 *
	 * @param cache
	 * 		Objeto <code>Cache</code> para identificar al objeto.
	 * @param nombreManager
	 * 		Nombre del manager al que se le ha de a&ntilde;adir una
	 * 		cach&eacute;.
	 */
	private static void addCache(final Cache cache,
			final String nombreManager) {
		try {
			// The same rules apply here: an unknown manager throws NullPointerException, and a
			// duplicate name is printed while the first cache is kept.
			oManagers.get(nombreManager).addCache(cache);
		} catch (ObjectExistsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A&ntilde;ade una cach&eacute; al gestor, con la configuraci&oacute;n
	 * indicada.
	 *
	 * @param configuracion
	 * 		Objeto <code>CacheConfiguration</code> que contiene la
	 * 		configuraci&oacute;n para crear la cach&eacute;.
	 */
	private static void addCache(final CacheConfiguration configuracion) {
		addCache(configuracion, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * A&ntilde;ade una cach&eacute; al gestor, con la configuraci&oacute;n
	 * indicada.
	 *
	 * @param configuracion
	 * 		Objeto <code>CacheConfiguration</code> que contiene la
	 * 		configuraci&oacute;n para crear la cach&eacute;.
	 * @param nombreManager
	 * 		Nombre del manager al que se le ha de a&ntilde;adir una
	 * 		cach&eacute;.
	 */
	private static void addCache(final CacheConfiguration configuracion,
			final String nombreManager) {
		// The cache name comes from configuracion, which the caller set with setName.
		addCache(new Cache(configuracion), nombreManager);
	}

	/**
	 * Devuelve un <code>Cache</code> del gestor.
	 *
	 * @param nombreCache
	 * 		Identificador para la Cache.
	 *
	 * @return
	 * 		Objeto <code>Cache</code> con el {@code nombreCache}
	 * 		especificado.
	 */
	public static Cache getCache(final String nombreCache) {
		return getCache(nombreCache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * Devuelve un <code>Cache</code> del gestor por defecto.
	 *
	 * @return
	 * 		Objeto <code>Cache</code> por defecto.
	 */
	private static Cache getCache() {
		return getCache(DFT_CACHE_NOMBRE);
	}

	/**
	 * Devuelve un <code>Cache</code> del gestor.
	 *
	 * @param nombreCache
	 * 		Identificador para la Cache.
	 * @param nombreManager
	 * 		Nombre del manager al que se le ha de solicitar un
	 * 		<code>Cache</code>.
	 *
	 * @return
	 * 		Objeto <code>Cache</code> con el {@code nombreCache}
	 * 		especificado.
	 */
	private static Cache getCache(final String nombreCache,
			final String nombreManager) {
		// All lookups pass through here. An unknown manager throws NullPointerException. For an
		// unknown cache the library returns null, and callers that use the result then throw
		// NullPointerException.
		return oManagers.get(nombreManager).getCache(nombreCache);
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; por defecto del manager por defecto.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	private static Object get(final Object key) {
		return get(key, DFT_CACHE_NOMBRE);
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; por defecto del manager por defecto.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	private static Serializable get(final Serializable key) {
		return get(key, DFT_CACHE_NOMBRE);
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; por defecto del manager por defecto.
	 *
	 * @param key
	 * 		Llave asociada al {@code value}
	 * @param value
	 * 		Valor asociado a la {@code key}
	 */
	private static void put(final Object key, final Object value) {
		put(key, value, DFT_CACHE_NOMBRE);
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; por defecto del manager por defecto.
	 *
	 * @param key
	 * 		Llave asociada al {@code value}
	 * @param value
	 * 		Valor asociado a la {@code key}. Debe implementar
	 * 		<code>{@linkplain Serializable}</code>.
	 */
	private static void put(final Serializable key, final Serializable value) {
		put(key, value, DFT_CACHE_NOMBRE);
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; indicada por parametro, siendo el manager el por defecto.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 * @param nombreCache
	 * 		Nombre de la cache que se ha de consultar.
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	public static Object get(final Object key, final String nombreCache) {
		return get(key, nombreCache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; indicada por parametro, siendo el manager el por defecto.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 * @param nombreCache
	 * 		Nombre de la cache que se ha de consultar.
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	public static Serializable get(final Serializable key,
			final String nombreCache) {
		return get(key, nombreCache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; indicada por parametro, siendo el
	 * manager el por defecto.
	 *
	 * @param key
	 * 		Llave asociada al {@code value}
	 * @param value
	 * 		Valor asociado a la {@code key}
	 * @param nombreCache
	 * 		Nombre de la cache que se ha de consultar.
	 */
	public static void put(final Object key, final Object value,
			final String nombreCache) {
		put(key, value, nombreCache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; indicada por parametro, siendo el
	 * manager el por defecto.
	 *
	 * @param key
	 * 		Llave asociada al {@code value}
	 * @param value
	 * 		Valor asociado a la {@code key}. Debe implementar
	 * 	<code>{@linkplain Serializable}</code>.
	 * @param nombreCache
	 * 		Nombre de la cache que se ha de consultar.
	 */
	public static void put(final Serializable key, final Serializable value,
			final String nombreCache) {
		put(key, value, nombreCache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; indicada por parametro, siendo el manager el indicado
	 * por parametro.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 * @param nombreCache
	 * 		Nombre de la cache que se ha de consultar.
	 * @param nombreManager
	 * 		Nombre del manager que contiene la cache a consultar.
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	private static Object get(final Object key, final String nombreCache,
			final String nombreManager) {
		return get(key, getCache(nombreCache, nombreManager));
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; indicada por parametro, siendo el manager el indicado
	 * por parametro.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 * @param nombreCache
	 * 		Nombre de la cache que se ha de consultar.
	 * @param nombreManager
	 * 		Nombre del manager que contiene la cache a consultar.
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	private static Serializable get(final Serializable key,
			final String nombreCache, final String nombreManager) {
		return get(key, getCache(nombreCache, nombreManager));
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; indicada por parametro, siendo el
	 * manager el indicado por parametro.
	 *
	 * @param key
	 * 		Llave con la que asocia el valor.
	 * @param value
	 * 		Valor que casar&aacute; con la llave indicada por parametro.
	 * @param nombreCache
	 * 		Nombre de la cache a la que se le a&ntilde;ade el valor.
	 * @param nombreManager
	 * 		Nombre del manager al que pertenece el cache.
	 */
	private static void put(final Object key, final Object value,
			final String nombreCache, final String nombreManager) {
		put(key, value, getCache(nombreCache, nombreManager));
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; indicada por parametro, siendo el
	 * manager el indicado por parametro.
	 *
	 * @param key
	 * 		Llave con la que asocia el valor.
	 * @param value
	 * 		Valor que casar&aacute; con la llave indicada por parametro y debe
	 * 		implementar <code>{@linkplain Serializable}</code>.
	 * @param nombreCache
	 * 		Nombre de la cache a la que se le a&ntilde;ade el valor.
	 * @param nombreManager
	 * 		Nombre del manager al que pertenece el cache.
	 */
	private static void put(final Serializable key, final Serializable value,
			final String nombreCache, final String nombreManager) {
		put(key, value, getCache(nombreCache, nombreManager));
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; indicada por parametro.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 * @param cache
	 * 		Objeto <code>Cache</code> en la que realizar la operaci&oacute;n.
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	private static Object get(final Object key, final Cache cache) {
		// getObjectValue accepts any value type. The method returns null when the key is absent.
		Element elem = cache.get(key);
		return (elem != null) ? elem.getObjectValue() : null;
	}

	/**
	 * Devuelve el objeto asociado a la llave indicada por parametro para
	 * la cach&eacute; indicada por parametro.
	 *
	 * @param key
	 * 		Llave cuyo valor se pretende casar
	 * @param cache
	 * 		Objeto <code>Cache</code> en la que realizar la operaci&oacute;n.
	 *
	 * @return
	 * 		Objeto asociado con la {@code key}
	 */
	private static Serializable get(final Serializable key, final Cache cache) {
		// The overload is chosen by the static type of the key. A key typed as Serializable
		// reaches this method even if its value was stored through the Object overload. getValue
		// then throws CacheException when that value is not Serializable.
		Element elem = cache.get(key);
		return (elem != null) ? elem.getValue() : null;
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; indicada por parametro.
	 *
	 * @param key
	 * 		Clave con la que asocia el valor.
	 * @param value
	 * 		Valor que casar&aacute; con la llave indicada por parametro.
	 * @param cache
	 * 		Objeto <code>Cache</code> en la que realizar la operaci&oacute;n.
	 */
	private static void put(final Object key, final Object value,
			final Cache cache) {
		// A new Element replaces any element already stored under an equal key.
		cache.put(new Element(key, value));
	}

	/**
	 * A&ntilde;ade el valor indicado por parametro con la llave indicada por
	 * parametro para la cach&eacute; indicada por parametro.
	 *
	 * @param key
	 * 		Clave con la que asocia el valor.
	 * @param value
	 * 		Valor que casar&aacute; con la llave indicada por parametro y debe
	 * 		implementar <code>{@linkplain Serializable}</code>.
	 * @param cache
	 * 		Objeto <code>Cache</code> en la que realizar la operaci&oacute;n.
	 */
	private static void put(final Serializable key, final Serializable value,
			final Cache cache) {
		cache.put(new Element(key, value));
	}

	/**
	 * Elimina el elemento asociado con la llave espec&iacute;ficada por
	 * parametro, para la cach&eacute; indicada por parametro, siendo el
	 * manager el indicado por parametro.
	 *
	 * @param key
	 * 		Llave con la que asocia el valor.
	 * @param nombreCache
	 * 		Nombre de la cache de la que se elimina el valor.
	 * @param nombreManager
	 * 		Nombre del manager al que pertenece el cache.
	 */
	private static void remove(final Object key, final String nombreCache,
			final String nombreManager) {
		remove(key, getCache(nombreCache, nombreManager));
	}

	/**
	 * Elimina el elemento asociado con la llave espec&iacute;ficada por
	 * parametro, para la cach&eacute; por defecto, siendo el manager el
	 * por defecto.
	 *
	 * @param key
	 * 		Llave con la que asocia el valor.
	 */
	private static void remove(final Object key) {
		remove(key, DFT_CACHE_NOMBRE);
	}

	/**
	 * Elimina el elemento asociado con la llave espec&iacute;ficada por
	 * parametro, para la cach&eacute; indicada por parametro, siendo el
	 * manager el por defecto.
	 *
	 * @param key
	 * 		Llave con la que asocia el valor.
	 * @param nombreCache
	 * 		Nombre de la cache de la que se elimina el valor.
	 */
	public static void remove(final Object key, final String nombreCache) {
		// This always uses the default manager, so nombreCache must exist there.
		remove(key, getCache(nombreCache));
	}

	/**
	 * Elimina el elemento asociado con la llave espec&iacute;ficada por
	 * parametro, para la cach&eacute; indicada por parametro.
	 *
	 * @param key
	 * 		Clave con la que asocia el valor.
	 * @param cache
	 * 		Objeto <code>Cache</code> en la que realizar la operaci&oacute;n.
	 */
	private static void remove(final Object key, final Cache cache) {
		cache.remove(key);
	}

	/**
	 * Elimina todos los elementos de la cach&eacute; indicada por parametro,
	 * siendo el manager el indicado por parametro.
	 *
	 * @param nombreCache
	 * 		Nombre de la cache a la que se eliminan todos los elementos.
	 * @param nombreManager
	 * 		Nombre del manager al que pertenece el cache.
	 */
	private static void removeAll(final String nombreCache,
			final String nombreManager) {
		removeAll(getCache(nombreCache, nombreManager));
	}

	/**
	 * Elimina todos los elementos de la cach&eacute; por defecto, siendo el
	 * manager el por defecto.
	 */
	private static void removeAll() {
		removeAll(DFT_CACHE_NOMBRE);
	}

	/**
	 * Elimina todos los elementos de la cach&eacute; indicada por parametro,
	 * siendo el manager el por defecto.
	 *
	 * @param nombreCache
	 * 		Nombre de la cache a la que se eliminan todos los elementos.
	 */
	public static void removeAll(final String nombreCache) {
		removeAll(getCache(nombreCache));
	}

	/**
	 * Elimina todos los elementos de la cach&eacute; indicada por parametro.
	 *
	 * @param cache
	 * 		Objeto <code>Cache</code> en la que realizar la operaci&oacute;n.
	 */
	private static void removeAll(final Cache cache) {
		cache.removeAll();
	}

	/**
	 * Retorna el valor de <code>isURL</code>.
	 *
	 * @return boolean isURL
	 */
	private static boolean isURL() {
		return isURL;
	}

	/**
	 * Retorna el valor de <code>pathBase</code>.
	 *
	 * @return String pathBase
	 */
	private static String getPathBase() {
		return pathBase;
	}

	/**
	 * Retorna el valor de <code>prioridad</code>.
	 *
	 * @return int prioridad
	 */
	private static int getPrioridad() {
		return prioridad;
	}

	/**
	 * Obtiene una lista con las caches configuradas en cada uno de los
	 * gestores.
	 *
	 * @return
	 * 		Una matriz de dos dimensiones en la que en el primer elemento de
	 * 		cada uno de los arrays se guarda el nombre del Gestor en el cual
	 * 		est&aacute; configurada la Cache, y en el segundo el nombre de la
	 * 		Cache.
	 */
	public static String[][] getCacheList() {
		// Each row is {manager name, cache name}, so a manager with two caches produces two rows
		// that share the first entry. The order of managers follows Hashtable iteration, not
		// registration order. With no managers, or no caches, the result is a zero-length array
		// rather than null.
		ArrayList<String[]> oLista = new ArrayList<String[]>();
		for (String cManager : oManagers.keySet()) {
			for (String cCache : oManagers.get(cManager).getCacheNames()) {
				oLista.add(new String[]{cManager, cCache});
			}
		}
		String[][] aLista = new String[oLista.size()][2];
		int nI = 0;
		for (String[] aElem : oLista) {
			aLista[nI++] = aElem;
		}
		return aLista;
	}

	/**
	 * Devuelve la configuraci&oacute;n de la cach&eacute; por defecto
	 * almacenada en el gestor por defecto.
	 *
	 * @return
	 * 		Un <code>CacheConfiguration</code> con la configuraci&oacute;n de
	 * 		la cach&eacute; por defecto almacenada en el gestor por defecto.
	 */
	private static CacheConfiguration getConfiguracion() {
		return getConfiguracion(DFT_CACHE_NOMBRE);
	}

	/**
	 * Devuelve la configuraci&oacute;n de una determinada cach&eacute;
	 * almacenada en el gestor por defecto.
	 *
	 * @param nombreCache
	 * 		Identificador para la Cache.
	 *
	 * @return
	 * 		Un <code>CacheConfiguration</code> con la configuraci&oacute;n de
	 * 		una determinada cach&eacute;.
	 */
	public static CacheConfiguration getConfiguracion(
			final String nombreCache) {
		return getConfiguracion(nombreCache, DFT_CACHEMANAGER_NOMBRE);
	}

	/**
	 * Devuelve la configuraci&oacute;n de una determinada cach&eacute;
	 * almacenada en un determinado gestor.
	 *
	 * @param nombreCache
	 * 		Identificador para la Cache.
	 * @param nombreManager
	 * 		Nombre del manager que se ha de consultar.
	 *
	 * @return
	 * 		Un <code>CacheConfiguration</code> con la configuraci&oacute;n de
	 * 		una determinada cach&eacute;.
	 */
	public static CacheConfiguration getConfiguracion(final String nombreCache,
			final String nombreManager) {
		return getCache(nombreCache, nombreManager).getCacheConfiguration();
	}

	/**
	 * Devuelve los datos de una cach&eacute; espec&iacute;fica.
	 *
	 * @param nombreCache
	 * 		Nombre identificativo de la cach&eacute;.
	 * @param nombreManager
	 * 		Nombre identificativo del manager de la cach&eacute;.
	 *
	 * @return
	 * 		Un objeto <code>CacheEstadisticas</code> con los datos de la
	 * 		cach&eacute; indicada.
	 */
	public static CacheEstadisticas getEstadisticas(final String nombreCache,
			final String nombreManager) {
		CacheEstadisticas oCacheEst = new CacheEstadisticas();
		Cache oCa = getCache(nombreCache, nombreManager);
		oCacheEst.setEnabled(oCa.isStatisticsEnabled());
		oCacheEst.setSizeMemoria(oCa.calculateInMemorySize());
		oCacheEst.setSizeDisco(oCa.calculateOnDiskSize());
		// The total, memory and disk counts come from separate calls and are stored as reported.
		oCacheEst.setNumeroObjetos(oCa.getSize());
		oCacheEst.setNumeroObjetosMemoria(oCa.getMemoryStoreSize());
		oCacheEst.setNumeroObjetosDisco(oCa.getDiskStoreSize());
		LiveCacheStatistics oLive = oCa.getLiveCacheStatistics();
		// The average get time is in milliseconds and is kept as a float.
		oCacheEst.setTiempoMedioAcceso(oLive.getAverageGetTimeMillis());
		oCacheEst.setNumeroAciertos(oLive.getCacheHitCount());
		oCacheEst.setNumeroFaltas(oLive.getCacheMissCount());
		oCacheEst.setNumeroAciertosMemoria(oLive.getInMemoryHitCount());
		oCacheEst.setNumeroFaltasMemoria(oLive.getInMemoryMissCount());
		oCacheEst.setNumeroAciertosDisco(oLive.getOnDiskHitCount());
		oCacheEst.setNumeroFaltasDisco(oLive.getOnDiskMissCount());
		oCacheEst.setNumeroFaltasPorExpiracion(
				oLive.getCacheMissCountExpired());
		oCacheEst.setNumeroExpirados(oLive.getExpiredCount());
		oCacheEst.setNumeroDesalojados(oLive.getEvictedCount());
		oCacheEst.setNumeroEscrituras(oLive.getPutCount());
		oCacheEst.setNumeroActualizaciones(oLive.getUpdateCount());
		oCacheEst.setNumeroSupresiones(oLive.getRemovedCount());

		return oCacheEst;
	}

	/**
	 * Habilita o deshabilita las estad&iacute;sticas en una cach&eacute;.
	 *
	 * @param nombreCache
	 * 		Nombre identificativo de la cach&eacute;.
	 * @param nombreManager
	 * 		Nombre identificativo del manager de la cach&eacute;.
	 * @param habilitar
	 * 		Valor para activar o desactivar las estad&iacute;sticas.
	 */
	public static void habilitarEstadisticas(final String nombreCache,
			final String nombreManager, final boolean habilitar) {
		// Only collection on the live cache is switched. Existing counters are not cleared by this
		// method; limpiarEstadisticas does that.
		getCache(nombreCache, nombreManager).setStatisticsEnabled(habilitar);
	}

	/**
	 * Limpia las estad&iacute;sticas de una cach&eacute;.
	 *
	 * @param nombreCache
	 * 		Nombre identificativo de la cach&eacute;.
	 * @param nombreManager
	 * 		Nombre identificativo del manager de la cach&eacute;.
	 */
	public static void limpiarEstadisticas(final String nombreCache,
			final String nombreManager) {
		// This resets the cache's counters, so later calls to getEstadisticas report counts from
		// this point on.
		getCache(nombreCache, nombreManager).clearStatistics();
	}
}
