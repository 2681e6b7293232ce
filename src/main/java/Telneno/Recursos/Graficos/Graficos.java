/*
 * Builds HTML that embeds a chart applet and passes every chart setting to it as PARAM tags.
 * Callers construct it with a chart class (lines, bars or sectors), adjust it through the
 * inicializar and pon* setters, add one or more data series with ponValores, and then call
 * generarHtml. generarHtml writes either a full page to a servlet response or just the APPLET
 * element to a PrintWriter. vValores, vLeyendas and vColores grow in step, one entry per series.
 * tipoGrafico doubles as a flag: graficoSectores there means a second Y axis was set.
 */
package Telneno.Recursos.Graficos;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

//-----------------------------------------------------------------------------

public class Graficos
{

//-----------------------------------------------------------------------------
// Atributos de la clase
//-----------------------------------------------------------------------------

	private int claseGrafico;			// Sólo valdrá las constantes de la clase.

	private int tipoGrafico;			// Sólo valdrá las constantes de la clase. Obligatoriamente 'graficoBarras' para 'gráficos' de sectores.

	private int altoApplet;
	private int anchoApplet;

	private String hojaEstilos;
	private String titulo;
	/**
	 * These int settings, like fontSize, are written verbatim as PARAM values; the constructor
	 * sets each of them to 1.
	 */
	private int infPunto;
	private int mostrarGuias;
	private int unirNulos;
	private int separacionBarras;
	private String fontName;
	private int fontSize;

	private Vector vLeyendaY;			// Vector de Strings
	private double minLeyY;
	private double minLeyY2;
	private double maxLeyY;
	private String txtLeyY;
	private Vector vLeyendaY2;			// Vector de Strings
	private double maxLeyY2;
	/**
	 * Zero means the Y axis uses the label list vLeyendaY; any other value emits
	 * minimo/maximo/incremento instead; incLeyY2 plays the same role for the second axis.
	 */
	private double incLeyY;
	private double incLeyY2;
	private String txtLeyY2;

	private Vector vLeyendaX;			// Vector de Strings
	private String txtLeyX;

	/**
	 * Each element is a shallow copy of one caller series; index n lines up with vLeyendas and
	 * vColores.
	 */
	private Vector vValores;			// Vector (de Vector de Strings)
	private Vector vLeyendas;			// Vector de Strings
	private Vector vColores;			// Vector de Strings

//-----------------------------------------------------------------------------
// Constantes de la clase
//-----------------------------------------------------------------------------

	public final static int graficoLineas=0;
	public final static int graficoBarras=1;
	public final static int graficoSectores=2;

//-----------------------------------------------------------------------------

	private final static String codebase="/";

//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

// Si no se especifica un tamaño para el applet el valor por defecto será de 350 pixeles de alto y 700 de ancho.

	public Graficos ( int claseGrafico, int altoApplet, int anchoApplet, String titulo )
	{

// Inicializar atributos de la clase

		this.claseGrafico=claseGrafico;

		this.altoApplet=altoApplet;
		this.anchoApplet=anchoApplet;

		// A null title becomes "" because generarHtml calls titulo.equals, which would fail on
		// null.
		if ( titulo!=null ) this.titulo=titulo; else this.titulo="";

		// Every branch, default included, sets graficoBarras, so tipoGrafico always starts as
		// graficoBarras whatever the class.
		switch ( claseGrafico )
		{
			case graficoLineas:
				this.tipoGrafico=graficoBarras;
				break;
			case graficoBarras:
				this.tipoGrafico=graficoBarras;
				break;
			case graficoSectores:
				this.tipoGrafico=graficoBarras;
				break;
			default:
				this.tipoGrafico=graficoBarras;
				break;
		}

		// An empty stylesheet means generarHtml emits no link tag.
		hojaEstilos="";

		this.infPunto=1;
		this.mostrarGuias=1;
		this.unirNulos=1;
		this.separacionBarras=5;
		this.fontName="tahoma";
		this.fontSize=10;

		this.minLeyY=0;
		this.minLeyY2=0;
		this.maxLeyY=0;
		this.maxLeyY2=0;
		this.incLeyY=0;
		this.incLeyY2=0;

		this.txtLeyX="";
		this.txtLeyY="";
		this.txtLeyY2="";

		this.vLeyendaX=new Vector();
		this.vLeyendaY=new Vector();
		this.vLeyendaY2=new Vector();

		this.vValores=new Vector();
		this.vLeyendas=new Vector();
		this.vColores=new Vector();
	}

//-----------------------------------------------------------------------------

