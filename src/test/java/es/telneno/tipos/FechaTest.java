/*
 * Checks Fecha objects from FechaFactoria for both database kinds. It covers null and invalid
 * dates, the weekday, the text form and date arithmetic. Ages in days must ignore the time of day
 * and daylight-saving changes.
 */
package es.telneno.tipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

public class FechaTest {

	private static Fecha fecha(int tipoBD, String valor) {
		Fecha f = FechaFactoria.getInstance(tipoBD);
		f.setValue(valor);
		return f;
	}

	@Test
	public void fechasDeOracleYDb2ConSusFechasNulas() {
		Fecha oracle = FechaFactoria.getInstance();
		assertTrue(oracle instanceof FechaOracle);
		assertTrue(oracle.esNula());
		assertFalse(oracle.esValida());
		Fecha db2 = FechaFactoria.getInstance(FechaFactoria.BD_TIPO_AS400);
		assertTrue(db2 instanceof FechaDB2400);
		assertTrue(db2.esNula());
		assertTrue(db2.esValida());
		assertEquals("01-01-0001", db2.toString());

		Fecha bisiesto = fecha(FechaFactoria.BD_TIPO_ORACLE, "29-02-2024");
		assertTrue(bisiesto.esValida());
		assertFalse(bisiesto.esNula());
		assertEquals(Fecha.JUEVES, bisiesto.getDiaSemana());
		assertEquals("29-02-2024", bisiesto.toString());

		// 29 February 2023 does not exist, so setValue leaves the date null, and each kind prints
		// its own null form.
		Fecha invalida = fecha(FechaFactoria.BD_TIPO_ORACLE, "29-02-2023");
		assertTrue(invalida.esNula());
		assertEquals("", invalida.toString());
		Fecha invalidaDb2 = fecha(FechaFactoria.BD_TIPO_AS400, "29-02-2023");
		assertTrue(invalidaDb2.esNula());
		assertEquals("01-01-0001", invalidaDb2.toString());
	}

	@Test
	public void sumaRestaYEdades() {
		Fecha enero = fecha(FechaFactoria.BD_TIPO_ORACLE, "31-01-2024");
		// One month after 31 January lands on the last day of February, the 29th in 2024. The
		// later toString check shows that suma and resta leave the original unchanged.
		assertEquals("29-02-2024", enero.suma(Fecha.MES, 1).toString());
		assertEquals("01-02-2024", enero.suma(Fecha.DIA, 1).toString());
		assertEquals("31-12-2023", enero.resta(Fecha.DIA, 31).toString());
		assertEquals("31-01-2024", enero.toString());

		Fecha nacimiento = fecha(FechaFactoria.BD_TIPO_ORACLE, "15-06-2000");
		assertEquals(23, nacimiento.edadEnAnyos(fecha(FechaFactoria.BD_TIPO_ORACLE, "14-06-2024")));
		Fecha cumple = fecha(FechaFactoria.BD_TIPO_ORACLE, "15-06-2024");
		assertEquals(24, nacimiento.edadEnAnyos(cumple));
		assertEquals(24, cumple.edadEnAnyos(nacimiento));
		assertEquals(288, nacimiento.edadEnMeses(cumple));
		// 24 years are 288 months. 8766 days are 24 × 365 plus the six 29 Februaries from 2004 to
		// 2024.
		assertEquals(8766, nacimiento.edadEnDias(cumple));
	}

	@Test
	public void diasSinHorasNiCambioDeHora() {
		TimeZone antes = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		try {
			Fecha conHora = fecha(FechaFactoria.BD_TIPO_ORACLE, "15-06-2024");
			conHora.setHora(10);
			conHora.setMinuto(20);
			conHora.setSegundo(30);
			conHora.setMilisegundo(700);
			// A time of 10:20:30.700 still gives 10 whole days, not 9. March to April 2024 crosses
			// the Madrid spring clock change yet counts 31 days.
			assertEquals(10, conHora.edadEnDias(fecha(FechaFactoria.BD_TIPO_ORACLE, "25-06-2024")));
			assertEquals(31, fecha(FechaFactoria.BD_TIPO_ORACLE, "01-03-2024")
					.edadEnDias(fecha(FechaFactoria.BD_TIPO_ORACLE, "01-04-2024")));
		} finally {
			TimeZone.setDefault(antes);
		}
	}
}
