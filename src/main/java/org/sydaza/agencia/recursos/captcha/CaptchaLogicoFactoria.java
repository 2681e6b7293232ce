package org.sydaza.agencia.recursos.captcha;

import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/** Factoría para la creación de captchas lógicos
 */

public class CaptchaLogicoFactoria
{
	/*
	 * Constantes relativas al tipo de captchalógico
	 */
	/** Captcha aleatorio, posteriormente elegido de entre los tipos disponibles
	 */
	public static final int TIPO_CAPTCHA_ALEATORIO = 99;
	/** Captcha lógico de escribir en cifras el número que se muestra en letra
	 */
	public static final int TIPO_CAPTCHA_TRADUCIR_NUMEROS = 0;
	/** Captcha lógico de realizar operaciones numéricas
	 */
	public static final int TIPO_CAPTCHA_OPERACION = 1;
	/** Captcha lógico de realizar operaciones numéricas mostradas en letra
	 */
	public static final int TIPO_CAPTCHA_OPERACION_LETRAS = 2;
	/** Captcha lógico de repetir alfanuméricos
	 */
	public static final int TIPO_CAPTCHA_ECO = 3;
	/** Captcha lógico de completar las combinaciones de una serie de alfanuméricos
	 */
	public static final int TIPO_CAPTCHA_SERIE_CICLICA = 4;
	/** Captcha lógico de completar las series aritmética o geométrica 
	 */
	public static final int TIPO_CAPTCHA_SERIE_PROGRESION = 5;
	/** Captcha lógico de completar las series aritmética o geométrica al mostrarse en letras
	 */
	public static final int TIPO_CAPTCHA_SERIE_PROGRESION_LETRAS= 6;
	
	/** Crea un captcha lógico del tipo indicado y lo guarda en la sesión
	*/
	public static CaptchaLogico getInstance(HttpServletRequest request, int tipoCaptcha)
	{	
		// The captcha is stored in the session on creation, so the question shown and the one
		// checked are always the same object.
		CaptchaLogico oCaptcha = getInstance(tipoCaptcha);
		setInstance(request, oCaptcha);
		return oCaptcha;
	}
	
	/** Crea un captcha lógico del tipo indicado; si es aleatorio o desconocido
	 * se elige uno al azar
	*/
	public static CaptchaLogico getInstance(int tipoCaptcha)
	{
		CaptchaLogico oCaptcha;
		// Unknown types are not rejected; they are treated like TIPO_CAPTCHA_ALEATORIO.
		if (tipoCaptcha == TIPO_CAPTCHA_ALEATORIO
				|| (tipoCaptcha != TIPO_CAPTCHA_TRADUCIR_NUMEROS
				&& tipoCaptcha != TIPO_CAPTCHA_OPERACION
				&& tipoCaptcha != TIPO_CAPTCHA_OPERACION_LETRAS
				&& tipoCaptcha != TIPO_CAPTCHA_ECO
				&& tipoCaptcha != TIPO_CAPTCHA_SERIE_CICLICA
				&& tipoCaptcha != TIPO_CAPTCHA_SERIE_PROGRESION
				&& tipoCaptcha != TIPO_CAPTCHA_SERIE_PROGRESION_LETRAS))
		{
			// nextInt(7) gives 0 to 6, covering every concrete type only because they are
			// consecutive from 0; a new type needs this bound and the check above updated.
			tipoCaptcha= new Random().nextInt(TIPO_CAPTCHA_SERIE_PROGRESION_LETRAS + 1);
		}
		switch (tipoCaptcha)
		{
			case TIPO_CAPTCHA_TRADUCIR_NUMEROS:
				oCaptcha = traducirNumeros();
				break;
			case TIPO_CAPTCHA_OPERACION:
				oCaptcha = operar(false);
				break;
			case TIPO_CAPTCHA_OPERACION_LETRAS:
				oCaptcha = operar(true);
				break;
			case TIPO_CAPTCHA_ECO:
				oCaptcha = eco();
				break;
			case TIPO_CAPTCHA_SERIE_CICLICA:
				oCaptcha = serieCiclica();
				break;
			case TIPO_CAPTCHA_SERIE_PROGRESION:
				oCaptcha = serieProgresion(false);
				break;
			case TIPO_CAPTCHA_SERIE_PROGRESION_LETRAS:
				oCaptcha = serieProgresion(true);
				break;
			// After the remapping above this case is never reached; it only keeps oCaptcha
			// assigned.
			case TIPO_CAPTCHA_ALEATORIO:
			default:
				oCaptcha = traducirNumeros();
				break;
		}
		return oCaptcha;
	}
	
	public static void setInstance(HttpServletRequest request, CaptchaLogico oCaptcha)
	{
		// getSession() creates a session if needed, which the filter relies on because it never
		// creates one. It replaces any earlier captcha, so only the latest question is valid.
		request.getSession().setAttribute(
				CaptchaLogico.NAME, 
				oCaptcha);
	}
	
	/** Instancia de pregunta, de tipo traducir números en letras
	*/
	 private static CaptchaLogico traducirNumeros()
	{
			// A single operand never indexes the operation array, so null is accepted; the number
			// 0 to 99999 is shown in words and answered in digits.
			CaptchaLogico oCaptcha = new CaptchaLogicoOperacion(1,
					99999,
					null,
					true);
			oCaptcha.alterLiteralPregunta("Escriba el número que se muestra a continuación:");
		 return oCaptcha;
	}

	/** Instancia de pregunta, de tipo operación plus/minus
	*/
	 private static CaptchaLogico operar(boolean enLetra)
	 {
		 // Three operands from 0 to 9 with sums and subtractions give answers from -18 to 27.
		 return new CaptchaLogicoOperacion(3,
				 9,
				 new Operacion[] {Operacion.SUMA, Operacion.RESTA},
				 enLetra);
	}
	
	/** Instancia de pregunta, de tipo eco de caracteres
	*/
	 private static CaptchaLogico eco()
	 {
		 return new CaptchaLogicoEco(6, null);
	}
	
	/** Instancia de pregunta, de tipo serie cíclica
	*/
	 private static CaptchaLogico serieCiclica()
	 {
		 return new CaptchaLogicoSerieCiclica(CaptchaLogicoSerieCiclica.TIPO_SERIE_CICLICA_ALEATORIA, 3, 4, null);
	}
	
	/** Instancia de pregunta, de tipo serie numérica aritmética/geométrica
	*/
	 private static CaptchaLogico serieProgresion(boolean enLetra)
	 {
		 // Three terms, origin from -99 to 99, step from 1 to 9.
		 return new CaptchaLogicoSerieProgresion(CaptchaLogicoSerieProgresion.TIPO_SERIE_PROGRESION_ALEATORIA,
				 3,
				 -99,
				 99,
				 9,
				 enLetra);		
	}
}
