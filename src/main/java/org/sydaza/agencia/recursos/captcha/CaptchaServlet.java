package org.sydaza.agencia.recursos.captcha;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * CaptchaServlet generates a <i>simple captcha</i> image
 * or a logical captcha. The image captcha is stored in session
 * under nl.captcha.Captcha.NAME and the logical captcha
 * under CaptchaLogico.NAME
 */
public class CaptchaServlet extends HttpServlet {
    private static final long serialVersionUID = -2023051329561155279L;

    /** Código para la elección del tipo de interfaz captcha */
    private static final String PARAM_CAPTCHA_IMAGEN = "tipoImagen";
    /** Height param. */
    private static final String PARAM_HEIGHT = "height";
    /** Width param. */
    private static final String PARAM_WIDTH = "width";
    /** Border param. */
    private static final String PARAM_BORDER = "border";
    /** Código del tipo de captcha lógico */
    private static final String PARAM_TIPO_CAPTCHA_LOGICO = "tipoCaptchaLogico";
    /** Flag que indica si se pone la pregunta matemática en dos líneas,
    siendo la primera el literal acompañante y la segunda la pregunta*/
    private static final String PARAM_FRAME_DOS_LINEAS = "frameDosLineas";


    /** Si la imagen es una clase captcha imagen por defecto */
    private boolean _tipoImagen= true;
    /** Width by default. */
    private int _width = 200;
    /** Height by default. */
    private int _height = 50;
    /** Border by default. */
    private boolean _border = true;
    /** Captcha lógico por defecto
     * CaptchaLogicoFactoria.TIPO_CAPTCHA_ALEATORIO
     */
    private int _tipoCaptchaLogico = CaptchaLogicoFactoria.TIPO_CAPTCHA_ALEATORIO;
    /** Frame dividido en dos líneas, por defecto
     */
    private boolean _frameDosLineas = true;

    /**
     * Initializes servlet, reading the captcha type and its
     * params in the web.xml.
     */
    public void init() throws ServletException
    {
        if (getInitParameter(PARAM_CAPTCHA_IMAGEN) != null)
        {
            // True only for "true" in any case; any other value switches to the logical captcha,
            // and the filter's tipoImagen must match.
            _tipoImagen= Boolean.valueOf(getInitParameter(PARAM_CAPTCHA_IMAGEN));
        }
        // Image parameters are read only in image mode and logical ones only otherwise, so
        // parameters of the other mode are ignored.
        if (_tipoImagen)
        {
            if (getInitParameter(PARAM_HEIGHT) != null)
            {
                // A non-numeric value throws NumberFormatException and fails servlet
                // initialisation.
                _height=Integer.valueOf(getInitParameter(PARAM_HEIGHT));
            }
            if (getInitParameter(PARAM_WIDTH) != null)
            {
                _width=Integer.valueOf(getInitParameter(PARAM_WIDTH));
            }
            if (getInitParameter(PARAM_BORDER) != null)
            {
                _border=Boolean.valueOf(getInitParameter(PARAM_BORDER));
            }
        }
        else
        {
            if (getInitParameter(PARAM_TIPO_CAPTCHA_LOGICO) != null)
            {
                // Any integer is accepted; values that are not a known type fall back to a random
                // type in the factory.
                _tipoCaptchaLogico = Integer.valueOf(getInitParameter(PARAM_TIPO_CAPTCHA_LOGICO));
            }
            if (getInitParameter(PARAM_FRAME_DOS_LINEAS) != null)
            {
                _frameDosLineas = Boolean.valueOf(getInitParameter(PARAM_FRAME_DOS_LINEAS));
            }
        }
    }

    /**
     * Handles captcha generation requests.
     */
    public void doGet(final HttpServletRequest request,
                      final HttpServletResponse response)
        throws ServletException, IOException
    {

        if (_tipoImagen)
        {
            // The definitive captcha class
            nl.captcha.Captcha.Builder oBuilder = new nl.captcha.Captcha.Builder(_width, _height);
            oBuilder.addText();
            oBuilder.gimp();
            oBuilder.addNoise();
            oBuilder.addBackground();
            if (_border)
            {
                oBuilder.addBorder();
            }
            nl.captcha.Captcha captcha = oBuilder.build();

            // getSession() creates the session the filter later reads without creating one; each
            // request replaces the previous captcha.
            request.getSession().setAttribute(
                    nl.captcha.Captcha.NAME, captcha);
            CaptchaServletUtil.writeImage(response,
                    captcha.getImage());
        }
        else
        {
            CaptchaLogico oCap=
                CaptchaLogicoFactoria.getInstance(request, _tipoCaptchaLogico);
            if (_frameDosLineas)
            {
                // The two-line form passes literal and question separately; the one-line form
                // joins them with a space and passes null as the second text.
                CaptchaServletUtil.writeIFrame(response,
                        oCap.getLiteralPregunta(),
                        oCap.getPregunta());
            }
            else
            {
                CaptchaServletUtil.writeIFrame(response,
                        oCap.getLiteralPregunta() + " " +  oCap.getPregunta(),
                        null);

            }
        }
    }
}