	public Graficos ( int claseGrafico, int altoApplet, int anchoApplet )
	{
		this(claseGrafico,altoApplet,anchoApplet,null);
	}

	public Graficos ( int claseGrafico, String titulo )
	{
		this(claseGrafico,350,700,titulo);
	}

	public Graficos ( int claseGrafico )
	{
		// Uses the 350x700 default size and no title.
		this(claseGrafico,null);
	}

//-----------------------------------------------------------------------------
// Inicializar dependencias
//-----------------------------------------------------------------------------

	public void inicializar ( String hojaEstilos )
	{
		this.hojaEstilos=hojaEstilos;
	}

//-----------------------------------------------------------------------------
// Inicializar tipo de letra
//-----------------------------------------------------------------------------

	public void inicializar ( String fontName, int fontSize )
	{
		this.fontName=fontName;
		this.fontSize=fontSize;
	}

//-----------------------------------------------------------------------------
// Inicializar
//-----------------------------------------------------------------------------

	public void inicializar ( int unirNulos, int infPunto, int mostrarGuias, int separacionBarras )
	{
		this.unirNulos=unirNulos;
		this.infPunto=infPunto;
		this.mostrarGuias=mostrarGuias;
		this.separacionBarras=separacionBarras;

	}

//-----------------------------------------------------------------------------
// Poner leyenda
//-----------------------------------------------------------------------------

	public void ponLeyendaX ( Vector vLeyendaX )
	{
		ponLeyendaX(vLeyendaX,null);
	}

	public void ponLeyendaX ( Vector vLeyendaX, String txtLey )
	{
		// The clone is shallow, so later add/remove on the caller's vector does not change the
		// chart; a null vector throws NullPointerException.
		this.vLeyendaX=(Vector)vLeyendaX.clone();

		// A null text keeps the axis text set earlier.
		if ( txtLey!=null ) this.txtLeyX=txtLey;
	}

//-----------------------------------------------------------------------------

	public void ponLeyendaY ( Vector vLeyenda )
	{
		ponLeyendaY(vLeyenda,null);
	}

	public void ponLeyendaY ( Vector vLeyenda, String txtLey )
	{
		this.vLeyendaY=(Vector)vLeyenda.clone();

		if ( txtLey!=null ) this.txtLeyY=txtLey;
	}

//-----------------------------------------------------------------------------

	public void ponLeyendaY ( double minimo, double maximo, double incremento )
	{
		ponLeyendaY(minimo,maximo,incremento,null);
	}

	public void ponLeyendaY ( double minimo, double maximo, double incremento, String txtLey )
	{
		// These bounds are only emitted when incremento is non-zero.
		this.minLeyY=minimo;
		this.maxLeyY=maximo;
		this.incLeyY=incremento;

		if ( txtLey!=null ) this.txtLeyY=txtLey;
	}

//-----------------------------------------------------------------------------

	public void ponLeyendaY2 ( Vector vLeyenda )
	{
		ponLeyendaY2(vLeyenda,null);
	}

	public void ponLeyendaY2 ( Vector vLeyenda, String txtLey )
	{
		// Marks that a second Y axis exists, which makes generarHtml emit the Y2 parameters.
		tipoGrafico=graficoSectores;

		this.vLeyendaY2=(Vector)vLeyenda.clone();

		if ( txtLey!=null ) this.txtLeyY2=txtLey;
	}

//-----------------------------------------------------------------------------

	public void ponLeyendaY2 ( double minimo, double maximo, double incremento )
	{
		ponLeyendaY2(minimo,maximo,incremento,null);
	}

	public void ponLeyendaY2 ( double minimo, double maximo, double incremento, String txtLey )
	{
		tipoGrafico=graficoSectores;

		this.minLeyY2=minimo;
		this.maxLeyY2=maximo;
		this.incLeyY2=incremento;

		if ( txtLey!=null ) this.txtLeyY2=txtLey;
	}

//-----------------------------------------------------------------------------
// Poner valores
//-----------------------------------------------------------------------------

