package org.sydaza.agencia.recursos.configuraciones;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Objeto contenedor de parámetros de configuración en formato clave/valor, se utiliza como evoluci&oacute;n
 * de {@link Properties} integrando todos los objetos que acceden a recursos de configuraci&oacute;n
 * facilitando las tareas de carga de configuraciones en un formato unificado mediante los constructores y
 * sobrecargando el método {@link #load(InputStream)} para una correcta implementación de la carga de
 * un Archivo de Recursos.<br>Así mismo incorpora apoyo en la operativa de los Servlets para la carga
 * de configuraciones mediante el objeto {@link ServletConfig} o mediante los parámetro de inicialización
 * de Contexto definidos, en todos los casos se mantienen las cualidades de {@link Properties}
 * 
 * @see Properties
 * @see ServletConfig
 * @see ServletContext
 */
public class Configuracion extends Properties
{
	private static final long serialVersionUID = 6709635210024402964L;

	/**
	 * Constante de configuración con el nombre a asignar a la propiedad "nombre" por defecto "nombre"
	 */
	private static final String PROPIEDAD_NOMBRE_CONFIGURACION = "nombre";

	/**
	 * Constante de configuración del Contexto Web con el nombre por defecto del Archivo de Configuración "configuracion.properties"
	 */
	private static final String WEB_XML_ENTRY_ARCHIVO = "configuracion.properties";

	/**
	 * Constante de configuración del Contexto Web con el nombre por defecto para el flag de ClassPath "configuracion.conclassloader"
	 */
	private static final String WEB_XML_ENTRY_CONCLASSLOADER = "configuracion.conclassloader";

	/**
	 * Nombre de la instancia que ha generado el Archivo de Configuración
	 */
	private String nombre = null;

	/**
	 * Momento de la carga del Archivo de Configuración
	 */
	private long horaCarga;

	/**
	 * Constructor público por defecto del objeto Configuración
	 */
	public Configuracion() {}

	/**
	 * Constructor público para inicializar el objeto de configuración desde un Contexto Web; las claves
	 * se buscan en los parámetros de inicialización del Contexto y, si no figura el archivo, en las
	 * entradas JNDI de <i>java:comp/env</i>:
	 * <ul>
	 * <li><i>configuracion.properties</i> - Nombre del archivo de configuración a aplicar
	 * <li><i>configuracion.conclassloader</i> - Parámetro booleano (<i>true</i>/<i>false</i>) que indica si se
	 * debe de aplicar el <i>classpath</i> para la localización del Archivo de Configuración, en caso de
	 * no figurar, se tomar&aacute; por defecto el valor <i>false</i>
	 * </ul>
	 * 
	 * @param application El Contexto de aplicación Web que contiene los Propiedades de Inicialización del Contexto
	 * @throws IOException En caso de no poderse acceder o que no exista Archivo de Configuración válido
	 * @see #Configuracion(URL)
	 * @see #Configuracion(String)
	 * @see #Configuracion(String, ClassLoader)
	 */
	public Configuracion(ServletContext application) throws IOException
	{
		this();
		String archivo;
		boolean conCargador = false;
		// The context init parameter wins. JNDI entries under java:comp/env are consulted only
		// when that parameter is absent or empty, and the class-loader flag is then read from the
		// same source as the file name.
		archivo = application.getInitParameter(WEB_XML_ENTRY_ARCHIVO);
		if (archivo==null || archivo.length()==0 ) {
			Context ctx = null;
			Context envCtx = null;
			try {
				ctx = new InitialContext();
				envCtx = (Context) ctx.lookup("java:comp/env");
				archivo = (String) envCtx.lookup(WEB_XML_ENTRY_ARCHIVO);
				try {
					// This lookup has its own catch so that a missing flag entry leaves
					// conCargador false without discarding the file name already found.
					conCargador = (Boolean) envCtx.lookup(WEB_XML_ENTRY_CONCLASSLOADER);
				}
				catch (NamingException e) {}
			}
			catch (NamingException e) {}
			finally {
				// Errors while closing the naming contexts are printed and swallowed, so the
				// constructor goes on to validate the file name.
				try {
					if (envCtx != null) {
						envCtx.close();
						envCtx = null;
					}
					if (ctx != null) {
						ctx.close();
						ctx = null;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else
			conCargador = Boolean.parseBoolean(application.getInitParameter(WEB_XML_ENTRY_CONCLASSLOADER));

		// An empty name from JNDI is rejected the same way as a missing one.
		if (archivo != null && archivo.length()>0)
			inicializa(archivo, conCargador ? this.getClass().getClassLoader() : null);
		else
			throw new IOException("No se ha podido cargar el Archivo de Configuración"); //$NON-NLS-1$
	}

	/**
	 * Constructor que permite inicializar un objeto de Configuración desde una dirección mediante un
	 * {@link URL}
	 * 
	 * @param url La localización URL del archivo de configuración.
	 * @throws IOException En caso de no poderse acceder o que no exista Archivo de Configuraci&oacute;n v&aacute;lido
	 * @see #Configuracion(ServletContext)
	 * @see #Configuracion(String)
	 * @see #Configuracion(String, ClassLoader)
	 */
	public Configuracion(URL url) throws IOException
	{
		this();
		InputStream is = null;
		try {
			is = url.openStream();
			load(is);
		}
		finally {
			// A failure in close is only printed, so an IOException raised by load is not replaced
			// by it.
			try {
				if (is != null)
					is.close();
				is = null;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}	}

	/**
	 * Constructor que permite inicializar un objeto de Configuración desde una ruta (<i>path</i>)
	 * de disco
	 * 
	 * @param archivo El nombre del Archivo de Configuración indicado como ruta (<i>path</i>)
	 * @throws IOException En el caso de error en la utilización del Archivo de Configuración
	 * @see #Configuracion(ServletContext)
	 * @see #Configuracion(URL)
	 * @see #Configuracion(String, ClassLoader)
	 */
	public Configuracion(String archivo) throws IOException
	{
		this();
		inicializa(archivo, null);
	}

	/**
	 * Constructor para la inicialización el objeto de configuración desde una ruta (<i>path</i>) del
	 * Archivo de Configuración con la opción informar un cargador de recursos (<i>ClassLoader</i>) para
	 * una correcta localización en los <i>classpath</i> de aplicación, contenedor, etc.
	 * 
	 * @param archivo El nombre del Archivo de Configuraci&oacute;n indicado como ruta (<i>path</i>)
	 * @param cargador El cargador de recursos para el acceso al Archivo de Configuraci&oacute;n
	 * @throws IOException En el caso de error en la utilizaci&oacute;n del Archivo de Configuraci&oacute;n
	 * @see #Configuracion(ServletContext)
	 * @see #Configuracion(URL)
	 * @see #Configuracion(String)
	 */
	public Configuracion(String archivo, ClassLoader cargador) throws IOException
	{
		this();
		inicializa(archivo, cargador);
	}

	/**
	 * Constructor para inicializar un objeto de configuración desde los atributos de un servlet
	 * ({@link ServletConfig} del mismo.<br>
	 * <b>Nota:</b> La configuración puede perder las cualidades de recarga transparente al no poseer un
	 * origen físico identificado
	 * 
	 * @param config Los atributos originarios de configuración del Servlet
	 * @see ServletConfig
	 */
	public Configuracion(ServletConfig config)
	{
		this();
		// The "nombre" parameter is stored in the field and, through the loop, also as an ordinary
		// key. horaCarga is set here because cache expiry in GestorConfiguraciones compares
		// against it.
		this.nombre = config.getInitParameter(PROPIEDAD_NOMBRE_CONFIGURACION);
		this.horaCarga = System.currentTimeMillis();
		Enumeration<String> oEnum = config.getInitParameterNames();
		while (oEnum.hasMoreElements()) {
			String clave = oEnum.nextElement();
			super.put(clave, config.getInitParameter(clave));
		}
	}

	/**
	 * Método sobrecargado de carga de un Archivo de Propiedades, donde se incorporan dos atributos 
	 * destacados de la configuración: el nombre de la configuración mediante el parámetro <i>nombre</i>,
	 * y la hora de carga del Archivo de Configuración.
	 * 
	 * @see java.util.Properties#load(java.io.InputStream)
	 */
	@Override
	public final void load(InputStream is) throws IOException
	{
		// A null stream becomes an IOException. This is how a classpath resource that
		// getResourceAsStream cannot find is reported. The method is final, so every load through
		// this class refreshes nombre and horaCarga.
		if (is != null) {
			// Keys are merged into what is already held: a second load overwrites duplicate keys
			// and keeps the others, and it resets horaCarga.
			super.load(is);
			// The name is null when the file has no "nombre" key.
			this.nombre = super.getProperty(PROPIEDAD_NOMBRE_CONFIGURACION);
			this.horaCarga = System.currentTimeMillis();
		}
		else
			throw new IOException("No se ha podido cargar el Archivo de Configuración"); //$NON-NLS-1$
	}

	/**
	 * Método de acceso de lectura al nombre de la instancia de la Configuración cargada
	 * 
	 * @return La descipción del nombre de la Configuración
	 */
	public String getNombre()
	{
		return this.nombre;
	}

	/**
	 * Definición del nombre asociado a la instancia de Configuración
	 * 
	 * @param _nombre El nombre de la instancia Configuración
	 */
	public void setNombre(String _nombre)
	{
		this.nombre = _nombre;
	}

	/**
	 * Método de acceso de lectura al <i>timestamp</i> de <i>milisegundos</i> de la hora de carga del
	 * Archivo de Configuración
	 * 
	 * @return El <i>timestamp</i> de la hora de carga de la Configuración
	 */
	public long getHoraCarga()
	{
		return this.horaCarga;
	}

	/**
	 * Definición de la hora de carga (en <i>milisegundos</i>) de la Configuración
	 * 
	 * @param _horaCarga La hora de carga del Archivo de Configuración
	 */
	public void setHoraCarga(long _horaCarga)
	{
		this.horaCarga = _horaCarga;
	}

	/**
	 * Método privado de inicialización y validación del archivo de Configuración; se cierra el InputStream
	 * tras la carga
	 * 
	 * @param archivo Ruta (<i>path</i>) del archivo de Configuración
	 * @param cargador El cargador de clases opcional
	 * @throws IOException En el caso de no ser posible cargar la configuración
	 */
	private void inicializa(String archivo, ClassLoader cargador) throws IOException
	{
		InputStream is = null;
		try {
			is = (cargador==null) ? new FileInputStream(archivo) : cargador.getResourceAsStream(archivo);
			load(is);
		}
		finally {
			// Close errors are printed and swallowed so that an exception from load still reaches
			// the caller.
			try {
				if (is != null)
					is.close();
				is = null;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
