package org.sydaza.agencia.recursos.captcha;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.captcha.Captcha;

import org.sydaza.agencia.servlet.wrappers.BufferedRequestWrapper;

/**
 * <p>Captcha servlet filter intended to be used
 * in conjuction with the Captcha servlet.</p>
 * 
 * <p>Utilizar para poder capturar los valores
 * en controles <b><i>form_fileupload</i></b>
 * con servlets wrapper, aún siendo 
 * multiparteados </p>
 */
public class CaptchaFiltro implements Filter 
   {
	/** Código del tipo de imagen a utilizar
	 */
	private static final String PARAM_CAPTCHA_IMAGEN = "tipoImagen";
	/** Name of the critical captcha parameter. */
	private static final String CAMPO_RESPUESTA_INIT_PARAM = "campoRespuesta";

    /** Name of the request attribute to store the
     * verification result in. */
    private static final String ATRIBUTO_REQUEST_INIT_PARAM =
        "atributoRequest";

    /** Name of the largest request body (in bytes) read to find the answer. */
    private static final String TAMANO_MAXIMO_INIT_PARAM = "tamanoMaximo";

    /** Name of the captcha parameter. */
    private String _campoRespuesta = "captcha";
    /** Name of the request attribute. */
    private String _atributoRequest = "captchaValido";

    /** Si la imagen es una clase captcha imagen por defecto
     */
    private boolean _tipoImagen = true;

    /** Cuerpo mayor que se lee en memoria: uno mayor (o sin longitud)
     * sigue sin leer y el captcha no es válido
     */
    private long _tamanoMaximo = 10 * 1024 * 1024;
	
    /**
     * Initializes the filter by setting the captcha component name
     * and parameter name given in the filter configuration.
     * @param config the filter configuration
     * @throws ServletException when something goes wrong
     */
    public void init(final FilterConfig config) throws ServletException 
    {
    	// A missing init parameter keeps the field default; a present one is trimmed, so
    	// whitespace around it in the descriptor does not change the parameter name.
    	_campoRespuesta = config.getInitParameter(
        									CAMPO_RESPUESTA_INIT_PARAM) == null?
        									 _campoRespuesta:
        									 config.getInitParameter(
            									 CAMPO_RESPUESTA_INIT_PARAM).trim();
    	_atributoRequest = config.getInitParameter(
        									ATRIBUTO_REQUEST_INIT_PARAM) == null?
        									 _atributoRequest:
        									 config.getInitParameter(
        											 ATRIBUTO_REQUEST_INIT_PARAM).trim();
    
    	// Boolean.valueOf is true only for "true" in any case; any other present value gives false
    	// and selects the logical captcha, which must match the servlet's tipoImagen.
    	_tipoImagen = config.getInitParameter(
									PARAM_CAPTCHA_IMAGEN) == null?
									_tipoImagen:
									Boolean.valueOf(
											config.getInitParameter(
													PARAM_CAPTCHA_IMAGEN)).booleanValue();
    	// A non-numeric value makes Long.parseLong throw NumberFormatException, which fails filter
    	// initialisation.
    	_tamanoMaximo = config.getInitParameter(
									TAMANO_MAXIMO_INIT_PARAM) == null?
									_tamanoMaximo:
									Long.parseLong(config.getInitParameter(
											TAMANO_MAXIMO_INIT_PARAM).trim());

    }
    
    /**
     * Applies the filter to the request.
     * @param _request the servlet request
     * @param _response the servlet response
     * @param cadena the filter chain
     * @throws ServletException an exception from the chain 
     * @throws IOException an I/O error from the chain
     */
    public void doFilter(final ServletRequest _request,
                         final ServletResponse _response,
                         final FilterChain cadena)
        throws ServletException, IOException {


        // The session lookup and content length below need the HTTP request types.
        if (!(_request instanceof HttpServletRequest)
            || !(_response instanceof HttpServletResponse)) {
            throw new ServletException("Captcha maneja sólo"
                                       + " recursos HTTP");
        }
        try
        {
	        // save request for downstream filters/servlets
    	    HttpServletRequest request = (HttpServletRequest) _request;
    	    // Objetos BufferedRequestWrapper y SmartUploadLite para capturar
    	    // la respuesta del captcha en las request mutipartes
    	    BufferedRequestWrapper bufferedRequest = null;
    	    // getSession(false) never creates a session; without one isCaptchaValido returns false
    	    // whatever the answer.
    	    HttpSession session = request.getSession(false);
    	    boolean multipart = false;
    	    /* Respuesta del Captcha: se captura siempre y cuando no haya fichero
    	     * enviado que lo oculte.
    	     */
    	    String respuesta = request.getParameter(_campoRespuesta);
    	    // Fallback for answers that getParameter does not expose, such as multipart bodies.
    	    // getContentLength is -1 when the length is unknown, so unknown-length bodies and
    	    // bodies over _tamanoMaximo are never read and the answer stays null.
    	    if (respuesta == null && request.getContentLength() >= 0
    	    		&& request.getContentLength() <= _tamanoMaximo)
    	    {
    	    	// Posible request multiparte y/o pescar luego la excepción
    	    	try
    	    	{
    	    		multipart = true;
    	    		// Whenever multipart is set, this wrapper rather than the original request is
    	    		// what goes down the chain.
    	    		bufferedRequest = new BufferedRequestWrapper(request);
    	    		respuesta = new SmartUploadLite(
    	    				bufferedRequest).getParameter(
    	    						_campoRespuesta);
    	    	}
    	    	catch (Exception e)
    	    	{
    	    	}
    	    }
    	    /* Se evalúa la respuesta y se incluye al <i>request</i>
    	     * el atributo, ya sea si se ha utilizado
    	     * BufferedRequestWrapper o la propia HttpServletRequest
    	     */
    	    Boolean resultado = new Boolean(isCaptchaValido(
    	    		session,
    	    		respuesta,
    	    		_tipoImagen));
    	    // The attribute goes on the same object that is passed to the chain, so downstream
    	    // code reads the result from the request it receives.
    	    if (multipart)
    	    {		    
    	    	bufferedRequest.setAttribute(_atributoRequest,
    	    							     resultado);
    	    	cadena.doFilter(bufferedRequest, _response);
    	    }
    	    else
    	    {
    	    	request.setAttribute(_atributoRequest,
    	    					     resultado);
    	    	cadena.doFilter(request, _response);
    	    }
        }
	    catch (Exception ex)
        {
	    	// Rethrowing the caught Exception compiles because the try block only throws
	    	// ServletException, IOException or unchecked exceptions (precise rethrow, Java 7 and
	    	// later).
	    	ex.printStackTrace();
	    	throw ex;
        }    
    }
    
    /**
     * Destroys the filter. Method stub to satisfy
     * interface requirements.
     */
    public void destroy() {
    }


	/** Comprueba la validez de la respuesta del usuario
	 * @param session sesión del usuario
	 * @param respuesta respuesta introducida por el usuario
	 * @param tipoImagen si el captcha es de tipo imagen o lógico
	 * @return true si el captcha es correcto, false si no o no existe la
	 * session
	 */
	public static boolean isCaptchaValido(
			HttpSession session,
			String respuesta,
			boolean tipoImagen)
	{
		// Stays false when there is no session, no stored captcha of the selected type, or no
		// match.
		boolean valido = false;
		if (session != null)
		{
	    	// The selected type decides which session attribute is read, so it must be the type
	    	// the servlet stored.
	    	if (tipoImagen)
	    	{
	    		Captcha captcha = (Captcha) session.getAttribute(
	    				Captcha.NAME);
	    		if (captcha != null)
	    		{
	    			// The null check is made here; the logical branch passes null on, and the
	    			// isCorrecto implementations shown return false for it.
	    			valido = respuesta != null && captcha.isCorrect(respuesta);
	    		}
	    	}
			else
	    	{
    			CaptchaLogico captcha = (CaptchaLogico)session.getAttribute(
    					CaptchaLogico.NAME);
    			if (captcha != null)
	    		{
    				valido = captcha.isCorrecto(respuesta);
	    		}
	    	}
		}
		return valido;
	}
	
	 /**
     * SmartUploadLite class
     * Indexa y recupera por su nombre los valores enviados
     * por un request HTTP.  Es  capaz de leer sin guardar
     * en disco cualquier request incluidos multiparte/form-data.
     */
    private class SmartUploadLite
    {
        /** Array de bytes en bruto del cuerpo de la petición */
        private byte[] m_binArray;
        /** Objeto ServletRequest */
        private HttpServletRequest m_request;
        /** Longitud total del cuerpo de la petición */
        private int m_totalBytes = 0;
        /** Pivote que indica la posición actual de lectura */
        private int m_currentIndex = 0;
        /** Pivote que indica la posición de inicio de un dato */
        private int m_startData = 0;
        /** Pivote que indica la posición final de un dato */
        private int m_endData = 0;
        /** Límite del request multiparte */
        private String m_boundary = new String();
        
        /**
         * Constructor de la clase.
         * <pre><b>Uso</b>:
         * SmartUploadLite requestIndexer = new SmartUploadLite(request);</pre>
         */   
        public SmartUploadLite(HttpServletRequest request)
        {
            m_request = request;
        }

        /**
         * Método de consulta de un parámetro por su nombre.
         * <pre><b>Uso</b>:
         * String value = requestIndexer.getParameter("name");</pre>     
         *  
         * @param paramName El nombre del parámetro a obtener.
         * @return String con el valor del parámetro.
         * 
         */
        public String getParameter(String paramName)
            throws IOException, ServletException
        {// Declaración de variables locales
            
            String respuesta = null;
            int totalRead = 0;
            int readBytes = 0;
            boolean found = false;
            String dataHeader = new String();
            String fieldName = new String();
            boolean isFile = false;
            
            // Recuperación en bruto del contenido de la petición 
            m_totalBytes = m_request.getContentLength();
            // The caller only builds this parser when the length is between 0 and the limit, which
            // bounds this allocation.
            m_binArray = new byte[m_totalBytes];
            InputStream oIs = m_request.getInputStream();
    
            while (totalRead < m_totalBytes)
            {
                try
                {
                    // read may return fewer bytes than asked for, so the loop continues until the
                    // declared length or the end of the stream.
                    readBytes = oIs.read(m_binArray,
                                         totalRead,
                                         m_totalBytes - totalRead);
                                     
                    
                    // A stream that ends early stops reading; the unread tail of the array stays
                    // zero.
                    if (readBytes <= 0)
                        {
                            break;
                        }
 
                }
                catch (Exception e)
                {
                    // doFilter swallows this exception, so a read failure leaves the answer null
                    // and the captcha invalid.
                    throw new ServletException("Unable to upload.");
                }
                totalRead += readBytes;
            }
            // An empty body is treated like a read failure.
            if (totalRead == 0)
            {
                throw new ServletException("Unable to upload.");
            }

            // Búsqueda del delimitador multiparte
            while (!found &&
                   (m_currentIndex < m_totalBytes))
            {
                // The first line up to CR (13) is taken as the delimiter, e.g. "--XyZ" for a
                // multipart body.
                if (m_binArray[m_currentIndex] == 13)
                {
                    found = true;
                }
                else
                {
                    m_boundary += (char)m_binArray[m_currentIndex];
                }
                m_currentIndex++;
            }
    
            // Si el multiparteó y se encuentra el delimitador
            // comienza el análisis de las entradas del cuerpo HTTP
            if (m_currentIndex != 1)
            {
                // Skips the LF after the delimiter's CR, leaving the index on the first part
                // header.
                m_currentIndex++;
                
                // Búsqueda en los campos del request multiparte
                // Rminiamos cuando encontramos el parámetro deseado o
                // al final del cuerpo HTTP
                while (m_currentIndex < m_totalBytes)
                {
                    // Obtener el campo entero
                    dataHeader = getDataHeader();
                    // getDataHeader leaves the index on the second CR of the blank line; this
                    // skips that CR LF to the first data byte.
                    m_currentIndex += 2;

                    // File parts are recognised by "filename" in their header and are never
                    // returned as the value.
                    isFile = (dataHeader.indexOf("filename") > 0);
                    
                    // Obtención del segmento de datos del campo si el campo
                    // se corresponde con el buscado       
                    fieldName = getDataFieldValue(dataHeader,"name");
                    // Called for every part, matching or not, because it also moves the index past
                    // the part's data to the next delimiter.
                    getDataSection();
                    
                    if (!isFile && fieldName.equals(paramName))
                    {
                    	// Bytes are decoded as ISO-8859-15, so a UTF-8 answer with non-ASCII
                    	// characters comes out as several characters.
                    	String value=new String(m_binArray,
                                                 m_startData, m_endData - m_startData + 1, "ISO-8859-15");
                    
                    	respuesta=value;
                        break;
                    }

                    // ¿Hay más campos o se ha llegado al final
                    if ((char)m_binArray[m_currentIndex+1] == '-')
                    {
                        // Right after a delimiter, "--" marks the closing one; checking the second
                        // byte tells it from the CR LF before another part.
                        break;
                    }

                    // Skips the CR LF after the delimiter, onto the next part header.
                    m_currentIndex += 2;
                }
            }
    		
            // Cerrar stream y retornar el valor del parámetro
            oIs.close();
    
            return respuesta;
        }
    
    
    
        /**
         * Método interno para la obtención dentro de una cabecera
         * el valor para un campo determinado.
         *
         * @param dataHeader La cabecera del campo multiparte.
         * @param fieldName  El campo buscado.
         * @return String con el valor del campo.
         */
        private String getDataFieldValue(String dataHeader,
                                         String fieldName)
        {
            String token = new String();
            String value = new String();
            int pos = 0;
            int i = 0;
            int start = 0;
            int end = 0;

            // Matches name=" ; pos must be above 0, which holds because headers begin with
            // Content-Disposition.
            token = fieldName + "=" + '\"';
            pos = dataHeader.indexOf(token);
            if (pos > 0)
            {
                i = pos + token.length();
                start = i;
                token = "\"";
                end = dataHeader.indexOf(token, i);
                if (start > 0 && end > 0)
                {
                    value = dataHeader.substring(start, end);
                }
            }
            
            // Empty string when the attribute is absent, so the caller's equals never sees null.
            return value;
        }
    
        
        /*
         * Método interno que determina a posición final del contenido del
         * campo, sobre la base de su posición inicial y permite ubicar
         * el siguiente campo en la cadena
         *
         */
        private void getDataSection()
        {
            // Declaración de variables locales
            int searchPos = m_currentIndex;
            int keyPos = 0;
            int boundaryLen = m_boundary.length();
            m_startData = m_currentIndex;
            // Sin delimitador (cuerpo cortado) el dato llega hasta el final
            m_endData = m_totalBytes - 1;
    
            // Procesamiento de los bytes con búsqueda
            // carácter a carácter del carácter delimitador
            while (searchPos < m_totalBytes)
            {
                // Bytes are compared with the low 8 bits of each delimiter char, which round-trips
                // because the delimiter was built from single bytes.
                if (m_binArray[searchPos] == (byte)m_boundary.charAt(keyPos))
                {
                    if (keyPos == boundaryLen-1)
                    {
                        // The data ends 3 bytes before the delimiter: e.g. delimiter "--XyZ"
                        // (length 5) ending at 104 starts at 100, so m_endData is 97 and bytes
                        // 98–99 are the CR LF.
                        m_endData = (searchPos - boundaryLen + 1) - 3;
                        break;
                    }
                    searchPos++;
                    keyPos++;
                }
                else
                {
                    keyPos = 0;
                    searchPos++;
                }
            }
    
            // With a delimiter found, this is the byte just past it (105 in the example above).
            m_currentIndex = m_endData + boundaryLen + 3;
        }
    
    
        /*
         * Método interno para la lectura completa de la cabecera de un campo.
         *
         */
        private String getDataHeader()
        {
            // The header ends at the blank line; only the two CRs of CR LF CR LF are checked.
            int start = m_currentIndex;
            int end = 0;
            boolean found = false;
            
            while (!found)
            {
                if (m_binArray[m_currentIndex] == 13 &&
                    m_binArray[m_currentIndex + 2] == 13)
                {
                    found = true;
                    end = m_currentIndex - 1;
                    m_currentIndex +=2;
                }
                else
                {
                    m_currentIndex++;
                }
            }

            // The first CR is excluded from the header, which is decoded with the platform default
            // charset.
            return new String(m_binArray, start, end - start + 1);
        }

    
    } // Cierre de SmartUploadLite
}
