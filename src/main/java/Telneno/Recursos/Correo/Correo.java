/*
 * Builds, sends and reads mail through JavaMail for one server account, given as a host, an
 * optional port and credentials. Callers fill an instance with subject, body, sender, recipients,
 * attachments and embedded parts, then call enviar. enviar turns that state into a MimeMessage
 * through montaCabecera and montaCuerpo and sends it over a fresh session. leer, reenviar and
 * responder all run through procesoMensaje, which opens a folder with the reading protocol and
 * parses each message into a Mensaje. It can first forward or answer each message through a second
 * Correo that holds the sending settings, and then marks, deletes or moves the message. Forwarding
 * and answering overwrite parts of that second Correo's state for each message.
 */
package Telneno.Recursos.Correo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SearchTerm;
import javax.servlet.ServletContext;

public class Correo
// Clase de propósito general para enviar/recibir correo mediante JavaMail, ideal
//   para operar desde un JSP o un Servlet
{
  /**
   * Passed to every session that getSesionEnviar and getSesionLectura create, to switch JavaMail
   * protocol tracing.
   */
  private boolean debug = false;

  /**
   * Selectors for ponerTo: TO, CC, and CO, which montaCabecera writes as the BCC header; any other
   * value makes ponerTo do nothing.
   */
  public static final int tipoTo_TO = 0;
  public static final int tipoTo_CC = 1;
  public static final int tipoTo_CO = 2;

  /**
   * An empty charset means none is passed, so JavaMail's default is used for the subject, the
   * address names and the body.
   */
  public static final String charSet_DFT = "";
  public static final String charSet_ISO8859 = "iso-8859-1";

  /**
   * Subject prefix and fixed body text that reenviar gives to every forwarded message.
   */
  public static final String prefijo_REENVIAR = "RV: ";
  public static final String txt_REENVIAR = "Mensaje reenviado, pinche en el adjunto para ver el mensaje original.";

  public static final String carpeta_INBOX = "INBOX";

  public static final String protocolo_envio_SMTP = "smtp";
  public static final String protocolo_envio_SMTPS = "smtps";
  public static final String protocolo_lectura_POP3 = "pop3";
  public static final String protocolo_lectura_POP3S = "pop3s";
  public static final String protocolo_lectura_IMAP = "imap";
  public static final String protocolo_lectura_IMAPS = "imaps";

  /**
   * How procesoMensaje leaves each processed message: untouched in a read-only folder, flagged
   * SEEN, flagged DELETED and expunged on close, or copied to a destination folder and then
   * deleted as with BORRAR.
   */
  public static final int modo_lectura_SOLO_LEER = 0;
    public static final int modo_lectura_MARCAR_LEIDO = 1;
    public static final int modo_lectura_BORRAR = 2;
    public static final int modo_lectura_MOVER = 3;

  /**
   * Tells procesoMensaje whether to only parse each message, or also to forward or answer it.
   */
  private static final int modoProceso_leer = 0;
  private static final int modoProceso_reenviar = 1;
  private static final int modoProceso_responder = 2;

  private String host = null;
  /**
   * -1 means no port property is set, so the protocol's default port applies.
   */
  private int puerto = -1;
  private String usuario = null;
  private String pwd = null;

  private String asunto = null;
  private String textoMensaje = "";
  private boolean isHtml;
  private Address[] from = null;
  private Address[] toTO = null;
  private Address[] toCC = null;
  private Address[] toCO = null;
  private Address[] replyTo = null;

  /**
   * Attachments and embedded parts are kept in parallel vectors: the name at index i belongs to
   * the handler at index i. They stay null until the first anexa or embebe call, and montaCuerpo
   * relies on that null to choose the message structure.
   */
  private Vector<DataHandler> oAdjuntos = null;
  private Vector<String> oAdjuntosNombres = null;
  private Vector<DataHandler> oEmbebidos = null;
  private Vector<String> oEmbebidosNombres = null;

  private ServletContext oContexto = null;

  private String cCharSet = charSet_ISO8859;
  private String protocoloEnvio = protocolo_envio_SMTP;
  private String protocoloLectura = protocolo_lectura_IMAP;

  public Correo (String host)
  {
    this (host, -1, null, null);
  }
  public Correo (String host, String usuario, String pwd)
  {
    this (host, -1, usuario, pwd);
  }
  public Correo (String host, int puerto)
  {
    this (host, puerto, null, null);
  }
  public Correo (String host, int puerto, String usuario, String pwd)
  {
    // A missing host falls back to the local machine's IP address, or to an empty string if it
    // cannot be resolved. The same host, user and password serve both for sending and for opening
    // the mail store.
    if (host == null || host.equals (""))
        try { host = InetAddress.getLocalHost().getHostAddress(); }
        catch (UnknownHostException e) { host = ""; }
    this.host = host;
    this.puerto = puerto;
    this.usuario = usuario;
    this.pwd = pwd;
  }

  public void establecerContexto (ServletContext contexto)
  {
    oContexto = contexto;
  }

  public void setCharSet (String _cCharSet)
  {
    // Null is stored as the empty charset, so the later equals checks on cCharSet never meet null.
    cCharSet = _cCharSet == null ? "" : _cCharSet;
  }

  public void ponerAsunto (String asunto) throws MessagingException
  { this.asunto = asunto; }

  public void ponerContenido (String textoMensaje)
  { ponerContenido (textoMensaje, false); }
  public void ponerContenido (String textoMensaje, boolean isHtml)
  {
    this.textoMensaje = textoMensaje;
    this.isHtml = isHtml;
  }

  public void adjuntar (String path, boolean esPathFisico, String fichero, String nombreAMostrar)
  {
    // A non-physical path is resolved as web-application relative through the servlet context, so
    // establecerContexto must have been called first. The file is then taken as path plus
    // separator plus file name.
    path = esPathFisico ? path : oContexto.getRealPath (path);
    anexa (new FileDataSource (path+File.separator+fichero), nombreAMostrar);
  }
  public void adjuntar (String path, boolean esPathFisico, String fichero)
  { adjuntar (path, esPathFisico, fichero, null); }
  public void adjuntar (String url, String nombreAMostrar) throws MessagingException
  {
    URL oURL;
    try { oURL = new URL (url); }
    catch (MalformedURLException e) { throw new MessagingException (e.getMessage()); }
    anexa (new URLDataSource (oURL), nombreAMostrar);
  }
  public void adjuntar (String url) throws MessagingException
  { adjuntar (url, null); }

  /**
   * Embedded parts are used only when the body is HTML; nombreInterno becomes the part's
   * Content-ID header.
   */
  public void embeber (String path, boolean esPathFisico, String fichero, String nombreInterno)
  {
    path = esPathFisico ? path : oContexto.getRealPath (path);
    embebe (new FileDataSource (path+File.separator+fichero), nombreInterno);
  }
  public void embeber (String url, String nombreInterno) throws MessagingException
  {
    URL oURL;
    try { oURL = new URL (url); }
    catch (MalformedURLException e) { throw new MessagingException (e.getMessage()); }
    embebe (new URLDataSource (oURL), nombreInterno);
  }

  /**
   * Each ponerFrom, ponerTo and ponerReplyTo call replaces the previous address list rather than
   * adding to it.
   */
  public void ponerFrom (String[] mail, String[] nombre) throws MessagingException
  { from = dameDirecciones (mail, nombre); }
  public void ponerFrom (String[] mail) throws MessagingException
  { ponerFrom (mail, null); }
  public void ponerFrom (String mail, String nombre) throws MessagingException
  {
    String[] aMail = { mail };
    String[] aNombre = { nombre };
    ponerFrom (aMail, aNombre);
  }
  public void ponerFrom (String mail) throws MessagingException
  {
    String[] aMail = { mail };
    ponerFrom (aMail);
  }

  public void ponerTo (int tipoTo, String[] mail, String[] nombre) throws MessagingException
  {
    switch (tipoTo)
    {
      case tipoTo_TO: toTO = dameDirecciones (mail, nombre); break;
      case tipoTo_CC: toCC = dameDirecciones (mail, nombre); break;
      case tipoTo_CO: toCO = dameDirecciones (mail, nombre); break;
    }
  }
  public void ponerTo (int tipoTo, String[] mail) throws MessagingException
  { ponerTo (tipoTo, mail, null); }
  public void ponerTo (int tipoTo, String mail, String nombre) throws MessagingException
  {
    String[] aMail = { mail };
    String[] aNombre = { nombre };
    ponerTo (tipoTo, aMail, aNombre);
  }
  public void ponerTo (int tipoTo, String mail) throws MessagingException
  {
    String[] aMail = { mail };
    ponerTo (tipoTo, aMail);
  }

  public void ponerReplyTo (String[] mail, String[] nombre) throws MessagingException
  { replyTo = dameDirecciones (mail, nombre); }
  public void ponerReplyTo (String[] mail) throws MessagingException
  { ponerReplyTo (mail, null); }
  public void ponerReplyTo (String mail, String nombre) throws MessagingException
  {
    String[] aMail = { mail };
    String[] aNombre = { nombre };
    ponerReplyTo (aMail, aNombre);
  }
  public void ponerReplyTo (String mail) throws MessagingException
  {
    String[] aMail = { mail };
    ponerReplyTo (aMail);
  }

  public void setProtocoloEnvio (String _protocoloEnvio)
  { protocoloEnvio = _protocoloEnvio; }
  public void setProtocoloLectura (String _protocoloLectura)
  { protocoloLectura = _protocoloLectura; }

  public Collection<Mensaje> leer (String carpeta)
          throws MessagingException, IOException
  { return leer (carpeta, modo_lectura_SOLO_LEER, null, null); }
  public Collection<Mensaje> leer (String carpeta, SearchTerm filtro)
          throws MessagingException, IOException
  { return leer (carpeta, modo_lectura_SOLO_LEER, filtro, null); }
  public Collection<Mensaje> leer (String carpeta, int modoLectura, SearchTerm filtro, String carpetaDestino)
          throws MessagingException, IOException
  { return procesoMensaje (modoProceso_leer, carpeta, modoLectura, filtro, carpetaDestino, null, false, false); }

  /**
   * smtp supplies the server, credentials and sender for the forwarded copies; its subject, body
   * and attachment list are overwritten for each message.
   */
  public Collection<Mensaje> reenviar (String carpeta,  int modoLectura, SearchTerm filtro, String carpetaDestino, Correo smtp, boolean permitirEnvioParcial)
          throws MessagingException, IOException
  { return procesoMensaje (modoProceso_reenviar, carpeta, modoLectura, filtro, carpetaDestino, smtp, permitirEnvioParcial, false); }

  /**
   * smtp supplies the sender, subject and body of each reply. Its TO list is replaced for each
   * message, and so is its CC list when responderTodos is set; otherwise its existing CC list is
   * kept.
   */
  public Collection<Mensaje> responder (String carpeta, int modoLectura, SearchTerm filtro, String carpetaDestino, Correo smtp, boolean permitirEnvioParcial, boolean responderTodos)
          throws MessagingException, IOException
  { return procesoMensaje (modoProceso_responder, carpeta, modoLectura, filtro, carpetaDestino, smtp, permitirEnvioParcial, responderTodos); }

  public String[] enviar () throws MessagingException
  { return enviar (false); }

  /**
   * Returns null when every recipient was accepted, otherwise the addresses that were not sent to.
   * With permitirEnvioParcial the server may accept the valid recipients despite invalid ones.
   */
  public String[] enviar (boolean permitirEnvioParcial) throws MessagingException
  { return enviar (getSesionEnviar (permitirEnvioParcial)); }

  private String[] enviar (Session sesion) throws MessagingException
  {
    MimeMessage mensaje = new MimeMessage (sesion);
    montaCabecera (mensaje);
    montaCuerpo (mensaje);
    return enviar (sesion, mensaje);
  }

  private String[] enviar (Session sesion, MimeMessage mensaje) throws MessagingException
  {
    String[] noEnviadoA = null;
    try
    {
      mensaje.setSentDate (new Date());
      if (sesion == null)
        Transport.send (mensaje);
      else
      {
        // saveChanges updates the headers before the explicit transport sends, and the transport
        // is closed even if sending fails.
        mensaje.saveChanges();
        Transport transport = sesion.getTransport (protocoloEnvio);
        transport.connect (host, usuario, pwd);
        try
        { transport.sendMessage (mensaje, mensaje.getAllRecipients()); }
        finally
        { transport.close(); }
      }
      return noEnviadoA;
    }
    catch (SendFailedException e1)
    {
      Address[] dirInvalidas = e1.getInvalidAddresses();
      int numIn = dirInvalidas == null ? 0 : dirInvalidas.length;
      Address[] dirNoEnviadas = e1.getValidUnsentAddresses();
      int numNo = dirNoEnviadas == null ? 0 : dirNoEnviadas.length;
      // A SendFailedException with no address lists is a general failure. It is rethrown with the
      // nested exception's message when there is one.
      if (numIn == 0 && numNo == 0)
        throw new MessagingException (e1.getNextException() == null ? e1.getMessage() : e1.getNextException().getMessage());
      else
      {
        // Invalid addresses come first, then valid but unsent ones. For 1 invalid and 2 unsent
        // addresses the result has length 3: index 0 holds the invalid address and indices 1 and 2
        // the unsent ones.
        noEnviadoA = new String[numIn + numNo];
        for (int nI = 0; nI < numIn; nI++)
          noEnviadoA[nI] = dirInvalidas[nI].toString();
        for (int nI = 0; nI < numNo; nI++)
          noEnviadoA[numIn + nI] = dirNoEnviadas[nI].toString();
        return noEnviadoA;
      }
    }
  }

  private String[] reenviar (Correo smtp, Session sesion, Message origen) throws MessagingException
  {
    // The subject becomes RV: followed by the original subject, or just RV: when the original has
    // none.
    smtp.ponerAsunto (prefijo_REENVIAR +
        (origen.getSubject() != null ? origen.getSubject() : ""));
    smtp.ponerContenido (txt_REENVIAR);
    // A fresh vector holding only the original message, as a message/rfc822 part, replaces any
    // earlier attachments; the names vector is left as it was.
    smtp.oAdjuntos = new Vector<DataHandler>();
    smtp.oAdjuntos.add (new DataHandler (origen, "message/rfc822"));
    return smtp.enviar (sesion);
  }

  private String[] responder (Correo smtp, Session sesion, Message origen, boolean responderTodos)
          throws MessagingException
  {
    // reply(false) builds a reply addressed only to the original sender, with a reply subject and
    // reference headers; the recipients set below are added to those.
    MimeMessage mensaje = (MimeMessage) origen.reply (false);
    ArrayList<Address> dirTO = new ArrayList<Address>();
    // The original From addresses are added to TO only when getReplyTo returns null.
    if (origen.getReplyTo() == null && origen.getFrom() != null)
      for (Address adr : origen.getFrom()) dirTO.add (adr);
    // Answering all adds the original TO recipients and replaces smtp's CC list with the original
    // CC, which may be null.
    if (responderTodos)
    {
      if (origen.getRecipients (Message.RecipientType.TO) != null)
        for (Address adr : origen.getRecipients (Message.RecipientType.TO)) dirTO.add (adr);
      smtp.toCC = origen.getRecipients (Message.RecipientType.CC);
    }
    smtp.toTO = dirTO.toArray (new Address[0]);
    // montaCabecera adds smtp's From and recipients on top of the reply's own and, if smtp has a
    // subject, replaces the reply subject. montaCuerpo replaces the body with smtp's content.
    smtp.montaCabecera (mensaje);
    smtp.montaCuerpo (mensaje);
    return smtp.enviar (sesion, mensaje);
  }

  /**
   * The result holds the messages that got past the send step (when there is one) and were parsed,
   * in folder or search order. The store is connected with this instance's host, user and
   * password.
   */
  private Collection<Mensaje> procesoMensaje (
          int modoProceso, String carpeta, int modoLectura, SearchTerm filtro,
          String carpetaDestino, Correo smtp, boolean permitirEnvioParcial, boolean responderTodos
      ) throws MessagingException, IOException
  {
    ArrayList<Mensaje> oMensajes = new ArrayList<Mensaje>();
    Session lecSesion = getSesionLectura();
    Store store = lecSesion.getStore (protocoloLectura);
    store.connect (host, usuario, pwd);
    try {

      Folder folder = store.getFolder (carpeta);
      // Any mode that changes flags needs the folder opened READ_WRITE.
      folder.open (modoLectura != modo_lectura_SOLO_LEER ? Folder.READ_WRITE : Folder.READ_ONLY);

      Message[] mensajes = filtro == null ? folder.getMessages() : folder.search (filtro);
      if (mensajes != null && mensajes.length != 0)
      {
        // MOVER copies every fetched message to carpetaDestino before the loop, whatever happens
        // to each message later; the originals are then flagged DELETED.
        if (modoLectura == modo_lectura_MOVER)
          folder.copyMessages (mensajes, store.getFolder (carpetaDestino));
        // One sending session, built from smtp's settings, is shared by all messages, so smtp must
        // not be null when forwarding or answering.
        Session smtpSesion = modoProceso == modoProceso_leer ?
            null : smtp.getSesionEnviar (permitirEnvioParcial);
        for (Message msg : mensajes)
        {
          // A MessagingException from one message is printed and the loop goes on. Sending comes
          // before parsing and flagging, so a message whose send fails is neither returned nor
          // flagged. An IOException from parsing ends the whole call.
          try {
            switch (modoProceso)
            {
              case modoProceso_reenviar:  reenviar (smtp, smtpSesion, msg); break;
              case modoProceso_responder: responder (smtp, smtpSesion, msg, responderTodos); break;
            }
            oMensajes.add (parseMensaje (msg));
            switch (modoLectura)
            {
              case modo_lectura_MARCAR_LEIDO: msg.setFlag (Flags.Flag.SEEN, true); break;
              case modo_lectura_BORRAR: msg.setFlag (Flags.Flag.DELETED, true); break;
              case modo_lectura_MOVER: msg.setFlag (Flags.Flag.DELETED, true); break;
            }
          }
          catch (MessagingException e)
          { e.printStackTrace(); }
        }
      // Closing with expunge permanently removes the DELETED messages for BORRAR and MOVER; the
      // finally block closes the store in every case.
      folder.close (modoLectura == modo_lectura_BORRAR || modoLectura == modo_lectura_MOVER);
      }
      else
        folder.close (false);
    }
    finally
    { store.close(); }
    return oMensajes;
  }

  /**
   * The subject is written with cCharSet unless it is empty. From and recipient lists are added
   * with add methods, so on a reply they join the addresses already present, while Reply-To is
   * replaced.
   */
  private void montaCabecera (MimeMessage mensaje) throws MessagingException
  {
    if (asunto != null)
    {
      if (cCharSet.equals (""))
        mensaje.setSubject (asunto);
      else
        mensaje.setSubject (asunto, cCharSet);
    }
    if (from != null)
      mensaje.addFrom (from);
    if (toTO != null)
      mensaje.addRecipients (Message.RecipientType.TO, toTO);
    if (toCC != null)
      mensaje.addRecipients (Message.RecipientType.CC, toCC);
    if (toCO != null)
      mensaje.addRecipients (Message.RecipientType.BCC, toCO);
    if (replyTo != null)
      mensaje.setReplyTo (replyTo);
  }

  private void montaCuerpo (MimeMessage mensaje) throws MessagingException
  {
    // juego de caracteres vacío: el de por defecto
    String cCharSetCuerpo = cCharSet.equals ("") ? null : cCharSet;
    //   texto HTML  y objetos embebidos
    if (isHtml)
      if (oEmbebidos == null && oAdjuntos == null)
        // => solo se trata de un texto HTML
        mensaje.setText (textoMensaje, cCharSetCuerpo, "html");
        else
      {
        // => se trata de un texto HTML pero con imagenes y/o adjuntos
        Multipart oTodo = oEmbebidos == null ? new MimeMultipart() : new MimeMultipart ("related");
        // HTML with extras: a multipart/related when embedded parts exist, otherwise a default
        // (mixed) multipart. The HTML part comes first, then the embedded parts, then the
        // attachments. In the non-HTML branch below, embedded parts are ignored.
        MimeBodyPart oParte = new MimeBodyPart();
        oParte.setText (textoMensaje, cCharSetCuerpo, "html");
        oTodo.addBodyPart (oParte);
        if (oEmbebidos != null)
          for (int nI=0; nI < oEmbebidos.size(); nI++)
        {
          oParte = new MimeBodyPart();
          // The Content-ID is the name given to embeber, or the data source's own name when that
          // was empty.
          oParte.setHeader ("Content-ID", oEmbebidosNombres.elementAt (nI));
          oParte.setDataHandler (oEmbebidos.elementAt (nI));
          oTodo.addBodyPart (oParte);
        }
        if (oAdjuntos != null)
          for (int nI=0; nI < oAdjuntos.size(); nI++)
        {
          oParte = new MimeBodyPart();
          oParte.setDataHandler (oAdjuntos.elementAt (nI));
          // The names vector is null when reenviar set the attachments without any earlier anexa
          // call; the part then gets no file name.
          if (oAdjuntosNombres != null)
            oParte.setFileName (oAdjuntosNombres.elementAt (nI));
          oTodo.addBodyPart (oParte);
        }
        mensaje.setContent (oTodo);
      }
    else
      //   texto normal y objetos adjuntos
      if (oAdjuntos != null)
      {
        // Plain text with attachments: the text part comes first, then each attachment in the
        // order it was added.
        Multipart oTodo = new MimeMultipart();
        MimeBodyPart oParte = new MimeBodyPart();
        oParte.setText (textoMensaje, cCharSetCuerpo);
        oTodo.addBodyPart (oParte);
        for (int nI=0; nI < oAdjuntos.size(); nI++)
        {
          oParte = new MimeBodyPart();
          oParte.setDataHandler (oAdjuntos.elementAt (nI));
          if (oAdjuntosNombres != null)
            oParte.setFileName (oAdjuntosNombres.elementAt (nI));
          oTodo.addBodyPart (oParte);
        }
        mensaje.setContent (oTodo);
      }
      else
        mensaje.setText (textoMensaje, cCharSetCuerpo);
  }

  private Address dameDireccion (String mail, String nombre) throws MessagingException
  {
    Address direccion;
    try
    {
      // Without a display name only the address is parsed. With one, the name is encoded in
      // cCharSet unless that is empty. Parsing and encoding errors surface as MessagingException.
      if (nombre == null || nombre.equals (""))
        direccion = new InternetAddress (mail);
      else
        direccion = cCharSet.equals ("") ?
                    new InternetAddress (mail, nombre) :
                    new InternetAddress (mail, nombre, cCharSet);
    }
    catch (AddressException e)
    { throw new MessagingException (e.getMessage()); }
    catch (UnsupportedEncodingException e)
    { throw new MessagingException (e.getMessage()); }
    return direccion;
  }
  private Address[] dameDirecciones (String[] mail, String[] nombre) throws MessagingException
  {
    // A null names array becomes an array of nulls of the same length, so every address is built
    // without a display name. For mail {"a@x","b@y"} and nombre null, the result holds two bare
    // addresses.
    if (nombre == null) nombre = new String[mail.length];
    Address[] direcciones = new Address[mail.length];
    for (int nI=0; nI < mail.length; nI++)
        direcciones[nI] = dameDireccion (mail[nI], nombre[nI]);
    return direcciones;
  }
  private void anexa (DataSource anexo, String nombreAMostrar)
  {
    // An empty display name falls back to the data source's own name, which for a file source is
    // the file name.
    if (nombreAMostrar == null || nombreAMostrar.equals ("")) nombreAMostrar = anexo.getName();
    if (oAdjuntos == null)
    {
      oAdjuntos = new Vector<DataHandler>();
      oAdjuntosNombres = new Vector<String>();
    }
    oAdjuntos.add (new DataHandler (anexo));
    oAdjuntosNombres.add (nombreAMostrar);
  }
  private void embebe (DataSource anexo, String nombreInterno)
  {
    if (nombreInterno == null || nombreInterno.equals ("")) nombreInterno = anexo.getName();
    if (oEmbebidos == null)
    {
      oEmbebidos = new Vector<DataHandler>();
      oEmbebidosNombres = new Vector<String>();
    }
    oEmbebidos.add (new DataHandler (anexo));
    oEmbebidosNombres.add (nombreInterno);
  }

  private Mensaje parseMensaje (Message mensaje) throws MessagingException, IOException
  { return Mensaje.parse (mensaje); }

  /**
   * Each call creates a new session with Session.getInstance rather than sharing the default one.
   * Only smtp and smtps get properties: host, port when it is not -1, auth with an Autentificador
   * when a non-empty user is set, and sendpartial. For smtps with puerto 2525 this gives
   * mail.smtps.host and mail.smtps.port = "2525".
   */
  private Session getSesionEnviar (boolean permitirEnvioParcial)
  {
    Session oSes = null;
    Properties props = new Properties();
    Authenticator autentificacion = null;

    if (protocoloEnvio.equals (protocolo_envio_SMTP) || protocoloEnvio.equals (protocolo_envio_SMTPS))
    {
      props.put ("mail." + protocoloEnvio + ".host", host);
      if (puerto != -1)
        props.put ("mail." + protocoloEnvio + ".port", String.valueOf (puerto));
      if (usuario != null && !usuario.equals (""))
      {
        autentificacion = new Autentificador (usuario, pwd);
        props.put ("mail." + protocoloEnvio + ".auth", "true");
      }
      props.put ("mail." + protocoloEnvio + ".sendpartial", permitirEnvioParcial ? "true" : "false");
    }

    oSes = Session.getInstance (props, autentificacion);

    oSes.setDebug (debug);

    return oSes;
  }

  /**
   * Only the four known reading protocols get host and port properties; any other protocol gets an
   * empty property set, although procesoMensaje still passes host to store.connect.
   */
  private Session getSesionLectura ()
  {
    Session oSes = null;
    Properties props = new Properties();

    if (protocoloLectura.equals (protocolo_lectura_IMAP) || protocoloLectura.equals (protocolo_lectura_IMAPS))
    {
      props.put ("mail." + protocoloLectura + ".host", host);
      if (puerto != -1)
        props.put ("mail." + protocoloLectura + ".port", String.valueOf (puerto));
    }
    else if (protocoloLectura.equals (protocolo_lectura_POP3) || protocoloLectura.equals (protocolo_lectura_POP3S))
    {
      props.put ("mail." + protocoloLectura + ".host", host);
      if (puerto != -1)
        props.put ("mail." + protocoloLectura + ".port", String.valueOf (puerto));
    }

    oSes = Session.getInstance (props);

    oSes.setDebug (debug);

    return oSes;
  }
}
