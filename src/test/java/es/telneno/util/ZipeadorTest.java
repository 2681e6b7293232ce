/*
 * Checks Zipeador between folders and archives. It compresses a folder, an empty folder and a
 * single relative file, and on extraction accented and spaced names become plain ones. Entries
 * that climb out of the target folder are rejected, and names are read as CP437 when the archive
 * lacks the UTF-8 mark. The last test extracts a RAR that rarAlmacenado and bloque build byte by
 * byte.
 */
package es.telneno.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipeadorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void comprimeYDescomprimeCambiandoLosAcentos() throws IOException {
		File origen = tmp.newFolder("origen");
		new File(origen, "sub").mkdir();
		Files.write(new File(origen, "sub/canción de año.txt").toPath(), "hola".getBytes(StandardCharsets.UTF_8));
		// The salida folder does not exist yet. The test expects comprimir to create it and to
		// store entries relative to the source folder, so sub/ is kept.
		File zip = new Zipeador(tmp.getRoot() + "/salida/datos.zip").comprimir(origen.getPath() + "/");
		assertTrue(zip.isFile());

		File destino = tmp.newFolder("destino");
		File[] ficheros = new Zipeador(zip.getPath()).descomprimir(destino.getPath());
		assertEquals(1, ficheros.length);
		// ó, ñ and spaces become o, n and underscores, so canción de año.txt is extracted as
		// cancion_de_ano.txt.
		File extraido = new File(destino, "sub/cancion_de_ano.txt");
		assertEquals(extraido.getCanonicalFile(), ficheros[0].getCanonicalFile());
		assertEquals("hola", new String(Files.readAllBytes(extraido.toPath()), StandardCharsets.UTF_8));

		// Un directorio vacío da un zip vacío; un fichero sin carpeta en el nombre está en el directorio actual
		File vacio = new Zipeador(tmp.getRoot() + "/vacio.zip").comprimir(tmp.newFolder("vacio").getPath());
		assertEquals(0, new Zipeador(vacio.getPath()).descomprimir(tmp.newFolder("nada").getPath()).length);
		// pom.xml is a path relative to the working directory.
		File pom = new Zipeador(tmp.getRoot() + "/pom.zip").comprimir("pom.xml");
		assertEquals("pom.xml", new Zipeador(pom.getPath()).descomprimir(tmp.newFolder("pom").getPath())[0].getName());
	}

	@Test
	public void rechazaEntradasFueraDelDestino() throws IOException {
		File zip = tmp.newFile("malo.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// ../fuera.txt would resolve to the temporary root, one level above destino.
			out.putNextEntry(new ZipEntry("../fuera.txt"));
			out.write(1);
		}
		File destino = tmp.newFolder("destino");
		try {
			new Zipeador(zip.getPath()).descomprimir(destino.getPath());
			fail("debía rechazar la entrada");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("fuera del directorio"));
		}
		assertTrue(!new File(tmp.getRoot(), "fuera.txt").exists());
	}

	@Test
	public void nombresDeZipSinMarcaUtf8EnCp437() throws IOException {
		File zip = tmp.newFile("antiguo.zip");
		// With a charset other than UTF-8, ZipOutputStream writes names in that charset without
		// the UTF-8 flag. Zipeador must then read them as CP437 to recover ú, ó and ñ.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("CP437"))) {
			out.putNextEntry(new ZipEntry("Música/canción año.txt"));
			out.write(1);
		}
		File destino = tmp.newFolder("destino");
		new Zipeador(zip.getPath()).descomprimir(destino.getPath());
		assertTrue(new File(destino, "Musica/cancion_ano.txt").isFile());
	}

	@Test
	public void descomprimeUnRarConSubcarpetas() throws IOException {
		byte[] datos = "contenido del rar\n".getBytes(StandardCharsets.US_ASCII);
		File rar = tmp.newFile("datos.rar");
		// Backslashes in the stored name must become folders, giving files/test/leeme.txt.
		Files.write(rar.toPath(), rarAlmacenado("files\\test\\leeme.txt", datos));
		File destino = tmp.newFolder("destino");
		File[] ficheros = new Zipeador(rar.getPath()).descomprimir(destino.getPath());
		assertEquals(1, ficheros.length);
		assertEquals(new File(destino, "files/test/leeme.txt").getCanonicalFile(), ficheros[0].getCanonicalFile());
		assertArrayEquals(datos, Files.readAllBytes(ficheros[0].toPath()));
	}

	/** Un archivo RAR 2.0 con un fichero sin comprimir (método "store"). */
	private static byte[] rarAlmacenado(String nombre, byte[] datos) {
		ByteArrayOutputStream rar = new ByteArrayOutputStream();
		// The archive is a fixed seven-byte leading sequence followed by three blocks written
		// through bloque. The file data follows the second block directly, and all multi-byte
		// fields are little-endian.
		rar.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 }, 0, 7);
		bloque(rar, ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0));
		byte[] nombreBytes = nombre.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(datos);
		// 32 plus the name length equals this 30-plus-name buffer and the two CRC bytes bloque
		// adds. datos.length appears twice and the data CRC32 once. The name is encoded as ASCII,
		// so other characters would become ?.
		bloque(rar, ByteBuffer.allocate(30 + nombreBytes.length).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + nombreBytes.length))
				.putInt(datos.length).putInt(datos.length).put((byte) 0).putInt((int) crc.getValue())
				.putInt(0x5A210000).put((byte) 20).put((byte) 0x30).putShort((short) nombreBytes.length)
				.putInt(0x20).put(nombreBytes));
		rar.write(datos, 0, datos.length);
		bloque(rar, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 0x7B).putShort((short) 0x4000).putShort((short) 7));
		return rar.toByteArray();
	}

	/** Escribe un bloque precedido del CRC (16 bits bajos del CRC32) de su cabecera. */
	private static void bloque(ByteArrayOutputStream rar, ByteBuffer cabecera) {
		byte[] bytes = cabecera.array();
		CRC32 crc = new CRC32();
		crc.update(bytes);
		// Only the low 16 bits of the CRC32 are kept, low byte first: a CRC of 0x1234ABCD writes
		// CD, then AB.
		rar.write((int) crc.getValue() & 0xFF);
		rar.write((int) (crc.getValue() >> 8) & 0xFF);
		rar.write(bytes, 0, bytes.length);
	}
}
