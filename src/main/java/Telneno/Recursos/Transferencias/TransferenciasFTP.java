/*
 * Wraps an Apache Commons Net FTPClient to upload, download, copy, delete, check and list files
 * and directories on one FTP server whose host, port and credentials are fixed at construction.
 * Each transfer, check or listing opens a fresh connection through conectarFtp, which logs in via
 * init and records the login directory as pathBase. Most of these operations then call
 * establecerEntornoFtp to move to a path relative to that base and pick ASCII or binary mode, and
 * they disconnect before returning. After each server command, analizarRespuestaFtp checks the
 * reply code and turns any reply outside 2xx into an Exception. pathActual tracks the current
 * directory between steps that share one connection, as in copying.
 */
package Telneno.Recursos.Transferencias;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class TransferenciasFTP
{
	/**
	 * Platform path separator, used to cut a local path down to its file name and to end the
	 * temporary directory path in copiarFicheroFtp.
	 */
	private static final String separadorFicheros = File.separator;
	
    /**
     * Extensions sent in ASCII mode, compared case-insensitively by esAscii; any other extension,
     * or none, goes in binary mode.
     */
    private static final String[] ASCII_EXT = { "TXT", "XML", "HTM", "HTML", "BAT", "CSS", "JS", "JSP", "ASP", "C", "H", "CPP", "PHP", "SHTML", "DHTML" };  
    
    /**
     * Milliseconds passed to FTPClient.setConnectTimeout, so connecting gives up after 60 seconds.
     */
    private static final int connectTimeOut = 60000;

    /**
     * Milliseconds passed to FTPClient.setDefaultTimeout on every new client.
     */
    private static final int defaultTimeOut = 60000;

    /**
     * Login name used when the constructor receives a null or blank user; the password is then the
     * empty string.
     */
    private static final String usuario_ANONIMO = "anonymous";

    /**
     * Filter values for listarDirectorioFtp and listarDirectorioFtpExtendido; any other value
     * matches no entry and yields an empty array.
     */
    public static final int filtroLista_TODOS = 0;

    public static final int filtroLista_DIRECTORIOS = 1;

    public static final int filtroLista_ARCHIVOS = 2;
    

    private String host = null;

    private String user = null;

    private String passwd = null;

    private int port = 21;

    /**
     * When true, conectarFtp puts each new client in local active mode; otherwise, which is the
     * default, it uses passive mode.
     */
    private boolean localActiveMode = false;

    /**
     * Replaced by a new FTPClient on every init, so per-connection settings such as the active or
     * passive mode must be applied again after each connect.
     */
    private FTPClient oFtp = null;

    /**
     * Directory the server puts the user in after login, read by init; every path given to the
     * public methods is entered starting from here.
     */
    private String pathBase = null;

    /**
     * Path string last passed to changeWorkingDirectory on this connection, or pathBase; it is
     * compared by plain string equality to skip redundant directory changes.
     */
    private String pathActual = null;

    /**
     * Connects to this machine's own address on port 21.
     */
    public TransferenciasFTP(String usuario, String pwd) throws Exception
    {
        this(InetAddress.getLocalHost().getHostAddress(), usuario, pwd);
    }

    public TransferenciasFTP(String host, String usuario, String pwd) throws Exception
    {
        this(host, 21, usuario, pwd);
    }

    /**
     * A null user, or one that is blank after trim, switches to anonymous login. The constructor
     * connects and logs in once and then disconnects, so a bad host or bad credentials fail here
     * rather than on the first transfer; every later operation reconnects.
     */
    public TransferenciasFTP(String host, int puerto, String usuario, String pwd) throws Exception
    {
        this.host = host;
        this.port = puerto;

        if (usuario != null && !usuario.trim().equals(""))
        {
            this.user = usuario;
            this.passwd = pwd;
        }
        else
        {
            this.user = usuario_ANONIMO;
            this.passwd = "";
        }

        // Comprueba que la conexión y el login funcionan
        this.init();
        this.disconnect();
    }

    /**
     * Reconnects with the stored settings; used by the constructor and by conectarFtp.
     */
    private void init() throws Exception
    {
        this.init(this.host, this.port, this.user, this.passwd);
    }

    /**
     * Errors while disconnecting are swallowed, so this can run in finally blocks and on error
     * paths without hiding the exception already being thrown.
     */
    private void disconnect()
    {
        if (this.oFtp.isConnected())
        {
            try
            {
                this.oFtp.disconnect();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Creates a new client, connects, checks the greeting reply, logs in, sends PWD and checks its
     * reply, then stores the login directory in pathBase. Each failing step is logged to standard
     * error with the password masked, and the exception is rethrown or a new one is thrown; many
     * failures after the connect disconnect first.
     */
    private void init(String host, int puerto, String usuario, String pwd) throws Exception
    {
        String cMensajeErr = null;
        int reply = 0;

        try
        {
            this.oFtp = new FTPClient();
            this.oFtp.setConnectTimeout(connectTimeOut);
            this.oFtp.setDefaultTimeout(defaultTimeOut);
        }
        catch (Exception e)
        {
            cMensajeErr = "oFTP.new";

            // The password is written as asterisks so log lines never carry it.
            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw e;
        }

        try
        {
            if (this.oFtp == null)
            {
                throw new Exception("oFtp es nulo");
            }

            this.oFtp.connect(host, puerto);
        }
        catch (Exception e)
        {
            cMensajeErr = "oFTP.connect()";

            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw e;
        }

        try
        {
            reply = this.oFtp.getReplyCode();
        }
        catch (Exception e)
        {
            cMensajeErr = "oFtp.getReplyCode()";

            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw e;
        }

        // The reply to the connect, which is the server greeting, must be a 2xx code; anything
        // else means the server refused the session.
        if (!FTPReply.isPositiveCompletion(reply))
        {
            this.disconnect();

            cMensajeErr = "El servidor FTP ha rechazado la conexi\u00f3n. C\u00f3digo Respuesta: " + reply;

            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw new Exception(cMensajeErr);
        }

        try
        {
            boolean isLogin = false;

            try
            {
                isLogin = this.oFtp.login(usuario, pwd);
            }
            catch (Exception e)
            {
                cMensajeErr = "oFtp.login()";

                System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

                throw e;
            }

            // login returned false, meaning the server rejected the credentials; the session is
            // logged out and closed before the failure is reported.
            if (!isLogin)
            {
                try
                {
                    this.oFtp.logout();
                }
                catch (Exception e)
                {
                    cMensajeErr = "oFtp.logout()";

                    System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

                    throw e;
                }

                this.disconnect();

                cMensajeErr = "Login FTP erroneo.";

                System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

                throw new Exception(cMensajeErr);
            }

        }
        catch (Exception ex)
        {
            throw ex;
        }

        try
        {
            // PWD is sent and its reply checked, so a session that logged in but cannot answer
            // commands is rejected here.
            this.oFtp.pwd();
        }
        catch (Exception e)
        {
            cMensajeErr = "oFtp.pwd()";
            this.disconnect();

            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw e;
        }

        try
        {
            reply = this.oFtp.getReplyCode();
        }
        catch (Exception e)
        {
            cMensajeErr = "getReplyCode()";
            this.disconnect();

            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw e;
        }

        if (!FTPReply.isPositiveCompletion(reply))
        {
            this.disconnect();

            cMensajeErr = "Error FTP desconocido. C\u00f3digo Respuesta: " + reply;

            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw new Exception(cMensajeErr);
        }

        try
        {
            // Later directory changes return to this path before moving into a relative one.
            this.pathBase = this.oFtp.printWorkingDirectory();
        }
        catch (Exception e)
        {
            cMensajeErr = "printWorkingDirectory()";
            this.disconnect();

            System.err.println("TransferenciasFTP (init): \u00b7host=" + host + "\u00b7 user=" + usuario + "\u00b7 pwd=****\u00b7puerto=" + puerto + "\u00b7 msg=" + cMensajeErr + "\u00b7");

            throw e;
        }
    }

    public void subirFtp(String ficheroOrigen, String pathFtp) throws Exception
    {
        String ficheroDestino = "";

        int nI = 0;

        // Takes the part after the last platform separator, falling back to '/'; with neither, nI
        // is -1 and the whole string is the name. Example: "out/datos.xml" on a '\' platform finds
        // '/' at 3 and gives "datos.xml".
        if ((nI = ficheroOrigen.lastIndexOf(separadorFicheros)) < 0)
        {
            nI = ficheroOrigen.lastIndexOf("/");
        }

        ficheroDestino = ficheroOrigen.substring(nI + 1);

        this.subirFtp(ficheroOrigen, pathFtp, ficheroDestino);
    }

    /**
     * Uploads a local file into pathFtp under ficheroDestino on its own connection, which is
     * closed even if the transfer fails.
     */
    public void subirFtp(String ficheroOrigen, String pathFtp, String ficheroDestino) throws Exception
    {
        this.conectarFtp();

        try
        {
            this.subirArchivoFtp(ficheroOrigen, pathFtp, ficheroDestino);
        }
        finally
        {
            this.disconnect();
        }
    }

    /**
     * extensionOrigen, such as "txt", only selects ASCII or binary mode, since a stream has no
     * name to take it from.
     */
    public void subirFtp(InputStream ficheroOrigen, String extensionOrigen, String pathFtp, String ficheroDestino) throws Exception
    {
        this.conectarFtp();

        // Nombre ficticio para decidir el tipo de transferencia según la extensión
        try
        {
            // The dummy name serves only esAscii: "txt" gives "a.txt" and ASCII mode, while an
            // empty extension gives "a." and binary mode.
            this.establecerEntornoFtp("a." + extensionOrigen, pathFtp);

            this.guardarArchivoFtp(ficheroOrigen, ficheroDestino);
        }
        finally
        {
            this.disconnect();
        }
    }

    /**
     * Downloads ficheroOrigen from pathFtp into the local file ficheroDestino, which
     * FileOutputStream creates or truncates.
     */
    public void bajarFtp(String ficheroDestino, String pathFtp, String ficheroOrigen) throws Exception
    {
        this.conectarFtp();

        try
        {
            this.bajarArchivoFtp(ficheroDestino, pathFtp, ficheroOrigen);
        }
        finally
        {
            this.disconnect();
        }
    }

    /**
     * Reads the whole remote file into memory and returns a stream over that byte array, so the
     * connection is closed before the caller reads.
     */
    public InputStream bajarFtp(String pathFtp, String ficheroOrigen) throws Exception
    {
        ByteArrayOutputStream os = null;
        InputStream is = null;

        this.conectarFtp();

        try
        {
            os = this.bajarArchivoFtp(pathFtp, ficheroOrigen);
        }
        finally
        {
            this.disconnect();
        }

        is = new ByteArrayInputStream(os.toByteArray());

        // Closing a ByteArrayInputStream has no effect, so the returned stream is still readable.
        if (is != null)
        {
            is.close();
        }

        return is;
    }

    /**
     * Returns false for a null or empty name and when the delete or its reply check fails. A
     * failure to connect or to enter pathFtp still throws, because those calls run outside the
     * try.
     */
    public boolean borrarFtp(String pathFtp, String fichero) throws Exception
    {
        boolean borrado = false;

        if (fichero != null && !fichero.equals(""))
        {
            this.conectarFtp();
            // Sets only the directory; no file type is needed to delete.
            establecerEntornoFtp(null, pathFtp);

            try
            {
                oFtp.deleteFile(fichero);
                analizarRespuestaFtp("No se puede eliminar el Archivo", true);

                borrado = true;
                this.disconnect();
            }
            catch (Exception e)
            {
                this.disconnect();
            }
        }

        return borrado;
    }

    /**
     * Returns true for a null or blank path without connecting. Otherwise it starts from pathBase
     * and tries to enter path; if that fails, it returns false when crear is false and creates the
     * missing levels when crear is true.
     */
    public boolean comprobarPathFtp(String path, boolean crear) throws Exception
    {
        int reply = 0;

        StringTokenizer oToken = null;

        boolean existe = true;

        if (path != null && !path.trim().equals(""))
        {
            this.conectarFtp();

            oFtp.changeWorkingDirectory(pathBase);
            analizarRespuestaFtp("Path FTP err\u00f3neo", true);

            oFtp.changeWorkingDirectory(path);
            reply = oFtp.getReplyCode();

            if (!FTPReply.isPositiveCompletion(reply))
            {
                if (crear)
                {
                    // Crea el path nivel a nivel
                    oToken = new StringTokenizer(path, "/");

                    // StringTokenizer skips empty tokens, so "/a/b" and "a/b" both yield "a" then
                    // "b". Each level is entered or created below the current directory, which is
                    // still pathBase after the failed whole-path change.
                    while (oToken.hasMoreElements())
                    {
                        path = oToken.nextToken();

                        oFtp.changeWorkingDirectory(path);
                        reply = oFtp.getReplyCode();

                        if (!FTPReply.isPositiveCompletion(reply))
                        {
                            // A refused MKD throws through analizarRespuestaFtp, which disconnects
                            // first.
                            oFtp.makeDirectory(path);
                            analizarRespuestaFtp("No se puede crear el Directorio", true);

                            oFtp.changeWorkingDirectory(path);
                        }
                    }
                }
                else
                {
                    existe = false;
                }
            }

            this.disconnect();
        }

        return existe;
    }

    /**
     * Checks the path first on its own connection, then reconnects to list the name. The result is
     * true only when the listing holds exactly one entry and it is a regular file; a directory,
     * several matches, or any error after connecting gives false.
     */
    public boolean comprobarFicheroFtp(String pathFtp, String fichero) throws Exception
    {
        FTPFile[] oLista = null;

        if (!comprobarPathFtp(pathFtp, false))
        {
            return false;
        }

        boolean existe = false;

        if (fichero != null && !fichero.equals(""))
        {
            this.conectarFtp();
            establecerEntornoFtp(null, pathFtp);

            try
            {
                // With a name, listFiles lists only that name; if the server refuses, the reply
                // check throws and the catch below turns it into false.
                oLista = oFtp.listFiles(fichero);
                analizarRespuestaFtp("No existe el fichero", true);

                if (oLista != null && oLista.length == 1 && oLista[0].isFile())
                {
                    existe = true;
                }

                this.disconnect();
            }
            catch (Exception e)
            {
                this.disconnect();
            }
        }

        return existe;
    }

    /**
     * Makes the same checks as comprobarFicheroFtp, but returns the file's name, size and
     * timestamp in milliseconds, or null. The timestamp is 0 when the server gives none.
     */
    public Fichero comprobarFicheroFtpExtendido(String pathFtp, String fichero) throws Exception
    {
        FTPFile[] oLista = null;

        if (!comprobarPathFtp(pathFtp, false))
        {
            return null;
        }

        Fichero oFichero = null;

        if (fichero != null && !fichero.equals(""))
        {
            this.conectarFtp();
            establecerEntornoFtp(null, pathFtp);

            try
            {
                oLista = oFtp.listFiles(fichero);
                analizarRespuestaFtp("No existe el fichero", true);

                if (oLista != null && oLista.length == 1 && oLista[0].isFile())
                {
                    oFichero = new Fichero();

                    oFichero.setNombre(oLista[0].getName());
                    oFichero.setSize(oLista[0].getSize());
                    oFichero.setTimeStamp(oLista[0].getTimestamp() == null ? 0 : oLista[0].getTimestamp().getTimeInMillis());
                    oFichero.setDirectorio(false);
                }

                this.disconnect();
            }
            catch (Exception e)
            {
                this.disconnect();
            }
        }

        return oFichero;
    }

    public void copiarFicheroFtp(String pathFtpOrigen, String ficheroOrigen, String pathFtpDestino, String ficheroDestino) throws Exception
    {
        // Uses the JVM temporary directory for the intermediate copy.
        copiarFicheroFtp(pathFtpOrigen, ficheroOrigen, pathFtpDestino, ficheroDestino, System.getProperty("java.io.tmpdir"));
    }

    /**
     * Copies between two remote locations by downloading to a local temporary file and uploading
     * it, both over one connection. Nothing happens for a null or empty source name.
     */
    public void copiarFicheroFtp(String pathFtpOrigen, String ficheroOrigen, String pathFtpDestino, String ficheroDestino, String pathTemporal) throws Exception
    {
        String extension = "";
        String ficTemp = "";

        int nI = 0;

        if (ficheroOrigen != null && !ficheroOrigen.equals(""))
        {
            // The extension keeps its dot, and the test ">0" means a name starting with a dot,
            // such as ".cfg", gets no extension. Example: "datos.xml" gives nI 5 and ".xml".
            if ((nI = ficheroOrigen.lastIndexOf(".")) > 0)
            {
                extension = ficheroOrigen.substring(nI);
            }

            pathTemporal = pathTemporal.endsWith(separadorFicheros) ? pathTemporal : pathTemporal + separadorFicheros;

            // The temporary name is the current time in milliseconds plus the extension, for
            // example the temp directory + millis + ".xml". Keeping the extension makes the upload
            // choose the same ASCII or binary mode.
            ficTemp = pathTemporal + System.currentTimeMillis() + extension;

            // Copia a través de un fichero local temporal
            this.conectarFtp();
            // The download leaves pathActual at the source path; establecerEntornoFtp inside
            // subirArchivoFtp then returns to pathBase before entering the destination, since both
            // paths are relative to pathBase.
            try
            {
                this.bajarArchivoFtp(ficTemp, pathFtpOrigen, ficheroOrigen);
                this.subirArchivoFtp(ficTemp, pathFtpDestino, ficheroDestino);
            }
            finally
            {
                this.disconnect();

                // The temporary file is deleted whether or not the copy succeeded, and the result
                // of the delete is ignored.
                borrarFichero(ficTemp);
            }
        }
    }

    /**
     * Removes directorio inside pathFtp. It returns false for an empty name or a refused RMD, and
     * throws only if connecting or entering pathFtp fails.
     */
    public boolean borrarDirectorioFtp(String pathFtp, String directorio) throws Exception
    {
        boolean borrado = false;

        if (directorio != null && !directorio.equals(""))
        {
            this.conectarFtp();
            establecerEntornoFtp(null, pathFtp);

            try
            {
                oFtp.removeDirectory(directorio);
                analizarRespuestaFtp("No se puede eliminar el Directorio", true);

                borrado = true;
                this.disconnect();
            }
            catch (Exception e)
            {
                this.disconnect();
            }
        }

        return borrado;
    }

    /**
     * Lists pathFtp in two passes over the same array: the first counts the entries that match the
     * filter to size the result, and the second fills it, so both passes must apply the same test.
     * Returns null if the listing is null; errors disconnect and are rethrown.
     */
    public Fichero[] listarDirectorioFtpExtendido(String pathFtp, int filtroLista) throws Exception
    {
        FTPFile[] oLista = null;
        Fichero[] lista = null;
        int nI = 0;
        int nI2 = 0;
        Fichero oTemp = null;

        this.conectarFtp();

        try
        {
            this.establecerEntornoFtp(null, pathFtp);
            oLista = oFtp.listFiles();
            analizarRespuestaFtp("No se puede listar el Directorio", true);

            if (oLista != null)
            {
                if (oLista.length != 0)
                {
                    // Primera pasada: cuenta los elementos que cumplen el filtro
                    nI2 = 0;

                    for (nI = 0; nI < oLista.length; ++nI)
                    {
                        switch (filtroLista)
                        {
                            case filtroLista_TODOS:
                                ++nI2;
                                break;
                            case filtroLista_DIRECTORIOS:
                                // Type 1 is FTPFile.DIRECTORY_TYPE; the file filter takes every
                                // other type, so symbolic links and unknown entries count as
                                // files.
                                if (oLista[nI].getType() == 1)
                                {
                                    ++nI2;
                                }

                                break;
                            case filtroLista_ARCHIVOS:
                                if (oLista[nI].getType() != 1)
                                {
                                    ++nI2;
                                }

                                break;
                        }
                    }

                    lista = new Fichero[nI2];
                    nI2 = 0;

                    for (nI = 0; nI < oLista.length; ++nI)
                    {
                        switch (filtroLista)
                        {
                            case filtroLista_TODOS:
                                lista[nI2] = new Fichero();
                                lista[nI2].setNombre(oLista[nI].getName());
                                lista[nI2].setSize(oLista[nI].getSize());
                                lista[nI2].setTimeStamp(oLista[nI].getTimestamp() == null ? 0 : oLista[nI].getTimestamp().getTimeInMillis());
                                lista[nI2].setDirectorio(oLista[nI].isDirectory());
                                ++nI2;
                                break;
                            case filtroLista_DIRECTORIOS:
                                if (oLista[nI].getType() == 1)
                                {
                                    lista[nI2] = new Fichero();
                                    lista[nI2].setNombre(oLista[nI].getName());
                                    lista[nI2].setSize(oLista[nI].getSize());
                                    lista[nI2].setTimeStamp(oLista[nI].getTimestamp() == null ? 0 : oLista[nI].getTimestamp().getTimeInMillis());
                                    lista[nI2].setDirectorio(true);

                                    ++nI2;
                                }

                                break;
                            case filtroLista_ARCHIVOS:
                                if (oLista[nI].getType() != 1)
                                {
                                    lista[nI2] = new Fichero();

                                    oTemp = new Fichero();

                                    oTemp.setNombre(oLista[nI].getName());
                                    oTemp.setSize(oLista[nI].getSize());
                                    oTemp.setTimeStamp(oLista[nI].getTimestamp() == null ? 0 : oLista[nI].getTimestamp().getTimeInMillis());
                                    oTemp.setDirectorio(false);

                                    lista[nI2] = oTemp;

                                    ++nI2;
                                }

                                break;
                        }

                    }

                }
                else
                {
                    lista = new Fichero[0];
                }

            }

            this.disconnect();
        }
        catch (Exception e)
        {
            this.disconnect();

            throw e;
        }

        return lista;
    }

    /**
     * Uses the same two-pass listing as listarDirectorioFtpExtendido, but returns only the names.
     */
    public String[] listarDirectorioFtp(String pathFtp, int filtroLista) throws Exception
    {
        FTPFile[] oLista = null;
        String[] lista = null;
        int nI = 0;
        int nI2 = 0;

        this.conectarFtp();

        try
        {
            this.establecerEntornoFtp(null, pathFtp);
            oLista = oFtp.listFiles();
            analizarRespuestaFtp("No se puede listar el Directorio", true);

            if (oLista != null)
            {
                if (oLista.length != 0)
                {
                    // Primera pasada: cuenta los elementos que cumplen el filtro
                    nI2 = 0;

                    for (nI = 0; nI < oLista.length; ++nI)
                    {
                        switch (filtroLista)
                        {
                            case filtroLista_TODOS:
                                ++nI2;
                                break;
                            case filtroLista_DIRECTORIOS:
                                if (oLista[nI].getType() == 1)
                                {
                                    ++nI2;
                                }

                                break;
                            case filtroLista_ARCHIVOS:
                                if (oLista[nI].getType() != 1)
                                {
                                    ++nI2;
                                }

                                break;
                        }

                    }

                    lista = new String[nI2];
                    nI2 = 0;

                    for (nI = 0; nI < oLista.length; ++nI)
                    {
                        switch (filtroLista)
                        {
                            case filtroLista_TODOS:
                                lista[nI2++] = oLista[nI].getName();
                                break;
                            case filtroLista_DIRECTORIOS:
                                if (oLista[nI].getType() == 1)
                                {
                                    lista[nI2++] = oLista[nI].getName();
                                }

                                break;
                            case filtroLista_ARCHIVOS:
                                if (oLista[nI].getType() != 1)
                                {
                                    lista[nI2++] = oLista[nI].getName();
                                }
                                break;
                        }

                    }

                }
                else
                {
                    lista = new String[0];
                }

            }

            this.disconnect();
        }
        catch (Exception e)
        {
            this.disconnect();

            throw e;
        }

        return lista;
    }

    /**
     * Affects only connections opened after this call, because conectarFtp reads the flag on each
     * connect.
     */
    public void entrarModoPasivo()
    {
        this.localActiveMode = false;
    }

    public void entrarModoActivo()
    {
        this.localActiveMode = true;
    }

    /**
     * Sets the transfer mode from the local file's extension before storing it; the local stream
     * is closed even if the transfer fails.
     */
    private void subirArchivoFtp(String ficheroOrigen, String pathFtp, String nombreFicheroDestino) throws Exception
    {
        InputStream is = new FileInputStream(ficheroOrigen);

        try
        {
            establecerEntornoFtp(ficheroOrigen, pathFtp);

            this.guardarArchivoFtp(is, nombreFicheroDestino);
        }
        finally
        {
            is.close();
        }
    }

    private boolean guardarArchivoFtp(InputStream is, String nombreFicheroDestino) throws Exception
    {
        // storeFile's boolean is returned, but any reply outside 2xx has already thrown in
        // analizarRespuestaFtp; the callers here ignore the result.
        boolean correcto = this.oFtp.storeFile(nombreFicheroDestino, is);
        analizarRespuestaFtp("Transferencia FTP err\u00f3nea", true);

        return correcto;
    }

    /**
     * The local file is opened, and so truncated, before the remote directory is entered, so it
     * exists even when the download fails.
     */
    private void bajarArchivoFtp(String ficheroDestino, String pathFtp, String nombreFicheroOrigen) throws Exception
    {
        OutputStream os = new FileOutputStream(ficheroDestino);

        try
        {
            establecerEntornoFtp(nombreFicheroOrigen, pathFtp);

            this.recuperarArchivoFtp(os, nombreFicheroOrigen);
        }
        finally
        {
            os.close();
        }
    }

    /**
     * Buffers the whole remote file in memory; closing a ByteArrayOutputStream has no effect, so
     * toByteArray still works afterwards.
     */
    private ByteArrayOutputStream bajarArchivoFtp(String pathFtp, String nombreFicheroOrigen) throws Exception
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        establecerEntornoFtp(nombreFicheroOrigen, pathFtp);

        this.recuperarArchivoFtp(os, nombreFicheroOrigen);

        if (os != null)
        {
            os.close();
        }

        return os;
    }

    /**
     * The reply after the retrieve is checked, so a refused transfer throws instead of leaving the
     * output empty.
     */
    private boolean recuperarArchivoFtp(OutputStream os, String nombreFicheroOrigen) throws Exception
    {
        boolean correcto = this.oFtp.retrieveFile(nombreFicheroOrigen, os);
        analizarRespuestaFtp("Transferencia FTP err\u00f3nea", true);

        return correcto;
    }

    /**
     * Must run before any other FTP step in a public method: it opens a fresh client, applies the
     * active or passive choice to it, and resets pathActual to the login directory.
     */
    private void conectarFtp() throws Exception
    {
        this.init();

        if (this.localActiveMode)
        {
            this.oFtp.enterLocalActiveMode();
        }
        else
        {
            this.oFtp.enterLocalPassiveMode();
        }

        this.pathActual = pathBase;
    }

    /**
     * path is relative to pathBase: unless the client is already at path, it returns to pathBase
     * and then enters path, and a null or blank path means pathBase itself. Example: with
     * pathActual "a" and path "b", it sends CWD to pathBase, then CWD "b", and sets pathActual to
     * "b"; calling again with "b" sends nothing. With a non-empty fichero, the file type is then
     * set from its extension; with null, the current type stays.
     */
    private void establecerEntornoFtp(String fichero, String path) throws Exception
    {
        if (path != null && !path.trim().equals(""))
        {
            if (!path.equals(pathActual))
            {
                if (!pathActual.equals(pathBase))
                {
                    oFtp.changeWorkingDirectory(pathBase);
                    analizarRespuestaFtp("Path FTP err\u00f3neo", true);
                }

                oFtp.changeWorkingDirectory(path);
                analizarRespuestaFtp("Path FTP err\u00f3neo", true);
                pathActual = path;
            }
        }
        else if (!pathActual.equals(pathBase))
        {
            oFtp.changeWorkingDirectory(pathBase);
            analizarRespuestaFtp("Path FTP err\u00f3neo", true);
            pathActual = pathBase;
        }

        if (fichero != null && !fichero.equals(""))
        {
            if (esAscii(fichero))
            {
                oFtp.setFileType(FTPClient.ASCII_FILE_TYPE);
            }
            else
            {
                oFtp.setFileType(FTPClient.BINARY_FILE_TYPE);
            }
        }
    }

    /**
     * Reads the reply code of the last command and throws for anything outside 2xx, with the given
     * message and the code. It disconnects first when desconectar is true, which every call here
     * passes. A missing or closed connection also throws.
     */
    private void analizarRespuestaFtp(String mensajeExcepcion, boolean desconectar) throws Exception
    {
        String cMensajeErr = null;
        int reply = 0;

        if (oFtp == null || !oFtp.isConnected())
        {
            cMensajeErr = "FTP no conectado.";

            throw new Exception(cMensajeErr);
        }

        reply = oFtp.getReplyCode();

        if (!FTPReply.isPositiveCompletion(reply))
        {
            if (desconectar)
            {
                this.disconnect();
            }

            cMensajeErr = mensajeExcepcion + " - C\u00f3digo Respuesta: " + reply;

            throw new Exception(cMensajeErr);
        }
    }

    /**
     * Example: "index.HTML" gives "HTML", a listed extension, so the result is true; "notas" and
     * "notas." both give false.
     */
    private static boolean esAscii(String fichero)
    {
        String extension = "";

        int nI = 0;

        if ((nI = fichero.lastIndexOf(".")) < 0)
        {
            return false;
        }

        extension = fichero.substring(nI + 1);

        for (nI = 0; nI < ASCII_EXT.length; ++nI)
        {
            if (extension.equalsIgnoreCase(ASCII_EXT[nI]))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns File.delete's result, which is false when the file was not removed.
     */
    private static boolean borrarFichero(String fichero) throws Exception
    {
        boolean correcto = false;

        try
        {
            File oFichero = new File(fichero);

            correcto = oFichero.delete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.err);
            throw ex;
        }

        return correcto;
    }
}
