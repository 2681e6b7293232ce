package Telneno.Recursos.Graficos;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

//-----------------------------------------------------------------------------
// Applet de gráfico de líneas de Graficos: una línea por serie; con segundo eje Y (graphtype 2)
// la última serie se mide en él. Los valores nulos se saltan uniendo sus vecinos (unirnulos 1) o
// cortan la línea.
//-----------------------------------------------------------------------------

public class Lineas extends GraficoApplet
{

	private static final long serialVersionUID=1L;

//-----------------------------------------------------------------------------

	protected void pintaDatos ( Graphics2D g, Rectangle area, FontMetrics fm )
	{
		pintaEjes(g,area,fm,false);

		boolean unirNulos="1".equals(parametro("unirnulos","1"));

		for ( int nS=0; nS<series.size(); nS++ )
		{
			Escala eje=ejeY;
			// With a second axis, only the last series is measured on it.
			if ( ejeY2!=null&&nS==series.size()-1 ) eje=ejeY2;

			Double[] serie=series.get(nS);
			// A value of -1 means there is no previous point, so the next point starts a new
			// segment.
			int xAnt=-1;
			int yAnt=-1;

			for ( int nI=0; nI<serie.length; nI++ )
			{
				if ( serie[nI]==null )
				{
					// With unirnulos off a null breaks the line; with it on, the last point is
					// kept and joined to the next value.
					if ( ! unirNulos ) xAnt=-1;
					continue;
				}

				int x=x(nI,area);
				int y=y(eje,serie[nI],area);

				g.setColor(colores.get(nS));
				grueso(g);
				// The segment is drawn before the dot so the dot stays on top.
				if ( xAnt>=0 ) g.drawLine(xAnt,yAnt,x,y);
				g.fillOval(x-3,y-3,7,7);

				if ( mostrarValores )
				{
					String valor=texto(serie[nI]);

					g.setColor(Color.BLACK);
					g.drawString(valor,x-fm.stringWidth(valor)/2,y-6);
				}

				xAnt=x;
				yAnt=y;
			}
		}
	}

}
