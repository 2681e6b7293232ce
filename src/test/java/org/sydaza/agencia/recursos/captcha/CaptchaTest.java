/*
 * Tests the two kinds of captcha. The first is an image captcha served at /captcha and checked on
 * form posts. The second is a set of logical (question) captchas from CaptchaLogicoFactoria,
 * including the cyclic letter series and the logical-captcha page answered with multipart posts.
 * Each web test keeps one Web session, so the GET that stores the captcha must come before the
 * posts that answer it. The correct answer is read from the session, or from the captcha object
 * itself.
 */
package org.sydaza.agencia.recursos.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;

import ayuda.Web;
import ayuda.Web.Respuesta;
import nl.captcha.Captcha;

public class CaptchaTest {

	private static final String FORM = "application/x-www-form-urlencoded";

	/** La respuesta correcta que guarda el captcha lógico. */
	static String respuesta(CaptchaLogico captcha) throws Exception {
		// The echo captcha's answer is its own question. Every other type keeps it in a private
		// field named respuesta, which is read by reflection. String.valueOf turns a non-text
		// value into text.
		if (captcha instanceof CaptchaLogicoEco) {
			return captcha.getPregunta();
		}
		// getDeclaredField looks only at the concrete class, so a type that inherits the field
		// from a parent would throw NoSuchFieldException here.
		Field campo = captcha.getClass().getDeclaredField("respuesta");
		campo.setAccessible(true);
		return String.valueOf(campo.get(captcha));
	}

	private static byte[] form(String cuerpo) {
		return cuerpo.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void captchaDeImagenComprobadoPorElFiltro() throws Exception {
		try (Web web = new Web()) {
			Respuesta imagen = web.get("/captcha");
			assertEquals("image/png", imagen.cabecera("Content-Type"));
			assertNotNull(ImageIO.read(new ByteArrayInputStream(imagen.bytes)));
			// This read works only because the GET above stored the Captcha under Captcha.NAME in
			// the same session the posts below reuse.
			String correcta = ((Captcha) web.sesion().getAttribute(Captcha.NAME)).getAnswer();

			assertTrue(web.post("/ejemplo/captcha", FORM, form("captcha=" + correcta)).texto()
					.contains("captchaValido=true"));
			// Appending "x" to the right answer must turn the result to false.
			assertTrue(web.post("/ejemplo/captcha", FORM, form("captcha=" + correcta + "x")).texto()
					.contains("captchaValido=false"));
			// A post without the captcha field is not rejected: it still reaches the servlet with
			// status 200, just marked invalid.
			Respuesta sinCampo = web.post("/ejemplo/captcha", FORM, form("otro=1"));
			assertEquals(200, sinCampo.estado);
			assertTrue(sinCampo.texto().contains("captchaValido=false"));
		}
	}

	@Test
	public void cadaTipoLogicoAceptaSuRespuestaYRechazaOtra() throws Exception {
		// Types 0 to 6 each must accept the answer padded with spaces, so surrounding blanks are
		// ignored. Each must also reject the answer with a trailing "9", and reject null.
		for (int tipo = 0; tipo <= 6; tipo++) {
			CaptchaLogico captcha = CaptchaLogicoFactoria.getInstance(tipo);
			assertNotNull(captcha.getPregunta());
			assertNotNull(captcha.getLiteralPregunta());
			String correcta = respuesta(captcha);
			assertTrue("tipo " + tipo, captcha.isCorrecto(" " + correcta + " "));
			assertFalse("tipo " + tipo, captcha.isCorrecto(correcta + "9"));
			assertFalse("tipo " + tipo, captcha.isCorrecto(null));
		}
		assertTrue(CaptchaLogicoFactoria.getInstance(CaptchaLogicoFactoria.TIPO_CAPTCHA_ECO) instanceof CaptchaLogicoEco);
		assertTrue(CaptchaLogicoFactoria.getInstance(
				CaptchaLogicoFactoria.TIPO_CAPTCHA_SERIE_CICLICA) instanceof CaptchaLogicoSerieCiclica);
	}

	@Test
	public void serieCiclicaRotaCadaTerminoUnaPosicion() throws Exception {
		for (int tipo : new int[] { CaptchaLogicoSerieCiclica.TIPO_SERIE_CICLICA_IZQUIERDA,
				CaptchaLogicoSerieCiclica.TIPO_SERIE_CICLICA_DERECHA }) {
			// With these arguments, the question plus the answer split into four terms of four
			// distinct letters from ABCDEFG, as the asserts below require.
			CaptchaLogico serie = new CaptchaLogicoSerieCiclica(tipo, 3, 4, "ABCDEFG");
			String[] terminos = (serie.getPregunta() + ", " + respuesta(serie)).split(", ");
			assertEquals(4, terminos.length);
			for (int i = 1; i < terminos.length; i++) {
				String anterior = terminos[i - 1];
				// For example, "ABCD" rotated left gives "BCDA", and rotated right gives "DABC"
				// (charAt(3) plus the first three). The right case assumes four-letter terms.
				String rotado = tipo == CaptchaLogicoSerieCiclica.TIPO_SERIE_CICLICA_IZQUIERDA
						? anterior.substring(1) + anterior.charAt(0)
						: anterior.charAt(3) + anterior.substring(0, 3);
				assertEquals(rotado, terminos[i]);
			}
			// With four distinct letters, each rotation produces a different term, so a series
			// that repeated one term could not pass the check above.
			assertEquals(4, terminos[0].chars().distinct().count());
		}
	}

	/**
	 * The 60-second timeout makes the test fail instead of blocking the run if the truncated
	 * multipart body below hangs.
	 */
	@Test(timeout = 60000)
	public void paginaDelCaptchaLogicoYRespuestaMultiparte() throws Exception {
		try (Web web = new Web()) {
			Respuesta pagina = web.get("/captchaLogico");
			assertTrue(pagina.cabecera("Content-Type").toLowerCase().contains("charset=utf-8"));
			CaptchaLogico captcha = (CaptchaLogico) web.sesion().getAttribute(CaptchaLogico.NAME);
			// The page must show the literal, then "<br>", then the question of the CaptchaLogico
			// this same GET stored in the session.
			assertTrue(pagina.texto().contains(captcha.getLiteralPregunta() + "<br>" + captcha.getPregunta()));

			// Each row holds field name, file name and content. The "<b>" in the name checks that
			// the echo is HTML-escaped. "contenido del fichero" is 21 ASCII characters, hence "(21
			// bytes)".
			String[][] fichero = { { "fichero", "<b>datos.txt", "contenido del fichero" } };
			String correcta = web.multipart("/ejemplo/captchaLogico",
					new String[][] { { "captcha", respuesta(captcha) } }, fichero).texto();
			assertTrue(correcta, correcta.contains("captchaValido=true"));
			assertTrue(correcta, correcta.contains("fichero=&lt;b&gt;datos.txt (21 bytes)"));
			String erronea = web.multipart("/ejemplo/captchaLogico",
					new String[][] { { "captcha", respuesta(captcha) + "9" } }, fichero).texto();
			assertTrue(erronea.contains("captchaValido=false"));

			// Un envío cortado, sin el delimitador final, no detiene el filtro; el error del servlet llega al cliente
			Respuesta cortada = web.post("/ejemplo/captchaLogico", "multipart/form-data; boundary=xyz",
					form("--xyz\r\nContent-Disposition: form-data; name=\"otro\"\r\n\r\nvalor"));
			assertEquals(500, cortada.estado);
		}
	}
}
