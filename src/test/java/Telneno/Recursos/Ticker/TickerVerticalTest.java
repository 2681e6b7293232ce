/*
 * Checks the script lines that TickerVertical.generarHtml produces, both with and without
 * settings, how messages are aligned and escaped, and the script path from dameJs, which must
 * exist under the web app.
 */
package Telneno.Recursos.Ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class TickerVerticalTest {

	@Test
	public void generaLosGlobalesYUnMensajePorEntrada() {
		TickerVertical ticker = new TickerVertical(300, 60, "#ffffee", 800, 900);
		// Alignment codes: -1 is left, 0 center and 1 right; the check below shows that 2 gives a
		// div with no align.
		ticker.nuevoMensaje("Uno", -1);
		ticker.nuevoMensaje("Dos", 0);
		ticker.nuevoMensaje("Tres", 1);
		Vector<?> html = ticker.generarHtml();
		assertEquals("[<script language=\"JavaScript\">, anchoTicker=300, altoTicker=60, colorFondoTicker=\"#ffffee\", "
				+ "velocidadDentroTicker=800, velocidadFueraTicker=900, "
				+ "contenidosTicker[0]='<div align=\"left\">Uno</div>', "
				+ "contenidosTicker[1]='<div align=\"center\">Dos</div>', "
				+ "contenidosTicker[2]='<div align=\"right\">Tres</div>', ticker(), </script>]", html.toString());
		// Without constructor values no globals are written, only the call to ticker().
		assertEquals("[<script language=\"JavaScript\">, ticker(), </script>]", new TickerVertical().generarHtml().toString());
		TickerVertical citas = new TickerVertical();
		citas.nuevoMensaje("L'Hospitalet\nBarcelona", 2);
		// Index 1 is the first message, because index 0 is the opening script tag. The apostrophe
		// and the newline are escaped for the single-quoted string.
		assertEquals("contenidosTicker[0]='<div >L\\'Hospitalet\\nBarcelona</div>'", citas.generarHtml().get(1));

		String js = TickerVertical.dameJs();
		assertEquals("<script src=\"../telneno/recursos/ticker/tickerVertical.js\" type=\"text/javascript\"></script>", js);
		// The relative path returned by dameJs must match a real file under src/main/webapp.
		assertTrue(new File("src/main/webapp/telneno/recursos/ticker/tickerVertical.js").isFile());
	}
}
