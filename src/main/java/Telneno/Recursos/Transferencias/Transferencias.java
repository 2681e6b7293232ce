package Telneno.Recursos.Transferencias;

import Telneno.Recursos.Transferencias.upload.FileInterface;
import Telneno.Recursos.Transferencias.upload.UploadInterface;
import Telneno.Recursos.Transferencias.upload.apacheupload.ApacheUpload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Clase global para realizar las transferencias de archivos.
 * Implementa todas las operaciones necesarias para la transferencia de archivos vía HTTP (archivos temporales o finales) y vía FTP.
 * Utiliza un sistema de carga desacoplada de archivos (@see UploadInterface).
 */
public class Transferencias {

  // Constantes.
  private static final String separadorFicheros = System.getProperty("file.separator");
  /**
   * Entries are uppercase; esAscii compares them ignoring case. Every other extension travels as
   * binary.
   */
  private static final String[] ASCII_EXT = new String[]{"TXT", "XML", "HTM", "HTML", "BAT", "CSS", "JS", "JSP",
          "ASP", "C", "H", "CPP", "PHP", "SHTML", "DHTML"};
  private static final boolean usarApacheFileUpload = true;

  // Valores por defecto de las conexiones FTP.
  private static final int connectTimeOut = 60000;
  /**
   * Both timeouts are in milliseconds, so 60000 means 60 s.
   */
  private static final int defaultTimeOut = 60000;
  private static final String usuario_ANONIMO = "anonymous";

  // Tipo de descarga de archivo.
  public static final String modoBajar_Abrir = "inline;";
  /**
   * inicializarBajarDirecto accepts only these two exact strings, trailing semicolon included.
   */
  public static final String modoBajar_Solicitar = "attachment;";

  // Filtro de listado de directorios.
  public static final int filtroLista_TODOS = 0;
  /**
   * Any other filter value makes the listing methods return a zero-length array for a non-empty
   * directory.
   */
  public static final int filtroLista_DIRECTORIOS = 1;
  public static final int filtroLista_ARCHIVOS = 2;

  // Propiedades.
  private String host;
  /**
   * host, user, passwd and port are set only by inicializarFtp, which must run before any FTP
   * method.
   */
  private String user;
  private String passwd;
  private int port;

  /**
   * False means passive mode; applied by conectarFtp on each connection.
   */
  private boolean localActiveMode = false;

  // Objetos.
  private UploadInterface oUpload = new ApacheUpload();
  /**
   * Replaced on every init; null until the first connection.
   */
  private FTPClient oFtp;
  /**
   * Login directory of the latest connection, read in init.
   */
  private String pathBase;
  /**
   * Directory the open connection is in, as tracked by establecerEntornoFtp; set to pathBase on
   * each connect.
   */
  private String pathActual;
  private ServletContext oContexto;

  /**
   * Constructor de la transferencia.
   * @param servletConfig Objeto global de configuración del servlet.
   * @param request Objeto que contiene la petición.
   * @param response Objeto que contiene la respuesta.
   * @throws Exception En caso de producirse algún error.
   */
  public Transferencias(ServletConfig servletConfig, HttpServletRequest request, HttpServletResponse response) throws Exception {

    // Inicializar.
    oUpload.initialize(servletConfig, request, response);
    // Ejecutar.
    oUpload.upload();
    // Obtener el contexto del servlet.
    oContexto = servletConfig.getServletContext();
  }

  /**
   * Instanciar la transferencia de archivos, con conexión FTP a la IP de la máquina.
   * @param usuario Usuario mediante el cual acceder al FTP.
   * @param pwd Contraseña del FTP.
   * @throws Exception En caso de producirse algún error.
   */
  public void inicializarFtp(String usuario, String pwd) throws Exception {

    // Invocar al método de inicialización con la IP local.
    inicializarFtp(InetAddress.getLocalHost().getHostAddress(), usuario, pwd);
  }

  /**
   * Instanciar la transferencia de archivos, con conexión FTP en el puerto por defecto.
   * @param host Host mediante el cual acceder al FTP.
   * @param usuario Usuario mediante el cual acceder al FTP.
   * @param pwd Contraseña del FTP.
   * @throws Exception En caso de producirse algún error.
   */
  public void inicializarFtp(String host, String usuario, String pwd) throws Exception {

    // Invocar al método de inicialización con el puerto 21.
    inicializarFtp(host, 21, usuario, pwd);
  }

  /**
   * Instanciar la transferencia de archivos, con conexión FTP bajo demanda.
   * @param host Host mediante el cual acceder al FTP.
   * @param puerto Puerto mediante el cual acceder al FTP.
   * @param usuario Usuario mediante el cual acceder al FTP.
   * @param pwd Contraseña del FTP.
   * @throws Exception En caso de producirse algún error.
   */
  public void inicializarFtp(String host, int puerto, String usuario, String pwd) throws Exception {

    // Only stores settings and makes a test login; every transfer later opens its own connection
    // with them.
    this.host = host;
    this.port = puerto;
    // A null or blank user becomes anonymous with an empty password, and pwd is then ignored.
    if ((usuario == null) || usuario.trim().equals("")) {
      // Si el usuario no es valido, utilizar como usuario predeterminado el usuario anonymous.
      this.user = usuario_ANONIMO;
      this.passwd = "";
    } else {
      this.user = usuario;
      this.passwd = pwd;
    }
    // Conexión FTP de comprobación.
    init();
    // The test connection is closed at once; connection or login errors have already thrown from
    // init.
    disconnect();
  }

  /**
   * Indica si la petición es de tipo multipart.
   * @return true si en el request hay algún "multipart/form-data".
   */
  public boolean isMultiPart() {
    // True when the request carries multipart/form-data.
    return oUpload.isMultipart();
  }

  /**
   * Establecer conexión FTP con los parámetros especificados.
   * @throws Exception En caso de producirse algún error.
   */
  private void init() throws Exception {
    // Parámetros de conexión FTP.
    init(host, port, user, passwd);
  }

