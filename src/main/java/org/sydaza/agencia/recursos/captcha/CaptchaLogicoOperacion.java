package org.sydaza.agencia.recursos.captcha;

import java.util.Random;

import es.telneno.tipos.Numero;

/** Clase para la creación y compobación lógica de operaciones
 * y respuestas tipo numérico/alfanumérica
 */

public class CaptchaLogicoOperacion implements CaptchaLogico
{
	/** Cadena de texto que acompaña a la pregunta
	 */
	private static final String dftLiteralPregunta = "Escriba el resultado de la siguiente operación:";
	/** Regiestra localmente la respuesta correcta 
	 */
	private int respuesta= 0;
	/** Regiestra localmente la información a mostrar al usuario 
	 */
	private String pregunta = null;
	/** Regiestra localmente la cadena de texto que acompaña a la pregunta
	 */
	private String literalPregunta = null;
	
	/** Constructor por defecto; prepara una operación de <numeroCifras> 
	 * operandos combinados con las operaciones permitidas,
	 * admite hasta <numeroMaximo> como valor de los operandos
	 * */
	public CaptchaLogicoOperacion(final int numeroCifras,
			final int numeroMaximo,
			final Operacion[] operacionesPermitidas,
			final boolean enLetra)
	{
		formulaPregunta(numeroCifras, numeroMaximo, operacionesPermitidas, enLetra);
	}
	
	/** Permite modificar el texto acompañante a la plantilla de pregunta,
	 * @param _literalPregunta nueva plantilla
	 */
	public void alterLiteralPregunta(final String _literalPregunta)
	{
		literalPregunta = _literalPregunta;
	}
	
    /**
     * Obtiene el texto acompañante a la plantilla de pregunta
     * @return texto acompañante
     */
	public String getLiteralPregunta()
	{
		return (literalPregunta == null ? dftLiteralPregunta : literalPregunta);
	}
	
	/**
	 * Obtiene la pregunta formulada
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
			final int numeroCifras,
			final int numeroMaximo,
			final Operacion[] operacionesPermitidas,
			boolean enLetra)
	{
		Random random = new Random();
		// En primer lugar se calcula el primer número
		int operando = random.nextInt(numeroMaximo+1);
		// The numeric form adds a trailing space after every token, e.g. "7 - 2 + 5 ".
		pregunta = (enLetra ? new Numero(operando).toLetra() 
				: operando + " ");
		respuesta = operando;
		// Luego se van encadenando el resto de elementos de la
		// operación, se toma al azar el tipo de operación permitida
		// de entre las introducidas como parámetros y se ordena el
		// número de operandos resultantes de entre los pasados
		// como argumento
		for (int i= 2; i <= numeroCifras; i++)
		{
			// The operation array must be non-empty whenever numeroCifras is 2 or more; null works
			// only for a single operand.
			Operacion op = operacionesPermitidas[
			                                     random.nextInt(operacionesPermitidas.length)];
			pregunta += (enLetra ? op.getTexto() : op.getOperador()) + " ";
			operando = random.nextInt(numeroMaximo+1);
			pregunta += (enLetra ? new Numero(operando).toLetra() : operando + " ");
			// Evaluated strictly left to right as shown, with no precedence: "3 + 4 * 2" would
			// give 14.
			respuesta = Operacion.opera(respuesta,
					op,
					operando); 
		}
	}
}
