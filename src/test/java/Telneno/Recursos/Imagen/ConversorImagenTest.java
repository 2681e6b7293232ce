/*
 * Runs ConversorImagen on real files in a temporary folder. It covers conversion between PNG and
 * JPEG in four resizing modes, the error messages for an unknown format and for non-image input,
 * and the reading of EXIF, GPS and XMP metadata. Source images are drawn in memory and written
 * with ImageIO. Results are checked with ConversorImagen.getDimension and with ImageIO readers.
 * The metadata test builds its JPEG with Commons Imaging rewriters, so the fields ConversorImagen
 * must find are known in advance.
 */
package Telneno.Recursos.Imagen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.fieldtypes.FieldType;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputField;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConversorImagenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a solid orange RGB PNG of the given size. The file name is fixed and
	 * TemporaryFolder.newFile fails if the file already exists, so a test can call this only once.
	 */
	private File png(int ancho, int alto) throws Exception {
		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = imagen.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, ancho, alto);
		g.dispose();
		File f = tmp.newFile("origen.png");
		ImageIO.write(imagen, "png", f);
		return f;
	}

	@Test
	public void convierteYRedimensionaManteniendoLaProporcion() throws Exception {
		// The source is 100 wide and 200 high; getDimension returns width first, then height.
		String origen = png(100, 200).getPath();
		String destino = new File(tmp.getRoot(), "destino.jpg").getPath();
		// Setting the width to 128 scales by 1.28, so the height becomes 256.
		ConversorImagen.convertir(origen, destino, ConversorImagen.TIPO_DESTINO_JPG,
				ConversorImagen.TIPO_TAMAÑO_ANCHO, 128);
		assertArrayEquals(new int[] { 128, 256 }, ConversorImagen.getDimension(destino));
		// The format is detected from the file content through ImageIO, not from the extension.
		assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(new File(destino))).next()
				.getFormatName().toUpperCase());

		ConversorImagen.convertir(origen, destino, ConversorImagen.TIPO_DESTINO_JPG,
				ConversorImagen.TIPO_TAMAÑO_ALTO, 50);
		assertArrayEquals(new int[] { 25, 50 }, ConversorImagen.getDimension(destino));
		// The destination keeps its .jpg name while PNG data is written into it, and the following
		// dimensions are read from that PNG content.
		ConversorImagen.convertir(origen, destino, ConversorImagen.TIPO_DESTINO_PNG,
				ConversorImagen.TIPO_TAMAÑO_PORCENTAJE, 30);
		// 30 percent of 100 by 200 gives 30 by 60.
		assertArrayEquals(new int[] { 30, 60 }, ConversorImagen.getDimension(destino));
		ConversorImagen.convertir(origen, destino, ConversorImagen.TIPO_DESTINO_PNG,
				ConversorImagen.TIPO_TAMAÑO_ORIGINAL, 0);
		assertArrayEquals(new int[] { 100, 200 }, ConversorImagen.getDimension(destino));

		// listarFormatos returns groups separated by "|", with each format name followed by a
		// middle dot. png must appear in the first group and jpg in the second.
		String[] formatos = ConversorImagen.listarFormatos().split("\\|");
		assertTrue(formatos[0].contains("png\u00b7"));
		assertTrue(formatos[1].contains("jpg\u00b7"));
	}

	@Test
	public void pngConTransparenciaAJpegOpaco() throws Exception {
		File origen = tmp.newFile("alfa.png");
		// A new ARGB image is fully transparent, because its pixels start at zero.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", origen);
		String destino = new File(tmp.getRoot(), "alfa.jpg").getPath();
		ConversorImagen.convertir(origen.getPath(), destino, ConversorImagen.TIPO_DESTINO_JPG,
				ConversorImagen.TIPO_TAMAÑO_ANCHO, 20);
		// Halving the width from 40 to 20 halves the height from 20 to 10.
		assertArrayEquals(new int[] { 20, 10 }, ConversorImagen.getDimension(destino));
		// The JPEG that is written has no alpha channel, even though the source had one.
		assertFalse(ImageIO.read(new File(destino)).getColorModel().hasAlpha());
		try {
			// An unknown destination type fails with an IOException naming that type; the test
			// compares the exact message text.
			ConversorImagen.convertir(origen.getPath(), destino, "xyz", ConversorImagen.TIPO_TAMAÑO_ORIGINAL, 0);
			fail("debía fallar");
		} catch (IOException e) {
			assertEquals("No se puede escribir la imagen en formato xyz", e.getMessage());
		}
		File texto = tmp.newFile("nota.txt");
		Files.write(texto.toPath(), "no es una imagen".getBytes(StandardCharsets.US_ASCII));
		try {
			// Plain text is rejected with the same message whether only its dimensions are read or
			// a conversion is attempted.
			ConversorImagen.getDimension(texto.getPath());
			fail("debía fallar");
		} catch (IOException e) {
			assertEquals("Formato de imagen no reconocido", e.getMessage());
		}
		try {
			ConversorImagen.convertir(texto.getPath(), destino, ConversorImagen.TIPO_DESTINO_PNG,
					ConversorImagen.TIPO_TAMAÑO_ORIGINAL, 0);
			fail("debía fallar");
		} catch (IOException e) {
			assertEquals("Formato de imagen no reconocido", e.getMessage());
		}
	}

	@Test
	public void metadatosXmpYCoordenadasGps() throws Exception {
		File origen = png(40, 30);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The image is re-encoded as JPEG in memory, because the EXIF and XMP rewriters below work
		// on JPEG data.
		ImageIO.write(ImageIO.read(origen), "jpg", jpeg);
		TiffOutputSet exif = new TiffOutputSet();
		// Commons Imaging takes longitude first and latitude second; getCoordenadasGPS is expected
		// to return them the other way round.
		exif.setGPSInDegrees(-3.7038, 40.4168);
		// Una resolución escrita como texto: su etiqueta no tiene descripción
		exif.getOrCreateRootDirectory().add(new TiffOutputField(TiffTagConstants.TIFF_TAG_XRESOLUTION, FieldType.ASCII,
				3, "72\0".getBytes(StandardCharsets.US_ASCII)));
		ByteArrayOutputStream conExif = new ByteArrayOutputStream();
		// The lossless update adds the EXIF set without re-encoding the image data.
		new ExifRewriter().updateExifMetadataLossless(jpeg.toByteArray(), conExif, exif);
		File foto = new File(tmp.getRoot(), "foto.jpg");
		try (OutputStream out = new FileOutputStream(foto)) {
			// The XMP packet is added to the JPEG that already carries EXIF as foto.jpg is
			// written; its CreatorTool value is looked up further down.
			new JpegXmpRewriter().updateXmpXml(conExif.toByteArray(), out,
					"<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
							+ "<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">"
							+ "<xmp:CreatorTool>Telneno</xmp:CreatorTool></rdf:Description></rdf:RDF></x:xmpmeta>");
		}

		// The result holds latitude at index 0 and longitude at index 1.
		double[] gps = ConversorImagen.getCoordenadasGPS(foto.getPath());
		assertEquals(40.4168, gps[0], 0.0001);
		assertEquals(-3.7038, gps[1], 0.0001);
		// Keys have the form "[directory][tag]". With false, the JPEG and GPS fields are already
		// present, and the width value begins with the pixel count, so only its first word is
		// compared. The XMP field is checked only with true and through getMetadatosXMP.
		Hashtable<String, String> comunes = ConversorImagen.getMetadatos(foto.getPath(), false);
		assertEquals("40", comunes.get("[JPEG][Image Width]").split(" ")[0]);
		assertTrue(comunes.containsKey("[GPS][GPS Latitude]"));
		Hashtable<String, String> todos = ConversorImagen.getMetadatos(foto.getPath(), true);
		assertEquals("Telneno", todos.get("[XMP][xmp:CreatorTool]"));
		assertEquals("Telneno", ConversorImagen.getMetadatosXMP(foto.getPath()).get("[XMP][xmp:CreatorTool]"));
		// The plain PNG has no GPS data, and the result is 0, 0 rather than an error.
		assertArrayEquals(new double[] { 0, 0 }, ConversorImagen.getCoordenadasGPS(origen.getPath()), 0);
	}
}
