package org.sydaza.agencia.recursos.logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.sydaza.agencia.recursos.configuraciones.Configuracion;

/*************************************************************************************************
**                                                                                              
**   LoggerFactory :: Factory de Loggers Log4J
**                                                                                              
*************************************************************************************************/
/**
 * Factor&iacute;a de acceso a los <i>loggers</i> de <i>Log4J</i>. Centraliza la configuraci&oacute;n
 * de <i>logging</i>, la consulta y modificaci&oacute;n de niveles de los <i>loggers</i> y la
 * obtenci&oacute;n de los ficheros de log asociados.
 * @see Appender
 */
public class LoggerFactory
{
	/**
	 * Constante indicativa del nivel <i>HEREDADO</i> de control de <i>logging</i>: el logger toma el
	 * nivel de su logger padre
	 */
	public static int NIVEL_HEREDADO = 0;

	/**
	 * Constante indicativa del nivel <i>ALL</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_ALL = Level.ALL_INT;

	/**
	 * Constante indicativa del nivel <i>OFF</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_OFF = Level.OFF_INT;
	
	/**
	 * Constante indicativa del nivel <i>TRACE</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_TRACE = Level.TRACE_INT;
	
	/**
	 * Constante indicativa del nivel <i>DEBUG</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_DEBUG = Level.DEBUG_INT;
	
	/**
	 * Constante indicativa del nivel <i>INFO</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_INFO = Level.INFO_INT;
	
	/**
	 * Constante indicativa del nivel <i>WARN</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_WARN = Level.WARN_INT;
	
	/**
	 * Constante indicativa del nivel <i>ERROR</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_ERROR = Level.ERROR_INT;
	
	/**
	 * Constante indicativa del nivel <i>FATAL</i> de control de <i>logging</i>, equivalente al de {@link Level}
	 */
	public static int NIVEL_FATAL = Level.FATAL_INT;

	/**
	 * Constante con el nombre del archivo de configuraci&oacute;n Log4J por defecto
	 * "org/sydaza/agencia/recursos/logging/log4j.properties"
	 */
	private final static String ARCHIVO_DFT_PROPERTIES = "org/sydaza/agencia/recursos/logging/log4j.properties";

	/**
	 * Constante con el nombre del archivo de configuraci&oacute;n por defecto del Gestor de Logs
	 * "org/sydaza/agencia/recursos/logging/LoggerFactory.properties"
	 */
	private final static String ARCHIVO_CONFIGURACION_FACTORY = "org/sydaza/agencia/recursos/logging/LoggerFactory.properties";

	/**
	 * Constante del nombre de la clave de configuraci&oacute;n del archivo properties de configuraci&oacute;n
	 * por defecto del Factory de Logs {@link LoggerFactory} <code>log4j.pathbase</code> para configuraci&oacute;n
	 * de la ruta base origen de los logs
	 */
	private final static String RUTA_LOGS = "log4j.pathbase"; //$NON-NLS-1$

	/**
	 * Constante del nombre de la clave de configuraci&oacute;n del archivo properties de configuraci&oacute;n
	 * del Factory de Logs {@link LoggerFactory} <code>log4j.level</code> para indicaci&oacute;n del
	 * nivel raiz de Loggging por defecto
	 */
	private final static String LEVEL_LOGS = "log4j.level"; //$NON-NLS-1$

	/**
	 * Constante del nombre de la clave de configuraci&oacute;n del archivo properties de configuraci&oacute;n
	 * del Factory de Logs {@link LoggerFactory} <code>log4j.conversionPattern</code> para indicaci&oacute;n
	 * del formato de impresi&oacute;n de las trazas y los Logs
	 */
	private final static String CONVERSION_PATTERN = "log4j.conversionPattern"; //$NON-NLS-1$

	/**
	 * Constante del nombre de la clave de configuraci&oacute;n del archivo properties de configuraci&oacute;n
	 * del Factory de Logs {@link LoggerFactory} <code>log4j.datePattern</code> para indicaci&oacute;n del
	 * formato de impresi&oacute;n de la fecha y horas de las trazas y los Logs
	 */
	private final static String DATE_PATTERN = "log4j.datePattern"; //$NON-NLS-1$