	public void ponValores ( Vector vValores )
	{
		ponValores(vValores,null);
	}

	public void ponValores ( Vector vValores, String leyenda )
	{
		ponValores(vValores,leyenda,null);
	}

	public void ponValores ( Vector vValores, String leyenda, int colorR, int colorG, int colorB )
	{
		// The colour is passed as "R,G,B", e.g. (255,0,0) gives "255,0,0".
		ponValores(vValores,leyenda,colorR+","+colorG+","+colorB);
	}

	public void ponValores ( Vector vValores, String leyenda, String color )
	{
		// A null legend or colour is still stored, so the three vectors stay index-aligned.
		this.vValores.addElement(vValores.clone());
		vLeyendas.addElement(leyenda);
		vColores.addElement(color);
	}

//-----------------------------------------------------------------------------
// Generar Html
//-----------------------------------------------------------------------------

	public void generarHtml ( HttpServletResponse response )
	{
		generarHtml(response,codebase);
	}

	public void generarHtml ( HttpServletResponse response, String codebase )
	{
		try
		{
			response.setContentType("text/html");
			// PrintWriter over the raw byte stream encodes with the platform default charset.
			PrintWriter out=new PrintWriter(response.getOutputStream());

			out.println("<html>");
			out.println("<head>");
			if ( ! titulo.equals("") ) out.println("<title>"+titulo+"</title>");
			else out.println("<title>Ver Gráfico</title>");
			if ( ! hojaEstilos.equals("") ) out.println("<link rel=\"stylesheet\" href=\""+hojaEstilos+"\">");
			out.println("</head>");
			out.println("<body>");

			generarHtml(out,codebase);

			out.println("</body>");
			out.println("</html>");

			// close() flushes the buffered page to the response.
			out.close();
		}
		catch (IOException e1)
		{
			try
			{
				// Only getOutputStream can throw here; if reporting the 500 also fails, the error
				// is dropped.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			catch (IOException e) {}
			return;
		}
	}

	public void generarHtml ( PrintWriter out )
	{
		generarHtml(out,codebase);
	}

	public void generarHtml ( PrintWriter out, String codebase )
	{
		String nombreApplet;

		switch ( claseGrafico )
		{
			case graficoLineas:
				nombreApplet="Lineas";
				break;
			case graficoBarras:
				nombreApplet="Barras";
				// Bar and sector charts reset the flag, cancelling any second axis set by
				// ponLeyendaY2, so the Y2 parameters are only emitted for line charts. This call
				// also changes the object's state.
				tipoGrafico=graficoBarras;
				break;
			case graficoSectores:
				nombreApplet="Sectores";
				tipoGrafico=graficoBarras;
				break;
			default:
				// An unknown class falls back to the line applet and keeps tipoGrafico as it was.
				nombreApplet="Lineas";
				break;
		}

		// A null or empty codebase leaves out the CODEBASE attribute.
		if ( codebase==null||codebase.equals("") ) out.println("<APPLET CODE=\"Telneno.Recursos.Graficos."+nombreApplet+".class\" WIDTH=\""+anchoApplet+"\" HEIGHT=\""+altoApplet+"\">");
		else out.println("<APPLET CODE=\"Telneno.Recursos.Graficos."+nombreApplet+".class\" CODEBASE=\""+codebase+"\" WIDTH=\""+anchoApplet+"\" HEIGHT=\""+altoApplet+"\">");

		if ( ! titulo.equals("") ) out.println("<PARAM name=\"titulo\" value=\""+titulo+"\">");

		if ( claseGrafico==graficoLineas )
		{
			// For line charts tipoGrafico is 1 normally, or 2 once a second Y axis was set.
			out.println("<PARAM name=\"graphtype\" value=\""+tipoGrafico+"\">");
			out.println("<PARAM name=\"unirnulos\" value=\""+unirNulos+"\">");
		}
		else if ( claseGrafico==graficoBarras )
		{
			out.println("<PARAM name=\"separacion\" value=\""+separacionBarras+"\">");
		}

		// numgraf is omitted when the second-axis flag is set.
		if ( tipoGrafico==graficoBarras ) out.println("<PARAM name=\"numgraf\" value=\""+vValores.size()+"\">");

		out.println("<PARAM name=\"showlinevalues\" value=\""+infPunto+"\">");
		out.println("<PARAM name=\"showguides\" value=\""+mostrarGuias+"\">");

		out.println("<PARAM name=\"fontName\" value=\""+fontName+"\">");
		out.println("<PARAM name=\"fontSize\" value=\""+fontSize+"\">");

		String cI="";

		// Joins the labels with commas, e.g. [Ene, Feb, Mar] gives "Ene,Feb,Mar"; at least one X
		// label is required, since lastElement throws on an empty vector.
		for ( int nI=0; nI<vLeyendaX.size()-1; nI++ )
		{
			cI+=vLeyendaX.elementAt(nI);
			cI+=",";

		}

		cI+=vLeyendaX.lastElement();

		out.println("<PARAM name=\"leyendX\" value=\""+cI+"\">");

		out.println("<PARAM name=\"txtX\" value=\""+txtLeyX+"\">");

		// When no increment was given, the label list is used and must hold at least one element
		// for the same reason.
		if ( incLeyY==0 )
		{
			cI="";

			for ( int nI=0; nI<vLeyendaY.size()-1; nI++ )
			{
				cI+=vLeyendaY.elementAt(nI);
				cI+=",";

			}

			cI+=vLeyendaY.lastElement();

			out.println("<PARAM name=\"leyendY\" value=\""+cI+"\">");

		}
		else
		{
			out.println("<PARAM name=\"minimo\" value=\""+minLeyY+"\">");
			out.println("<PARAM name=\"maximo\" value=\""+maxLeyY+"\">");
			out.println("<PARAM name=\"incremento\" value=\""+incLeyY+"\">");

		}

		out.println("<PARAM name=\"txtY\" value=\""+txtLeyY+"\">");

		if ( tipoGrafico==graficoSectores )
		{
			if ( incLeyY2==0 )
			{
				cI="";

				for ( int nI=0; nI<vLeyendaY2.size()-1; nI++ )
				{
					cI+=vLeyendaY2.elementAt(nI);
					cI+=",";

				}

				cI+=vLeyendaY2.lastElement();

				out.println("<PARAM name=\"leyendY2\" value=\""+cI+"\">");

			}
			else
			{
				out.println("<PARAM name=\"minimo2\" value=\""+minLeyY2+"\">");
				out.println("<PARAM name=\"maximo2\" value=\""+maxLeyY2+"\">");
				out.println("<PARAM name=\"incremento2\" value=\""+incLeyY2+"\">");

			}

			out.println("<PARAM name=\"txtY2\" value=\""+txtLeyY2+"\">");

		}

		for ( int nI=0; nI<vValores.size(); nI++ )
		{
			Vector vVal=(Vector)vValores.elementAt(nI);

			// The values string begins and ends with a comma and turns nulls into a space, e.g.
			// [3, null, 5] gives ",3, ,5,".
			cI=",";

			for ( int nI2=0; nI2<vVal.size(); nI2++ )
			{
				if ( vVal.elementAt(nI2)!=null ) cI+=vVal.elementAt(nI2);
				else cI+=" ";

				cI+=",";

			}

			// The first series uses unnumbered names; later ones are numbered from 2 (values2,
			// leyenda2, Col2).
			if ( nI==0 )
			{
				out.println("<PARAM name=\"values\" value=\""+cI+"\">");

				if ( vLeyendas.elementAt(nI)!=null ) out.println("<PARAM name=\"leyenda\" value=\""+vLeyendas.elementAt(nI)+"\">");
				if ( vColores.elementAt(nI)!=null ) out.println("<PARAM name=\"Col\" value=\""+vColores.elementAt(nI)+"\">");

			}
			else
			{
				out.println("<PARAM name=\"values"+(nI+1)+"\" value=\""+cI+"\">");

				if ( vLeyendas.elementAt(nI)!=null ) out.println("<PARAM name=\"leyenda"+(nI+1)+"\" value=\""+vLeyendas.elementAt(nI)+"\">");
				if ( vColores.elementAt(nI)!=null ) out.println("<PARAM name=\"Col"+(nI+1)+"\" value=\""+vColores.elementAt(nI)+"\">");

			}

		}

		out.println("</APPLET>");
	}

}

//-----------------------------------------------------------------------------
