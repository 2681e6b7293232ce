package org.sydaza.agencia.recursos.captcha;

import java.util.Random;

import es.telneno.tipos.Numero;

/** Clase para la creación y compobación lógica de series y mostrar el siguiente
 * término
 */

public class CaptchaLogicoSerieProgresion implements CaptchaLogico
{
	/**
	 * Constantes referentes al tipo de serie de progresión
	 */
	/** Valor para determinar el tipo progresión aleatoria
	 */
	public static final int TIPO_SERIE_PROGRESION_ALEATORIA = 99;
	/** Valor para determinar el tipo progresión aritmética creciente
	 */
	public static final int TIPO_SERIE_PROGRESION_ARITMETICA_SUMA = 0;
	/** Valor para determinar el tipo progresión aritmética decreciente
	 */
	public static final int TIPO_SERIE_PROGRESION_ARITMETICA_RESTA = 1;
	/** Valor para determinar el tipo progresión geométrica
	 */
	public static final int TIPO_SERIE_PROGRESION_GEOMETRICA = 2;
	
	/** Cadena de texto que acompaña a la pregunta
	 */
	private static final String dftLiteralPregunta = "Escriba el siguiente elemento de la serie:";
	/** Regiestra localmente la respuesta correcta 
	 */
	private int respuesta= 0;
	/** Regiestra localmente la plantilla de pregunta 
	 */
	private String pregunta = null;
	/** Regiestra localmente la cadena de texto que acompaña a la pregunta
	 */
	private String literalPregunta = null;
	
	/** Constructor por defecto; prepara una serie del tipo indicado de
	 * <_numeroMuestras> términos, con origen entre <_numeroComienzoMinimo>
	 * y <_numeroComienzoMaximo> e incremento máximo <_maximoIncremento>
	 * */
	public CaptchaLogicoSerieProgresion(int _tipoSerie,
			final int _numeroMuestras,
			final int _numeroComienzoMinimo,
			final int _numeroComienzoMaximo,
			int _maximoIncremento,
			boolean _enLetra)
	{
		formulaPregunta(_tipoSerie,
				_numeroMuestras,
				_numeroComienzoMinimo,
				_numeroComienzoMaximo,
				_maximoIncremento,
				_enLetra);
	}
	
	/** Permite modificar el texto acompañante a la plantilla de pregunta,
	 * por defecto <i>dftLiteralPregunta =
		"Escriba el siguiente elemento de la serie:"</i>
	 * @param _literalPregunta nueva plantilla
	 */
	public void alterLiteralPregunta(final String _literalPregunta)
	{
		literalPregunta = _literalPregunta;
	}
	
    /** Obtiene el texto acompañante a la plantilla de pregunta
     * @return texto acompañante
     */
	public String getLiteralPregunta()
	{
		return (literalPregunta == null ? dftLiteralPregunta : literalPregunta);
	}
	
	/** Obtiene la pregunta formulada
	 */
	public String getPregunta()
	{
	    return pregunta;
	}
	
	/** Comprueba y valida la respuesta pasada por el usuario, genérica
	 * para cualquier clase de tipo CaptchaLogico
     * @param respuesta cadena introducida por el usuario
     * @return <i>true</i> si el captcha es correcto
	 */
	public boolean isCorrecto(final String respuesta)
	{
		boolean correcto = false;
		if (respuesta != null)
		{
			try
			{
				// Surrounding spaces are ignored; non-numeric input counts as wrong rather than
				// failing.
				int _resultado = Integer.parseInt(respuesta.trim());
				correcto = (getRespuesta() == _resultado);
			}
			catch (NumberFormatException e)
			{
				correcto = false;
			}
		}
		return correcto;
	}
	
	/**
	 * Obtiene la respuesta en formato numérico para comprobar
	 * el captcha del usuario
	 */
	private int getRespuesta()
	{
		return respuesta;
	}
	
	/**
	 * Formula la pregunta según los términos de la operación
	 */
	private void formulaPregunta(
			int tipoSerie,
			final int numeroMuestras,
			final int origenInferior,
			final int origenSuperior,
			final int maximoIncremento,
			final boolean enLetra)
	{
		Random random = new Random();
		// En primer lugar se determina el tipo de serie; la elección
		// aleatoria sólo recae en las progresiones aritméticas
		if (tipoSerie == TIPO_SERIE_PROGRESION_ALEATORIA || 
				(tipoSerie != TIPO_SERIE_PROGRESION_ARITMETICA_SUMA
				&& tipoSerie != TIPO_SERIE_PROGRESION_ARITMETICA_RESTA
				&& tipoSerie != TIPO_SERIE_PROGRESION_GEOMETRICA))
		{
			// nextInt(2) gives only 0 or 1, so a geometric series appears only when asked for
			// explicitly.
			tipoSerie = random.nextInt(TIPO_SERIE_PROGRESION_GEOMETRICA);
		}
		Operacion op = null;
		// After the remapping every value reaching here has a case, so op is never null.
		switch (tipoSerie)
		{
			case TIPO_SERIE_PROGRESION_ARITMETICA_SUMA:
				op = Operacion.SUMA;
				break;
			case TIPO_SERIE_PROGRESION_ARITMETICA_RESTA:
				op = Operacion.RESTA;
				break;
			case TIPO_SERIE_PROGRESION_GEOMETRICA:
				op = Operacion.MULTIPLICACION;
				break;
		}
		// nextInt needs maximoIncremento of at least 1; the step ranges from 1 to
		// maximoIncremento, and subtraction series decrease by it.
		int incremento = random.nextInt(maximoIncremento) + 1;
		// The origin is inclusive at both ends: -99 to 99 gives 199 possible values.
		int origen = random.nextInt(origenSuperior-origenInferior+1) + origenInferior;
		pregunta = (enLetra ? new Numero(origen).toLetra() : origen) + ", ";
		// Calcular la progresión de los números de la serie hasta lograr tantos términos como se hayan pedido
		for (int i= 1; i < numeroMuestras; i++)
		{
			// Example: origin 5, step 3, addition, 3 terms gives "5, 8, 11" with answer 14.
			origen = Operacion.opera(origen,
					op,
					incremento);
			pregunta += (enLetra ? new Numero(origen).toLetra() : origen) + (i+1 != numeroMuestras ? ", " : "");
		}
		// Calcular el siguiente elemento de la serie, que es la respuesta
		respuesta = Operacion.opera(origen,
				op,
				incremento);
	}
}
