/*
 * Each test starts a fresh GreenMail server with SMTP, IMAP and POP3 on free loopback ports and
 * one mailbox user, and stops it afterwards, so every test begins with empty mailboxes. Messages
 * are sent through Correo over SMTP or SMTPS and checked in two ways: as raw MIME messages taken
 * from GreenMail, and as Mensaje objects read back through Correo over IMAP or POP3. Filtro
 * selects which messages the reading, forwarding, replying, marking, moving and deleting calls act
 * on.
 */
package Telneno.Recursos.Correo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class CorreoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GreenMail greenMail;
	private int smtp;
	private int imap;
	private int pop3;
	private GreenMailUser ana;

	/**
	 * Binding to port 0 makes the system choose a free port. The socket is closed on return so
	 * GreenMail can bind that port itself.
	 */
	private static int puertoLibre() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Before
	public void arranca() throws Exception {
		smtp = puertoLibre();
		imap = puertoLibre();
		pop3 = puertoLibre();
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(imap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
				new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		greenMail.start();
		// Creates the mailbox whose login the reading helper below uses.
		ana = greenMail.setUser("ana@prueba.es", "ana", "clave");
	}

	@After
	public void para() {
		// Stopping the server after each test releases its three ports.
		greenMail.stop();
	}

	private Correo envio(String de) throws Exception {
		Correo correo = new Correo("127.0.0.1", smtp);
		correo.ponerFrom(de);
		return correo;
	}

	private Correo lectura(String protocolo) {
		// The port is chosen by protocol: the IMAP port for IMAP, the POP3 port for anything else.
		Correo correo = new Correo("127.0.0.1", protocolo.equals(Correo.protocolo_lectura_IMAP) ? imap : pop3, "ana",
				"clave");
		correo.setProtocoloLectura(protocolo);
		return correo;
	}

	/** Deja en el buzón de ana un informe con un adjunto (con copia a luis) y un saludo. */
	private void buzon() throws Exception {
		// The attachment is written into the temporary folder, and adjuntar receives that folder's
		// path together with the file name.
		File informe = tmp.newFile("informe.txt");
		Files.write(informe.toPath(), "cifras".getBytes(StandardCharsets.UTF_8));
		Correo correo = envio("jefe@empresa.es");
		correo.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		correo.ponerTo(Correo.tipoTo_CC, "luis@prueba.es");
		correo.ponerAsunto("Informe mensual");
		correo.ponerContenido("Te envío el informe");
		correo.adjuntar(tmp.getRoot().getPath(), true, "informe.txt");
		// Each send in these tests is expected to return null.
		assertNull(correo.enviar());
		correo = envio("otro@empresa.es");
		correo.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		correo.ponerAsunto("Hola");
		correo.ponerContenido("Saludos");
		assertNull(correo.enviar());
	}

	/** Los mensajes entregados a una dirección cuyo asunto empieza como se indica. */
	private List<MimeMessage> recibidos(String para, String asunto) throws Exception {
		List<MimeMessage> lista = new ArrayList<MimeMessage>();
		// Matching uses the recipients listed in the headers, not the mailbox that received the
		// copy. A message sent to two recipients therefore shows up in both searches, so callers
		// take the first match.
		for (MimeMessage m : greenMail.getReceivedMessages()) {
			// A message with no recipients yields null here and is treated as having none.
			for (Address a : m.getAllRecipients() == null ? new Address[0] : m.getAllRecipients()) {
				if (a.toString().contains(para) && m.getSubject().startsWith(asunto)) {
					lista.add(m);
				}
			}
		}
		return lista;
	}

	/** La parte de un tipo MIME, o la del fichero de ese nombre. */
	private static Part parte(Multipart multipart, String tipo) throws Exception {
		for (int i = 0; i < multipart.getCount(); i++) {
			// A part is matched by MIME type or by attachment file name, and the first part that
			// matches is returned.
			if (multipart.getBodyPart(i).isMimeType(tipo) || tipo.equals(multipart.getBodyPart(i).getFileName())) {
				return multipart.getBodyPart(i);
			}
		}
		// Fails the test and names the part that was missing.
		throw new AssertionError("sin parte " + tipo);
	}

	@Test
	public void enviaAdjuntosEImagenesEmbebidas() throws Exception {
		File informe = tmp.newFile("informe.pdf");
		Files.write(informe.toPath(), new byte[] { 1, 2, 3 });
		File logo = tmp.newFile("logo.gif");
		Files.write(logo.toPath(), new byte[] { 'G', 'I', 'F' });

		Correo correo = envio("remite@prueba.es");
		correo.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		correo.ponerTo(Correo.tipoTo_CC, "luis@prueba.es");
		correo.ponerAsunto("Con adjunto");
		correo.ponerContenido("Va el informe");
		// The extra name renames the attachment: the file informe.pdf arrives as resumen.pdf with
		// its bytes 1, 2, 3 unchanged.
		correo.adjuntar(tmp.getRoot().getPath(), true, "informe.pdf", "resumen.pdf");
		assertNull(correo.enviar());

		Correo html = envio("remite@prueba.es");
		html.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		html.ponerAsunto("Con imagen");
		// The true flag sends the body as HTML; it refers to the image by its content id.
		html.ponerContenido("<p><img src=\"cid:logo\"></p>", true);
		// The "<logo>" argument becomes the image part's Content-ID header, matching cid:logo in
		// the body.
		html.embeber(tmp.getRoot().getPath(), true, "logo.gif", "<logo>");
		assertNull(html.enviar());

		// The To and the Cc recipient must both receive the same attachment.
		for (String para : new String[] { "ana@prueba.es", "luis@prueba.es" }) {
			MimeMessage m = recibidos(para, "Con adjunto").get(0);
			assertEquals("Con adjunto", m.getSubject());
			Multipart partes = (Multipart) m.getContent();
			assertEquals("Va el informe", parte(partes, "text/plain").getContent());
			Part adjunto = parte(partes, "resumen.pdf");
			assertEquals("resumen.pdf", adjunto.getFileName());
			assertArrayEquals(new byte[] { 1, 2, 3 }, IOUtils.toByteArray(adjunto.getInputStream()));
		}
		MimeMessage m = recibidos("ana@prueba.es", "Con imagen").get(0);
		// The embedded image makes the message multipart/related.
		assertTrue(m.getContentType().contains("multipart/related"));
		Multipart partes = (Multipart) m.getContent();
		assertTrue(parte(partes, "text/html").getContent().toString().contains("cid:logo"));
		assertEquals("<logo>", parte(partes, "image/gif").getHeader("Content-ID")[0]);
	}

	@Test
	public void htmlConAcentosImagenesSinNombreYJuegoDeCaracteresPorDefecto() throws Exception {
		Files.write(tmp.newFile("logo.gif").toPath(), new byte[] { 'G', 'I', 'F', '1' });
		Files.write(tmp.newFile("sello.gif").toPath(), new byte[] { 'G', 'I', 'F', '2' });
		Correo embebido = envio("remite@prueba.es");
		embebido.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		embebido.ponerAsunto("Embebido");
		embebido.ponerContenido("<p>Cañón <img src=\"cid:logo\"><img src=\"cid:sello\"></p>", true);
		embebido.embeber(tmp.getRoot().getPath(), true, "logo.gif", "<logo>");
		embebido.embeber(tmp.getRoot().getPath(), true, "sello.gif", "<sello>");
		assertNull(embebido.enviar());
		Correo html = envio("remite@prueba.es");
		html.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		html.ponerAsunto("Html");
		html.ponerContenido("<b>Cañón</b>", true);
		assertNull(html.enviar());
		Correo porDefecto = envio("remite@prueba.es");
		porDefecto.setCharSet(Correo.charSet_DFT);
		porDefecto.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		porDefecto.ponerAsunto("Por defecto");
		porDefecto.ponerContenido("Hola");
		assertNull(porDefecto.enviar());

		// The assertions below read these messages in the order they were sent: embedded, then
		// HTML, then default charset.
		Mensaje[] leidos = lectura(Correo.protocolo_lectura_POP3).leer(Correo.carpeta_INBOX).toArray(new Mensaje[0]);
		Multipart recibido = (Multipart) recibidos("ana@prueba.es", "Embebido").get(0).getContent();
		assertTrue(parte(recibido, "text/html").getContent().toString().contains("Cañón"));
		// The two embedded images are reported among the attachments.
		assertEquals(2, leidos[0].getAdjuntos().size());
		assertEquals("<b>Cañón</b>", leidos[1].getContenido().trim());
		assertEquals("Hola", leidos[2].getContenido().trim());

		try {
			// With no recipients, enviar throws MessagingException instead of returning a value.
			envio("remite@prueba.es").enviar();
			fail("debía fallar sin destinatario");
		} catch (MessagingException e) {
			assertEquals("No recipient addresses", e.getMessage());
		}
	}

	@Test
	public void leeFiltraReenviaYResponde() throws Exception {
		buzon();
		// The same mailbox is read over IMAP and over POP3, and both views must agree.
		for (String protocolo : new String[] { Correo.protocolo_lectura_IMAP, Correo.protocolo_lectura_POP3 }) {
			Collection<Mensaje> mensajes = lectura(protocolo).leer(Correo.carpeta_INBOX);
			assertEquals(2, mensajes.size());
			Mensaje informe = mensajes.iterator().next();
			// getFrom gives one row per sender, and the first entry of a row is the address.
			assertEquals(protocolo, "jefe@empresa.es", informe.getFrom()[0][0]);
			assertEquals("Informe mensual", informe.getAsunto());
			assertEquals(protocolo, "Te envío el informe", informe.getContenido().trim());
			assertEquals(1, informe.getAdjuntos().size());
			// Attachments are keyed by file name and hold the raw bytes.
			assertEquals("cifras", new String(informe.getAdjuntos().get("informe.txt"), StandardCharsets.UTF_8));
		}

		// Sender and subject match without regard to case: "JEFE@" matches the lowercase sender
		// and "informe" matches "Informe mensual". With true both must match, so the other sender
		// gives 0 below. With false either one is enough, so the same filter gives 2: one message
		// matches on subject and the other on sender.
		Filtro deJefeSobreInforme = new Filtro("JEFE@", true, "informe");
		assertEquals(1, lectura(Correo.protocolo_lectura_IMAP).leer(Correo.carpeta_INBOX, deJefeSobreInforme).size());
		assertEquals(0, lectura(Correo.protocolo_lectura_IMAP).leer(Correo.carpeta_INBOX,
				new Filtro("otro@", true, "informe")).size());
		assertEquals(2, lectura(Correo.protocolo_lectura_IMAP).leer(Correo.carpeta_INBOX,
				new Filtro("otro@", false, "informe")).size());

		Correo reenvio = envio("ana@prueba.es");
		reenvio.ponerTo(Correo.tipoTo_TO, "marta@prueba.es");
		// Forwarding prefixes the subject with "RV: " and attaches the original message as a
		// message/rfc822 part.
		assertEquals(1, lectura(Correo.protocolo_lectura_IMAP).reenviar(Correo.carpeta_INBOX,
				Correo.modo_lectura_SOLO_LEER, deJefeSobreInforme, null, reenvio, false).size());
		MimeMessage reenviado = recibidos("marta@prueba.es", "RV:").get(0);
		assertEquals("RV: Informe mensual", reenviado.getSubject());
		Part original = parte((Multipart) reenviado.getContent(), "message/rfc822");
		assertEquals("Informe mensual", ((Message) original.getContent()).getSubject());

		assertEquals(1, lectura(Correo.protocolo_lectura_IMAP).responder(Correo.carpeta_INBOX,
				Correo.modo_lectura_SOLO_LEER, deJefeSobreInforme, null, envio("ana@prueba.es"), false, false).size());
		MimeMessage respuesta = recibidos("jefe@empresa.es", "Re:").get(0);
		assertEquals("Re: Informe mensual", respuesta.getSubject());
		assertEquals("[jefe@empresa.es]", Arrays.toString(respuesta.getAllRecipients()));

		// With the last flag true, the reply goes to all: the original sender and the replying
		// mailbox in To, and the original Cc recipient kept in Cc.
		lectura(Correo.protocolo_lectura_IMAP).responder(Correo.carpeta_INBOX, Correo.modo_lectura_SOLO_LEER,
				deJefeSobreInforme, null, envio("ana@prueba.es"), false, true);
		MimeMessage aTodos = recibidos("luis@prueba.es", "Re:").get(0);
		assertEquals("Re: Informe mensual", aTodos.getSubject());
		assertEquals("[jefe@empresa.es, ana@prueba.es]",
				Arrays.toString(aTodos.getRecipients(Message.RecipientType.TO)));
		assertEquals("[luis@prueba.es]", Arrays.toString(aTodos.getRecipients(Message.RecipientType.CC)));

		// Un mensaje sin remitente pasa por el filtro del remitente; uno con el buzón en copia oculta, sin To, se responde a todos
		Correo sinRemite = new Correo("127.0.0.1", smtp);
		sinRemite.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
		sinRemite.ponerAsunto("Sin remite");
		assertNull(sinRemite.enviar());
		assertEquals(1, lectura(Correo.protocolo_lectura_IMAP).leer(Correo.carpeta_INBOX,
				new Filtro("nadie@", false, "Sin remite")).size());
		Correo oculta = envio("jefe@empresa.es");
		oculta.ponerTo(Correo.tipoTo_CO, "ana@prueba.es");
		oculta.ponerAsunto("Copia oculta");
		assertNull(oculta.enviar());
		// A null sender in the filter leaves only the subject to match; with no To header, the
		// reply-to-all still reaches the sender.
		assertEquals(1, lectura(Correo.protocolo_lectura_IMAP).responder(Correo.carpeta_INBOX,
				Correo.modo_lectura_SOLO_LEER, new Filtro(null, true, "Copia oculta"), null, envio("ana@prueba.es"), false,
				true).size());
		assertEquals("Re: Copia oculta", recibidos("jefe@empresa.es", "Re: Copia").get(0).getSubject());
	}

	/**
	 * The timeout makes a stalled TLS handshake fail the test instead of blocking it.
	 */
	@Test(timeout = 20000)
	public void enviaPorSmtpsASuPuerto() throws Exception {
		int smtps = puertoLibre();
		GreenMail seguro = new GreenMail(new ServerSetup(smtps, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		seguro.start();
		// The current default context is kept so the finally block can restore it for later tests.
		SSLContext antes = SSLContext.getDefault();
		// El certificado de prueba de GreenMail no es de confianza: el cliente los acepta todos durante la prueba
		SSLContext confiado = SSLContext.getInstance("TLS");
		confiado.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] cadena, String tipo) {
			}

			public void checkServerTrusted(X509Certificate[] cadena, String tipo) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		SSLContext.setDefault(confiado);
		try {
			Correo correo = new Correo("127.0.0.1", smtps);
			correo.setProtocoloEnvio(Correo.protocolo_envio_SMTPS);
			correo.ponerFrom("remite@prueba.es");
			correo.ponerTo(Correo.tipoTo_TO, "ana@prueba.es");
			correo.ponerAsunto("Seguro");
			assertNull(correo.enviar());
			assertEquals("Seguro", seguro.getReceivedMessages()[0].getSubject());
		} finally {
			// Restored even when an assertion fails, so the trust-all context never outlives this
			// test.
			SSLContext.setDefault(antes);
			seguro.stop();
		}
	}

	@Test
	public void marcaBorraYMueveLosLeidos() throws Exception {
		buzon();
		ImapHostManager buzones = greenMail.getManagers().getImapHostManager();
		// The destination folder is created directly on the server so the move below has a target.
		MailFolder archivo = buzones.createMailbox(ana, "Archivo");
		MailFolder entrada = buzones.getInbox(ana);

		lectura(Correo.protocolo_lectura_IMAP).leer(Correo.carpeta_INBOX, Correo.modo_lectura_MARCAR_LEIDO,
				new Filtro(null, true, "Hola"), null);
		// Only the message whose subject is "Hola" may carry the SEEN flag.
		for (StoredMessage m : entrada.getMessages()) {
			assertEquals(m.getMimeMessage().getSubject().equals("Hola"), m.isSet(Flags.Flag.SEEN));
		}

		lectura(Correo.protocolo_lectura_IMAP).leer(Correo.carpeta_INBOX, Correo.modo_lectura_MOVER,
				new Filtro(null, true, "Informe"), "Archivo");
		// Moving the report leaves one of the two messages in the inbox.
		assertEquals(1, entrada.getMessageCount());
		assertEquals("Informe mensual", archivo.getMessages().get(0).getMimeMessage().getSubject());

		// A null filter matches every remaining message, so the inbox ends empty.
		lectura(Correo.protocolo_lectura_IMAP).leer(Correo.carpeta_INBOX, Correo.modo_lectura_BORRAR, null, null);
		assertEquals(0, entrada.getMessageCount());
	}
}
