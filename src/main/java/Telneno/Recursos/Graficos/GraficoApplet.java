/*
 * Base of the chart applets. init reads the applet PARAMs into the title, font, X labels, parallel
 * lists of series values, names and colours, and one or two Y scales. paint clears the canvas,
 * draws the title and the bottom legend, sizes the plotting rectangle from the label widths, and
 * passes it to the subclass's pintaDatos. Subclasses reuse pintaEjes and the x, centro and y
 * helpers to turn category indexes and values into pixels, and may replace the legend through
 * textosLeyenda and coloresLeyenda.
 */
package Telneno.Recursos.Graficos;

import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------
// Base de los applets de gráficos (Lineas, Barras, Sectores): lee los PARAM que escribe
// Graficos.generarHtml y pinta lo común (título, ejes, guías, etiquetas y leyenda de las series);
// cada subclase pinta sus datos.
//-----------------------------------------------------------------------------

public abstract class GraficoApplet extends Applet
{

//-----------------------------------------------------------------------------
// Constantes de la clase
//-----------------------------------------------------------------------------

	private static final long serialVersionUID=1L;

// Colores de las series sin PARAM "Col"

	protected static final Color[] PALETA={ new Color(51,102,204), new Color(220,57,18), new Color(255,153,0),
			new Color(16,150,24), new Color(153,0,153), new Color(0,153,198), new Color(221,68,119) };
	/**
	 * Colour of the horizontal guide lines drawn at each Y label when showguides is "1".
	 */
	protected static final Color GUIAS=new Color(225,225,225);

//-----------------------------------------------------------------------------
// Atributos de la clase
//-----------------------------------------------------------------------------

	protected String titulo;
	protected boolean mostrarValores;
	protected boolean mostrarGuias;
	protected Font fuente;
	protected String[] leyendaX;
	protected String txtX;
	protected String txtY;
	protected String txtY2;
	/**
	 * ejeY is always built in init; ejeY2 stays null unless leyendY2 or incremento2 is given, and
	 * pintaEjes skips the right-hand axis when it is null.
	 */
	protected Escala ejeY;
	protected Escala ejeY2;

	/**
	 * series, nombres and colores are filled together in init, so index nS means the same series
	 * in all three.
	 */
	protected List<Double[]> series=new ArrayList<Double[]>();	// Valores de cada serie (null donde no hay valor)
	protected List<String> nombres=new ArrayList<String>();		// Nombre de cada serie
	protected List<Color> colores=new ArrayList<Color>();		// Color de cada serie

//-----------------------------------------------------------------------------
// Leer los PARAM
//-----------------------------------------------------------------------------

	public void init ()
	{
		titulo=parametro("titulo","");
		mostrarValores="1".equals(parametro("showlinevalues","1"));
		mostrarGuias="1".equals(parametro("showguides","1"));
		// A non-numeric fontSize makes Integer.parseInt throw, so init fails.
		fuente=new Font(parametro("fontName","Dialog"),Font.PLAIN,Integer.parseInt(parametro("fontSize","10")));
		leyendaX=lista(parametro("leyendX",""));
		txtX=parametro("txtX","");
		txtY=parametro("txtY","");
		txtY2=parametro("txtY2","");

// Una serie por cada PARAM "values", "values2"... con el valor entre la primera y la última coma

		for ( int nI=1; parametro(sufijo("values",nI),null)!=null; nI++ )
		{
			// The -1 limit keeps trailing empty fields. "a,4,,7,b" gives 5 fields and a 3-value
			// series 4.0, null, 7.0, and a string with fewer than two commas gives an empty
			// series.
			String[] valores=parametro(sufijo("values",nI),"").split(",",-1);
			Double[] serie=new Double[Math.max(0,valores.length-2)];

			for ( int nJ=0; nJ<serie.length; nJ++ )
			{
				String valor=valores[nJ+1].trim();
				if ( valor.length()==0 ) serie[nJ]=null; else serie[nJ]=Double.valueOf(valor);
			}

			series.add(serie);
			nombres.add(parametro(sufijo("leyenda",nI),"Serie "+nI));
			// Colours without a PARAM cycle through PALETA, so series 8 reuses PALETA[0].
			colores.add(color(parametro(sufijo("Col",nI),null),PALETA[(nI-1)%PALETA.length]));
		}

		ejeY=escala("leyendY","minimo","maximo","incremento");
		if ( parametro("leyendY2",null)!=null||parametro("incremento2",null)!=null ) ejeY2=escala("leyendY2","minimo2","maximo2","incremento2");
	}

//-----------------------------------------------------------------------------

// El valor de un PARAM, o el dado por defecto

