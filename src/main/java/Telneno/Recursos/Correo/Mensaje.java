/*
 * Turns a JavaMail message into a plain snapshot: sender, recipients and reply-to as [address,
 * personal name] pairs, plus subject, sent and received dates, one body text with an HTML flag,
 * and attachments keyed by file name. parse fills the header fields first, then hands the message
 * itself to parseParte. parseParte walks the MIME tree recursively and writes into that same
 * Mensaje, so a part visited later can overwrite a body stored by an earlier one. The getters hand
 * back the stored arrays and table themselves, not copies.
 */
package Telneno.Recursos.Correo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;

import org.apache.commons.io.IOUtils;

//-----------------------------------------------------------------------------

public class Mensaje
{

//-----------------------------------------------------------------------------
// Atributos
//-----------------------------------------------------------------------------

	private String[][] from=null;

	private String[][] toTO=null;
	private String[][] toCC=null;
	private String[][] toCO=null;

	private String[][] replyTo=null;

	private String asunto=null;

	private Date fechaEnvio=null;
	private Date fechaRecepcion=null;

	private boolean html=false;

	/**
	 * Holds whichever text part was stored last, and html describes that same part.
	 */
	private String contenido=null;

	/**
	 * Stays null until the first attachment is found, so callers must handle a message with no
	 * attachments.
	 */
	private Hashtable<String,byte[]> adjuntos=null;


//-----------------------------------------------------------------------------
// Sentencias GET
//-----------------------------------------------------------------------------

	public String[][] getFrom ( )
	{
		return from;
	}

	public String[][] getToTO ( )
	{
		return toTO;
	}

	public String[][] getToCC ( )
	{
		return toCC;
	}

	public String[][] getToCO ( )
	{
		return toCO;
	}

	public String[][] getReplyTo ( )
	{
		return replyTo;
	}

	public String getAsunto ( )
	{
		return asunto;
	}

	public Date getFechaEnvio ( )
	{
		return fechaEnvio;
	}

	public Date getFechaRecepcion ( )
	{
		return fechaRecepcion;
	}

	public boolean isHtml ( )
	{
		return html;
	}

	public String getContenido ( )
	{
		return contenido;
	}

	public Hashtable<String,byte[]> getAdjuntos ( )
	{
		return adjuntos;
	}

//-----------------------------------------------------------------------------
// decode
//-----------------------------------------------------------------------------

	private static String[][] decode ( Address[] direcciones )
	{
		// A null header gives null, not an empty array; each row is {address, personal}, and the
		// personal name may be null when the header has none.
		String[][] oDir=null;

		if ( direcciones!=null )
		{
			oDir=new String[direcciones.length][2];

			int nI=0;
			for ( Address direccion : direcciones )
			{
				// The cast requires every Address to be an InternetAddress; any other subtype
				// raises ClassCastException.
				oDir[nI][0]=((InternetAddress)direccion).getAddress();
				oDir[nI][1]=((InternetAddress)direccion).getPersonal();
				nI++;
			}

		}

		return oDir;
	}

//-----------------------------------------------------------------------------
// parse
//-----------------------------------------------------------------------------

	public static Mensaje parse ( Message mensaje ) throws MessagingException,IOException
	{
		Mensaje oMsg=new Mensaje();

		oMsg.from=decode(mensaje.getFrom());

		oMsg.toTO=decode(mensaje.getRecipients(Message.RecipientType.TO));
		oMsg.toCC=decode(mensaje.getRecipients(Message.RecipientType.CC));
		oMsg.toCO=decode(mensaje.getRecipients(Message.RecipientType.BCC));

		oMsg.replyTo=decode(mensaje.getReplyTo());

		oMsg.asunto=mensaje.getSubject();

		oMsg.fechaEnvio=mensaje.getSentDate();
		oMsg.fechaRecepcion=mensaje.getReceivedDate();

		// The message is itself a Part, so its body goes through the same recursive walk as nested
		// parts.
		parseParte(mensaje,oMsg);

		return oMsg;
	}

//-----------------------------------------------------------------------------
// parseParte
//-----------------------------------------------------------------------------

	private static void parseParte ( Part oParte, Mensaje oMsg ) throws MessagingException,IOException
	{
		// Lower-casing makes the contains() checks below case-insensitive; branch order matters,
		// since text types are tested before the generic multipart test.
		String contentType=oParte.getContentType().toLowerCase();

		if ( (contentType.contains("text/plain")||contentType.contains("text/html"))&&!Part.ATTACHMENT.equalsIgnoreCase(oParte.getDisposition()) )
		{
			oMsg.html=contentType.contains("text/html");

			Object content=oParte.getContent();
			if ( content!=null ) oMsg.contenido=content.toString();

		}
		else if ( contentType.contains("multipart/alternative") )
		{
			Multipart oTodo=(Multipart)oParte.getContent();

			Part oTrozo;
			for ( int nI=0; nI<oTodo.getCount(); nI++ )
			{
				oTrozo=oTodo.getBodyPart(nI);

				// Plain text is taken only while no body exists, while HTML is always taken; for
				// [text/plain, text/html] the plain text is stored, then replaced by the HTML with
				// html=true. Nested multiparts inside an alternative are skipped.
				if ( (oTrozo.isMimeType("text/plain")&&oMsg.contenido==null)||oTrozo.isMimeType("text/html") ) parseParte(oTrozo,oMsg);
			}

		}
		else if ( contentType.contains("multipart") )
		{
			// Other multiparts (mixed, related…) are walked in order, so a later text part
			// replaces the body stored by an earlier one.
			Multipart oTodo=(Multipart)oParte.getContent();

			for ( int nI=0; nI<oTodo.getCount(); nI++ ) parseParte(oTodo.getBodyPart(nI),oMsg);

		}
		else if ( contentType.contains("message/rfc822") )
		{
			// Only the embedded message's body is walked; its own headers are not recorded.
			parseParte((Part)oParte.getContent(),oMsg);

		}
		else
		{
			String disposition=oParte.getDisposition();

			// A part without a disposition, or marked attachment or inline, is kept as binary; any
			// other disposition is read as body text.
			if ( disposition==null||disposition.equalsIgnoreCase("attachment")||disposition.equalsIgnoreCase("inline") )
			{
				if ( oMsg.adjuntos==null ) oMsg.adjuntos=new Hashtable<String,byte[]>(1);

				// A part with no file name gets the current milliseconds plus the count so far,
				// e.g. "<millis>-2" when two attachments are already stored.
				String nombre=oParte.getFileName()!=null?oParte.getFileName():System.currentTimeMillis()+"-"+oMsg.adjuntos.size();
				// A duplicate name is prefixed once with the current count (a second "a.pdf"
				// becomes "1-a.pdf"); the new name is not checked again, so put replaces any entry
				// already under it.
				if ( oMsg.adjuntos.containsKey(nombre) ) nombre=oMsg.adjuntos.size()+"-"+nombre;

				InputStream in=oParte.getInputStream();
				// The stream is closed even if reading fails.
				try { oMsg.adjuntos.put(nombre,IOUtils.toByteArray(in)); } finally { in.close(); }

			}
			else
			{
				// This Reader-less copy decodes bytes with the platform default charset, and the
				// result overwrites contenido without touching html.
				StringWriter writer=new StringWriter();
				InputStream in=oParte.getInputStream();
				try { IOUtils.copy(in,writer); } finally { in.close(); }
				oMsg.contenido=writer.toString();
			}

		}

	}

//-----------------------------------------------------------------------------

}
