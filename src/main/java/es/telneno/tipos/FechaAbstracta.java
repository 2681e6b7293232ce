/*
 * Keeps a date and time as separate int fields, with the month stored 1 to 12, and builds
 * conversion, formatting, date arithmetic and validation on them. Values come in through
 * ponValores, which copies a Calendar into the fields, or through the subclass setters. Values go
 * out through getCalendar, which builds a GregorianCalendar only when esValida passes, and the
 * other getters, toString and dameDif all start from it. Subclasses define the empty value by
 * overriding inicializa and esNula.
 */
package es.telneno.tipos;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class FechaAbstracta implements Fecha, Cloneable, Serializable {

	private static final long serialVersionUID = -7402091213388258019L;
	protected int 						dia;
	protected int						mes;
	protected int						anyo;
	protected int						hora;
	protected int						minuto;
	protected int						segundo;
	protected int						milisegundo;
	
	protected String				formatoDefecto = "dd-MM-yyyy";
	
	/**
	 * Shared by setValue(String) and toString(); clones made by suma share this instance, since
	 * Object.clone copies the reference.
	 */
	protected SimpleDateFormat 	sdf 	= new SimpleDateFormat( formatoDefecto ); 		

	protected FechaAbstracta()
	{		
	}
	
	public abstract void setValue( Date dDate );
	public abstract void setValue( Timestamp dFecha );
	public abstract void setValue( int nAnyo, int nMes, int nDia );
	public abstract void setValue( int nAnyo, int nMes, int nDia, 
			int nHora, int nMin, int nSeg );
	public abstract void setValue( String cFecha, DateFormat oFormato );	

	/**
	 * Clears only the time fields; subclasses override it to set their empty date too, and the
	 * setters here call it through that override.
	 */
	protected void inicializa()
	{	
		hora		= 0;
		minuto 	= 0;
		segundo	= 0;
		milisegundo	= 0;
	}
	
	public Date getUtilDate()
	{
		Date dDate = null;
		try
		{
			dDate = getCalendar().getTime();
		}
		catch( Exception e ){}
		return dDate;
	}
	
	public java.sql.Date getSqlDate()
	{
		java.sql.Date dSqlDate = null;
		try
		{
			Date dDate = getCalendar().getTime();
			dSqlDate = new java.sql.Date( dDate.getTime() );
		}
		catch( Exception e ){}
		return dSqlDate;
	}
	
	public Timestamp getTimestamp()
	{
		Timestamp dTs = null;
		try
		{
			Date dDate = getCalendar().getTime();
			dTs = new Timestamp( dDate.getTime() );
			// Timestamp(long) keeps the milliseconds in the nanos, so zeroing them truncates to
			// whole seconds and compareTo ignores milisegundo.
			dTs.setNanos( 0 );
		}
		catch( Exception e ){}
		return dTs;
	}

	public Time getTime()
	{
		Time oTime = null;
		try
		{
			Calendar oCal = getCalendar();
			if( oCal != null )
				oTime	= new Time( oCal.getTime().getTime() );
		}
		catch( Exception e ){}
		return oTime;
	}
	
	public void setValue()
	{		
		Calendar oCal = Calendar.getInstance();	
		oCal.setLenient( false );
		ponValores( oCal );
	}
	
	public void setValue( Calendar dCal )
	{		
		// Resets first, so a null calendar leaves the subclass's empty value instead of the
		// previous one.
		inicializa();
		if( dCal != null )
		{
			ponValores( dCal );
		}
	}
	
	public void setValue( long nMillis )
	{		
		Calendar oCal = Calendar.getInstance();	
		oCal.setLenient( false );
		oCal.setTimeInMillis( nMillis );
		ponValores( oCal );
	}
	
	public void setValue( String cFecha )
	{		
		// Strict parsing with dd-MM-yyyy rejects a day such as 32 instead of rolling it into the
		// next month.
		sdf.setLenient( false );
		setValue( cFecha, sdf );		
	}
	
	public void setValue( String cFecha, String cFormato )
	{		
		try
		{
			SimpleDateFormat nsdf = new SimpleDateFormat(cFormato);	
			nsdf.setLenient( false );
			setValue( cFecha, nsdf );
		}
		catch( Exception e )
		{
			inicializa();
		}		
	}
	
	public void setValue( String cFecha, Locale oLoc )
	{
		setValue( cFecha, estilo_CORTO, oLoc );
	}
	
	public void setValue( String cFecha, int estilo, Locale oLoc )
	{		
		DateFormat sdf = DateFormat.getDateInstance( estilo, oLoc );
		setValue( cFecha, sdf );
	}
	
	protected void ponValores( Calendar dCal )
	{		
		dia				= dCal.get( Calendar.DAY_OF_MONTH );
		mes				= dCal.get( Calendar.MONTH ) + 1;
		anyo				= dCal.get( Calendar.YEAR );
		hora				= dCal.get( Calendar.HOUR_OF_DAY );
		minuto			= dCal.get( Calendar.MINUTE );
		segundo			= dCal.get( Calendar.SECOND );
		milisegundo		= dCal.get( Calendar.MILLISECOND );
	}	
	
	protected void ponValores( Date dFecha )
	{
		Calendar oCal = Calendar.getInstance();
		oCal.clear();
		try
		{
			oCal.setTime( dFecha );
			ponValores( oCal );
		}
		catch( Exception e )
		{		
			inicializa();
		}
	}
	
	public int getDia()
	{
		return dia;
	}
	
	public void setDia( int nDia )
	{
		dia = nDia;
	}
	
	public int getMes()
	{
		return mes;	
	}
	
	public void setMes( int nMes )
	{
		mes = nMes;
	}
	
	public int getAnyo()
	{
		return anyo;	
	}
	
	public void setAnyo( int nAnyo )
	{
		anyo = nAnyo;
	}
	
	public int getHora()
	{
		return hora;	
	}
	
	public void setHora( int nHora )
	{
		hora = nHora;
	}
	
	public int getMinuto()
	{
		return minuto;	
	}
	
	public void setMinuto( int nMinuto )
	{
		minuto = nMinuto;
	}
	
	public int getSegundo()
	{
		return segundo;	
	}
	
	public void setSegundo( int nSegundo )
	{
		segundo = nSegundo;
	}
	
	public int getMilisegundo()
	{
		return milisegundo;	
	}
	
	public void setMilisegundo( int nMilisegundo )
	{
		milisegundo = nMilisegundo;
	}
	
	public int getDiaSemana()
	{
		int nDiaSemana = 0;		
		try
		{
			nDiaSemana = getCalendar().get( Calendar.DAY_OF_WEEK );
			// DAY_OF_WEEK runs Sunday 1 to Saturday 7; minus one gives Monday 1 to Saturday 6 and
			// Sunday 0, which is mapped to 7. An invalid value returns 0.
			nDiaSemana = --nDiaSemana == 0 ? 7 : nDiaSemana;
		}
		catch( Exception e ){}
		return nDiaSemana;
	}
	
	public Calendar getCalendar()
	{	
		GregorianCalendar oCal = null;
		
		// Returns null when esValida fails; the other getters and the formatters turn that null
		// into a null result or an empty string.
		if( esValida() )
		{
			try
			{					
				oCal = new GregorianCalendar();
				oCal.setLenient( false );
				oCal = new GregorianCalendar( anyo, mes - 1, dia, 
						hora, minuto, segundo );  
				oCal.set( GregorianCalendar.MILLISECOND , milisegundo );		
			}
			catch( Exception e ){}		
		}		
		return oCal;
	}
		
	public String toString()
	{		
		return toString( sdf );
	}
	
	public String toString( String cFormato )
	{
		String cCadena = "";
		try
		{
			SimpleDateFormat oFormato = new SimpleDateFormat( cFormato );
			cCadena 	= toString( oFormato );
		}
		catch( Exception e ){}
		return cCadena;
	}
	
	public String toString( DateFormat oFormato )
	{
		String cCadena = "";
		try
		{
			// For an invalid value getUtilDate is null, format throws, and the empty string is
			// returned.
			cCadena = oFormato.format( getUtilDate() );
		}
		catch( Exception e ){}
		return cCadena;		
	}
	
	public String toString( Locale oLocale )
	{
		String cCadena = "";
		try
		{
			DateFormat oFormato = 
				DateFormat.getDateInstance(	DateFormat.SHORT, oLocale );
			cCadena = toString( oFormato );
		}
		catch( Exception e ){}
		return cCadena;		
	}
	
	public String toString( int estilo, Locale oLocale )
	{
		String cCadena = "";
		try
		{
			DateFormat oFormato = 
				DateFormat.getDateInstance( estilo, oLocale );
			cCadena = toString( oFormato );
		}
		catch( Exception e ){}
		return cCadena;		
	}
	
	public int compareTo( Fecha oFecha ) 
	{
		// Compares at whole-second precision; if either side is invalid its timestamp is null and
		// this throws NullPointerException, since nothing here catches it.
		return getTimestamp().compareTo( oFecha.getTimestamp() );	
	}
	
	public Fecha suma( int campo, int cuanto )
	{		
		Fecha oFecha	= null;
		try
		{
			// Works on a shallow copy so this object keeps its value; if the copy is invalid
			// getCalendar is null, add throws, and the copy is returned unchanged.
			oFecha = (Fecha) clone();
			Calendar oCal = oFecha.getCalendar();
			oCal.add( campo, cuanto );
			// Copying the calendar back carries overflow into the higher fields, so day 31 plus
			// one day becomes day 1 of the next month.
			oFecha.setValue( oCal );
		}
		catch( Exception e ) {}
		return oFecha;
	}
	
	public Fecha resta( int campo, int cuanto )
	{
		return suma( campo, - cuanto );
	}
	
	public long edadEnAnyos( Fecha dFechaRef )
	{
		return edadEnAnyos( dFechaRef, false ); 
	}
	
	public long edadEnAnyos( Fecha dFechaRef, boolean _incluirHoras )
	{
		// dameDif returns null for invalid input, and longValue then throws NullPointerException.
		return dameDif( ANYO, dFechaRef, _incluirHoras ).longValue();
	}
	
	public long edadEnMeses( Fecha dFechaRef )
	{
		return edadEnMeses( dFechaRef, false ); 
	}
		
	public long edadEnMeses( Fecha dFechaRef, boolean _incluirHoras )
	{
		return dameDif( MES, dFechaRef, _incluirHoras ).longValue();
	}
	
	public long edadEnDias( Fecha dFechaRef )
	{
		return edadEnDias( dFechaRef, false ); 
	}

	public long edadEnDias( Fecha dFechaRef, boolean _incluirHoras )
	{
		return dameDif( DIA, dFechaRef, _incluirHoras).longValue();
	}
	
	/**
	 * Returns the absolute difference to dFechaRef in whole years, months or days, or null for an
	 * invalid date or for a unit other than ANYO, MES and DIA.
	 */
	private Long dameDif( int nMedida, Fecha dFechaRef, boolean _incluirHoras )
	{
		Long nResul = null;
		
		try
		{				
	        Calendar oFecha = getCalendar();
	        // Without hours both sides move to midnight so only calendar days count; this value's
	        // calendar is a new object from getCalendar, so its own fields stay as they were.
	        if( ! _incluirHoras )
	        {
	        	oFecha.set( Calendar.HOUR_OF_DAY, 0 );
	        	oFecha.set( Calendar.MINUTE, 0 );
	        	oFecha.set( Calendar.SECOND, 0 );
	        	oFecha.set( Calendar.MILLISECOND, 0 );
	        }
	        Calendar oRef = dFechaRef.getCalendar();
	        oRef.setLenient( false );	 
	        if( ! _incluirHoras )
	        {
	        	oRef.set( Calendar.HOUR_OF_DAY, 0 );
	        	oRef.set( Calendar.MINUTE, 0 );
	        	oRef.set( Calendar.SECOND, 0 );
	        	oRef.set( Calendar.MILLISECOND, 0 );
	        }
	        
	        Calendar oAnterior;
	        Calendar oPosterior;
	        
	        if( oFecha.before( oRef ) )
	        {
	        	oAnterior 		= oFecha;
	        	oPosterior		= oRef;		
	        }
	        else
	        {
	        	oAnterior 		= oRef;
	        	oPosterior		= oFecha;	        	
	        }
	        
	        long nMilisAnterior		= oAnterior.getTimeInMillis(); 
	        long nMilisPosterior 	= oPosterior.getTimeInMillis();
	        
	        long nMilisDif 			= nMilisPosterior - nMilisAnterior; 
	        // Adding the DST offset difference counts wall-clock days: from an offset of 0 to one
	        // of 3,600,000 the raw gap is an hour short of whole days, and this restores it.
	        nMilisDif += oPosterior.get( Calendar.DST_OFFSET ) - oAnterior.get( Calendar.DST_OFFSET );
	        
	        long nAAant = oAnterior.get( Calendar.YEAR );
	        long nAApos = oPosterior.get( Calendar.YEAR );
	        long nMMant = oAnterior.get( Calendar.MONTH );
	        long nMMpos = oPosterior.get( Calendar.MONTH );
	        long nDDant = oAnterior.get( Calendar.DAY_OF_MONTH );
	        long nDDpos = oPosterior.get( Calendar.DAY_OF_MONTH );
	        
	        long nAA = nAApos - nAAant;
	        // Months follow the calendar fields, minus one when the later day of month is below
	        // the earlier: day 15 of month 1 to day 14 of month 3 a year on gives 12 + 2 - 1 = 13
	        // months, and 13 / 12 = 1 year.
	        long nMM = (nAA * 12) + (nMMpos - nMMant);
	        if( nDDpos < nDDant )
	        	nMM--; 
	        nAA = nMM / 12;
	        
	        long nDD = nDDpos - nDDant;
	        // Days are elapsed milliseconds divided by 86,400,000 and truncated, so with hours
	        // included 36 hours count as 1 day.
	        nDD	= nMilisDif / (24 * 60 * 60 * 1000);
	        
	        switch( nMedida )
	        {
	        	case ANYO:
	        		nResul = new Long( nAA );
	        		break;
	        	case MES:
	        		nResul = new Long( nMM );
	        		break;
	        	case DIA:
	        		nResul = new Long( nDD );
	        		break;
	        }
		}
		catch( Exception e )
		{
			nResul = null;
		}		
		return nResul;
	}

	public boolean esValida()
	{	
		// Checks ranges and month lengths but not milisegundo; the 1-1-1 empty value of
		// FechaDB2400 passes, while the all-zero empty value of FechaOracle fails on mes 0.
		boolean lValida = false;

		/* Una fecha nula solo se considera válida si es 1-1-1 a las 0:00:00 */
		
		if( 	( ( ! esNula() ) 
					||
						( anyo == 1 && mes == 1 && dia == 1 )
					 )
				&&
				( dia >= 1 && dia <= 31 ) &&
				( mes >= 1 && mes <= 12 ) &&
				( anyo >= 0 ) &&
				( hora >= 0 && hora <= 23 ) &&
				( minuto >= 0 && minuto <= 59 ) &&
				( segundo >= 0 && segundo <= 59 ) 
				
		  )
		{
			GregorianCalendar oCal = new GregorianCalendar( anyo, mes, dia ); 
			boolean esBisiesto = oCal.isLeapYear( anyo );			
			// Rejects day 31 in the 30-day months, day 30 or more in February, and day 29 in a
			// non-leap February, so dia 29, mes 2, anyo 2023 is invalid.
			lValida = ! ( ( ( dia > 30 )
							&&
								( mes == 2 || mes == 4 || mes == 6 ||
										mes == 9 || mes == 11 ) 					
							)
							||
								(	( dia > 29 ) && ( mes == 2 ) ) 
							||
								( ( dia > 28 ) && ( mes == 2 ) && 
									( ! esBisiesto ) ) 
							) 				
		  	;  
		}
		return lValida;
	}
	
}