  /**
   * Cerrar la conexión FTP en caso de que haya sido creada por este objeto.
   */
  private void disconnect() {
    // Cerrar el socket FTP.
    if (oFtp.isConnected()) {
      // Exceptions are ignored so cleanup in catch and finally blocks cannot hide the original
      // error. oFtp must already have been created by init.
      try {
        oFtp.disconnect();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Establecer conexión FTP con los parámetros especificados.
   * @param host Host mediante el cual acceder al FTP.
   * @param puerto Puerto mediante el cual acceder al FTP.
   * @param usuario Usuario mediante el cual acceder al FTP.
   * @param pwd Contraseña del FTP.
   * @throws Exception En caso de producirse algún error.
   */
  private void init(String host, int puerto, String usuario, String pwd) throws Exception {

    // Creación del objeto FTP.
    int reply;
    String cMensajeErr;
    try {
      // A new FTPClient replaces any previous one on every call. Connect and default timeouts are
      // both 60000 ms, which is 60 s.
      oFtp = new FTPClient();
      oFtp.setConnectTimeout(connectTimeOut);
      oFtp.setDefaultTimeout(defaultTimeOut);
    } catch (Exception e) {
      // En caso de error FTP.
      cMensajeErr = "oFTP.new";
      // The password is masked in every log line of this method.
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      throw e;
    }

    // Conectar el FTP.
    try {
      // Probamos si oFtp está inicializado.
      if (oFtp == null) {
        throw new Exception("oFtp es nulo");
      }
      // Establemos la conexión.
      oFtp.connect(host, puerto);
    } catch (Exception e) {
      // En caso de error FTP.
      cMensajeErr = "oFTP.connect()";
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      throw e;
    }

    // Interrogar la respuesta al socket FTP.
    try {
      // After connect this is the server greeting; only a positive completion lets the login go
      // ahead.
      reply = oFtp.getReplyCode();
    } catch (Exception e) {
      // En caso de error FTP.
      cMensajeErr = "oFtp.getReplyCode()";
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      throw e;
    }

    // Evaluar la respuesta de conexión sobre el servidor FTP.
    if (!FTPReply.isPositiveCompletion(reply)) {
      // El servidor FTP a rechazado la conexion,
      // desconectarse de éste anula la operación, y
      // generar una excepción.
      disconnect();
      cMensajeErr = "El servidor FTP ha rechazado la conexión. Código Respuesta: " + reply;
      // Mostrar de forma estándar por la salida de errores.
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      // Generar una excepción.
      throw new Exception(cMensajeErr);
    }

    // En este punto la conexión está verificada con un servidor FTP.
    // Intentar ahora la autenticación del usuario en el servidor.
    if ((usuario != null) && !usuario.trim().equals("")) {
      // Login runs only for a non-blank user. inicializarFtp turns a blank user into anonymous, so
      // once it has run this always logs in.
      try {
        // Validación de usuario (login) sobre el servidor.
        boolean isLogin = false;
        try {
          isLogin = oFtp.login(usuario, pwd);
        } catch (Exception e) {
          // En caso de error FTP.
          cMensajeErr = "oFtp.login()";
          System.err.println("TransferenciasFTP (init): " +
                  "·host=" + host + "· user=" + usuario + "· pwd=****" +
                  "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
          throw e;
        }

        // Evaluar la respuesta de conexión sobre el servidor FTP.
        if (!isLogin) {
          // El servidor FTP a rechazado la autenticación del usuario,
          // desconectarse de éste anula la operación, y
          // generar una excepción.
          try {
            oFtp.logout();
          } catch (Exception e) {
            // En caso de error FTP.
            cMensajeErr = "oFtp.logout()";
            System.err.println("TransferenciasFTP (init): " +
                    "·host=" + host + "· user=" + usuario + "· pwd=****" +
                    "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
            throw e;
          }
          disconnect();
          cMensajeErr = "Login FTP erroneo.";
          // Mostrar de forma estándar por la salida de errores.
          System.err.println("TransferenciasFTP (init): " +
                  "·host=" + host + "· user=" + usuario + "· pwd=****" +
                  "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
          // Generar una excepción.
          throw new Exception(cMensajeErr);
        }
      } catch (Exception e) {
        // En caso de error relacionado
        // con la autenticación.
        throw e;
      }
    }

    // En este punto la conexión está verificada y autenticada con
    // un servidor FTP. Se puede inicializar el FTP.

    // Comprobación del Path del FTP.
    try {
      // pwd confirms the session answers commands after login, before pathBase is read from it.
      oFtp.pwd();
    } catch (Exception e) {
      // En caso de error FTP.
      cMensajeErr = "oFtp.pwd()";
      disconnect();
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      throw e;
    }
    try {
      reply = oFtp.getReplyCode();
    } catch (Exception e) {
      // En caso de error FTP.
      cMensajeErr = "getReplyCode()";
      disconnect();
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      throw e;
    }
    // Evaluar la respuesta de la consulta del path sobre el servidor FTP.
    if (!FTPReply.isPositiveCompletion(reply)) {
      // Error FTP desconocido,
      // desconectarse de éste anula la operación, y
      // generar una excepción.
      disconnect();
      cMensajeErr = "Error FTP desconocido. Código Respuesta: " + reply;
      // Mostrar de forma estándar por la salida de errores.
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      throw new Exception(cMensajeErr);
    }
    try {
      // pathBase is the login directory. establecerEntornoFtp and comprobarPathFtp return to it
      // before each change, so all FTP paths are relative to it or absolute.
      pathBase = oFtp.printWorkingDirectory();
    } catch (Exception e) {
      // En caso de error FTP.
      cMensajeErr = "printWorkingDirectory()";
      disconnect();
      // Mostrar de forma estándar por la salida de errores.
      System.err.println("Transferencias (init): " +
              "·host=" + host + "· user=" + usuario + "· pwd=****" +
              "·puerto=" + puerto + "· msg=" + cMensajeErr + "·");
      throw e;
    }
  }

  /**
   * Obtiene el valor del parámetro con el nombre especificado. Se asimila a un request.getParameter().
   * @param nombre Nombre del parámetro.
   * @return Valor del parámetro.
   * @throws Exception En caso de producirse algún error.
   */
  public String getParameter(String nombre) throws Exception {

    // Declaración de variables.
    String cValor = null;

    // Si no es parámetro, buscar como archivo.
    if ((cValor = oUpload.getRequest().getParameter(nombre)) == null) {
      // Buscamos si este parametro no se encuentra guardado como archivo.
      int nTotal = oUpload.getFiles().getCount();
      // Plain form parameters win. Only then is the first file field with that name, ignoring
      // case, used, and its path name is returned, not its content. Null when neither matches.
      for (int nI = 0; nI < nTotal; nI++) {
        if ((nombre.equalsIgnoreCase(oUpload.getFiles().getFile(nI).getFieldName()))) {
          cValor = oUpload.getFiles().getFile(nI).getFilePathName();
          return cValor;
        }
      }
    }
    return cValor;
  }

  /**
   * Obtiene los nombres de todos los parámetros y archivos recibidos.
   * Se asimila a un request.getParameterNames().
   * @return Enumerado con los nombres de todos los parámetros.
   * @throws Exception En caso de producirse algún error.
   */
  public Enumeration getParameterNames() throws Exception {

    // Declaración de variables.
    Vector<Object> oVector = new Vector<Object>();

    // Añadir los parámetros de petición.
    Enumeration oParam = oUpload.getRequest().getParameterNames();
    while (oParam.hasMoreElements()) {
      oVector.addElement(oParam.nextElement());
    }

    // Añadir los nombres de los archivos recibidos.
    int nTotal = oUpload.getFiles().getCount();
    // File field names go after the request parameters, so a name can appear more than once.
    for (int nI = 0; nI < nTotal; nI++) {
      oVector.addElement(oUpload.getFiles().getFile(nI).getFieldName());
    }

    // Devolver un enumerador con al contenido del vector
    // (nombres de los parámetros).
    return oVector.elements();
  }

  /**
   * Obtiene los  valores del parámetro con el nombre especificado.
   * Se asimila a un request.getParameterValues().
   * @param nombre Nombre del parámetro.
   * @return Array con los valores del parámetro.
   * @throws Exception En caso de producirse algún error.
   */
  public String[] getParameterValues(String nombre) throws Exception {

    // Declaración de variables.
    String[] oValores;

    // Obtener valores.
    if ((oValores = oUpload.getRequest().getParameterValues(nombre)) == null) {
      // When no plain parameter matches, the result is never null: an empty array means no file
      // field matched either.
      ArrayList<String> oList = new ArrayList<String>();
      for (int nI = 0; nI < oUpload.getFiles().getCount(); nI++) {
        if (nombre.equalsIgnoreCase(oUpload.getFiles().getFile(nI).getFieldName())) {
          oList.add(oUpload.getFiles().getFile(nI).getFilePathName());
        }
      }
      // Volcar lista a array.
      oValores = oList.toArray(new String[0]);
    }
    return oValores;
  }

  /**
   * Verifica si las extensiones de los archivos recibidos se encuentra dentro
   * del array de extensiones pasado como parámetro.
   * @param extension Array con extensiones
   * (p.e. new String[]{"bmp","gif","jpeg","jpg","png"}).
   * @param verificarVacios Indica si se verifican también los campos vacíos.
   * @return Enumerado de los archivos no permitidos.
   * @throws Exception En caso de producirse algún error.
   */
  public Enumeration verificarExtensiones(String[] extension, boolean verificarVacios) throws Exception {

    // Declaración de variables.
    Vector<String> oVector = new Vector<String>();

    // Verificación de las extensiones.
    // Se añaden las extensiones no permitidas a un vector.
    int nTotal = oUpload.getFiles().getCount();
    // The result lists the field names that fail; it is empty when all files pass.
    for (int nI = 0; nI < nTotal; nI++) {
      // With verificarVacios set, empty fields are checked too and their extension decides.
      if (!verificarVacios && oUpload.getFiles().getFile(nI).isMissing()) {
        // El elemento está en blanco el parametro
        // verificarVacios es false,
        // no se hacen validaciones de ningún tipo.
        continue;
      }
      // Extracción de la extension del archivo.
      String cExt = oUpload.getFiles().getFile(nI).getFileExt();
      // Comprobar la extensión del fichero
      // con el array de extensiones permitidas.
      boolean correcto = false;
      for (int nI2 = 0; nI2 < extension.length; nI2++) {
        if (cExt.equalsIgnoreCase(extension[nI2])) {
          correcto = true;
          break;
        }
      }
      if (!correcto) {
        // Añadir al vector el parametro
        // que tiene la extensión del archivo incorrecta.
        oVector.addElement(oUpload.getFiles().getFile(nI).getFieldName());
      }
    }
    // Devolver un enumerador con al contenido del vector
    // (nombres de los parámetros con extensiones incorrectas).
    return oVector.elements();
  }

  /**
   * Verifica si los tamaños de los archivos recibidos se encuentran comprendidos
   * entre unos mínimos y máximos.
   * @param tamanoMinimo Tamaño mínimo que debe de tener el archivo.
   * @param tamanoMaximo Tamaño máximo que debe de tener el archivo.
   * @param verificarVacios Indica si se verifican también los campos vacíos.
   * @return Enumerado de los archivos no permitidos.
   * @throws Exception En caso de producirse algún error.
   */
  public Enumeration verificarTamanos(int tamanoMinimo, int tamanoMaximo, boolean verificarVacios) throws Exception {

    // Declaración de variables.
    Vector<String> oVector = new Vector<String>();

    // Verificación de los tamaños de los archivos.
    // Se añaden los archivos con tamaño incorrecto a un vector.
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      if (!verificarVacios && oUpload.getFiles().getFile(nI).isMissing()) {
        // El elemento está en blanco el parametro
        // verificarVacios es false,
        // no se hacen validaciones de ningún tipo.
        continue;
      }
      // Both bounds are inclusive. Example: with min 1 and max 1024, 1024 passes while 0 and 1025
      // fail.
      if ((oUpload.getFiles().getFile(nI).getSize() > tamanoMaximo)
              || (oUpload.getFiles().getFile(nI).getSize() < tamanoMinimo)) {
        oVector.addElement(oUpload.getFiles().getFile(nI).getFieldName());
      }
    }
    // Devolver un enumerador con al contenido del vector
    // (nombres de los parámetros con tamaños incorrectos).
    return oVector.elements();
  }

  /**
   * Verifica si la extensión de un archivo en concreto se encuentra dentro
   * del array de extensiones pasado como parámetro.
   * @param parametro Nombre del parametro que contiene el archivo
   * (equivalente al nombre del campo del formulario).
   * @param extension Array con extensiones
   * (p.e. new String[]{"bmp","gif","jpeg","jpg","png"}).
   * @return true=la extensión es permitida
   * false=no lo es.
   * @throws Exception En caso de producirse algún error (parámetro incorrecto o no existente).
   */
  public boolean verificarExtensionArchivo(String parametro, String[] extension) throws Exception {

    // Verificación de la extensión.
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      // Only the first field with that name, ignoring case, is checked.
      if (parametro.equalsIgnoreCase(oUpload.getFiles().getFile(nI).getFieldName())) {
        // Extracción de la extension del archivo.
        String cExt = oUpload.getFiles().getFile(nI).getFileExt();
        // Comprobar la extensión del fichero
        // con el array de extensiones permitidas.
        boolean correcto = false;
        for (int nI2 = 0; nI2 < extension.length; nI2++) {
          if (cExt.equalsIgnoreCase(extension[nI2])) {
            correcto = true;
            break;
          }
        }
        return correcto;
      }
    }
    // El parametro recibido no existe.
    String cMensajeErr = "Parámetro no existe.";
    // An unknown field throws instead of returning false.
    throw new Exception(cMensajeErr);
  }

  /**
   * Verifica si los tamaños de un archivo se encuentra dentro de unos tamaños
   * permitidos.
   * @param parametro Nombre del parametro que contiene el archivo
   * (equivalente al nombre del campo del formulario).
   * @param tamanoMinimo Tamaño mínimo que debe de tener el archivo.
   * @param tamanoMaximo Tamaño máximo que debe de tener el archivo.
   * @return true=el tamaño del archivo es permitido
   * false=no lo es.
   * @throws Exception En caso de producirse algún error (parámetro incorrecto o no existente).
   */
  public boolean verificarTamanoArchivo(String parametro, int tamanoMinimo, int tamanoMaximo) throws Exception {

    // Verificación del tamaño del archivo.
    boolean correcto = true;
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      if (parametro.equalsIgnoreCase(oUpload.getFiles().getFile(nI).getFieldName())) {
        // Inclusive bounds, as in verificarTamanos; only the first matching field counts.
        if ((oUpload.getFiles().getFile(nI).getSize() > tamanoMaximo)
                || (oUpload.getFiles().getFile(nI).getSize() < tamanoMinimo)) {
          correcto = false;
        }
        return correcto;
      }
    }
    // El parametro recibido no existe.
    String cMensajeErr = "Parámetro no existe.";
    // An unknown field throws instead of returning false.
    throw new Exception(cMensajeErr);
  }

  /**
   * Obtiene la extensión de un archivo en concreto.
   * @param parametro Nombre del parametro que contiene el archivo
   * (equivalente al nombre del campo del formulario).
   * @return Extensión del archivo.
   * @throws Exception En caso de producirse algún error (parámetro incorrecto o no existente).
   */
  public String getExtensionArchivo(String parametro) throws Exception {

    // Obtener la extensión del archivo.
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      if (parametro.equalsIgnoreCase(oUpload.getFiles().getFile(nI).getFieldName())) {
        return oUpload.getFiles().getFile(nI).getFileExt();
      }
    }
    // El parametro recibido no existe.
    String cMensajeErr = "Parámetro no existe.";
    throw new Exception(cMensajeErr);
  }

  /**
   * Obtiene el tamaño de un archivo en concreto.
   * @param parametro Nombre del parametro que contiene el archivo
   * (equivalente al nombre del campo del formulario).
   * @return Tamaño del archivo.
   * @throws Exception En caso de producirse algún error (parámetro incorrecto o no existente).
   */
  public int getTamanoArchivo(String parametro) throws Exception {

    // Verificación del tamaño del archivo.
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      if (parametro.equalsIgnoreCase(oUpload.getFiles().getFile(nI).getFieldName())) {
        // The size is returned as an int.
        return oUpload.getFiles().getFile(nI).getSize();
      }
    }
    // El parametro recibido no existe.
    String cMensajeErr = "Parámetro no existe.";
    throw new Exception(cMensajeErr);
  }

  /**
   * Obtiene el nombre de un archivo en concreto.
   * @param parametro Nombre del parametro que contiene el archivo
   * (equivalente al nombre del campo del formulario).
   * @return Nombre del archivo.
   * @throws Exception En caso de producirse algún error (parámetro incorrecto o no existente).
   */
  public String getNombreArchivo(String parametro) throws Exception {

    // Obtener el nombre del archivo.
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      if (parametro.equalsIgnoreCase(oUpload.getFiles().getFile(nI).getFieldName())) {
        return oUpload.getFiles().getFile(nI).getFileName();
      }
    }
    // El parametro recibido no existe.
    String cMensajeErr = "Parámetro no existe.";
    throw new Exception(cMensajeErr);
  }

