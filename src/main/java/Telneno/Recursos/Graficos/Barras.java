/*
 * Draws a grouped bar chart. After the common axes with category-centred X labels, each non-null
 * value of series nS becomes a bar in slot nI, filled in that series' colour from the baseline to
 * the value. The value text is drawn above the bar when enabled.
 */
package Telneno.Recursos.Graficos;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

//-----------------------------------------------------------------------------
// Applet de gráfico de barras de Graficos: en cada categoría del eje X una barra por serie,
// separando las categorías los píxeles del PARAM "separacion".
//-----------------------------------------------------------------------------

public class Barras extends GraficoApplet
{

	private static final long serialVersionUID=1L;

//-----------------------------------------------------------------------------

	protected void pintaDatos ( Graphics2D g, Rectangle area, FontMetrics fm )
	{
		pintaEjes(g,area,fm,true);

		int separacion=Integer.parseInt(parametro("separacion","5"));
		// Example: area width 600 with 6 categories gives a 100 px slot; separation 5 with 3
		// series gives bars of (100-5)/3 = 31 px.
		int hueco=area.width/categorias();
		int ancho=Math.max(1,(hueco-separacion)/Math.max(1,series.size()));
		// The baseline is 0 clamped into [minimo, maximo]. A scale of 10..50 starts bars at 10,
		// -20..40 starts them at 0, and -50..-10 starts them at -10, the top.
		int base=y(ejeY,Math.max(ejeY.minimo,Math.min(0,ejeY.maximo)),area);

		for ( int nS=0; nS<series.size(); nS++ )
		{
			Double[] serie=series.get(nS);

			for ( int nI=0; nI<serie.length; nI++ )
			{
				if ( serie[nI]==null ) continue;

				int x=area.x+nI*hueco+separacion/2+nS*ancho;
				int y=y(ejeY,serie[nI],area);

				g.setColor(colores.get(nS));
				// min/abs let values below the baseline draw downward from it instead of giving a
				// negative height.
				g.fillRect(x,Math.min(y,base),ancho,Math.abs(base-y));

				if ( mostrarValores )
				{
					String valor=texto(serie[nI]);

					g.setColor(Color.BLACK);
					g.drawString(valor,x+(ancho-fm.stringWidth(valor))/2,Math.min(y,base)-3);
				}
			}
		}
	}

}
