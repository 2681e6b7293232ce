package org.sydaza.agencia.recursos.captcha;

/**
 * Interfaz para la generación de captchas; se reutilza el
 * <i>CaptchaServlet</i>, así como el filtro de validación
 */
public interface CaptchaLogico
{
	/** Nombre del objeto de sesión
	 */
    static final String NAME = "captchaLogico";
    
    /**
     * Cadena de texto que acompaña a la pregunta implementada
     * @return literal que acompaña a la pregunta
     */
    public String getLiteralPregunta();
    /** Permite modificar el texto acompañante a la pregunta
     * @param literalPregunta nuevo texto acompañante
     */
    public void alterLiteralPregunta(String literalPregunta);
    
    /** Obtiene la pregunta formulada 
     * según la implementación elegida
     * */
    public String getPregunta();
    
    /** Comprobar y validar la respuesta
     * @param respuesta cadena introducida por el usuario
     * @return <i>true</i> si el captcha es correcto
     */
    public boolean isCorrecto(String respuesta);
}
