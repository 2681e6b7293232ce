package org.sydaza.agencia.recursos.captcha;

import java.util.Random;

/** Clase para la creación y compobación lógica de captchas de repetir
 * (eco) una cadena de caracteres alfanuméricos
 */

public class CaptchaLogicoEco implements CaptchaLogico
{
	/** Caracteres por defecto, sin los que se confunden entre sí (0/O, 1/I/L)
	 */
	static final String dftAlfabeto = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
	/** Cadena de texto que acompaña a la pregunta
	 */
	private static final String dftLiteralPregunta = "Escriba los caracteres que se muestran a continuación:";
	/** Regiestra localmente la información a mostrar al usuario, que es
	 * también la respuesta correcta
	 */
	private String pregunta = null;
	/** Regiestra localmente la cadena de texto que acompaña a la pregunta
	 */
	private String literalPregunta = null;

	/** Constructor por defecto; prepara una cadena de <numeroCaracteres>
	 * caracteres tomados de <alfabeto> (o de los de por defecto si es null)
	 * */
	public CaptchaLogicoEco(final int numeroCaracteres,
			final String alfabeto)
	{
		// An empty alphabet also falls back to the default, since nextInt(0) would throw.
		String _alfabeto = (alfabeto == null || alfabeto.length() == 0 ? dftAlfabeto : alfabeto);
		Random random = new Random();
		StringBuilder cadena = new StringBuilder();
		// Characters are drawn independently and may repeat. A numeroCaracteres of zero or less
		// leaves an empty question.
		for (int i= 0; i < numeroCaracteres; i++)
		{
			cadena.append(_alfabeto.charAt(random.nextInt(_alfabeto.length())));
		}
		pregunta = cadena.toString();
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

	/** Comprueba y valida la respuesta pasada por el usuario, sin
	 * distinguir mayúsculas de minúsculas
     * @param respuesta cadena introducida por el usuario
     * @return <i>true</i> si el captcha es correcto
	 */
	public boolean isCorrecto(final String respuesta)
	{
		// A null answer fails. Surrounding spaces and case are ignored, so "ab3" matches "AB3".
		return respuesta != null && pregunta.equalsIgnoreCase(respuesta.trim());
	}
}
