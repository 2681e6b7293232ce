package Telneno.Recursos.Ticker;

import java.util.Vector;

import es.telneno.util.Cadenas;

/**
* Pizarra que muestra mensajes en vertical.
* Para utilizarlo hay que crear en la página el objeto (con 
* un nombre determinado), alimentarlo de mensajes y añadirlo al flujo
*/
public class TickerVertical {
	/**
	 * Holds ready-built div strings in the order nuevoMensaje added them; that order becomes the
	 * contenidosTicker index.
	 */
	private Vector contenidos = new Vector();
	private Integer ancho; 
	private Integer alto;
	private String colorFondo;
	private String imagenFondo;
	private Integer anchoBorde;
	private String colorBorde;
	private Integer velocidadDentro;
	private Integer velocidadFuera;

	/**
	* Devolver el javascript que carga la librería 
	* @return Javascript cargador
	*/
	public static String dameJs() {
		// The path is relative, so it resolves against the URL of the page that includes it.
		return "<script src=\"../telneno/recursos/ticker/tickerVertical.js\" type=\"text/javascript\"></script>";
	}

	/**
	* Ticker vacio con propiedades default
	*/
	public  TickerVertical() {
		// With all nulls, generarHtml writes no settings, only the contents and the ticker() call.
		this(null,null,null,null,null,null,null,null);
	}

	/**
	* Ticker con todas sus propiedades.
	* Si se pasa null mantendrá el valor por defecto
	* @param ancho Ancho del ticker
	* @param alto Alto del ticker
	* @param colorFondo Color background
	* @param imagenFondo imagen de fondo
	* @param anchoBorde tamaño borde
	* @param colorBorde color del borde
	* @param velocidadDentro Velocidad de entrada del mensaje, en milisegundos
	* @param velocidadFuera Velocidad de salida del mensaje, en milisegundos
	*/

	public TickerVertical(Integer ancho, Integer alto, String colorFondo,
		String imagenFondo, Integer anchoBorde, String colorBorde,
		Integer velocidadDentro, Integer velocidadFuera)
	{
		this.ancho = ancho;
		this.alto = alto;
		this.colorFondo = colorFondo;
		this.imagenFondo = imagenFondo;
		this.anchoBorde = anchoBorde;
		this.colorBorde = colorBorde;
		this.velocidadDentro = velocidadDentro;
		this.velocidadFuera = velocidadFuera;
	}

	/**
	 * Leaves imagenFondo, anchoBorde and colorBorde null, so those settings are not written.
	 */
	public TickerVertical(int ancho, int alto, String colorFondo, int velocidadDentro, int velocidadFuera) {
		this(new Integer(ancho), new Integer(alto), colorFondo, null, null, null, 
				new Integer(velocidadDentro), new Integer(velocidadFuera));
	}
	
	/**
	* Crear un nuevo mensaje
	* @param contenido Contenido a mostrar
	* @param justificacion -1 izquierda, 0 centrado, 1 derecha
	*/
	public void nuevoMensaje(String contenido, int justificacion) {
		 String txtJusti;

		// Any value other than -1, 0 or 1 yields a div with no align attribute.
		if( justificacion==-1 )
			txtJusti= "align=\"left\"";
		else if( justificacion==0 )
			txtJusti= "align=\"center\"";
		else if( justificacion==1 )
			txtJusti= "align=\"right\"";
		else
			txtJusti= "";

		// contenido is inserted as given, so it may hold markup; it becomes a JS literal only in
		// generarHtml.
		contenidos.addElement("<div "+txtJusti+">"+contenido+"</div>");
	}
	

	/**
	* Generar el html final (objeto script con argumentos)
	* @return Vector con los códigos html y javascript
	*/
	public Vector generarHtml() {
		Vector html = new Vector();
		html.addElement("<script language=\"JavaScript\">");
		
		// Each setting is one element; numbers go bare, strings go inside double quotes as given.
		if( ancho!=null )
			html.addElement("anchoTicker="+ancho);
		if( alto!=null )
			html.addElement("altoTicker="+alto);
		if( colorFondo!=null )	
			html.addElement("colorFondoTicker=\""+colorFondo+"\"");
		if( imagenFondo!=null )
			html.addElement("imagenFondoTicker=\""+imagenFondo+"\"");
		if( anchoBorde!=null )
			html.addElement("anchoBordeTicker="+anchoBorde);
		if( colorBorde!=null )	
			html.addElement("colorBordeTicker=\""+colorBorde+"\"");
		if( velocidadDentro!=null )	
			html.addElement("velocidadDentroTicker="+velocidadDentro);
		if( velocidadFuera!=null )	
			html.addElement("velocidadFueraTicker="+velocidadFuera);

		// Two messages give contenidosTicker[0]='...' and contenidosTicker[1]='...', each passed
		// through Cadenas.literalJs first.
		for(int nI=0;nI<contenidos.size();nI++)
			html.addElement("contenidosTicker["+nI+"]='"+Cadenas.literalJs((String)contenidos.elementAt(nI))+"'");
		
		// Called after every assignment so the settings and contents are in place when it runs.
		html.addElement("ticker()");
		html.addElement("</script>");

		return html;
	}

}