  /**
   * Subida de archivos directa. No existe transferencia FTP ni almacenamiento temporal previo.
   * @param pathDestino Path de la carpeta de destino.
   * @param esPathFisico Indica si este pathDestino es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @return Número de archivos transferidos.
   * @throws Exception En caso de producirse algún error.
   */
  public int subirDirecto(String pathDestino, boolean esPathFisico) throws Exception {

    // Declaración de variables.
    int nFicheros = 0;

    // Guardar los Archivos.
    nFicheros = oUpload.save(pathDestino, dameTipoPath(esPathFisico));
    // The count is whatever oUpload.save reports.
    return nFicheros;
  }

  /**
   * Subida de archivos directa. No existe transferencia FTP ni almacenamiento temporal previo.
   * @param pathDestino Array de paths de las carpetas de destino
   * (un Path por cada archivo recibido, se recorren en el mismo orden).
   * @param esPathFisico Indica si este pathDestino es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param ficheroDestino Array con los nombres de los ficheros destino
   * (un fichero por cada archivo recibido, se recorren en el mismo orden).
   * @return Número de archivos transferidos.
   * @throws Exception En caso de producirse algún error.
   */
  public int subirDirecto(String[] pathDestino, boolean esPathFisico, String[] ficheroDestino) throws Exception {

    // Declaración de variables.
    int nFicheros = 0;
    String cFichero;

    // Guardar los Archivos.
    int tipoPath = dameTipoPath(esPathFisico);
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      // pathDestino and ficheroDestino are indexed by file position, empty files included.
      // Example: with the first of two files empty, only entry 1 of each array is used.
      FileInterface oFichero = oUpload.getFiles().getFile(nI);
      // Sino está en blanco el parametro se guarda el Archivo.
      if (!oFichero.isMissing()) {
        // El parametro no está en blanco,
        // se guarda el archivo de destino recibido.
        if (esPathFisico) {
          // Path Físico.
          cFichero = pathDestino[nI] + separadorFicheros + ficheroDestino[nI];
        } else {
          // Path tipo URL.
          cFichero = pathDestino[nI] + "/" + ficheroDestino[nI];
        }
        // Physical destinations are joined with the OS separator and URL ones with "/"; tipoPath
        // tells saveAs which kind cfichero is.
        oFichero.saveAs(cFichero, tipoPath);
        nFicheros++;
      }
    }
    return nFicheros;
  }

  /**
   * Subida de archivos directa. No existe transferencia FTP ni almacenamiento temporal previo.
   * @param pathDestino Array de paths de las carpetas de destino
   * (un Path por cada archivo recibido, se recorren en el mismo orden).
   * @param esPathFisico Indica si este pathDestino es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @return Número de archivos transferidos.
   * @throws Exception En caso de producirse algún error.
   */
  public int subirDirecto(String[] pathDestino, boolean esPathFisico) throws Exception {

    // Declaración de variables.
    int nFicheros = 0;
    String cFichero;

    // Guardar los Archivos.
    int tipoPath = dameTipoPath(esPathFisico);
    int nTotal = oUpload.getFiles().getCount();
    for (int nI = 0; nI < nTotal; nI++) {
      // pathDestino is indexed by file position, empty files included.
      FileInterface oFichero = oUpload.getFiles().getFile(nI);
      // Sino está en blanco el parametro se guarda el Archivo.
      if (!oFichero.isMissing()) {
        // El parametro no está en blanco,
        // se guarda el archivo de destino recibido.
        comprobarNombreFichero(oFichero.getFileName());
        // The received name passed comprobarNombreFichero above, so it joins the folder as a
        // single path element.
        if (esPathFisico) {
          // Path Físico.
          cFichero = pathDestino[nI] + separadorFicheros + oFichero.getFileName();
        } else {
          // Path tipo URL.
          cFichero = pathDestino[nI] + "/" + oFichero.getFileName();
        }
        oFichero.saveAs(cFichero, tipoPath);
        nFicheros++;
      }
    }
    return nFicheros;
  }

  /**
   * Subida de archivos a carpeta temporal y luego por FTP al destino final.
   * @param pathTemporal Path de la carpeta temporal.
   * @param esPathTemporalFisico Indica si este pathTemporal es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param pathFtp Path del FTP de destino.
   * @return Número de archivos transferidos.
   * @throws Exception En caso de producirse algún error.
   */
  public int subirMixto(String pathTemporal, boolean esPathTemporalFisico, String pathFtp) throws Exception {

    // Path Físico.
    String pathFisico = damePath(pathTemporal, esPathTemporalFisico);

    // Declaración de variables.
    int nFicheros = 0;
    String cFichero;
    String cMensajeErr;

    // Guardar los Archivos.
    int nTotal = oUpload.getFiles().getCount();
    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // Recorrer todos los archivos.
    for (int nI = 0; nI < nTotal; nI++) {
      // nI runs over every received file, empty ones included. Files uploaded before a failure
      // stay on the server, and the exception stops the loop.
      FileInterface oFichero = oUpload.getFiles().getFile(nI);
      // Sino está en blanco el parametro se guarda el Archivo.
      if (!oFichero.isMissing()) {
        // Se guarda el archivo de destino recibido.
        // Path Full Name del fichero destino en el temporal.
        cFichero = pathFisico + separadorFicheros + oFichero.getFileName();
        // Se guarda el archivo en el temporal (path físico).
        try {
          // The name is checked before saving so a received name cannot leave the temporary
          // folder.
          comprobarNombreFichero(oFichero.getFileName());
          // Type 2 is the physical-path code from dameTipoPath(true); pathFisico was already
          // resolved by damePath.
          oFichero.saveAs(cFichero, 2);
        } catch (Exception e) {
          disconnect();
          cMensajeErr = e.getMessage();
          // The original exception becomes a plain Exception carrying only its message. The
          // connection is closed first because the disconnect after the loop is skipped.
          throw new Exception(cMensajeErr);
        }
        // Se envía por FTP y se borra el fichero temporal.
        subirTemporalFtp(cFichero, pathFtp, oFichero.getFileName());
        // Fichero correcto.
        nFicheros++;
      }
    }
    // Desconectar del FTP.
    disconnect();
    // One connection serves all files and is closed once at the end.
    return nFicheros;
  }

  /**
   * Subida de archivos a carpeta temporal y luego por FTP al destino final.
   * @param pathTemporal Path de la carpeta temporal.
   * @param esPathTemporalFisico Indica si este pathTemporal es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param pathFtp Array de paths del FTP de destino
   * (un Path por cada archivo recibido, se recorren en el mismo orden).
   * @param ficheroDestino Array de strings con los nombres de los archivos de destino
   * (un String por cada archivo recibido, se recorren en el mismo orden).
   * @return Número de archivos transferidos.
   * @throws Exception En caso de producirse algún error.
   */
  public int subirMixto(String pathTemporal, boolean esPathTemporalFisico, String[] pathFtp, String[] ficheroDestino) throws Exception {

    // Path Físico.
    String pathFisico = damePath(pathTemporal, esPathTemporalFisico);

    // Declaración de variables.
    int nFicheros = 0;
    String cFichero;
    String cMensajeErr;

    // Guardar los Archivos.
    int nTotal = oUpload.getFiles().getCount();
    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // Recorrer todos los archivos.
    for (int nI = 0; nI < nTotal; nI++) {
      // pathFtp and ficheroDestino are read at the file's position nI, so they need one entry per
      // received file, empty ones included. Example: three files with the second empty use entries
      // 0 and 2.
      FileInterface oFichero = oUpload.getFiles().getFile(nI);
      // Sino está en blanco el parametro se guarda el Archivo.
      if (!oFichero.isMissing()) {
        // Se guarda el archivo de destino recibido.
        // Path Full Name del fichero destino en el temporal.
        cFichero = pathFisico + separadorFicheros + oFichero.getFileName();
        // Se guarda el archivo en el temporal (path físico).
        try {
          comprobarNombreFichero(oFichero.getFileName());
          oFichero.saveAs(cFichero, 2);
        } catch (Exception e) {
          disconnect();
          cMensajeErr = e.getMessage();
          throw new Exception(cMensajeErr);
        }
        // Se envía por FTP y se borra el fichero temporal.
        subirTemporalFtp(cFichero, pathFtp[nI], ficheroDestino[nI]);
        // Fichero correcto.
        nFicheros++;
      }
    }
    // Desconectar del FTP.
    disconnect();
    return nFicheros;
  }

  /**
   * Subida de archivos a carpeta temporal y luego por FTP al destino final.
   * @param pathTemporal Path de la carpeta temporal.
   * @param esPathTemporalFisico Indica si este pathTemporal es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param pathFtp Array de paths del FTP de destino
   * (un Path por cada archivo recibido, se recorren en el mismo orden).
   * @return Número de archivos transferidos.
   * @throws Exception En caso de producirse algún error.
   */
  public int subirMixto(String pathTemporal, boolean esPathTemporalFisico, String[] pathFtp) throws Exception {

    // Path Físico.
    String pathFisico = damePath(pathTemporal, esPathTemporalFisico);

    // Declaración de variables.
    int nFicheros = 0;
    String cFichero;
    String cMensajeErr;

    // Guardar los Archivos.
    int nTotal = oUpload.getFiles().getCount();
    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // Recorrer todos los archivos.
    for (int nI = 0; nI < nTotal; nI++) {
      // pathFtp is indexed by file position, empty files included, as in the other array variants.
      FileInterface oFichero = oUpload.getFiles().getFile(nI);
      // Sino está en blanco el parametro se guarda el Archivo.
      if (!oFichero.isMissing()) {
        // Se guarda el archivo de destino recibido.
        // Path Full Name del fichero destino en el temporal.
        cFichero = pathFisico + separadorFicheros + oFichero.getFileName();
        // Se guarda el archivo en el temporal (path físico).
        try {
          comprobarNombreFichero(oFichero.getFileName());
          oFichero.saveAs(cFichero, 2);
        } catch (Exception e) {
          disconnect();
          cMensajeErr = e.getMessage();
          throw new Exception(cMensajeErr);
        }
        // Se envía por FTP y se borra el fichero temporal.
        subirTemporalFtp(cFichero, pathFtp[nI], oFichero.getFileName());
        // Fichero correcto.
        nFicheros++;
      }
    }
    // Desconectar del FTP.
    disconnect();
    return nFicheros;
  }

  /**
   * Subida de un archivo por FTP al destino final.
   * @param ficheroOrigen Archivo o fichero original.
   * @param esFisico Indica si este ficheroOrigen es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param pathFtp Path del FTP de destino.
   * @throws Exception En caso de producirse algún error.
   */
  public void subirFtp(String ficheroOrigen, boolean esFisico, String pathFtp) throws Exception {

    // Extracción nombre del fichero de destino
    int nI;
    // For physical paths the last OS separator marks the name, with "/" as fallback. With no
    // separator at all lastIndexOf gives -1 and the whole string is the name. Example on Windows:
    // "C:\\tmp\\a.txt" gives "a.txt", and "a.txt" stays "a.txt".
    if (esFisico) {
      // Path Físico.
      if ((nI = ficheroOrigen.lastIndexOf(separadorFicheros)) < 0) {
        // Si no se encontró el separador prueba con el URL.
        nI = ficheroOrigen.lastIndexOf("/");
      }
    } else {
      // Path tipo URL.
      nI = ficheroOrigen.lastIndexOf("/");
    }
    String ficheroDestino = ficheroOrigen.substring(nI + 1);
    // Se envía por FTP.
    subirFtp(ficheroOrigen, esFisico, pathFtp, ficheroDestino);
  }

  /**
   * Subida de un archivo por FTP al destino final.
   * @param ficheroOrigen Archivo o fichero original.
   * @param esFisico Indica si este ficheroOrigen es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param pathFtp Path del FTP de destino.
   * @param ficheroDestino Nombre del fichero de destino en el FTP.
   * @throws Exception En caso de producirse algún error.
   */
  public void subirFtp(String ficheroOrigen, boolean esFisico, String pathFtp, String ficheroDestino) throws Exception {

    // Path Físico.
    String cFicheroFisico = damePath(ficheroOrigen, esFisico);

    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // The finally closes the connection on errors as well.
    try {
      // Se envía por FTP.
      subirArchivoFtp(cFicheroFisico, pathFtp, ficheroDestino);
    } finally {
      // Desconectar del FTP.
      disconnect();
    }
  }

  /**
   * Subida de un Stream de datos InputStream por FTP al destino final.
   * @param ficheroOrigen Stream de datos.
   * @param extensionOrigen Extensión de los datos: "txt" o "doc"...
   * @param pathFtp Path del FTP de destino.
   * @param ficheroDestino Nombre del fichero de destino en el FTP con extensión
   * (txt.doc).
   * @throws Exception En caso de producirse algún error.
   */
  public void subirFtp(InputStream ficheroOrigen, String extensionOrigen, String pathFtp, String ficheroDestino) throws Exception {

    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // ficheroOrigen is not closed here; the caller keeps ownership of the stream.
    try {
      // Se establece el entorno en el FTP
      // para enviar el fichero con un "a."+ extensión porque
      // es necesario para determinar el modo de transferencia correcto.
      establecerEntornoFtp("a." + extensionOrigen, pathFtp);
      // Se envía por FTP.
      guardarArchivoFtp(ficheroOrigen, ficheroDestino);
    } finally {
      // Desconectar del FTP.
      disconnect();
    }
  }

  /**
   * Inicialización para la descarga. Indica como debe de gestionarse la descarga
   * por el navegador web (se abre directamente o se solicita si se quiere guardar).
   * Cualquier otro valor se ignora.
   * @param modoBajar Indica como muestra el navegador la descarga:
   * modoBajar_Abrir.
   * modoBajar_Solicitar.
   * @throws Exception En caso de producirse algún error.
   */
  public void inicializarBajarDirecto(String modoBajar) throws Exception {

    // Other values are ignored silently, leaving oUpload's disposition as it was.
    if (modoBajar.equals(modoBajar_Abrir) || modoBajar.equals(modoBajar_Solicitar)) {
      oUpload.setContentDisposition(modoBajar);
    }
  }

  /**
   * Bajada de un archivo del servidor. No existe transferencia FTP ni almacenamiento
   * temporal previo.
   * El tipo de aplicación se lee por el nombre del archivo.
   * El nombre del archivo de destino es el mismo que el de origen.
   * @param ficheroOrigen Full path del fichero original.
   * @throws Exception En caso de producirse algún error.
   */
  public void bajarDirecto(String ficheroOrigen) throws Exception {

    // Se descarga el archivo.
    oUpload.downloadFile(ficheroOrigen);
  }

  /**
   * Bajada de un archivo del servidor. No existe transferencia FTP ni almacenamiento
   * temporal previo.
   * El nombre del archivo de destino es el mismo que el de origen.
   * @param ficheroOrigen Full path del fichero original.
   * @param tipoAplicacion Tipo de aplicación (p.e.: octet-stream).
   * @throws Exception En caso de producirse algún error.
   */
  public void bajarDirecto(String ficheroOrigen, String tipoAplicacion) throws Exception {

    // Se descarga el archivo.
    oUpload.downloadFile(ficheroOrigen, tipoAplicacion);
  }

  /**
   * Bajada de un archivo del servidor. No existe transferencia FTP ni almacenamiento
   * temporal previo.
   * @param ficheroOrigen Full path del fichero original.
   * @param tipoAplicacion Tipo de aplicación (p.e.: octet-stream).
   * @param ficheroDestino Nombre del archivo de destino.
   * @throws Exception En caso de producirse algún error.
   */
  public void bajarDirecto(String ficheroOrigen, String tipoAplicacion, String ficheroDestino) throws Exception {

    // Se descarga el archivo.
    oUpload.downloadFile(ficheroOrigen, tipoAplicacion, ficheroDestino);
  }

  /**
   * Bajada de un archivo del servidor FTP al destino final.
   * @param ficheroDestino Archivo o fichero de destino destino.
   * @param esFisico Indica si este ficheroDestino es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param pathFtp Path del FTP de origen.
   * @param ficheroOrigen Nombre del fichero origen en el FTP.
   * @throws Exception En caso de producirse algún error.
   */
  public void bajarFtp(String ficheroDestino, boolean esFisico, String pathFtp,
                       String ficheroOrigen) throws Exception {

    // Path Físico.
    String cFicheroFisico = damePath(ficheroDestino, esFisico);

    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // The finally closes the connection even if the download throws; a partial local file may
    // remain.
    try {
      // Se recibe por FTP.
      bajarArchivoFtp(cFicheroFisico, pathFtp, ficheroOrigen);
    } finally {
      // Desconectar del FTP.
      disconnect();
    }
  }

  /**
   * Bajada de un archivo del servidor FTP como InputStream.
   * @param pathFtp Path del FTP de origen.
   * @param ficheroOrigen Nombre del fichero origen en el FTP.
   * @return InputStream con el contenido del fichero descargado.
   * @throws Exception En caso de producirse algún error.
   */
  public InputStream bajarFtp(String pathFtp, String ficheroOrigen) throws Exception {

    // Declaración de variables.
    ByteArrayOutputStream os;

    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // The connection is closed before the bytes are wrapped, so the caller never holds an FTP
    // resource.
    try {
      // Se recibe por FTP.
      os = bajarArchivoFtp(pathFtp, ficheroOrigen);
    } finally {
      // Desconectar del FTP.
      disconnect();
    }

    // Pasamos a Input.
    InputStream is = new ByteArrayInputStream(os.toByteArray());
    // Closing a ByteArrayInputStream has no effect, so the returned stream stays readable. The
    // whole remote file is held in memory, once in the buffer and once in its copy.
    if (is != null) {
      is.close();
    }
    return is;
  }

  /**
   * Borrado de un archivo del servidor. No existe transferencia FTP ni almacenamiento.
   * @param path Path de la carpeta de destino.
   * @param esPathFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param fichero Nombre del archivo de destino.
   * @return true, si se pudo borrar.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean borrarDirecto(String path, boolean esPathFisico, String fichero) throws Exception {

    // Validación del fichero.
    if ((fichero == null) || fichero.equals("")) {
      return false;
    }

    // Path Físico.
    String pathFisico = damePath(path, esPathFisico);

    // Se borra el archivo.
    return borrarFichero(pathFisico + separadorFicheros + fichero);
  }

  /**
   * Borrado de un archivo del servidor FTP.
   * @param pathFtp Path del FTP donde se encuentra el fichero.
   * @param fichero Nombre del fichero.
   * @return true, si se pudo borrar.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean borrarFtp(String pathFtp, String fichero) throws Exception {

    // Declaración de variables.
    boolean borrado = false;

    // Validación del fichero.
    if ((fichero == null) || fichero.equals("")) {
      return false;
    }
    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // Se establece el entorno en el FTP
    // porque se va a borrar el archivo del FTP
    establecerEntornoFtp(null, pathFtp);
    // establecerEntornoFtp above sits outside this try, so a bad path throws; only the delete
    // itself turns into false. deleteFile's own result is not used; the reply code decides.
    try {
      // Se borra el fichero
      oFtp.deleteFile(fichero);
      // Se analiza la respuesta del intento de borrado
      analizarRespuestaFtp("No se puede eliminar el Archivo", true);
      borrado = true;
      // Desconectar del FTP
      disconnect();
    } catch (Exception e) {
      // No se ha podido borrar: se desconecta del FTP
      disconnect();
    }
    return borrado;
  }

  /**
   * Verifica la existencia de un path (directorio).
   * @param path Path de la carpeta de destino.
   * @param esPathFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param crear Indica si se crea el directorio en caso de no exitir.
   * @return true=existe.
   * false= no existe.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean comprobarPathDirecto(String path, boolean esPathFisico, boolean crear) throws Exception {

    // Validación del directorio.
    boolean existe = true;
    // A null or blank path counts as existing and touches nothing.
    if ((path != null) && !path.trim().equals("")) {
      // Path Físico.
      String pathFisico = damePath(path, esPathFisico);
      // Generamos el objeto File asociado al directorio.
      File oDirectorio = new File(pathFisico);
      // Si no existe o no es un directorio, lo creamos si así se indica.
      if (!oDirectorio.exists() || !oDirectorio.isDirectory()) {
        if (crear) {
          // With crear the method returns true whatever mkdirs reports.
          oDirectorio.mkdirs();
        } else {
          // Without crear a missing path, or a path that is a plain file, gives false.
          existe = false;
        }
      }
    }
    return existe;
  }

  /**
   * Verifica la existencia de un path (directorio) en el FTP.
   * @param path Path.
   * @param crear Indica si se crea el directorio en caso de no exitir.
   * @return true=existe.
   * false= no existe.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean comprobarPathFtp(String path, boolean crear) throws Exception {

    // Validación del directorio.
    boolean existe = true;
    // A null or blank path counts as existing and opens no connection.
    if ((path != null) && !path.trim().equals("")) {
      // Conectar con el FTP, una sola vez.
      conectarFtp();
      // Se verifica el PATH del FTP con el PATH base.
      oFtp.changeWorkingDirectory(pathBase);
      analizarRespuestaFtp("Path FTP erróneo", true);
      // Se verifica el PATH del FTP con el PATH recibido.
      oFtp.changeWorkingDirectory(path);
      int reply = oFtp.getReplyCode();
      // Evaluar la respuesta de cambio de directorio.
      if (!FTPReply.isPositiveCompletion(reply)) {
        // The full change failed, so the current directory is still pathBase. With crear the path
        // is walked one segment at a time from there, entering each segment and creating it when
        // the change fails. Example: "a/b" with only "a" present enters a, then creates and enters
        // b. The tokenizer drops a leading "/", so "/a/b" is also built under pathBase.
        if (crear) {
          // Se recorre el path para ver si existen todos los directorios
          // que lo componen, e irlos creando en caso contrario.
          StringTokenizer oToken = new StringTokenizer(path, "/");
          while (oToken.hasMoreElements()) {
            path = oToken.nextToken();
            oFtp.changeWorkingDirectory(path);
            reply = oFtp.getReplyCode();
            // Evaluar la respuesta de cambio de directorio.
            if (!FTPReply.isPositiveCompletion(reply)) {
              // No existe este directorio del PATH, tratamos de crearlo.
              oFtp.makeDirectory(path);
              analizarRespuestaFtp("No se puede crear el Directorio", true);
              oFtp.changeWorkingDirectory(path);
            }
          }
        } else {
          // Without crear a missing path only yields false; no exception and nothing is created.
          existe = false;
        }
      }
      // Desconectar del FTP.
      disconnect();
    }
    return existe;
  }

  /**
   * Verifica la existencia de un fichero en el servidor.
   * @param path Path de la carpeta de destino.
   * @param esPathFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param fichero Nombre del fichero.
   * @return true=existe.
   * false= no existe.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean comprobarFicheroDirecto(String path, boolean esPathFisico, String fichero) throws Exception {

    // Validación del directorio.
    if (!comprobarPathDirecto(path, esPathFisico, false)) {
      // A missing folder gives false before the name is checked; a null or empty name also gives
      // false.
      return false;
    }

    // Declaración de variables.
    boolean existe = false;

    // Validación del fichero.
    if ((fichero != null) && !fichero.equals("")) {
      // Se genera la ruta del fichero con el directorio en formato File
      // y el nombre del fichero.
      File oFichero = new File(damePath(path, esPathFisico) + separadorFicheros + fichero);
      // Sino existe el fichero informamos como tal.
      if (oFichero.exists() && oFichero.isFile()) {
        existe = true;
      }
    }
    return existe;
  }

  /**
   * Verifica la existencia de un fichero en el servidor y devuelve sus metadatos.
   * @param path Path de la carpeta de destino.
   * @param esPathFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param fichero Nombre del fichero.
   * @return null=no existe.
   * Objeto Fichero.
   * @throws Exception En caso de producirse algún error.
   */
  public Fichero comprobarFicheroDirectoExtendido(String path, boolean esPathFisico, String fichero) throws Exception {

    // Validación del directorio.
    if (!comprobarPathDirecto(path, esPathFisico, false)) {
      // A missing folder gives null, the same result as a missing file.
      return null;
    }

    // Declaración de variables.
    Fichero rFichero = null;

    // Validación del fichero.
    if ((fichero != null) && !fichero.equals("")) {
      // Se genera la ruta del fichero con el directorio en formato File
      // y el nombre del fichero.
      File oFichero = new File(damePath(path, esPathFisico) + separadorFicheros + fichero);
      // Sino existe el fichero informamos como tal.
      if (oFichero.exists() && oFichero.isFile()) {
        rFichero = new Fichero();
        rFichero.setNombre(oFichero.getName());
        rFichero.setSize(oFichero.length());
        rFichero.setTimeStamp(oFichero.lastModified());
        rFichero.setDirectorio(false);
      }
    }
    return rFichero;
  }

  /**
   * Verifica la existencia de un fichero en el FTP y devuelve sus metadatos.
   * @param pathFtp Path del FTP con la ubicación del fichero.
   * @param fichero Nombre del fichero.
   * @return null=no existe.
   * Objeto Fichero.
   * @throws Exception En caso de producirse algún error.
   */
  public Fichero comprobarFicheroFtpExtendido(String pathFtp, String fichero) throws Exception {

    // Validación del directorio.
    if (!comprobarPathFtp(pathFtp, false)) {
      // A missing path gives null, not an exception.
      return null;
    }

    // Declaración de variables.
    Fichero oFichero = null;

    // Validación del fichero.
    if ((fichero != null) && !fichero.equals("")) {
      // Conectar con el FTP, una sola vez.
      conectarFtp();
      establecerEntornoFtp(null, pathFtp);
      // Listing failures give null, the same as a missing file; directory-change errors above
      // still throw.
      try {
        // Se obtienen todos los ficheros del PATH (debería de ser sólo 1 igual al parametro fichero)
        FTPFile[] oLista = oFtp.listFiles(fichero);
        // Se analiza la respuesta de la consulta de todos los ficheros del PATH
        analizarRespuestaFtp("No existe el fichero", true);
        // Tratamiento de los Datos.
        if ((oLista != null) && (oLista.length == 1) && oLista[0].isFile()) {
          oFichero = new Fichero();
          oFichero.setNombre(oLista[0].getName());
          oFichero.setSize(oLista[0].getSize());
          // An entry without a parseable date gets timestamp 0 instead of failing.
          oFichero.setTimeStamp(oLista[0].getTimestamp() == null ? 0 : oLista[0].getTimestamp().getTimeInMillis());
          oFichero.setDirectorio(false);
        }
        // Desconectar del FTP
        disconnect();
      } catch (Exception e) {
        // No existe o no se ha podido comprobar: se desconecta del FTP
        disconnect();
      }
    }
    return oFichero;
  }

  /**
   * Verifica la existencia de un fichero en el FTP.
   * @param pathFtp Path del FTP con la ubicación del fichero.
   * @param fichero Nombre del fichero.
   * @return true=existe.
   * false= no existe.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean comprobarFicheroFtp(String pathFtp, String fichero) throws Exception {

    // Validación del directorio.
    if (!comprobarPathFtp(pathFtp, false)) {
      // comprobarPathFtp opens and closes its own connection, so checking a file costs two logins.
      // A blank pathFtp passes and the file is looked up in pathBase.
      return false;
    }

    // Declaración de variables.
    boolean existe = false;

    // Validación del fichero.
    if ((fichero != null) && !fichero.equals("")) {
      // Conectar con el FTP, una sola vez.
      conectarFtp();
      establecerEntornoFtp(null, pathFtp);
      // Any failure in the listing, including a negative reply, reports "does not exist" instead
      // of throwing. Failures while changing directory just above do propagate.
      try {
        // Se obtienen todos los ficheros del PATH
        // (debería ser sólo 1, igual al parametro fichero)
        FTPFile[] oLista = oFtp.listFiles(fichero);
        // Se analiza la respuesta de la consulta de todos los ficheros del PATH
        analizarRespuestaFtp("No existe el fichero", true);
        // Tratamiento de los Datos.
        if ((oLista != null) && (oLista.length == 1) && oLista[0].isFile()) {
          // True only when the listing holds exactly one entry and it is a regular file; a
          // directory or a pattern matching several names gives false.
          existe = true;
        }
        // Desconectar del FTP
        disconnect();
      } catch (Exception e) {
        // No existe o no se ha podido comprobar: se desconecta del FTP
        disconnect();
      }
    }
    return existe;
  }

  /**
   * Copia un fichero entre paths del servidor.
   * @param pathOrigen Path de la carpeta de origen.
   * @param esPathOrigenFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param ficheroOrigen Nombre del fichero de origen.
   * @param pathDestino Path de la carpeta de destino.
   * @param esPathDestinoFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param ficheroDestino Nombre del fichero de destino.
   * @throws Exception En caso de producirse algún error.
   */
  public void copiarFicheroDirecto(String pathOrigen, boolean esPathOrigenFisico, String ficheroOrigen,
                                   String pathDestino, boolean esPathDestinoFisico, String ficheroDestino) throws Exception {

    // Validación del fichero.
    if ((ficheroOrigen != null) && !ficheroOrigen.equals("")) {
      // Se genera el archivo a nivel de servidor.
      File oFicOrigen = new File(damePath(pathOrigen, esPathOrigenFisico) + separadorFicheros + ficheroOrigen);
      // A blank name or missing source is a silent no-op. An existing destination is overwritten
      // because FileOutputStream truncates it.
      if (oFicOrigen.exists() && oFicOrigen.isFile()) {
        File oFicDestino = new File(damePath(pathDestino, esPathDestinoFisico) + separadorFicheros + ficheroDestino);
        copy(oFicOrigen, oFicDestino);
      }
    }
  }

  /**
   * Copia un fichero entre paths del servidor FTP usando como almacen temporal
   * el directorio por defecto de la VM.
   * @param pathFtpOrigen Path del FTP con la ubicación del fichero.
   * @param ficheroOrigen Nombre del fichero.
   * @param pathFtpDestino Path de destino del fichero.
   * @param ficheroDestino Nombre del fichero de destino.
   * @throws Exception En caso de producirse algún error.
   */
  public void copiarFicheroFtp(String pathFtpOrigen, String ficheroOrigen, String pathFtpDestino, String ficheroDestino) throws Exception {

    // The JVM temporary directory is passed as a physical path, so damePath uses it unchanged.
    copiarFicheroFtp(pathFtpOrigen, ficheroOrigen, pathFtpDestino, ficheroDestino, System.getProperty("java.io.tmpdir"), true);
  }

  /**
   * Copia un fichero entre paths del servidor FTP usando como almacen temporal
   * el directorio especificado en los parametros.
   * @param pathFtpOrigen Path del FTP con la ubicación del fichero.
   * @param ficheroOrigen Nombre del fichero.
   * @param pathFtpDestino Path de destino del fichero.
   * @param ficheroDestino Nombre del fichero de destino.
   * @param pathTemporal Path del almacen temporal.
   * @param esPathTemporalFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @throws Exception En caso de producirse algún error.
   */
  public void copiarFicheroFtp(String pathFtpOrigen, String ficheroOrigen, String pathFtpDestino, String ficheroDestino,
                               String pathTemporal, boolean esPathTemporalFisico) throws Exception {

    // Validación del fichero.
    if ((ficheroOrigen != null) && !ficheroOrigen.equals("")) {
      // El fichero temporal conserva la extensión del original
      // porque es necesaria para determinar el modo de transferencia
      // correcto en el FTP.
      String ficTemp;
      String extension = "";
      int nI;
      // Only a dot after the first character counts, so ".cfg" keeps no extension. The extension
      // includes its dot: "datos.xml" gives ".xml".
      if ((nI = ficheroOrigen.lastIndexOf(".")) > 0) {
        extension = ficheroOrigen.substring(nI);
      }

      // Se completa el path temporal con el nombre
      // del fichero destino con un timeStamp
      // para que no ocurra el caso en que
      // exista un fichero igual de acceso concurrente al FTP.
      // Path Físico.
      pathTemporal = damePath(pathTemporal, esPathTemporalFisico);
      // Añadir el separador.
      pathTemporal = pathTemporal.endsWith(separadorFicheros) ? pathTemporal : pathTemporal + separadorFicheros;
      // The temporary name is the current millisecond plus the original extension. Example: millis
      // 123 and ".xml" give "<tmp>/123.xml", so both legs of the copy use the same transfer type.
      // Two copies started in the same millisecond into the same folder would share this name.
      ficTemp = pathTemporal + System.currentTimeMillis() + extension;

      // Conectar con el FTP, una sola vez.
      conectarFtp();
      // Download and upload share one connection; establecerEntornoFtp moves from the origin to
      // the destination path through pathBase. The finally deletes the temporary file even when
      // the download failed partway.
      try {

        // Se descarga por FTP a un fichero temporal,
        // con el mismo nombre de extensión
        // que el fichero de origen (de ahí su importancia para el modo de transferencia).
        bajarArchivoFtp(ficTemp, pathFtpOrigen, ficheroOrigen);

        // Se sube el fichero temporal ya con el nombre final al FTP.
        subirArchivoFtp(ficTemp, pathFtpDestino, ficheroDestino);

      } finally {
        // Desconectar del FTP.
        disconnect();

        // Se borra el fichero temporal.
        borrarFichero(ficTemp);
      }
    }
  }

  /**
   * Borrado de un directorio del servidor. No existe transferencia FTP ni almacenamiento.
   * @param path Path del directorio.
   * @param esPathFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param directorio Directorio a borrar (dentro del path).
   * @return true, si se pudo borrar.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean borrarDirectorioDirecto(String path, boolean esPathFisico, String directorio) throws Exception {

    // Se borra el directorio.
    return borrarDirecto(path, esPathFisico, directorio);
  }

  /**
   * Borrado de un directorio del servidor FTP.
   * @param pathFtp Path del FTP donde se encuentra el directorio.
   * @param directorio Directorio a borrar (dentro del path).
   * @return true, si se pudo borrar.
   * @throws Exception En caso de producirse algún error.
   */
  public boolean borrarDirectorioFtp(String pathFtp, String directorio) throws Exception {

    // Declaración de variables.
    boolean borrado = false;

    // Validación del directorio.
    if ((directorio == null) || directorio.equals("")) {
      return false;
    }

    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // Se establece el entorno en el FTP porque se va a borrar el directorio del FTP.
    establecerEntornoFtp(null, pathFtp);
    // As in borrarFtp, a bad path throws, while a refused removal only yields false.
    try {
      // Se borra el directorio
      oFtp.removeDirectory(directorio);
      // Se analiza la respuesta del intento de borrado
      analizarRespuestaFtp("No se puede eliminar el Directorio", true);
      borrado = true;
      // Desconectar del FTP
      disconnect();
    } catch (Exception e) {
      // No se ha podido borrar: se desconecta del FTP
      disconnect();
    }
    return borrado;
  }

  /**
   * Lista todos los elementos de un directorio tipo File.
   * @param path Path del directorio.
   * @param esPathFisico Indica si este path es fisico o de servidor.
   * java.net.URL con el path completo o relativo al servlet.
   * java.io.File del directorio.
   * @param filtroLista TODOS, DIRECTORIOS, ARCHIVOS.
   * @return Array de Strings con los nombres de todos los archivos del path.
   * @throws Exception En caso de producirse algún error.
   */
  public String[] listarDirectorioDirecto(String path, boolean esPathFisico, int filtroLista) throws Exception {

    // Validación del directorio.
    String[] lista = null;
    // Null for a blank path or when listFiles returns null (not a directory, or unreadable). An
    // empty array means an existing empty directory.
    if ((path != null) && !path.trim().equals("")) {
      // Path Físico.
      String pathFisico = damePath(path, esPathFisico);
      // Generamos el objeto File asociado al directorio.
      File oDirectorio = new File(pathFisico);
      File[] oLista = oDirectorio.listFiles();
      if (oLista != null) {
        if (oLista.length == 0) {
          lista = new String[0];
        } else {
          // Se genera otra lista en función del
          // tipo de filtrado: todos los elementos,
          // sólo directorios o sólo ficheros.
          // Se obtiene el número de elementos del filtrado.
          int nI2 = 0;
          // Two passes: the first counts the matches, the second fills an array of exactly that
          // size, so both switches must stay in step. Example: 2 files and 1 directory with
          // ARCHIVOS give length 2. An unknown filtroLista gives a zero-length array.
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                if (oLista[nI].isDirectory()) {
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (!oLista[nI].isDirectory()) {
                  nI2++;
                }
                break;
            }
          }
          // Se genera la lista correspondiente al
          // tamaño filtrado de la lista total
          lista = new String[nI2];
          // Se rellena la lista filtrada con
          // todos los elementos o sólo directorios o sólo ficheros.
          nI2 = 0;
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                lista[nI2] = oLista[nI].getName();
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                if (oLista[nI].isDirectory()) {
                  lista[nI2] = oLista[nI].getName();
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (!oLista[nI].isDirectory()) {
                  lista[nI2] = oLista[nI].getName();
                  nI2++;
                }
                break;
            }
          }
        }
      }
    }
    return lista;
  }

  /**
   * Lista todos los elementos de un directorio tipo File.
   * @param path Path del directorio.
   * @param esPathFisico Indica si este path es fisico o de servidor. java.net.URL con el path completo o relativo al servlet. java.io.File del directorio.
   * @param filtroLista TODOS, DIRECTORIOS, ARCHIVOS.
   * @return Array de Fichero con los metadatos de todos los archivos del path.
   * @throws Exception En caso de producirse algún error.
   */
  public Fichero[] listarDirectorioDirectoExtendido(String path, boolean esPathFisico, int filtroLista) throws Exception {

    // Validación del directorio.
    Fichero[] lista = null;
    // Same null and empty-array rules as listarDirectorioDirecto.
    if ((path != null) && !path.trim().equals("")) {
      // Path Físico.
      String pathFisico = damePath(path, esPathFisico);
      // Generamos el objeto File asociado al directorio.
      File oDirectorio = new File(pathFisico);
      File[] oLista = oDirectorio.listFiles();
      if (oLista != null) {
        if (oLista.length == 0) {
          lista = new Fichero[0];
        } else {
          // Se genera otra lista en función del
          // tipo de filtrado: todos los elementos,
          // sólo directorios o sólo ficheros.
          // Se obtiene el número de elementos del filtrado.
          int nI2 = 0;
          // Counting and filling switches must agree, or the fill overruns or leaves null slots.
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                if (oLista[nI].isDirectory()) {
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (!oLista[nI].isDirectory()) {
                  nI2++;
                }
                break;
            }
          }

          // Se genera la lista correspondiente al
          // tamaño filtrado de la lista total
          lista = new Fichero[nI2];

          // Se rellena la lista filtrada con los metadatos de
          // todos los elementos o sólo de los directorios o sólo de los ficheros.
          nI2 = 0;
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                lista[nI2] = new Fichero();
                lista[nI2].setNombre(oLista[nI].getName());
                lista[nI2].setSize(oLista[nI].length());
                lista[nI2].setTimeStamp(oLista[nI].lastModified());
                lista[nI2].setDirectorio(oLista[nI].isDirectory());
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                if (oLista[nI].isDirectory()) {
                  lista[nI2] = new Fichero();
                  lista[nI2].setNombre(oLista[nI].getName());
                  lista[nI2].setSize(oLista[nI].length());
                  lista[nI2].setTimeStamp(oLista[nI].lastModified());
                  lista[nI2].setDirectorio(true);
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (!oLista[nI].isDirectory()) {
                  lista[nI2] = new Fichero();
                  lista[nI2].setNombre(oLista[nI].getName());
                  lista[nI2].setSize(oLista[nI].length());
                  lista[nI2].setTimeStamp(oLista[nI].lastModified());
                  lista[nI2].setDirectorio(false);
                  nI2++;
                }
                break;
            }
          }
        }
      }
    }
    return lista;
  }

  /**
   * Lista todos los elementos de un directorio tipo FTP.
   * @param pathFtp Path del FTP con la ubicación del directorio.
   * @param filtroLista TODOS, DIRECTORIOS, ARCHIVOS.
   * @return Array de Fichero con los metadatos de todos los archivos del path.
   * @throws Exception En caso de producirse algún error.
   */
  public Fichero[] listarDirectorioFtpExtendido(String pathFtp, int filtroLista) throws Exception {

    // Declaración de variables.
    Fichero[] lista = null;
    FTPFile[] oLista;

    // Conectar con el FTP, una sola vez.
    conectarFtp();
    // The directory change is inside the try, so a bad path disconnects and rethrows. Here errors
    // propagate, unlike the file checks, which return false or null.
    try {
      // Se obtienen todos los ficheros del PATH
      establecerEntornoFtp(null, pathFtp);
      // Obtener la lista de los ficheros del directorio.
      oLista = oFtp.listFiles();
      // Se analiza la respuesta de la consulta del listado de todos los ficheros del PATH.
      analizarRespuestaFtp("No se puede listar el Directorio", true);
      // Se tratan los datos.
      if (oLista != null) {
        if (oLista.length == 0) {
          lista = new Fichero[0];
        } else {
          // Se genera otra lista en función del
          // tipo de filtrado: todos los elementos,
          // sólo directorios o sólo ficheros.
          // Se obtiene el número de elementos del filtrado.
          int nI2 = 0;
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                // Type 1 is FTPFile.DIRECTORY_TYPE; symbolic links and unknown types count as
                // files for ARCHIVOS.
                if (oLista[nI].getType() == 1) {
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (oLista[nI].getType() != 1) {
                  nI2++;
                }
                break;
            }
          }

          // Se genera la lista correspondiente al
          // tamaño filtrado de la lista total
          lista = new Fichero[nI2];
          // Se rellena la lista filtrada con los metadatos de
          // todos los elementos o sólo de los directorios o sólo de los ficheros.
          nI2 = 0;
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                lista[nI2] = new Fichero();
                lista[nI2].setNombre(oLista[nI].getName());
                lista[nI2].setSize(oLista[nI].getSize());
                lista[nI2].setTimeStamp(oLista[nI].getTimestamp() == null ? 0 : oLista[nI].getTimestamp().getTimeInMillis());
                lista[nI2].setDirectorio(oLista[nI].isDirectory());
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                if (oLista[nI].getType() == 1) {
                  lista[nI2] = new Fichero();
                  lista[nI2].setNombre(oLista[nI].getName());
                  lista[nI2].setSize(oLista[nI].getSize());
                  lista[nI2].setTimeStamp(oLista[nI].getTimestamp() == null ? 0 : oLista[nI].getTimestamp().getTimeInMillis());
                  lista[nI2].setDirectorio(true);
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (oLista[nI].getType() != 1) {
                  lista[nI2] = new Fichero();
                  lista[nI2].setNombre(oLista[nI].getName());
                  lista[nI2].setSize(oLista[nI].getSize());
                  lista[nI2].setTimeStamp(oLista[nI].getTimestamp() == null ? 0 : oLista[nI].getTimestamp().getTimeInMillis());
                  lista[nI2].setDirectorio(false);
                  nI2++;
                }
                break;
            }
          }
        }
      }
      // Desconectar del FTP
      disconnect();
    } catch (Exception e) {
      // Desconectar del FTP y dar el error
      disconnect();
      // Every failure is rethrown after the connection is closed.
      throw e;
    }
    return lista;
  }

  /**
   * Lista todos los elementos de un directorio tipo FTP.
   * @param pathFtp Path del FTP con la ubicación del directorio.
   * @param filtroLista TODOS, DIRECTORIOS, ARCHIVOS.
   * @return Array de Strings con los nombres de todos los archivos del path.
   * @throws Exception En caso de producirse algún error.
   */
  public String[] listarDirectorioFtp(String pathFtp, int filtroLista) throws Exception {

    // Declaración de variables.
    String[] lista = null;
    FTPFile[] oLista;

    // Conectar con el FTP, una sola vez.
    conectarFtp();
    try {
      // Se obtienen todos los ficheros del PATH
      establecerEntornoFtp(null, pathFtp);
      // Obtener la lista de los ficheros del directorio.
      oLista = oFtp.listFiles();
      // Se analiza la respuesta de la consulta del listado de todos los ficheros del PATH.
      analizarRespuestaFtp("No se puede listar el Directorio", true);
      // Se tratan los datos.
      if (oLista != null) {
        if (oLista.length == 0) {
          lista = new String[0];
        } else {
          // Se genera otra lista en función del
          // tipo de filtrado: todos los elementos, sólo directorios o sólo ficheros.
          // Se obtiene el número de elementos del filtrado.
          int nI2 = 0;
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                // Same test as listarDirectorioFtpExtendido: only type 1 entries are directories.
                if (oLista[nI].getType() == 1) {
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (oLista[nI].getType() != 1) {
                  nI2++;
                }
                break;
            }
          }

          // Se genera la lista correspondiente al
          // tamaño filtrado de la lista total.
          lista = new String[nI2];
          // Se rellena la lista filtrada con los nombres de
          // todos los elementos o sólo de los directorios o sólo de los ficheros.
          nI2 = 0;
          for (int nI = 0; nI < oLista.length; nI++) {
            switch (filtroLista) {
              case filtroLista_TODOS:
                lista[nI2] = oLista[nI].getName();
                nI2++;
                break;
              case filtroLista_DIRECTORIOS:
                if (oLista[nI].getType() == 1) {
                  lista[nI2] = oLista[nI].getName();
                  nI2++;
                }
                break;
              case filtroLista_ARCHIVOS:
                if (oLista[nI].getType() != 1) {
                  lista[nI2] = oLista[nI].getName();
                  nI2++;
                }
                break;
            }
          }
        }
      }
      // Desconectar del FTP.
      disconnect();
    } catch (Exception e) {
      // Desconectar del FTP y dar el error
      disconnect();
      // Errors propagate after disconnecting.
      throw e;
    }
    return lista;
  }

  /**
   * Establece el modo de conexión FTP pasivo.
   */
  public void entrarModoPasivo() {
    // Passive is also the starting value of localActiveMode.
    localActiveMode = false;
  }

  /**
   * Establece el modo de conexión FTP activo.
   */
  public void entrarModoActivo() {
    // Only records the choice; conectarFtp applies it on each new connection.
    localActiveMode = true;
  }

  /**
   * Enviar por FTP un fichero temporal y borrarlo; si el envío falla, se desconecta del FTP.
   * @param cFichero Fichero temporal de origen.
   * @param pathFtp Path del FTP de destino.
   * @param nombreFicheroDestino Nombre del fichero en el FTP.
   * @throws Exception En caso de producirse algún error en el envío.
   */
  private void subirTemporalFtp(String cFichero, String pathFtp, String nombreFicheroDestino) throws Exception {
    // The temporary file is deleted whether or not the upload worked. A failed delete is swallowed
    // so it cannot replace the upload error. On upload failure the connection is closed before
    // rethrowing, because the caller's loop never reaches its own disconnect.
    try {
      subirArchivoFtp(cFichero, pathFtp, nombreFicheroDestino);
    } catch (Exception e) {
      disconnect();
      throw e;
    } finally {
      try {
        borrarFichero(cFichero);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Realiza todas las operaciones necesarias para establecer la subida del
   * fichero por FTP.
   * @param ficheroOrigen Path Full Name del fichero temporal.
   * @param pathFtp Path del FTP.
   * @param nombreFicheroDestino Nombre del fichero de destino en el FTP.
   * @throws Exception En caso de producirse algún error.
   */
  private void subirArchivoFtp(String ficheroOrigen, String pathFtp, String nombreFicheroDestino) throws Exception {

    // Declaración de variables.
    InputStream is;

    // Se obtiene el InputStream correspondiente al fichero temporal de origen.
    is = new FileInputStream(ficheroOrigen);
    // establecerEntornoFtp gets the local file path, so the local extension picks ASCII or binary,
    // not the destination name. This is why copiarFicheroFtp keeps the original extension on its
    // temporary file.
    try {
      // Se establece el entorno en el FTP para enviar el fichero, necesario para determinar el
      // modo de transferencia correcto
      establecerEntornoFtp(ficheroOrigen, pathFtp);
      // Se guarda el archivo en el FTP
      guardarArchivoFtp(is, nombreFicheroDestino);
    } finally {
      // The local file is closed even if changing directory or storing throws.
      is.close();
    }
  }

  /**
   * Guarda el fichero por FTP.
   * @param is fichero de origen de tipo InputStream.
   * @param nombreFicheroDestino Nombre del fichero final en destino.
   * @return true si ok.
   * @throws Exception En caso de producirse algún error.
   */
  private boolean guardarArchivoFtp(InputStream is, String nombreFicheroDestino) throws Exception {

    // Declaración de variables.
    boolean correcto;

    // Se guarda el archivo en el FTP
    correcto = oFtp.storeFile(nombreFicheroDestino, is);
    // Se analiza la respuesta del envío del archivo por FTP.
    analizarRespuestaFtp("Transferencia FTP errónea", true);
    // A negative reply has already thrown in analizarRespuestaFtp before this return.
    return correcto;
  }

  /**
   * Realiza la recepción del fichero desde FTP y copia en el fichero temporal de
   * destino.
   * @param ficheroDestino Path Full Name del fichero temporal.
   * @param pathFtp Path del FTP.
   * @param nombreFicheroOrigen Nombre del fichero de origen en el FTP.
   * @throws Exception En caso de producirse algún error.
   */
  private void bajarArchivoFtp(String ficheroDestino, String pathFtp, String nombreFicheroOrigen) throws Exception {

    // Declaración de variables.
    OutputStream os;

    // Se crea el OutputStream correspondiente al fichero temporal de destino.
    os = new FileOutputStream(ficheroDestino);
    // Here the remote name chooses the transfer type.
    try {
      // Se establece el entorno en el FTP para recibir el fichero, necesario para determinar el modo
      // de transferencia correcto
      establecerEntornoFtp(nombreFicheroOrigen, pathFtp);
      // Se obtiene el archivo en el FTP
      recuperarArchivoFtp(os, nombreFicheroOrigen);
    } finally {
      // The local file is closed even when the download fails, leaving whatever was written so
      // far.
      os.close();
    }
  }

  /**
   * Realiza la recepción del fichero desde FTP en memoria.
   * @param pathFtp Path del FTP.
   * @param nombreFicheroOrigen Nombre del fichero de origen en el FTP.
   * @return ByteArrayOutputStream con el archivo.
   * @throws Exception En caso de producirse algún error.
   */
  private ByteArrayOutputStream bajarArchivoFtp(String pathFtp, String nombreFicheroOrigen) throws Exception {

    // Declaración de variables.
    ByteArrayOutputStream os;

    // Se crea el OutputStream en memoria de destino.
    os = new ByteArrayOutputStream();
    // Se establece el entorno en el FTP para recibir el fichero
    // necesario para determinar el modo de transferencia correspondiente.
    establecerEntornoFtp(nombreFicheroOrigen, pathFtp);
    // Se obtiene el archivo en el FTP.
    recuperarArchivoFtp(os, nombreFicheroOrigen);
    // Closing a ByteArrayOutputStream has no effect; toByteArray still works on it afterwards.
    if (os != null) {
      os.close();
    }
    return os;
  }

  /**
   * Recibe el fichero por FTP.
   * @param os destino de los datos recibidos del FTP.
   * @param nombreFicheroOrigen Nombre del fichero de origen.
   * @return true si ok.
   * @throws Exception En caso de producirse algún error.
   */
  private boolean recuperarArchivoFtp(OutputStream os, String nombreFicheroOrigen) throws Exception {

    // Declaración de variables.
    boolean correcto;

    // Se recupera el archivo del FTP
    correcto = oFtp.retrieveFile(nombreFicheroOrigen, os);
    // Se analiza la respuesta de la recepción del archivo por FTP.
    analizarRespuestaFtp("Transferencia FTP errónea", true);
    // As with storing, a negative reply throws before this value is returned.
    return correcto;
  }

  /**
   * Realiza la conexión con el servidor FTP y su entorno.
   * @throws Exception En caso de producirse algún error.
   */
  private void conectarFtp() throws Exception {

    // init builds a new FTPClient and logs in again, so no connection survives between public
    // calls. Every operation opens and closes its own session.
    init();

    // Se establece el modo de conexión
    if (localActiveMode) {
      // localActiveMode is read only here, so entrarModoActivo and entrarModoPasivo affect the
      // next connection, not one already open.
      oFtp.enterLocalActiveMode();
    } else {
      oFtp.enterLocalPassiveMode();
    }

    // Entorno de trabajo en el FTP, sino se ha especificado path se supone el PATH BASE.
    pathActual = pathBase;
  }

  /**
   * Realiza la preparación del FTP para los ficheros.
   * @param fichero Nombre del archivo, si es ascii, binario..
   * @param path Path del FTP.
   * @throws Exception En caso de producirse algún error.
   */
  private void establecerEntornoFtp(String fichero, String path) throws Exception {

    // Every path is resolved against pathBase, the login directory read in init. A path equal to
    // pathActual sends no FTP command, so repeated calls on one connection are cheap. Any other
    // path first returns to pathBase, so relative paths never stack. Example: from "in", asking
    // for "out" enters pathBase and then "out", never "in/out".
    if ((path != null) && !path.trim().equals("")) {
      // Se verifica el PATH del FTP con el PATH actual del entorno de FTP.
      if (!path.equals(pathActual)) {
        // No son iguales el Path recibido con el ya definido,
        // puede ser que se encuentren en un subdirectorio (path relativo),
        // o que sea otro path (absoluto).
        if (!pathActual.equals(pathBase)) {
          // El actual, en principio entendemos que es absoluto,
          // al no ser igual puede ser por dos razones:
          // 1:También sea absoluto pero diferente.
          // 2:Sea un path relativo.
          // (recordemos que no hemos salido de la conexión,
          // por lo tanto el path base es absoluto y real):
          // Retornamos al path base.
          oFtp.changeWorkingDirectory(pathBase);
          analizarRespuestaFtp("Path FTP erróneo", true);
        }
        // Ahora cambiamos al path recibido, verificando que existe.
        oFtp.changeWorkingDirectory(path);
        analizarRespuestaFtp("Path FTP erróneo", true);
        // Valor reconocido.
        pathActual = path;
      }
    } else {
      // No se ha especificado path, asignar el base si nos encontramos en otro.
      if (!pathActual.equals(pathBase)) {
        // Retornamos al path base.
        oFtp.changeWorkingDirectory(pathBase);
        analizarRespuestaFtp("Path FTP erróneo", true);
        pathActual = pathBase;
      }
    }
    // Establecer el formato de los ficheros según si es ascii, binario..
    if ((fichero != null) && !fichero.equals("")) {
      // The transfer type follows only the extension: names in ASCII_EXT switch to ASCII, all
      // others to binary. With a null or empty name the type is left unchanged. Deletion and
      // listing pass null because they move no file content.
      if (esAscii(fichero)) {
        oFtp.setFileType(FTP.ASCII_FILE_TYPE);
      } else {
        oFtp.setFileType(FTP.BINARY_FILE_TYPE);
      }
    }
  }

  /**
   * Realiza la análisis de la respuesta sobre el servidor FTP.
   * @param mensajeExcepcion Mensaje de error.
   * @param desconectar Indica si se desconecta el FTP.
   * @throws Exception En caso de producirse algún error.
   */
  private void analizarRespuestaFtp(String mensajeExcepcion, boolean desconectar) throws Exception {

    // Sino está conectado el socket FTP lanzamos una excepción.
    if ((oFtp == null) || !oFtp.isConnected()) {
      String cMensajeErr = "FTP no conectado.";
      throw new Exception(cMensajeErr);
    }
    // The reply code belongs to the last command sent on oFtp. This must be called right after the
    // command it judges; any FTP call in between would make it check the wrong reply.
    int reply = oFtp.getReplyCode();
    // Evaluar la respuesta.
    if (!FTPReply.isPositiveCompletion(reply)) {
      // En el servidor FTP se ha producido un error,
      // desconectarse de éste anula la operación, y
      // generar una excepción.
      if (desconectar) {
        // Every caller passes true, so a negative reply also closes the connection. Callers that
        // catch the exception still call disconnect, which then does nothing because the socket is
        // already closed.
        disconnect();
      }
      String cMensajeErr = mensajeExcepcion + " - Código Respuesta: " + reply;
      throw new Exception(cMensajeErr);
    }
  }

  /**
   * Comprueba que el nombre de un fichero recibido sea un único elemento de path,
   * sin separadores ni referencias a directorios.
   *
   * @param nombre Nombre del fichero.
   * @throws Exception Si el nombre no es válido.
   */
  private static void comprobarNombreFichero(String nombre) throws Exception {

    // Rejects null, exactly "." and "..", and any name containing '/', '\\' or the OS separator. A
    // name must be one path element; "a..b" passes while "../x" fails.
    if ((nombre == null) || nombre.equals(".") || nombre.equals("..")
            || (nombre.indexOf('/') >= 0) || (nombre.indexOf('\\') >= 0)
            || ((separadorFicheros.length() > 0) && (nombre.indexOf(separadorFicheros) >= 0))) {
      throw new Exception("Nombre de fichero no válido: " + nombre);
    }
  }

  /**
   * Obtiene el tipo del path solicitado.
   *
   * @param esPathFisico Indica si este path es fisico o no.
   * @return Tipo del path (2=físico, 1=virtual).
   */
  private static int dameTipoPath(boolean esPathFisico) {

    // These codes are the tipoPath values given to save and saveAs. subirMixto passes 2 literally
    // for its physical temporary folder, so the mapping must stay 2 for physical and 1 for
    // virtual.
    if (esPathFisico) {
      return 2;
    } else {
      return 1;
    }
  }

  /**
   * Proporciona el path FISICO de un URI.
   *
   * @param path         El URI.
   * @param esPathFisico Indica si este path es fisico o no.
   * @return El Path fisico.
   */
  private String damePath(String path, boolean esPathFisico) {

    String pathFisico;

    // Path Físico.
    if (esPathFisico) {
      // Physical paths are returned as given, without normalising.
      pathFisico = path;
    } else {
      // Path tipo URL.
      pathFisico = oContexto.getRealPath(path);
      // getRealPath returns null when the container cannot map the path to disk. The path is then
      // built from the root's real path, with '/' turned into the OS separator and exactly one
      // separator at the join. Example: root "/srv/app/" and "/docs/x" give "/srv/app" + "/docs/x"
      // = "/srv/app/docs/x"; root "/srv/app" and "docs" give "/srv/app/docs".
      if (pathFisico == null) {
        // Empezar a formar el path usando el separador del so.
        path = path.replace('/', separadorFicheros.charAt(0));
        pathFisico = oContexto.getRealPath("/");

        // Analizar como salida los añadidos.
        if (pathFisico.endsWith(separadorFicheros)) {
          // El path ya tiene terminación en separador.
          if (path.startsWith(separadorFicheros)) {
            // Si también el path interno comienza con separador, eliminarlo del base.
            pathFisico = pathFisico.substring(0, pathFisico.length() - 1);
          }
        } else {
          // El path base no termina en separador.
          if (!path.startsWith(separadorFicheros)) {
            // Si ni en path base ni en el interno tenemos separador, agregarlo.
            pathFisico = pathFisico + separadorFicheros;
          }
        }
        // Añadir el interno.
        pathFisico = pathFisico + path;
      }
    }
    return pathFisico;
  }

  /**
   * Comprueba si el fichero es de texto ASCII según su extensión.
   *
   * @param fichero Nombre del fichero (o path).
   * @return true, si lo es.
   */
  private static boolean esAscii(String fichero) {

    // Variables locales.
    int nI;

    // Si no tiene extensión ya no es ASCII.
    if ((nI = fichero.lastIndexOf(".")) < 0) {
      // Only the text after the last dot counts, compared ignoring case. "page.HTML" is ASCII,
      // while "a.tar.gz" and names without a dot are binary.
      return false;
    }

    // Extraemos la extension del fichero.
    String extension = fichero.substring(nI + 1);

    // Comparamos la extensión con las
    // que están en la constante de extensiones.
    for (nI = 0; nI < ASCII_EXT.length; nI++) {
      if (extension.equalsIgnoreCase(ASCII_EXT[nI])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Borra un fichero del sistema.
   *
   * @param fichero Path Full Name del fichero a borrar.
   * @return true, si pudo eliminarlo.
   * @throws Exception En caso de producirse algún error.
   */
  private static boolean borrarFichero(String fichero) throws Exception {

    try {
      File oFichero = new File(fichero);
      // File.delete returns false, without an exception, when the file does not exist or a
      // directory is not empty. So borrarDirectorioDirecto only removes empty directories.
      return oFichero.delete();
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
      throw ex;
    }
  }

  /**
   * Copia un stream en otro.
   *
   * @param is InputStream de origen.
   * @param os OutputStream de destino.
   * @throws IOException En caso de producirse algún error.
   */
  private static void copy(InputStream is, OutputStream os) throws IOException {

    final int CHUNK_SIZE = 1024;
    byte[] data = new byte[CHUNK_SIZE];
    int length = -1;
    // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop ends
    // only at end of input. Data moves 1024 bytes at a time.
    while ((length = is.read(data, 0, CHUNK_SIZE)) > 0) {
      os.write(data, 0, length);
    }
  }

  /**
   * Copia un fichero.
   *
   * @param origen Fichero de origen.
   * @param destino Fichero de destino.
   * @throws IOException En caso de producirse algún error.
   */
  private static void copy(File origen, File destino) throws IOException {

    InputStream is = null;
    OutputStream os = null;
    try {
      is = new FileInputStream(origen);
      // An existing destination file is truncated and overwritten.
      os = new FileOutputStream(destino);
      copy(is, os);
    } finally {
      if (is != null) {
        is.close();
      }
      if (os != null) {
        os.close();
      }
    }
  }
}
