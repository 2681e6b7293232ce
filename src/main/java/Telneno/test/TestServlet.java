/*
 * Abstract servlet base that runs a subclass check and writes a one-line text report. service
 * calls the abstract test with an empty buffer. Subclasses fill that buffer through the protected
 * apunta* helpers, each of which appends one resource record. After test returns, service writes
 * the overall result, the start and end times and then the buffered records. Every record begins
 * with Separador_RECURSOS and separates its fields with Separador_ITEMS, so the helpers must only
 * be called on the buffer that test receives.
 */
package Telneno.test;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class TestServlet extends HttpServlet{

	private static final long serialVersionUID = -8437246459095645372L;
	/**
	 * Numeric resource-type codes written as the first field of each record; the gap before 99
	 * keeps OTROS apart from the sequential codes.
	 */
	public static int Tipo_Recurso_CONFIGURACION = 0 ;
	public static int Tipo_Recurso_CONEXION_BD   = 1 ;
	public static int Tipo_Recurso_FTP           = 2 ;
	public static int Tipo_Recurso_CORREO        = 3 ;
	public static int Tipo_Recurso_CERTIFICADO   = 4 ; 
	public static int Tipo_Recurso_WEB_SERVICE   = 5 ; 
	public static int Tipo_Recurso_URL_EXTERNA   = 6 ;
	public static int Tipo_Recurso_FISICO        = 7 ;
	public static int Tipo_Recurso_JNDI          = 8 ;
	public static int Tipo_Recurso_WEBDAV        = 9 ;
	public static int Tipo_Recurso_JREPORT       = 10 ;
	public static int Tipo_Recurso_OTROS         = 99 ;
	
	/**
	 * Result flags are chars, not booleans, because they are appended directly into the report
	 * text.
	 */
	public static char Resultado_OK    = '0' ;
	public static char Resultado_ERROR = '1' ;
	public static char Separador_RECURSOS = '|' ;
	/**
	 * Middle-dot field separator, distinct from the '|' that separates records and the header
	 * values.
	 */
	public static char Separador_ITEMS    = '\u00b7' ;
	
	public void service( HttpServletRequest  request,
		   				 HttpServletResponse response )
	throws ServletException, 
		   IOException {
		
		// Start time is taken before test runs, so the reported interval covers the whole check.
		long                t1      = System.currentTimeMillis() ;
		StringBuffer        oBuf    = new StringBuffer();
		// The report is built in memory first so the overall result can be written ahead of the
		// records that test produces.
		boolean             oK      = test( oBuf, request ) ;
		
		PrintWriter oPrint = response.getWriter() ;

		//	Respuesta
		oPrint.append( oK ? Resultado_OK : Resultado_ERROR ) ;
		oPrint.append( Separador_RECURSOS ) ;
		// Header example: a passing test started at 1000 and finished at 1250 writes
		// "0|1000|1250", followed directly by the records, each starting with its own '|'.
		oPrint.append( t1 + "" ) ;
		oPrint.append( Separador_RECURSOS ) ;
		// End time is read after test and getWriter, so it includes writer setup.
		oPrint.append( System.currentTimeMillis() + "" ) ;
		oPrint.append( oBuf ) ;		
		oPrint.flush() ;
		oPrint.close() ;
	
	}
	
	/**
	 * Subclasses return true for overall success and append records to _buffer; the return value
	 * alone decides the first character of the response.
	 */
	public abstract boolean test( StringBuffer _buffer, HttpServletRequest _request ) ; 
	
	/**
	 * Shared record writer: '|', type code, identification, result, then the error text only when
	 * _resultado equals Resultado_ERROR. Otherwise the error field is left empty but its separator
	 * is still written, so field positions stay fixed.
	 */
	private void apunta( StringBuffer _escritor,
			             int          _tipoRecurso,
			             String       _identificacion,
					     char         _resultado,
			             String       _error) {		
		
		_escritor.append( Separador_RECURSOS ) ;
		_escritor.append( _tipoRecurso + "" ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _identificacion ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _resultado ) ;
		_escritor.append( Separador_ITEMS ) ;
		// A null _error with an ERROR result is appended by StringBuffer as the text "null".
		_escritor.append( _resultado == Resultado_ERROR ? _error : "" ) ;
	
	}
	
	protected void apuntaConfiguracion( StringBuffer  _escritor,
		      String        _archivo,
	          char          _resultado,
	    	  String        _error) {
		
		apunta( _escritor,
			     Tipo_Recurso_CONFIGURACION,
			     _archivo,
			     _resultado,
			     _error ) ;
	
	}
	
	/**
	 * Builds the identification as url[user] and delegates to the jndi overload, so both overloads
	 * produce the same record layout.
	 */
	protected void apuntaConexionBD( StringBuffer  _escritor,
			                         String        _url,
									 String        _usuario,
							         char          _resultado,
							         String        _error,
							         long          _tAntes,
							         long          _tDespues ) {
		
		apuntaConexionBD( _escritor,
			              _url + "[" + _usuario + "]",
						  _resultado,
						  _error,
						  _tAntes,
						  _tDespues ) ;
	}
	
	protected void apuntaConexionBD( StringBuffer _escritor,
			                         String        _jndi,
									 char          _resultado,
							         String        _error,
							         long          _tAntes,
							         long          _tDespues ) {
		
		apunta( _escritor,
			     Tipo_Recurso_CONEXION_BD,
			     _jndi,
				 _resultado,
			     _error ) ;
		
		// Timing fields are appended after the base record, giving connection records two extra
		// fields.
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tAntes + "" ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tDespues + "" ) ;
	}
	
	/**
	 * Identification is host, then ":port" only when _port is non-zero, then [user]. For example,
	 * host h, port 21, user u and OK give "|2·h:21[u]·0··tA·tB".
	 */
	protected void apuntaFTP( StringBuffer        _escritor,
		      				  String              _host,
		      				  int                 _port,
		      				  String              _usuario,
		     				  char                _resultado,
		    				  String              _error,
		      				  long                _tAntes,
		      				  long                _tDespues) {
		
		apunta(_escritor,
			    Tipo_Recurso_FTP,			    
			    _host + (_port == 0 ? "" : ":" + _port ) + "[" + _usuario + "]",
			    _resultado,
			    _error) ;
		
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tAntes + "" ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tDespues + "" ) ;		
	}
	
	/**
	 * Mail records carry a single timing field instead of a before/after pair.
	 */
	protected void apuntaCorreo( StringBuffer        _escritor,
		      				String              _host,
		      				int                 _port,
		      				String              _usuario,
		     				char                _resultado,
		    				String              _error,
		      				long                _tEnvio) {
		
		apunta( _escritor,
			     Tipo_Recurso_CORREO, 
			     _host + (_port == 0 ? "" : ":" + _port ) + "[" + _usuario + "]",
			     _resultado,
			     _error) ;
		
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tEnvio + "" ) ;
	}
	
	/**
	 * Identification combines keystore and alias as keystore[alias]; no timing fields follow.
	 */
	protected void apuntaCertificado( StringBuffer        _escritor,
		      					      String              _keystore,
		      					      String              _alias,
		     					      char                _resultado,
		    					      String              _error) {
		
		apunta( _escritor,
			     Tipo_Recurso_CERTIFICADO,
			     _keystore + "[" + _alias + "]",
			     _resultado,
			     _error) ;

	}
	
	protected void apuntaWebService( StringBuffer        _escritor,
		      					     String              _url,
		     					     char                _resultado,
		    				 	     String              _error) {
		
		// Without timings the three time fields are written as -1, so a reader sees a fixed field
		// count for web-service records.
		apuntaWebService( _escritor,
						  _url,
						  _resultado,
						  _error,
						  -1 ,
						  -1 ,
						  -1 ) ;
	}

	/**
	 * Web-service records end with three time values in the order _t0, _t1, _t2.
	 */
	protected void apuntaWebService( StringBuffer        _escritor,
		      					     String              _url,
		     					     char                _resultado,
		    				 	     String              _error,
		    				 	     long                _t0,
		    				 	     long                _t1,
		    				 	     long                _t2) {
		
		apunta( _escritor,
			     Tipo_Recurso_WEB_SERVICE,
			     _url,
			     _resultado,
			     _error) ;
		
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _t0 + "" ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _t1 + "" ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _t2 + "" ) ;
		
	}
	
	protected void apuntaUrlExterna( StringBuffer        _escritor,
		      					     String              _url,
		     					     char                _resultado,
		    				 	     String              _error) {
		
		apunta(_escritor,
			    Tipo_Recurso_URL_EXTERNA,
			    _url,
			    _resultado,
			    _error) ;
	}
	
	/**
	 * Physical-resource, JNDI, external-URL and other records use only the base fields.
	 */
	protected void apuntaRecursoFisico( StringBuffer        _escritor,
		      					    	String              _recurso,
		    					    	char                _resultado,
		    					    	String              _error) {
		
		apunta(_escritor,
			    Tipo_Recurso_FISICO,
			    _recurso,
			    _resultado,
			    _error) ;
	}
	
	protected void apuntaJNDI( StringBuffer        _escritor,
		      					String              _jndi,
		      					char                _resultado,
		      					String              _error) {
		
		apunta(_escritor,
			    Tipo_Recurso_JNDI,
			    _jndi,
			    _resultado,
			    _error) ;
	}
	
	/**
	 * Same identification and timing layout as FTP, under type code 9.
	 */
	protected void apuntaWebDav( StringBuffer        _escritor,
		      					 String              _host,				      				  
		      					 int                 _port,
		      					 String              _usuario,
		     					 char                _resultado,
		    					 String              _error,
		      					 long                _tAntes,
		      					 long                _tDespues) {
		
		apunta(_escritor,
		        Tipo_Recurso_WEBDAV,		    
		    	_host + (_port == 0 ? "" : ":" + _port ) + "[" + _usuario + "]",
		    	_resultado,
		        _error) ;

		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tAntes + "" ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tDespues + "" ) ;	
	}
	
	protected void apuntaJReport( StringBuffer        _escritor,
					  	      	  String              _host,				      				  
				  	      	  	  int                 _port,
				  	      	  	  String              _usrJR,
				  	      	  	  String              _catalogo,
				  	      	  	  String              _urlBD,
				  	      	  	  String              _usrBD,
				 	      	 	  char                _resultado,
				 	      	 	  String              _error,
				 	      	 	  long                _tAntes,
				 	      	 	  long                _tDespues) {
		
		// Identification for example: host h, port 0, users a and b, catalogue c and database url
		// d give "h[a] {CAT: c} {BD: d[b]}". A zero port omits the ":port" part.
		String identificacion = _host + (_port == 0 ? "" : ":" + _port ) + "[" + _usrJR + "]" +
			" {CAT: " + _catalogo + "}" +
			" {BD: " + _urlBD + "[" + _usrBD + "]}" ;

		apunta(_escritor,
				Tipo_Recurso_JREPORT,
		        identificacion,
		    	_resultado,
		        _error) ;

		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tAntes + "" ) ;
		_escritor.append( Separador_ITEMS ) ;
		_escritor.append( _tDespues + "" ) ;	
	
	}
	
	/**
	 * Fallback for resources with no dedicated type, recorded under code 99.
	 */
	protected void apuntaOtros( StringBuffer        _escritor,
			      				   String              _recurso,
			      				   char                _resultado,
			      				   String              _error) {
		
		apunta(_escritor,
			    Tipo_Recurso_OTROS,
			    _recurso,
			    _resultado,
			    _error) ;
	}
	

}