	protected String parametro ( String nombre, String porDefecto )
	{
		String valor=getParameter(nombre);

		if ( valor==null ) return porDefecto;
		return valor;
	}

	private static String sufijo ( String nombre, int nI )
	{
		// The first item has no suffix: values, values2, values3 and so on.
		if ( nI==1 ) return nombre;
		return nombre+nI;
	}

	private static String[] lista ( String valor )
	{
		// An empty string yields no labels instead of the single empty label that split would
		// return.
		if ( valor.length()==0 ) return new String[0];
		return valor.split(",",-1);
	}

// Color "r,g,b" del PARAM, o el dado por defecto si no hay PARAM

	protected static Color color ( String valor, Color porDefecto )
	{
		if ( valor==null ) return porDefecto;

		// Expects at least three comma-separated integers. Fewer parts or non-numbers throw, and
		// the Color constructor rejects components outside 0..255.
		String[] rgb=valor.split(",");

		return new Color(Integer.parseInt(rgb[0].trim()),Integer.parseInt(rgb[1].trim()),Integer.parseInt(rgb[2].trim()));
	}

// Escala de un eje: etiquetas dadas o mínimo, máximo e incremento

	private Escala escala ( String etiquetas, String minimo, String maximo, String incremento )
	{
		// Given labels take precedence over minimo/maximo/incremento.
		if ( parametro(etiquetas,null)!=null ) return new Escala(lista(parametro(etiquetas,"")));

		// Missing bounds default to 0, which lets the Escala constructor derive the maximum from
		// the data.
		return new Escala(Double.parseDouble(parametro(minimo,"0")),Double.parseDouble(parametro(maximo,"0")),
				Double.parseDouble(parametro(incremento,"0")),series);
	}

//-----------------------------------------------------------------------------
// Pintar
//-----------------------------------------------------------------------------

	public void paint ( Graphics g0 )
	{
		Graphics2D g=(Graphics2D)g0;

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setFont(fuente);
		FontMetrics fm=g.getFontMetrics();
		int alto=fm.getHeight();

// Título

		g.setColor(Color.BLACK);
		// The title is bold and 2 points larger, centred horizontally, with its baseline at
		// alto+4.
		g.setFont(fuente.deriveFont(Font.BOLD,fuente.getSize()+2f));
		g.drawString(titulo,(getWidth()-g.getFontMetrics().stringWidth(titulo))/2,alto+4);
		g.setFont(fuente);

// Leyenda de las series, abajo

		List<String> textos=textosLeyenda();
		List<Color> tintas=coloresLeyenda();
		int x=10;
		int yLeyenda=getHeight()-8;

		for ( int nI=0; nI<textos.size(); nI++ )
		{
			g.setColor(tintas.get(nI));
			g.fillRect(x,yLeyenda-alto+4,alto-4,alto-4);
			g.setColor(Color.BLACK);
			g.drawString(textos.get(nI),x+alto,yLeyenda);
			x+=alto+fm.stringWidth(textos.get(nI))+15;
		}

// Área de los datos, entre las etiquetas de los ejes

		int izquierda=10+alto+anchoEtiquetas(fm,ejeY);
		int derecha=15;
		// The right margin grows to fit the second axis labels and its rotated title only when
		// that axis exists.
		if ( ejeY2!=null ) derecha=10+alto+anchoEtiquetas(fm,ejeY2);

		// The top reserves 2*alto+12 for the title, and the bottom reserves 3*alto+14 for X
		// labels, X title and legend. With height 300 and alto 13 the area starts at y 38 and is
		// 300-38-53 = 209 px high.
		Rectangle area=new Rectangle(izquierda,2*alto+12,getWidth()-izquierda-derecha,getHeight()-2*alto-12-3*alto-14);

		pintaDatos(g,area,fm);
	}

