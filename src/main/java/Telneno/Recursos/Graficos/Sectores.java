/*
 * Draws a pie chart. After the base init, init turns the series into slices. With several series
 * there is one slice per series, holding the sum of its non-null values in the series colour. With
 * one series there is one slice per value, named from leyendaX or its 1-based position and
 * coloured from PALETA. These slice lists replace the base legend, and pintaDatos draws each slice
 * clockwise from the top in proportion to the total, with its rounded percentage outside the rim.
 */
package Telneno.Recursos.Graficos;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------
// Applet de gráfico de sectores de Graficos: con varias series, un sector por serie (la suma de
// sus valores) con su color; con una sola, un sector por valor, nombrado con la leyenda X.
//-----------------------------------------------------------------------------

public class Sectores extends GraficoApplet
{

	private static final long serialVersionUID=1L;

//-----------------------------------------------------------------------------
// Atributos de la clase
//-----------------------------------------------------------------------------

	private List<String> textos=new ArrayList<String>();
	/**
	 * textos, tintas and valores are parallel, with one entry per slice added through sector.
	 */
	private List<Color> tintas=new ArrayList<Color>();
	private List<Double> valores=new ArrayList<Double>();

//-----------------------------------------------------------------------------
// Leer los PARAM
//-----------------------------------------------------------------------------

	public void init ()
	{
		super.init();

		if ( series.size()>1 )
		{
			for ( int nS=0; nS<series.size(); nS++ )
			{
				Double[] serie=series.get(nS);
				double suma=0;

				for ( int nI=0; nI<serie.length; nI++ )
				{
					if ( serie[nI]!=null ) suma+=serie[nI];
				}

				sector(nombres.get(nS),colores.get(nS),suma);
			}
		}
		else if ( series.size()==1 )
		{
			Double[] serie=series.get(0);

			for ( int nI=0; nI<serie.length; nI++ )
			{
				String texto=String.valueOf(nI+1);
				// Values past the end of the X labels are named by position, so the third value
				// without a label becomes "3".
				if ( nI<leyendaX.length ) texto=leyendaX[nI];

				double valor=0;
				if ( serie[nI]!=null ) valor=serie[nI];

				sector(texto,PALETA[nI%PALETA.length],valor);
			}
		}
	}

	private void sector ( String texto, Color color, double valor )
	{
		textos.add(texto);
		tintas.add(color);
		// Negative values become 0, so they take no angle but still appear in the legend.
		valores.add(Math.max(0,valor));
	}

	protected List<String> textosLeyenda ()
	{
		return textos;
	}

	protected List<Color> coloresLeyenda ()
	{
		return tintas;
	}

//-----------------------------------------------------------------------------
// Pintar
//-----------------------------------------------------------------------------

	protected void pintaDatos ( Graphics2D g, Rectangle area, FontMetrics fm )
	{
		double total=0;

		for ( int nI=0; nI<valores.size(); nI++ ) total+=valores.get(nI);

		// One font height is left on each side for the percentage labels outside the rim.
		int diametro=Math.min(area.width,area.height)-2*fm.getHeight();
		int cx=area.x+area.width/2;
		int cy=area.y+area.height/2;
		// In fillArc, 90 degrees is twelve o'clock and a negative extent runs clockwise. Values 1
		// and 3 give slices of 90 and 270 degrees, the first covering 90 down to 0.
		double inicio=90;

		// A zero total draws no slices, which also avoids dividing by zero.
		for ( int nI=0; nI<valores.size()&&total>0; nI++ )
		{
			double angulo=valores.get(nI)*360/total;

			g.setColor(tintas.get(nI));
			g.fillArc(cx-diametro/2,cy-diametro/2,diametro,diametro,(int)Math.round(inicio),(int)Math.round(-angulo));

			if ( mostrarValores )
			{
				// Labels sit at each slice's middle angle, 12 px beyond the radius. The sine is
				// subtracted because screen y grows downward.
				double medio=Math.toRadians(inicio-angulo/2);
				String texto=Math.round(valores.get(nI)*100/total)+"%";

				g.setColor(Color.BLACK);
				g.drawString(texto,cx+(int)((diametro/2+12)*Math.cos(medio))-fm.stringWidth(texto)/2,
						cy-(int)((diametro/2+12)*Math.sin(medio))+fm.getAscent()/2);
			}

			inicio-=angulo;
		}
	}

}
