/*
 * Builds a multipart/form-data POST to one URL and returns the server's reply as trimmed text.
 * Callers queue fields and file uploads, optionally set a proxy, then call enviar, which opens the
 * connection through login and writes the opening delimiter, every queued part in insertion order
 * and the closing delimiter to the shared post stream. The private writers only work while post is
 * open inside enviar.
 */
package Telneno.Recursos.Transferencias;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;


public class HttpMultiPartPost {
	
	/**
	 * MIME type used by addFichero when none is given; being public and non-final, changing it
	 * affects every instance.
	 */
	public static String dftMIME = "application/octet-stream";
	 
	/**
	 * Sent bare in the Content-Type header; body lines prefix it with two hyphens, and the tail
	 * also appends two.
	 */
	private static String boundary = "--7d021a37605f0"; 
	private static String CRLF = "\r\n"; 

	private String url;
	private String usuario;
	private String pwd;
	private String proxyHost;
	private String proxyPort; 
	private String proxyUsr;
	private String proxyPwd;

	/**
	 * Each entry is a String[3] of name, value and MIME type; a null type marks a plain field,
	 * otherwise the value is a local file path.
	 */
	private Vector formulario = new Vector();
	private OutputStream post = null;	
	
	public HttpMultiPartPost(String url) {	this(url,null,null); }	
	public HttpMultiPartPost(String url, String usuario, String pwd) {
		this.url = url;
		this.usuario = usuario;
		this.pwd = pwd;
	}