	private static int anchoEtiquetas ( FontMetrics fm, Escala eje )
	{
		int ancho=0;

		for ( int nI=0; nI<eje.etiquetas.length; nI++ ) ancho=Math.max(ancho,fm.stringWidth(eje.etiquetas[nI]));

		// 6 px of gap between the widest label and the axis.
		return ancho+6;
	}

	protected List<String> textosLeyenda ()
	{
		return nombres;
	}

	protected List<Color> coloresLeyenda ()
	{
		return colores;
	}

// Pinta los datos en el área del gráfico

	protected abstract void pintaDatos ( Graphics2D g, Rectangle area, FontMetrics fm );

// Número de categorías del eje X

	protected int categorias ()
	{
		// The category count is the larger of the X-label count and the longest series, and never
		// less than 1, so x, centro and Barras can divide by it.
		int n=leyendaX.length;

		for ( int nI=0; nI<series.size(); nI++ ) n=Math.max(n,series.get(nI).length);

		return Math.max(n,1);
	}

// Ejes, guías y etiquetas; las X en el centro de cada categoría si centradas

	protected void pintaEjes ( Graphics2D g, Rectangle area, FontMetrics fm, boolean centradas )
	{
		int alto=fm.getHeight();

		for ( int nI=0; nI<ejeY.etiquetas.length; nI++ )
		{
			int y=y(ejeY,ejeY.posiciones[nI],area);

			if ( mostrarGuias )
			{
				g.setColor(GUIAS);
				g.drawLine(area.x,y,area.x+area.width,y);
			}

			g.setColor(Color.BLACK);
			// Y labels are right-aligned 4 px left of the axis and vertically centred on their
			// value by half the ascent.
			g.drawString(ejeY.etiquetas[nI],area.x-4-fm.stringWidth(ejeY.etiquetas[nI]),y+fm.getAscent()/2);
		}

		if ( ejeY2!=null )
		{
			for ( int nI=0; nI<ejeY2.etiquetas.length; nI++ )
			{
				g.drawString(ejeY2.etiquetas[nI],area.x+area.width+4,y(ejeY2,ejeY2.posiciones[nI],area)+fm.getAscent()/2);
			}

			g.drawLine(area.x+area.width,area.y,area.x+area.width,area.y+area.height);
			// The second axis title is drawn rotated, 4 px from the applet's right edge.
			vertical(g,txtY2,getWidth()-4,area);
		}

		g.setColor(Color.BLACK);
		g.drawLine(area.x,area.y,area.x,area.y+area.height);
		g.drawLine(area.x,area.y+area.height,area.x+area.width,area.y+area.height);

		for ( int nI=0; nI<leyendaX.length; nI++ )
		{
			int x;
			// Bars use slot centres; lines put the first and last point on the area edges.
			if ( centradas ) x=centro(nI,area); else x=x(nI,area);

			g.drawString(leyendaX[nI],x-fm.stringWidth(leyendaX[nI])/2,area.y+area.height+alto);
		}

		g.drawString(txtX,area.x+(area.width-fm.stringWidth(txtX))/2,area.y+area.height+2*alto+2);
		vertical(g,txtY,alto,area);
	}

	private static void vertical ( Graphics2D g, String texto, int x, Rectangle area )
	{
		AffineTransform antes=g.getTransform();

		// Rotating -90 degrees about (x, area middle) makes the text read bottom to top. The saved
		// transform is restored so later drawing is not rotated.
		g.rotate(-Math.PI/2,x,area.y+area.height/2);
		g.drawString(texto,x-g.getFontMetrics().stringWidth(texto)/2,area.y+area.height/2);
		g.setTransform(antes);
	}

//-----------------------------------------------------------------------------
// Posiciones y textos
//-----------------------------------------------------------------------------

	protected int x ( int nI, Rectangle area )
	{
		int n=categorias();

		// A single category is centred. Otherwise the points spread edge to edge: width 400 with 5
		// categories gives offsets 0, 100, 200, 300, 400.
		if ( n==1 ) return area.x+area.width/2;
		return area.x+nI*area.width/(n-1);
	}

	protected int centro ( int nI, Rectangle area )
	{
		// Centre of slot nI. Width 400 with 4 categories gives offsets 50, 150, 250, 350.
		return area.x+(2*nI+1)*area.width/(2*categorias());
	}