	/**
	 * Constante de definici&oacute;n del valor de los Loggers del sistemas que deben de indicarse por
	 * configuraci&oacute;n en el fichero <code>LoggerFactory.properties</code>. La Configuraci&oacute;n
	 * se indica mediante los atributos <i>log4j.sysloggers=org.jboss|javax.servlet|[...]</i>
	 */
	private final static String SYSLOGGERS = "log4j.sysloggers"; //$NON-NLS-1$

	/**
	 * Array de Loggers del sistema que deben ser ignorados en las utilidades de gesti&oacute;n de logs
	 * de la aplicaci&oacute;n establecidos por configuraci&oacute;n en el <i>log4j.sysloggers</i>
	 * @see #SYSLOGGERS
	 */
	private static String[] aSysLoggers;

	/* Log Factory Initializer */
	static {
		try {
			// Carga los recursos de Configuación de la ruta base
			Configuracion configMaestra = new Configuracion(
					ARCHIVO_CONFIGURACION_FACTORY, 
					LoggerFactory.class.getClassLoader());

			// Si viene definida un Path de Logs lo carga como variable de Sistema
			String pathBase = configMaestra.getProperty(RUTA_LOGS);
			// These are set as system properties before log4j is configured below, so the default
			// log4j file can refer to them through ${...} substitution.
			if (pathBase != null)
				System.setProperty(RUTA_LOGS, pathBase);

			// Si viene definido un nivel de Logging lo carga como System Property
			String level = configMaestra.getProperty(LEVEL_LOGS);
			if (level != null)
				System.setProperty(LEVEL_LOGS, level);

			// Si viene definido el Log Conversion Pattern lo carga como System Property
			String conversionPattern = configMaestra.getProperty(CONVERSION_PATTERN);
			if (conversionPattern != null)
				System.setProperty(CONVERSION_PATTERN, conversionPattern);

			// Si viene definido el Log Date Pattern lo carga como System Property
			String datePattern = configMaestra.getProperty(DATE_PATTERN);
			if (datePattern != null)
				System.setProperty(DATE_PATTERN, datePattern);
			
			// Carga los Syslogs
			StringTokenizer oToken = new StringTokenizer(configMaestra.getProperty(SYSLOGGERS), "|"); //$NON-NLS-1$
			// The array is sized before any token is consumed. StringTokenizer skips empty tokens,
			// so "a||b" gives two entries.
			aSysLoggers = new String[oToken.countTokens()];
			int nI = 0;
			while (oToken.hasMoreTokens())
				aSysLoggers[nI++] = oToken.nextToken();

			// Carga la configuración por defecto
			Configuracion dftConf = new Configuracion(
					ARCHIVO_DFT_PROPERTIES, 
					LoggerFactory.class.getClassLoader());
			// The default log4j file is applied last, after the system properties above exist.
			PropertyConfigurator.configure(dftConf);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Construcci&oacute;n de una configuraci&oacute;n de <i>Logging</i> mediante un <i>Archivo log4j.properties</i>
	 * cargado como una configuraci&oacute;n mediante un <i>path</i>
	 * @param archivo La ruta de acceso indicada (opcionalmente) con un classpath
	 * @param cargador La carga de clase visible (type <i>ClassLoader</i>) que se desea utilizar
	 */
	public static void configura(String archivo, ClassLoader cargador) throws IOException
	{
		// A missing file throws before the current log4j configuration is touched.
		LoggerFactory.configura(new Configuracion(archivo, cargador));
	}	

	/**
	 * Construcci&oacute;n de una configuraci&oacute;n de Logging <i>log4j</i> desde un objeto configuraci&oacute;n
	 * @param config El objeto resultado de la carga de la configuraci&oacute;n en formato properties cargada
	 */
	public static void configura(Configuracion config)
	{
		if (config != null) {
			// A null configuration is ignored and leaves logging unchanged.
			PropertyConfigurator.configure(config);
		}
	}

    /**
     * Definici&oacute;n del nivel de <i>Threshold</i> de una configuraci&oacute;n de Logging
     * @param nivel Nivel de filtrado de los loggings entrantes
     */
    public static void setThreshold(int nivel)
    {
    	// NIVEL_HEREDADO means no change here. Level.toLevel(int) maps an unknown number to DEBUG.
    	if (nivel != NIVEL_HEREDADO)
    		LogManager.getLoggerRepository().setThreshold(Level.toLevel(nivel));
    }
 
    /**
     * M&eacute;todo de obtenci&oacute;n del nivel de <i>Threshold</i> de la configuraci&oacute;n de Logging
     * @return El entero indicador del nivel de <i>Threshold</i>
     */
    public static int getThreshold()
    {
    	return LogManager.getLoggerRepository().getThreshold().toInt();
    }
 
    /**
     * Definici&oacute;n del nivel del <i>log-root</i> del configurador de Logging
     * @param  nivel Nivel de logging (ver la clase {@link Level})
     */
    public static void setNivelRoot(int nivel)
    {
    	// Same rule as setThreshold: 0 leaves the root level untouched, and an unknown number
    	// becomes DEBUG.
    	if (nivel != NIVEL_HEREDADO)
    		Logger.getRootLogger().setLevel(Level.toLevel(nivel));
    }
 
    /**
     * Obtiene el nivel de logging del root-logger
     * @return nivel de logging del <i>root-logger</i>
     * @see #setNivelRoot
     */
    public static int getNivelRoot()
    {
    	return Logger.getRootLogger().getLevel().toInt();
    }
 
    /**
     * Definici&oacute;n del nivel del log indicado; con {@link #NIVEL_HEREDADO} hereda el del logger padre
     * @param logger Nombre del logger
     * @param nivel Nivel del logger
     */
    public static void setNivelLogger(String logger, int nivel)
    {
    	Logger oLogger = Logger.getLogger(logger);
    	// toLevel(nivel, null) returns null for an unknown number, so such a value also clears the
    	// level and the logger inherits from its parent, like NIVEL_HEREDADO.
    	oLogger.setLevel(nivel == NIVEL_HEREDADO ? null : Level.toLevel(nivel, null));
    }
 
    /**
     * M&eacute;todo de obtenci&oacute;n del nivel efectivo de un <i>logger</i>
     * @param logger El identificador del nombre del <i>logger</i> (normalmente se identifica como un
     * <i>ClassName</i> de cada una de las clases a las que se desea logear particularmente
     * @return El valor del nivel efectivo del <i>logger</i>, por defecto el de su logger padre
     */
    public static int getNivelLogger(String logger)
    {
    	// A null name queries the root logger.
    	Logger oLogger = logger == null ? Logger.getRootLogger() : Logger.getLogger(logger);
    	return  oLogger.getEffectiveLevel().toInt();
    }

    /**
     * M&eacute;todo de obtenci&oacute;n de un matriz de caracteres con el listado de loggers recuperados
     * por el {@link LogManager} de log4j
     * @param incluirSysLoggers Indicador booleano para devolver tambi&eacute;n el listado de loggers del
     * sistema (true) o no devolverselos (false)
     * @return La matriz con los loggers y sus niveles de configuraci&oacute;n efectivos
     * @see LogManager
     */
    @SuppressWarnings("unchecked")
	public static String[][] getNivelLoggers(boolean incluirSysLoggers)
    {
    	ArrayList<Logger> oArray = new ArrayList<Logger>();
        // log4j does not include the root logger in this enumeration.
        Enumeration<Logger> loggers = LogManager.getCurrentLoggers();
        while (loggers.hasMoreElements()) {
        	Logger logger = loggers.nextElement();
        	if (incluirSysLoggers)
        		oArray.add(logger);
        	else {
        		boolean esSistema = false;
        		for (String sysLogger : aSysLoggers) {
        			// Matching is by plain name prefix, so "org.jboss" also excludes any logger
        			// whose name merely starts with those characters.
        			if (logger.getName().startsWith(sysLogger)) {
        				esSistema = true;
        				break;
        			}
        		}
        		if (! esSistema )
        			oArray.add(logger);
        	}
        }
        // Sorting happens before the matrix is built, so the rows come out ordered by name
        // ignoring case.
        ordenar(oArray);
        
        String[][] oNiveles = new String[oArray.size()][3];
        for (int nI = 0; nI < oArray.size(); nI++) {
        	Logger logger = oArray.get(nI);
        	oNiveles[nI][0] = logger.getName();
        	oNiveles[nI][1] = String.valueOf(logger.getEffectiveLevel().toInt());
        	// The columns are the name, the effective level as a number, and "1" when the level is
        	// inherited (none set on the logger) or "0" when it is set explicitly.
        	oNiveles[nI][2] = logger.getLevel() == null ? "1" : "0";
        }

    	return oNiveles;
    }

    @SuppressWarnings("unchecked")
	public static String getFicheroRoot()
    {
    	String cFile = null;
        Enumeration<Appender> appenders = Logger.getRootLogger().getAllAppenders();
        while (appenders.hasMoreElements()) {
        	Appender appender = appenders.nextElement();
        	// Only the first file appender on the root counts, in log4j's appender order, and
        	// subclasses of FileAppender match too. The result is null when there is none.
        	if (appender instanceof FileAppender) {
        		cFile = ((FileAppender)appender).getFile();
        		break;
        	}
        }

    	return cFile;
    }


    @SuppressWarnings("unchecked")
	public static String getFicheroLogger(String logger)
    {
    	String cFile = null;
    	
    	Logger oLog = Logger.getLogger(logger);
    	// The search climbs the hierarchy until a file is found or there are no more parents; the
    	// root's parent is null.
    	while (cFile == null && oLog != null) { // Busca hacia arriba
	        Enumeration<Appender> appenders = oLog.getAllAppenders();
	        while (appenders.hasMoreElements()) {
	        	Appender appender = appenders.nextElement();
	        	if (appender instanceof FileAppender) {
	        		cFile = ((FileAppender)appender).getFile();
	        		break;
	        	}
	        }
	        // Climbing stops at a logger with additivity off, because its events never reach the
	        // parents' appenders.
	        oLog = oLog.getAdditivity() ? (Logger)oLog.getParent() : null;
    	}

    	return cFile;
    }

    public static String[] getFicherosRotadosRoot()
    {
    	return getRotados(getFicheroRoot());
    }

    public static String[] getFicherosRotadosLogger(String logger)
    {
    	return getRotados(getFicheroLogger(logger));
    }

    public static Logger getLogger(Class clase)
    {
    	return Logger.getLogger(clase);
    }
    
    public static Logger getLogger(String nombre)
    {
        return Logger.getLogger(nombre);
      }

	/**
	 * M&eacute;todo privado de obtenci&oacute;n del nombre de ficheros rotados de una determinada ruta
	 * @param ficheroBase El nombre principal del fichero
	 * @return La matriz de cadena de caracteres (vac&iacute;a si no hay fichero)
	 */
	private static String[] getRotados(String ficheroBase) {
		ArrayList<String> oTemp = new ArrayList<String>();
		if (ficheroBase == null) {
			return new String[0];
		}
		// Rotated files are found by name prefix in the same directory; for example, base
		// "app.log" matches "app.log" and "app.log.1". The list order is whatever the filesystem
		// returns.
		String cFicheroBase = new File(ficheroBase).getName();
		File oDirectorio = new File(ficheroBase).getParentFile();
		// A path without a directory part is searched in the working directory.
		File[] oFicheros = (oDirectorio == null ? new File(".") : oDirectorio).listFiles();
		// listFiles returns null when the directory cannot be listed, and that case yields an
		// empty result.
		for (File oFichero : oFicheros == null ? new File[0] : oFicheros) {
			if (oFichero.isFile() && oFichero.getName().startsWith(cFicheroBase))
				oTemp.add(oFichero.getPath());
		}
		return oTemp.toArray(new String[0]);
	}
	    
    /**
     * M&eacute;todo privado de ordenaci&oacute;n por nombre del listado
     * @param loggers La entrada de los loggers
     */
    private static void ordenar(ArrayList<Logger> loggers)
    {
    	// This is a selection sort by name ignoring case. The smallest remaining logger is moved
    	// to position nI by remove and insert, and with a strict "<" the first of equal names
    	// stays first.
    	for (int nI = 0; nI < loggers.size() - 1; nI++) {
    		int nLog = -1;
    		String cNombreAct = loggers.get(nI).getName();
    		for (int nJ = nI + 1; nJ < loggers.size(); nJ++) {
    			String cNombre = loggers.get(nJ).getName();
    			if (cNombre.compareToIgnoreCase(cNombreAct) < 0) {
    				nLog = nJ;
    				cNombreAct = cNombre;
    			}
    		}
    		if (nLog > -1) {
    			Logger logger = loggers.get(nLog);
    			loggers.remove(nLog);
    			loggers.add(nI, logger);
    		}
    	}
    }
}
