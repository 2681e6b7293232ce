/*
 * Tests Transferencias, TransferenciasFTP, ApacheUpload and HttpMultiPartPost against a Jetty
 * context and an embedded Apache FtpServer. Both servers are started before each test and stopped
 * after it. Requests from the Web helper reach the Operaciones servlet, which chooses an operation
 * from the path after /op and writes the results into the response for the test to check. Jetty
 * creates the servlet, so it shares state with the test only through the static fields: the folder
 * it saves into, the FTP port and the last Transferencias it built.
 */
package Telneno.Recursos.Transferencias;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Telneno.Recursos.Transferencias.upload.apacheupload.ApacheUpload;
import ayuda.Web;

public class TransferenciasTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These fields are static because Jetty, not the test, creates the servlet; arranca sets them
	 * before any request.
	 */
	static File carpeta;
	static int puertoFtp;
	/**
	 * This is set before any path branch runs, so it holds the object even if the operation after
	 * it fails. operacionesConFicherosLocales reuses it.
	 */
	static Transferencias ultima;

	private Web web;
	private FtpServer ftp;
	private File raizFtp;

	/** Un servlet de la aplicación que recibe, comprueba y guarda lo subido, o baja un fichero. */
	public static class Operaciones extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			try {
				if (req.getPathInfo().equals("/campo")) {
					// El fichero subido pasa a una columna, que el driver lee después; una columna nula baja vacía
					ApacheUpload subida = new ApacheUpload();
					subida.initialize(getServletConfig(), req, resp);
					subida.upload();
					// A one-element array lets the lambda below store the stream it receives.
					final InputStream[] columna = new InputStream[1];
					ResultSet fila = (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(),
							new Class<?>[] { ResultSet.class }, (proxy, metodo, args) -> {
								if (metodo.getName().equals("updateBinaryStream")) {
									// The second argument of updateBinaryStream is the stream to
									// be stored in the column.
									columna[0] = (InputStream) args[1];
								}
								return null;
							});
					subida.getFiles().getFile(0).fileToField(fila, "datos");
					// The byte count of the captured stream shows whether the whole upload reached
					// the column.
					resp.setHeader("X-Columna", String.valueOf(IOUtils.toByteArray(columna[0]).length));
					subida.downloadField(fila, "datos", "text/plain", "vacio.txt");
					return;
				}
				Transferencias t = new Transferencias(getServletConfig(), req, resp);
				ultima = t;
				if (req.getPathInfo().equals("/bajar")) {
					// This mode sends the file as an attachment under the name given to
					// bajarDirecto, which bajaElFicheroComoAdjunto checks.
					t.inicializarBajarDirecto(Transferencias.modoBajar_Solicitar);
					t.bajarDirecto(carpeta + "/informe.txt", "text/plain", "mi copia.txt");
					return;
				}
				// This must come before getWriter, because a servlet writer keeps the encoding
				// that was set when it was obtained.
				resp.setCharacterEncoding(Charset.defaultCharset().name());
				PrintWriter out = resp.getWriter();
				if (req.getPathInfo().equals("/eco")) {
					// 57 bytes de cabecera: la ñ ocupa los bytes 4095-4096 y la ó los 8191-8192
					out.print(req.getHeader("Authorization") + "|" + t.getParameter("campo") + "|"
							+ t.getNombreArchivo("fichero") + "|" + t.getTamanoArchivo("fichero") + "|"
							+ String.format("%4038s", "") + "ñ" + String.format("%4094s", "") + "ó fin");
					return;
				}
				if (req.getPathInfo().equals("/mixto")) {
					// The host, port, user and password match the FTP server started in arranca.
					t.inicializarFtp("127.0.0.1", puertoFtp, "ftp", "clave");
					// The test expects "1" here for its single file, and expects that file in the
					// FTP folder subidas rather than in carpeta.
					out.print(t.subirMixto(carpeta.getPath(), true, "subidas"));
					return;
				}
				out.println("nombre=" + t.getParameter("nombre"));
				out.println("colores=" + Arrays.toString(t.getParameterValues("color")));
				// The document field is a .pdf and anexo is empty, so only documento is listed
				// against the allowed "txt".
				out.println("extensiones=" + Collections.list(t.verificarExtensiones(new String[] { "txt" }, false)));
				// documento has 15 bytes, above 10, and anexo has 0, below 1, so both fields are
				// listed.
				out.println("tamanos=" + Collections.list(t.verificarTamanos(1, 10, true)));
				out.println("ext=" + t.getExtensionArchivo("documento") + " tam=" + t.getTamanoArchivo("documento"));
				// The count is 1, and the file is saved under the last part of its Windows-style
				// path, informe.pdf.
				out.println("guardados=" + t.subirDirecto(carpeta.getPath(), true));
			} catch (Exception e) {
				// Any failure is wrapped so that it leaves service as the declared IOException.
				throw new IOException(e);
			}
		}
	}

	@Before
	public void arranca() throws Exception {
		// The folder is new for each test and sits inside the temporary folder that is removed
		// afterwards.
		carpeta = tmp.newFolder("servidor");
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.addServlet(Operaciones.class, "/op/*");
		web = new Web(contexto);
		web.server.start();

		raizFtp = tmp.newFolder("ftp");
		FtpServerFactory servidor = new FtpServerFactory();
		ListenerFactory escucha = new ListenerFactory();
		escucha.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back after start.
		escucha.setPort(0);
		servidor.addListener("default", escucha.createListener());
		UserManager usuarios = new PropertiesUserManagerFactory().createUserManager();
		BaseUser usuario = new BaseUser();
		usuario.setName("ftp");
		usuario.setPassword("clave");
		usuario.setHomeDirectory(raizFtp.getPath());
		// WritePermission lets the user create folders, upload and delete under raizFtp.
		usuario.setAuthorities(Collections.singletonList(new WritePermission()));
		usuarios.save(usuario);
		servidor.setUserManager(usuarios);
		ftp = servidor.createServer();
		ftp.start();
		// The cast to DefaultFtpServer gives access to the port that was actually bound.
		puertoFtp = ((DefaultFtpServer) ftp).getListener("default").getPort();
	}

	@After
	public void para() throws Exception {
		ftp.stop();
		web.close();
	}

	private String[][] formulario() {
		// The repeated "color" key sends two values, which getParameterValues returns in order.
		return new String[][] { { "nombre", "Ana" }, { "color", "rojo" }, { "color", "azul" } };
	}

	@Test
	public void recibeCompruebaYGuardaLaSubida() throws Exception {
		String respuesta = web.multipart("/op/subir", formulario(), new String[][] {
				{ "documento", "C:\\datos\\informe.pdf", "contenido largo" }, { "anexo", "", "" } }).texto();
		assertTrue(respuesta, respuesta.contains("nombre=Ana\n"));
		assertTrue(respuesta, respuesta.contains("colores=[rojo, azul]\n"));
		assertTrue(respuesta, respuesta.contains("extensiones=[documento]\n"));
		assertTrue(respuesta, respuesta.contains("tamanos=[documento, anexo]\n"));
		assertTrue(respuesta, respuesta.contains("ext=pdf tam=15\n"));
		assertTrue(respuesta, respuesta.contains("guardados=1\n"));
		assertEquals("contenido largo", new String(Files.readAllBytes(new File(carpeta, "informe.pdf").toPath()),
				StandardCharsets.UTF_8));
		// Only informe.pdf was written; the empty anexo left nothing in the folder.
		assertEquals(1, carpeta.list().length);
	}

	@Test
	public void bajaElFicheroComoAdjunto() throws Exception {
		Files.write(new File(carpeta, "informe.txt").toPath(), "línea 1\n".getBytes(StandardCharsets.UTF_8));
		Web.Respuesta r = web.get("/op/bajar");
		assertEquals(200, r.estado);
		assertEquals("attachment; filename=\"mi copia.txt\"", r.cabecera("Content-Disposition"));
		// startsWith is used because a charset may follow the type.
		assertTrue(r.cabecera("Content-Type").startsWith("text/plain"));
		assertEquals("línea 1\n", r.texto());
	}

	@Test
	public void ficheroAUnaColumnaYColumnaNulaAlNavegador() throws Exception {
		Web.Respuesta r = web.multipart("/op/campo", new String[0][],
				new String[][] { { "datos", "grande.bin", String.format("%20000s", "") } });
		assertEquals(200, r.estado);
		assertEquals("20000", r.cabecera("X-Columna"));
		assertEquals("attachment; filename=\"vacio.txt\"", r.cabecera("Content-Disposition"));
		assertEquals(0, r.bytes.length);
	}

	@Test
	public void operacionesConFicherosLocales() throws Exception {
		// The response is ignored; the request only leaves a Transferencias in ultima so its
		// methods can be called directly.
		web.get("/op/nada");
		Transferencias t = ultima;
		String base = carpeta.getPath();
		// With the last flag false, a missing path reports false and is not created; with true it
		// is created, nested parts included.
		assertFalse(t.comprobarPathDirecto(base + "/sub/dir", true, false));
		assertTrue(t.comprobarPathDirecto(base + "/sub/dir", true, true));
		assertTrue(new File(base, "sub/dir").isDirectory());
		Files.write(new File(base, "a.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		t.copiarFicheroDirecto(base, true, "a.txt", base + "/sub", true, "b.txt");
		assertEquals("abc", new String(Files.readAllBytes(new File(base, "sub/b.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(t.comprobarFicheroDirecto(base + "/sub", true, "b.txt"));

		// The listing order is not fixed, so the array is sorted before comparing.
		String[] todos = t.listarDirectorioDirecto(base + "/sub", true, Transferencias.filtroLista_TODOS);
		Arrays.sort(todos);
		assertArrayEquals(new String[] { "b.txt", "dir" }, todos);
		assertArrayEquals(new String[] { "dir" },
				t.listarDirectorioDirecto(base + "/sub", true, Transferencias.filtroLista_DIRECTORIOS));
		Fichero[] ficheros = t.listarDirectorioDirectoExtendido(base + "/sub", true, Transferencias.filtroLista_ARCHIVOS);
		assertEquals(1, ficheros.length);
		assertEquals("b.txt", ficheros[0].getNombre());
		assertEquals(3, ficheros[0].getSize());
		assertFalse(ficheros[0].isDirectorio());

		assertTrue(t.borrarDirecto(base + "/sub", true, "b.txt"));
		assertFalse(new File(base, "sub/b.txt").exists());
		// A missing folder gives null, not an empty array.
		assertNull(t.listarDirectorioDirecto(base + "/noExiste", true, Transferencias.filtroLista_TODOS));
	}

	@Test
	public void operacionesFtp() throws Exception {
		File origen = new File(carpeta, "datos.bin");
		// Byte 255 shows whether the content survives the FTP round trip unchanged.
		Files.write(origen.toPath(), new byte[] { 0, 1, 2, (byte) 255 });
		TransferenciasFTP t = new TransferenciasFTP("127.0.0.1", puertoFtp, "ftp", "clave");
		// true creates docs under the FTP user's home if it is missing.
		assertTrue(t.comprobarPathFtp("docs", true));
		t.subirFtp(origen.getPath(), "docs");
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, Files.readAllBytes(new File(raizFtp, "docs/datos.bin").toPath()));
		assertArrayEquals(new String[] { "datos.bin" }, t.listarDirectorioFtp("docs", TransferenciasFTP.filtroLista_ARCHIVOS));
		assertTrue(t.comprobarFicheroFtp("docs", "datos.bin"));
		assertFalse(t.comprobarFicheroFtp("docs", "otro.bin"));

		File bajado = new File(carpeta, "bajado.bin");
		t.bajarFtp(bajado.getPath(), "docs", "datos.bin");
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, Files.readAllBytes(bajado.toPath()));
		// The stream form is closed by the try block.
		try (InputStream in = t.bajarFtp("docs", "datos.bin")) {
			assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, IOUtils.toByteArray(in));
		}

		assertTrue(t.comprobarPathFtp("copias", true));
		t.copiarFicheroFtp("docs", "datos.bin", "copias", "copia.bin");
		assertTrue(t.comprobarFicheroFtp("copias", "copia.bin"));
		assertTrue(t.borrarFtp("docs", "datos.bin"));
		assertFalse(new File(raizFtp, "docs/datos.bin").exists());
		// Unlike the local listing, an empty FTP folder gives an empty array.
		assertEquals(0, t.listarDirectorioFtp("docs", TransferenciasFTP.filtroLista_TODOS).length);
		try {
			t.listarDirectorioFtpExtendido("noExiste", TransferenciasFTP.filtroLista_TODOS);
			fail("debía fallar el listado");
		} catch (Exception e) {
			// 550 is the FTP server's reply for the missing folder, carried into the message.
			assertEquals("Path FTP erróneo - Código Respuesta: 550", e.getMessage());
		}
	}

	@Test
	public void clienteMultiparteConAutenticacion() throws Exception {
		File fichero = new File(carpeta, "foto.jpg");
		Files.write(fichero.toPath(), new byte[1234]);
		// The user and password produce the Authorization header that /op/eco echoes first.
		HttpMultiPartPost post = new HttpMultiPartPost(web.url("/op/eco"), "usuario", "secreto");
		post.addCampo("campo", "valor del campo");
		post.addFichero("fichero", fichero.getPath(), "image/jpeg");
		assertEquals("Basic dXN1YXJpbzpzZWNyZXRv|valor del campo|foto.jpg|1234|" + String.format("%4038s", "") + "ñ"
				+ String.format("%4094s", "") + "ó fin",
				post.enviar());
		HttpMultiPartPost sinFichero = new HttpMultiPartPost(web.url("/op/eco"));
		// addFichero accepts a missing file; the failure comes later from enviar, and its message
		// names the file.
		sinFichero.addFichero("fichero", new File(carpeta, "noExiste.jpg").getPath());
		try {
			sinFichero.enviar();
			fail("debía fallar sin el fichero");
		} catch (FileNotFoundException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("noExiste.jpg"));
		}
	}

	@Test
	public void subidaMixtaPasaPorFtp() throws Exception {
		// The target folder must exist in the FTP root before the upload.
		new File(raizFtp, "subidas").mkdir();
		String respuesta = web.multipart("/op/mixto", formulario(),
				new String[][] { { "documento", "nota.txt", "texto de la nota" } }).texto();
		assertEquals("1", respuesta);
		assertEquals("texto de la nota", new String(Files.readAllBytes(new File(raizFtp, "subidas/nota.txt").toPath()),
				StandardCharsets.UTF_8));
		// The file ends up only in the FTP folder and not in carpeta as well.
		assertFalse(new File(carpeta, "nota.txt").exists());
	}
}