	protected static int y ( Escala eje, double valor, Rectangle area )
	{
		double rango=eje.maximo-eje.minimo;
		// A zero range is treated as 1 to avoid dividing by zero.
		if ( rango==0 ) rango=1;

		// Values grow upward from the bottom edge. Example: scale 0..100, area y 40 and height
		// 200, value 25 gives 40+200-50 = 190.
		return (int)Math.round(area.y+area.height-(valor-eje.minimo)*area.height/rango);
	}

	protected static String texto ( double valor )
	{
		// Whole numbers print without a decimal part: 5.0 gives "5", 2.5 gives "2.5".
		if ( valor==Math.rint(valor) ) return String.valueOf((long)valor);
		return String.valueOf(valor);
	}

	protected static void grueso ( Graphics2D g )
	{
		// The 2 px stroke stays set on g for everything drawn afterwards.
		g.setStroke(new BasicStroke(2f));
	}

//-----------------------------------------------------------------------------
// Escala de un eje Y: mínimo, máximo y etiquetas con su valor
//-----------------------------------------------------------------------------

	protected static class Escala
	{
		/**
		 * posiciones[i] is the value at which etiquetas[i] is drawn; minimo and maximo map to the
		 * bottom and top of the area.
		 */
		double minimo;
		double maximo;
		String[] etiquetas;
		double[] posiciones;

		Escala ( double minimo, double maximo, double incremento, List<Double[]> series )
		{
			// When no usable maximum is given it comes from the data, or is minimo+1 when there
			// are no values.
			if ( maximo<=minimo ) maximo=maximoDe(series,minimo+1);

// Ningún valor por encima del mínimo: la escala baja hasta el menor de ellos

			if ( maximo<=minimo )
			{
				// Example: minimo 0 with values -5 and -2 gives maximoDe -2, still not above 0, so
				// the scale becomes -5..0. If the lowest value equals minimo, the range is widened
				// to 1.
				maximo=minimo;
				for ( Double[] serie : series ) for ( Double valor : serie ) if ( valor!=null ) minimo=Math.min(minimo,valor);
				if ( minimo==maximo ) maximo=minimo+1;
			}

			this.minimo=minimo;
			this.maximo=maximo;

			// Without an increment only two labels are made, at minimo and maximo.
			int n=2;
			double paso=maximo-minimo;

			if ( incremento>0 )
			{
				// Example: 0..100 with increment 30 gives floor(3.33)+1 = 4 labels: 0, 30, 60, 90.
				// The 1e-9 keeps an exact quotient such as 100/25 from flooring to 3 because of
				// rounding.
				n=(int)Math.floor((maximo-minimo)/incremento+1e-9)+1;
				paso=incremento;
			}

			etiquetas=new String[n];
			posiciones=new double[n];

			for ( int nI=0; nI<n; nI++ )
			{
				posiciones[nI]=minimo+nI*paso;
				etiquetas[nI]=texto(posiciones[nI]);
			}
		}

// Etiquetas dadas: sus valores marcan la escala

		Escala ( String[] etiquetas )
		{
			this.etiquetas=etiquetas;
			posiciones=new double[etiquetas.length];

			// Each label must parse as a number or the constructor throws.
			for ( int nI=0; nI<etiquetas.length; nI++ ) posiciones[nI]=Double.parseDouble(etiquetas[nI].trim());

			// The scale spans the first and last labels in whichever order they are given.
			minimo=Math.min(posiciones[0],posiciones[etiquetas.length-1]);
			maximo=Math.max(posiciones[0],posiciones[etiquetas.length-1]);
		}

		private static double maximoDe ( List<Double[]> series, double porDefecto )
		{
			double maximo=Double.NEGATIVE_INFINITY;

			for ( int nS=0; nS<series.size(); nS++ )
			{
				Double[] serie=series.get(nS);

				for ( int nI=0; nI<serie.length; nI++ )
				{
					if ( serie[nI]!=null ) maximo=Math.max(maximo,serie[nI]);
				}
			}

			// Returns porDefecto when there are no series or every value is null.
			if ( maximo==Double.NEGATIVE_INFINITY ) return porDefecto;
			return maximo;
		}
	}

}
