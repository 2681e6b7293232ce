/*
 * Checks Numero and Moneda: Spanish words for integers, decimals, negatives and feminine forms,
 * and Spanish formatting and parsing under any default locale. It also covers digit-limit
 * truncation of negative values and euro amounts in words and text.
 */
package es.telneno.tipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class NumeroTest {

	@Test
	public void numerosEnLetra() {
		assertEquals("uno ", new Numero(1).toLetra());
		assertEquals("veintiuno ", new Numero(21).toLetra());
		assertEquals("veintiuna ", new Numero(21).toLetra(Numero.sexo_FEMENINO));
		assertEquals("ciento uno ", new Numero(101).toLetra());
		assertEquals("mil doscientas treinta y cuatro ", new Numero(1234).toLetra(Numero.sexo_FEMENINO));
		assertEquals("un millón ", new Numero(1000000).toLetra());
		assertEquals("dos millones quinientos mil ", new Numero(2500000).toLetra());
		assertEquals("menos quince ", new Numero(-15).toLetra());
		// The expected strings keep the trailing spaces toLetra emits: one after an integer, two
		// after a decimal part.
		assertEquals("mil doscientos treinta y cuatro con cincuenta y seis  ", new Numero(1234.56).toLetra());
	}

	@Test
	public void formatoEspanolConCualquierLocale() throws Exception {
		Locale antes = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			assertEquals("1.234,56", new Numero(1234.56).toString());
			assertEquals("1,5", new Numero(1.5).toString());
			assertEquals("uno con cinco  ", new Numero(1.5).toLetra());
			assertEquals(1234.56, new Numero("1.234,56").doubleValor(), 0);
		} finally {
			Locale.setDefault(antes);
		}
		try {
			new Numero("12a");
			fail("debía rechazar el número");
		} catch (Exception e) {
			assertEquals("El formato es incorrecto", e.getMessage());
		}
	}

	@Test
	public void negativosAlVerificarYTruncarLaParteEntera() throws Exception {
		Numero truncado = new Numero(-12345.678);
		// Three integer digits and one decimal turn -12345.678 into -345.6. The high digits and
		// the extra decimals are dropped, not rounded, and the sign stays.
		truncado.verificayTransforma(Numero.trataNulo_NULL, 3, 1, Numero.trataNum_TRUNCAR);
		assertEquals(-345.6, truncado.doubleValor(), 0);
		Numero justo = new Numero(-123);
		// -123 has exactly three digits, so it passes unchanged even in exception mode; the minus
		// sign does not count as a digit.
		justo.verificayTransforma(Numero.trataNulo_EXCEPCION, 3, 0, Numero.trataNum_EXCEPCION);
		assertEquals(-123, justo.doubleValor(), 0);
	}

	@Test
	public void monedaEnLetraYFormato() {
		assertEquals("un euro con cincuenta céntimos ", new Moneda(1.5).toLetra());
		assertEquals("1,50 euros", new Moneda(1.5).toString());
		// 2.10 has no exact double, yet it must read diez céntimos. The next lines cover singular
		// forms, a negative below one euro and the de before whole millions.
		assertEquals("dos euros con diez céntimos ", new Moneda(2.10).toLetra());
		assertEquals("un euro con un céntimo ", new Moneda(1.01).toLetra());
		assertEquals("menos cero euros con cincuenta céntimos ", new Moneda(-0.5).toLetra());
		assertEquals("un millón de euros ", new Moneda(1000000).toLetra());
		assertEquals("tres millones de euros ", new Moneda(3000000).toLetra());
		assertEquals("un millón doscientos mil euros ", new Moneda(1200000).toLetra());
	}
}
