package org.sydaza.agencia.recursos.captcha;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Clase para la creación y compobación lógica de series cíclicas de
 * alfanuméricos: cada término es una combinación de los caracteres del
 * anterior, rotados una posición, y se pide el término siguiente
 */

public class CaptchaLogicoSerieCiclica implements CaptchaLogico
{
	/**
	 * Constantes referentes al tipo de serie cíclica
	 */
	/** Valor para determinar el tipo de serie aleatorio
	 */
	public static final int TIPO_SERIE_CICLICA_ALEATORIA = 99;
	/** Valor para determinar la rotación de los caracteres hacia la izquierda
	 */
	public static final int TIPO_SERIE_CICLICA_IZQUIERDA = 0;
	/** Valor para determinar la rotación de los caracteres hacia la derecha
	 */
	public static final int TIPO_SERIE_CICLICA_DERECHA = 1;

	/** Cadena de texto que acompaña a la pregunta
	 */
	private static final String dftLiteralPregunta = "Escriba el siguiente elemento de la serie:";
	/** Regiestra localmente la respuesta correcta
	 */
	private String respuesta = null;
	/** Regiestra localmente la plantilla de pregunta
	 */
	private String pregunta = null;
	/** Regiestra localmente la cadena de texto que acompaña a la pregunta
	 */
	private String literalPregunta = null;

	/** Constructor por defecto; prepara una serie del tipo indicado de
	 * <_numeroMuestras> términos de <_numeroCaracteres> caracteres distintos
	 * tomados de <_alfabeto> (o de los de por defecto si es null)
	 * */
	public CaptchaLogicoSerieCiclica(int _tipoSerie,
			final int _numeroMuestras,
			final int _numeroCaracteres,
			final String _alfabeto)
	{
		// A null or empty alphabet uses the default one from CaptchaLogicoEco.
		formulaPregunta(_tipoSerie,
				_numeroMuestras,
				_numeroCaracteres,
				(_alfabeto == null || _alfabeto.length() == 0 ? CaptchaLogicoEco.dftAlfabeto : _alfabeto));
	}

	/** Permite modificar el texto acompañante a la plantilla de pregunta,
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

	/** Comprueba y valida la respuesta pasada por el usuario, sin
	 * distinguir mayúsculas de minúsculas
     * @param respuesta cadena introducida por el usuario
     * @return <i>true</i> si el captcha es correcto
	 */
	public boolean isCorrecto(final String _respuesta)
	{
		return _respuesta != null && respuesta.equalsIgnoreCase(_respuesta.trim());
	}

	/**
	 * Formula la pregunta: los términos de la serie separados por comas
	 */
	private void formulaPregunta(
			int tipoSerie,
			final int numeroMuestras,
			final int numeroCaracteres,
			final String alfabeto)
	{
		Random random = new Random();
		// Any other type, TIPO_SERIE_CICLICA_ALEATORIA included, becomes left or right at random.
		if (tipoSerie != TIPO_SERIE_CICLICA_IZQUIERDA && tipoSerie != TIPO_SERIE_CICLICA_DERECHA)
		{
			tipoSerie = random.nextInt(TIPO_SERIE_CICLICA_DERECHA + 1);
		}
		// Primer término: caracteres distintos del alfabeto
		List<Character> caracteres = new ArrayList<Character>();
		// Duplicates are dropped, so a term never repeats a character.
		for (char c : alfabeto.toCharArray())
		{
			if (!caracteres.contains(c))
			{
				caracteres.add(c);
			}
		}
		Collections.shuffle(caracteres, random);
		StringBuilder termino = new StringBuilder();
		// The term has min(numeroCaracteres, distinct characters) characters. The default alphabet
		// has 31 distinct ones.
		for (int i= 0; i < numeroCaracteres && i < caracteres.size(); i++)
		{
			termino.append(caracteres.get(i));
		}
		// The first term is shown as is. With numeroMuestras of zero or less no rotation follows,
		// and the answer equals this term.
		pregunta = termino.toString();
		// Cada término siguiente rota una posición el anterior
		for (int i= 1; i <= numeroMuestras; i++)
		{
			if (tipoSerie == TIPO_SERIE_CICLICA_IZQUIERDA)
			{
				// Left rotation turns "ABC" into "BCA". An empty term makes charAt(0) throw.
				termino.append(termino.charAt(0)).deleteCharAt(0);
			}
			else
			{
				// Right rotation turns "ABC" into "CAB". The setLength argument is read after the
				// insert, so it drops the old last character.
				termino.insert(0, termino.charAt(termino.length() - 1)).setLength(termino.length() - 1);
			}
			// The numeroMuestras-th rotation is kept hidden. With 3 samples and "ABC" rotating
			// left, the question is "ABC, BCA, CAB" and the answer is "ABC".
			if (i < numeroMuestras)
			{
				pregunta += ", " + termino;
			}
		}
		// El término que sigue a los mostrados es la respuesta
		respuesta = termino.toString();
	}
}