	public void setProxy(String proxyHost, String proxyPort) { setProxy(proxyHost, proxyPort, null, null); }
	public void setProxy(String proxyHost, String proxyPort, String proxyUsr, String proxyPwd) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUsr = proxyUsr;
		this.proxyPwd = proxyPwd;
	}
	
	public void addCampo(String campo, String valor) {
		addAFormulario(campo, valor, null);
	}
	public void addFichero(String campo, String valor) {
		addAFormulario(campo, valor, dftMIME);
	}
	public void addFichero(String campo, String valor, String tipoMime) {
		addAFormulario(campo, valor, tipoMime);
	}
	
	private void addAFormulario(String campo, String valor, String tipoMime) {
		String oCampo[] = {campo, valor, tipoMime};
		formulario.add(oCampo);
	}
		
	public String enviar() throws IOException {
		URLConnection oConex = login();
	    // Request properties must be set before getOutputStream connects, so the header goes on
	    // before the body stream is opened.
	    oConex.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	    post = new DataOutputStream(oConex.getOutputStream());		
	    try {
	    	    
		    enviaCabecera();
		    
			for(int nI=0; nI<formulario.size(); nI++) {
				String oCampo[] = (String[])formulario.get(nI);
				// Whether this is the last entry decides if the part writes a separator after
				// itself; with two entries only the first does, and enviaCola closes the body.
				if(oCampo[2] == null) {
					enviaCampo(oCampo[0], oCampo[1], nI != formulario.size()-1);			
				} else {
					enviaFichero(oCampo[0], oCampo[1], oCampo[2], nI != formulario.size()-1);
				}
			}
			enviaCola();
			//stream close.	
	        post.flush();
	    } finally {
	        // Closing in finally releases the request stream even when a file read fails, letting
	        // the IOException propagate.
	        post.close();
	    }
		
		//read server response
        InputStream response = oConex.getInputStream();
        ByteArrayOutputStream responsePage = new ByteArrayOutputStream();

        byte[] respBuffer = new byte[4096];

        int bytesRead = 0;
        try {
	        while ((bytesRead = response.read(respBuffer)) >= 0) {
		        responsePage.write(respBuffer, 0, bytesRead);
	        }
        } finally {
	        response.close();
        }

		return responsePage.toString().trim();
	}
	
	private URLConnection login() throws IOException {
		//(1)proxy setting
		if(proxyHost != null && proxyPort != null) {
			// These are JVM-wide system properties, so they remain set for later connections made
			// anywhere in the process.
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", proxyPort);
		}
	    URLConnection oConex = new URL(url).openConnection();
	    //(2)server autentication
		if(usuario != null && pwd != null) {
			String hostlogin = usuario + ":" + pwd;			
			// Basic credentials are user:password in Base64; for example "a:b" becomes "YTpi".
			String encoding = java.util.Base64.getEncoder().encodeToString(hostlogin.getBytes());
			oConex.setRequestProperty("Authorization", "Basic " + encoding);
		}
		//(3)proxy autentication
		if(proxyUsr != null && proxyPwd != null) {
			String hostlogin = proxyUsr + ":" + proxyPwd;			
			String encoding = java.util.Base64.getEncoder().encodeToString(hostlogin.getBytes());
			oConex.setRequestProperty("Proxy-Authorization", "Basic " + encoding);
		}
		// Output must be enabled before getOutputStream is called; caching is off so the reply is
		// not served from a cache.
		oConex.setDoOutput(true);
		oConex.setDoInput(true);
		oConex.setUseCaches(false); 

		return oConex;
	}

	private void enviaCabecera() throws IOException {
		StringBuffer streamSend = new StringBuffer();
		//write boundary
		streamSend.append("--"+boundary+CRLF);
		
		post.write(streamSend.toString().getBytes());
	}
	/**
	 * Closing delimiter; with an empty form it follows the opening delimiter directly.
	 */
	private void enviaCola() throws IOException {
		//write Tail
		StringBuffer streamSend = new StringBuffer();
		streamSend.append("--"+boundary+"--"+CRLF);
		post.write(streamSend.toString().getBytes());
	}

	private void enviaCampo(String campo, String valor, boolean hayMas) throws IOException {
		//parameters
        StringBuffer streamSend = new StringBuffer();
        //write content header
        streamSend.append("Content-Disposition: form-data; name=\""+campo+"\""+CRLF);
		streamSend.append(CRLF);
		//write content
		streamSend.append(valor + CRLF);
		
	    if(hayMas) streamSend.append("--"+boundary+CRLF);
		
		post.write(streamSend.toString().getBytes());
	}
	
	private void enviaFichero(String campo, String valor, String tipoMime, boolean hayMas) throws IOException {
		//parameters
        StringBuffer streamSend = new StringBuffer();
        //write content header
        streamSend.append("Content-Disposition: form-data;name=\"" + campo +
                        "\"; filename=\"" + valor + "\""+CRLF);
		streamSend.append("Content-Type: "+tipoMime+CRLF);
		streamSend.append(CRLF);
		//write content
		post.write(streamSend.toString().getBytes());		

		// abro el fichero que quiero subir: si falla la lectura o el envío, falla el envío entero
		FileInputStream uploadFileReader = new FileInputStream(valor);
		try {
  			  
			// numero de byte a leer en cada iteracion
			int numBytesToRead = 1024;
			int availableBytesToRead;
  			  
			// bucle hasta final de fichero
			while( (availableBytesToRead = uploadFileReader.available()) > 0 ) {
				
				// The buffer holds the smaller of available() and 1024 bytes; when available()
				// reports the remaining size, a 2500-byte file goes out as 1024, 1024 and 452
				// bytes.
				byte bufferBytesRead[] = (availableBytesToRead >= numBytesToRead) ? new byte[numBytesToRead] : new byte[availableBytesToRead];
				// leo una parte del fichero y envio
				int numberOfBytesRead = uploadFileReader.read( bufferBytesRead ); 
				
				if( numberOfBytesRead == -1 ) break;
				post.write( bufferBytesRead );

			}//while

		} finally {
			uploadFileReader.close();
		}//try
		
		streamSend = new StringBuffer();
        // This CRLF ends the file content before the next delimiter or the tail.
        streamSend.append(CRLF);
        
	    if(hayMas) streamSend.append("--"+boundary+CRLF);
		
		post.write(streamSend.toString().getBytes());
	}

}//class
