/*
 * Date implementation whose empty value is 1-1-1 at 00:00:00, which esValida still accepts, so an
 * empty value still converts and formats instead of giving null. Every failed set leaves that
 * empty value.
 */
package es.telneno.tipos;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

public class FechaDB2400 extends FechaAbstracta implements Fecha, Serializable {

	private static final long serialVersionUID = -5689984072241905924L;
		
	protected FechaDB2400()
	{
		// Without this call the fields would start at 0 rather than at the 1-1-1 empty value.
		inicializa();
	}
	
	protected void inicializa()
	{
		super.inicializa();
		
		dia	=  1;
		mes	=  1;
		anyo =  1;
	}
	
	public boolean esNula()
	{
		if( anyo == 1 && mes == 1 && dia == 1 
				&& hora == 0 && minuto == 0 && segundo == 0 )
				return true;
		return false;				
	}
	
	public void setValue( Date dFecha )
	{
		inicializa();
		try
		{						
			// A null date throws here, before any field is copied, and the catch resets to 1-1-1.
			Timestamp oTs = new Timestamp( dFecha.getTime() );
			oTs.setNanos( 0 );
			ponValores( dFecha );
			Fecha f1 = (Fecha) this.clone();
			f1.setValue( 1, 1, 1, 0, 0, 0 );
			Timestamp d1 = f1.getTimestamp();  
			d1.setNanos( 0 );
		}
		catch( Exception e )
		{
			inicializa();
		}
	}
	
	public void setValue( Timestamp dFecha )
	{
		setValue( (Date) dFecha );
	}

	public void setValue( int nAnyo, int nMes, int nDia )
	{
		inicializa();		
		anyo 	= nAnyo;	
		mes 	= nMes;
		dia 	= nDia;
	}
	
	public void setValue( int nAnyo, int nMes, int nDia, 
			int nHora, int nMin, int nSeg )
	{
		inicializa();
		anyo 			= nAnyo;	
		mes 			= nMes;
		dia 			= nDia;
		hora			= nHora;
		minuto 		= nMin;
		segundo 		= nSeg;
	}
	
	public void setValue( String cFecha, DateFormat oFormato )
	{
		inicializa();
		try
		{
			// Parse failures, including a null string, leave the 1-1-1 empty value.
			Date dFecha = oFormato.parse( cFecha );
			setValue( dFecha );
		}
		catch( Exception e )
		{
			inicializa();
		}
	}
}
