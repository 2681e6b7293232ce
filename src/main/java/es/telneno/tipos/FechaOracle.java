/*
 * Date implementation whose empty value is all fields zero, which esValida rejects because mes is
 * 0, so an empty value converts to null and formats as an empty string.
 */
package es.telneno.tipos;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FechaOracle extends FechaAbstracta implements Fecha, Serializable {

	private static final long serialVersionUID = -1012355535054445258L;
		
	/**
	 * The int fields already start at zero, which is the empty value, so no inicializa call is
	 * needed.
	 */
	protected FechaOracle()
	{
	}
	
	protected void inicializa()
	{
		super.inicializa();
		dia 	= 0;
		mes 	= 0;
		anyo 	= 0;		
	}
	
	public boolean esNula()
	{
		if( anyo == 0 && mes == 0 && dia == 0 
				&& hora == 0 && minuto == 0 && segundo == 0 )
				return true;
		return false;				
	}
	
	public void setValue( Date dDate )
	{
		inicializa();
		// A null date is caught inside ponValores and resets the fields to zeros.
		ponValores( dDate );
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
			Calendar oCal = Calendar.getInstance();
			oCal.clear();
			// Parse failures, including a null string, reset to the all-zero empty value.
			oCal.setTime( oFormato.parse( cFecha ) );
			ponValores( oCal );
		}
		catch( Exception e )
		{
			inicializa();
		}
	}
}
